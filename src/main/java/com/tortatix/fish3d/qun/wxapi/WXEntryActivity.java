/*
 * Receives WeChat callbacks for this app package. The intent that starts or reuses the activity
 * goes to an IWXAPI built with the SDKManager app id, and that api calls onReq or onResp. Each
 * callback only logs and then finishes the activity. In onCreate the first handleIntent call is
 * wrapped in a try, so an exception there is printed and does not escape onCreate.
 */
package com.tortatix.fish3d.qun.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.caltebex.sdk.manager.core.SDKLogger;
import com.caltebex.sdk.manager.core.SDKManager;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, SDKManager.getInstance().getAppId(), true);
        try {
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this callback's intent rather than the one
        // that first started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        SDKLogger.i("WXEntryActivity onReq() req.getType():"+req.getType());
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        SDKLogger.i("WXEntryActivity onResp() resp.errCode:"+resp.errCode);
        finish();
    }

    private void goToGetMsg() {
        SDKLogger.i("WXEntryActivity goToGetMsg()");
        finish();
    }

    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
        WXAppExtendObject obj = (WXAppExtendObject) showReq.message.mediaObject;
        SDKLogger.i("WXEntryActivity goToShowMsg()");
        finish();
    }
}
