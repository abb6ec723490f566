/*
 * Forwards each outcome of a QQ share to Unity as a text message to the EclipseToUnity method of
 * the SDKManager object: cancel, success with the response text appended, or failure with the
 * error code, detail and message appended.
 */
package com.caltebex.channel.tortatix;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.unity3d.player.UnityPlayer;

// QQ分享的回调监听
public class BaseUiListener implements IUiListener {
    
    @Override
    public void onCancel() {
        UnityPlayer.UnitySendMessage("SDKManager", "EclipseToUnity", "----------取消QQ分享---------");
    }

    @Override
    public void onComplete(Object response) {
        UnityPlayer.UnitySendMessage("SDKManager", "EclipseToUnity", "----------QQ分享成功---------"+response.toString());
    }

    @Override
    public void onError(UiError error) {
        UnityPlayer.UnitySendMessage("SDKManager", "EclipseToUnity", "----------QQ分享失败---------"+error.errorCode+"   "+error.errorDetail+"    "+error.errorMessage);
    }

}
