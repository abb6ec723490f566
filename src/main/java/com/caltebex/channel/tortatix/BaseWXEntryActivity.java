/*
 * Receives WeChat callbacks sent to this activity. onCreate and onNewIntent hand the launching
 * intent to an IWXAPI built with the SDKManager app id, and that api then calls onReq or onResp. A
 * mini-program launch response becomes a payment result, and success carries the order number
 * stored in Core.payParam by Core.doPay. The activity finishes after every callback.
 */
package com.caltebex.channel.tortatix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.caltebex.sdk.manager.core.SDKChannel;
import com.caltebex.sdk.manager.core.SDKLogger;
import com.caltebex.sdk.manager.core.SDKManager;

public class BaseWXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    static final String TAG = "MicroMsg.SDKSample.WXEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = SDKManager.getInstance().getAppId();
        SDKLogger.i("WXEntryActivity onCreate appId = " + appId);
        api =  WXAPIFactory.createWXAPI(this, appId,true);
        api.handleIntent(getIntent(), this);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when the running activity is reused for a later
        // callback instead of being recreated.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        SDKLogger.i("WXEntryActivity----onReq----" + req.getType());
        switch(req.getType()){
        case ConstantsAPI.COMMAND_LAUNCH_BY_WX:
            break;
        default:
            break;
        }
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        SDKLogger.i("WXEntryActivity----onResp----" + resp.errCode);
        if(resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;
            String extraData = launchMiniProgramResp.extMsg;
            SDKLogger.i("WXLaunchMiniProgram extraData = " + extraData);
            // Only an extMsg exactly equal to "2000" counts as success; null, empty or any other
            // text reports the generic failure.
            if("2000".equals(extraData)){
                SDKChannel.onPayResultSuccess(Core.payParam.getOrderNo());
            } else{
                SDKChannel.onPayResultFailure("支付失败");
            }
        }
        // finish runs for every response type, so responses other than mini-program launches close
        // the activity without reporting any pay result.
        finish();
    }
}
