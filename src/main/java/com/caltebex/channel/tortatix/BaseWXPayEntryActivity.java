/*
 * Receives the WeChat Pay result after Core.DoWechatPay sends a PayReq. The launching intent is
 * handed to an IWXAPI built with the SDKManager app id, which calls onResp. onResp maps the error
 * code to exactly one SDKChannel pay result, and success carries the order number stored in
 * Core.payParam.
 */
package com.caltebex.channel.tortatix;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.caltebex.sdk.manager.core.SDKChannel;
import com.caltebex.sdk.manager.core.SDKLogger;
import com.caltebex.sdk.manager.core.SDKManager;

public class BaseWXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String appId = SDKManager.getInstance().getAppId();
        SDKLogger.i("WXPayEntryActivity onCreate appId = " + appId);
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, appId);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }
    @Override
    public void onResp(BaseResp resp) {
        SDKLogger.i("WXPayEntryActivity onResp = " + resp.errCode);
        // finish only schedules the activity to close, so the switch below still runs and reports
        // the result within this call.
        finish();
        // Denied and cancelled each get their own message; any code other than ERR_OK,
        // ERR_AUTH_DENIED and ERR_USER_CANCEL reports the generic failure text.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                SDKChannel.onPayResultFailure("拒绝授权");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                SDKChannel.onPayResultFailure("取消支付");
                break;
            case BaseResp.ErrCode.ERR_OK:
                SDKChannel.onPayResultSuccess(Core.payParam.getOrderNo());
                break;
            default:
                SDKChannel.onPayResultFailure("支付失败");
                break;
        }
    }

}
