/*
 * Adapts the game's SDKChannel interface to WeChat Pay, Alipay, a one-key phone-number login SDK
 * and the Turbo reporting agent. onCreate must run first: it registers the WeChat api and
 * initialises the login and reporting SDKs. doPay saves the request in the static payParam. It
 * then either runs Alipay on a worker thread, whose result returns through mHandler, or sends a
 * WeChat PayReq whose result arrives later in an onResp. Every payment path reads the order number
 * back from payParam. doReport forwards registration and payment events to Turbo, and oneKeyLogin
 * shows the login dialog and reports through onLoginResult.
 */
package com.caltebex.channel.tortatix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.kwai.monitor.payload.TurboHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;
import com.caltebex.sdk.manager.core.SDKChannel;
import com.caltebex.sdk.manager.core.SDKLogger;
import com.caltebex.sdk.manager.core.SDKManager;
import com.caltebex.sdk.manager.objs.ComData;
import com.caltebex.sdk.manager.objs.LoginResult;
import com.caltebex.sdk.manager.objs.PayParam;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Core extends SDKChannel implements IWXAPIEventHandler  {
    /**
     * Tags the Alipay result message sent from the payment thread; handleMessage ignores any other
     * what value.
     */
    private static final int SDK_PAY_FLAG = 1;
    private String miniWxSrcId;
    private String miniWxAppId;
    /**
     * Static so the WeChat entry activities, which are separate Activity instances, can read the
     * pending order number; each doPay call overwrites it, so a callback always reports the latest
     * request.
     */
    public static PayParam payParam;
    /**
     * Created and registered in onCreate and used by DoWechatPay, so it stays null until onCreate
     * has run.
     */
    private IWXAPI api;

    /**
     * A Handler built without a Looper binds to the creating thread's Looper, so Alipay results
     * posted from the worker thread are reported on that thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Any status other than "9000", including a user cancel, is reported as
                        // the same generic failure text.
                        onPayResultSuccess(Core.payParam.getOrderNo());
                    } else {
                        onPayResultFailure("支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    @Override
    public void onCreate() {
        String appId = getAppId();
        // The same app id is used for creating and registering the api, and the WeChat entry
        // activities build their own api from the same SDKManager app id.
        api = WXAPIFactory.createWXAPI(getContext(), appId, false);
        api.registerApp(appId);

        // 闪验
        String ONE_KEY_ID = SDKManager.getInstance().getMetaData("ONE_KEY_ID", "");
        // Initialised with the ONE_KEY_ID meta-data value, which falls back to an empty string
        // when absent.
        OneKeyLoginManager.getInstance().init(getContext(), ONE_KEY_ID, new InitListener() {
            @Override
            public void getInitStatus(int code, String result) {
            }
        });

        // 快手Turbo上报
        String ks_app_id = SDKManager.getInstance().getMetaData("KS_APP_ID", "");
        // Drops the first character when the value is longer than one character; for example
        // "k123" becomes "123", while "" or a single character passes through unchanged.
        if(ks_app_id.length() > 1){
            ks_app_id = ks_app_id.substring(1);
        }
        // Defaults to 1 and is passed to Turbo as the channel string, so 1 becomes "1".
        int wm_game_sdk_type = SDKManager.getInstance().getMetaData("WM_GAME_SDK_TYPE", 1);
        String ks_app_name = SDKManager.getInstance().getMetaData("KS_APP_NAME", "");
        TurboConfig config = TurboConfig.TurboConfigBuilder.create(getContext()).setAppId(ks_app_id).setAppName(ks_app_name)
                .setAppChannel(Integer.toString(wm_game_sdk_type)).setEnableDebug(true).build();//可设置是debug开还是关

        // init must come before onAppActive, which reports activation using the config just built.
        TurboAgent.init(config);
        TurboAgent.onAppActive();

        String channel = TurboHelper.getChannel(getContext());
    }

    @Override
    public void doInit() {
    	
    }
    
    @Override
    public void doPay(PayParam param) {
        UnityPlayer.UnitySendMessage("SDKManager", "EclipseToUnity", "----------doPay---------");
        // Stored before dispatch so callbacks that finish later can look up the order number; a
        // second doPay before the first result arrives replaces it.
        payParam = param;
        SDKLogger.i("doPay payParam:"+payParam.toJOString());
        // optString returns an empty string for a missing pay_type, which matches neither case, so
        // no payment starts and no result is reported; index is only logged.
        String payType = payParam.getExtraInfo().optString("pay_type");
        int index  = payParam.getExtraInfo().optInt("index");
        SDKLogger.i("doPay方式payType："+payType);
        SDKLogger.i("doPay方式index："+index);
        switch(payType){
            case "alipay":
                SDKLogger.i("doPay方式：支付宝支付");
                DoAlipayPay(payParam);
                break;
            case "wechat":
                SDKLogger.i("doPay方式：微信支付");
                DoWechatPay(payParam);
                break;
        }
    }

    @Override
    public void doReport(ComData data) {
    	int datatype = data.getDataType();
    	JSONObject obj = data.getContent();
    	// status stays 0 when content has no integer status, which matches neither branch below,
    	// so only the log line is written.
    	int status = 0;
		try {
			status = obj.getInt("status");
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i("TOUTIAOLOG", "doReport error at get status:"+e.getMessage());
		}
    	Log.i("TOUTIAOLOG", "doReport=>dataType:"+datatype +", status:"+status);
    	// Status 1 is reported as a registration and status 7 as a payment; all other statuses are
    	// only logged.
    	if(status == 1) {
    		TurboAgent.onRegister();
    	} else if (status == 7) {
    		int value = 0;
    		try {
				JSONObject extra = obj.getJSONObject("Extra");
				value = extra.getInt("value");
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		// value is divided by 100.0, so 648 becomes 6.48; a missing Extra or value leaves it 0
    		// and onPay still fires with 0.0.
    		TurboAgent.onPay(value/100.0);
    	}
    }

    public void DoAlipayPay(PayParam payParam) {
        // When the Alipay app is missing, the user sees a toast and Unity is told to close its
        // reconnect panel; no pay result callback is sent on this path.
        if(!checkAliPayInstalled(getContext())){
            Toast.makeText(getActivity(), "请安装支付宝客户端", Toast.LENGTH_SHORT).show();
            UnityPlayer.UnitySendMessage("SDKManager", "CloseReconnectPanel", "");
            return;
        }
        // content is the order string passed to payV2; it is final so the runnable can capture it.
        final String content = payParam.getExtraInfo().optString("content");
        SDKLogger.i("payContent: " + content);
        // payV2 runs on a new thread rather than the caller's, and its result map is posted back
        // through mHandler for handling.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
            	PayTask alipay = new PayTask(getActivity());
                Map<String, String> result = alipay.payV2(content, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public void DoWechatPay(PayParam payParam) {
        // Same missing-app handling as DoAlipayPay: toast, close the reconnect panel, return
        // without a pay result.
        if(!checkWxInstalled(getContext())){
            Toast.makeText(getActivity(), "请安装微信客户端", Toast.LENGTH_SHORT).show();
            UnityPlayer.UnitySendMessage("SDKManager", "CloseReconnectPanel", "");
            return;
        }
        SDKLogger.i("appid:" + payParam.getExtraInfo().optString("appid") + ",partnerid:" + payParam.getExtraInfo().optString("partnerid") + ",prepayid:" + payParam.getExtraInfo().optString("prepayid") + ",noncestr:" + payParam.getExtraInfo().optString("noncestr") + ",timestamp:" + payParam.getExtraInfo().optString("timestamp") + ",package:" + payParam.getExtraInfo().optString("package") + ",sign:" + payParam.getExtraInfo().optString("sign"));

        // Each field is copied from extra info with optString, so absent keys become empty
        // strings; the outcome is not returned here but arrives later in an IWXAPIEventHandler's
        // onResp.
        PayReq request = new PayReq();
        request.appId = payParam.getExtraInfo().optString("appid");
        request.partnerId = payParam.getExtraInfo().optString("partnerid");
        request.prepayId = payParam.getExtraInfo().optString("prepayid");
        request.nonceStr = payParam.getExtraInfo().optString("noncestr");
        request.timeStamp = payParam.getExtraInfo().optString("timestamp");
        request.packageValue = payParam.getExtraInfo().optString("package");
        request.sign = payParam.getExtraInfo().optString("sign");
        request.extData = "app data";
        api.sendReq(request);
    }

    public static boolean checkAliPayInstalled(Context context) {

        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Resolves an ACTION_VIEW intent for the alipays scheme; the result is true only if some
        // installed activity can handle that URI.
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    public static boolean checkWxInstalled(Context context) {
        // Scans every installed package and returns at the first one named com.tencent.mm; a null
        // list or no match gives false, and each package name is logged along the way.
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);// 系统中安装的所有软件信息
        if (pinfo != null) {
            SDKLogger.i("checkWxInstalled pinfo.size(): " + pinfo.size());
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                SDKLogger.i("checkWxInstalled: " + pn);
                //微信的包名是com.tencent.mm 
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        } else {
            SDKLogger.i("checkWxInstalled pinfo is null");
        }
        return false;
    }

	public void doShare(String data) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onReq(BaseReq req) {
        // Forwards the request's string form to Unity's EclipseToUnity handler.
        UnityPlayer.UnitySendMessage("SDKManager", "EclipseToUnity", "----------微信分享回调参数---------"+req.toString());
    }

    @Override
    public void onResp(BaseResp resp) {
		SDKLogger.i("Core----onResp----" + resp.errCode);
        // Only ERR_OK succeeds and reports payParam's order number; denied, cancelled and every
        // other code report the same failure text.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                onPayResultFailure("支付失败");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                onPayResultFailure("支付失败");
                break;
            case BaseResp.ErrCode.ERR_OK:
                onPayResultSuccess(payParam.getOrderNo());
                break;
            default:
                onPayResultFailure("支付失败");
                break;
        }
    }

    @Override
    public void doGetVerifiedInfo() {
        // Reports "-99" on every call without any lookup.
        onGetVerifiedInfoResultSuccess("-99");
    }

    /**
     * Returns the display height in pixels, or in dp when inDp; for example 2400 px at density 3.0
     * gives 800, and the int cast truncates toward zero.
     */
    public static int getScreenHeight(Context mContext, boolean inDp) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        if (!inDp) {
            return outMetrics.heightPixels;
        } else {
            return (int) (outMetrics.heightPixels / outMetrics.density);
        }
    }
    /**
     * Returns the shorter display side, so the value is the same in portrait and landscape; for
     * example 1080x2400 gives 1080 px, or 360 dp at density 3.0.
     */
    public static int getScreenWidth(Context mContext, boolean inDp) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        // 取宽高中较小的一边
        int w = size.x > size.y ? size.y : size.x;
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        if (!inDp) {
            return w;
        } else {
            return (int) (w / outMetrics.density);
        }
    }
    
    /**
     * Adding 0.5 before the cast rounds to the nearest pixel; for example 10 dp at density 2.75 is
     * 27.5, plus 0.5 gives 28.
     */
    public static int dp2px(Context context, float dp){
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp*density + 0.5f);
    }

    /**
     * Shows the one-key login dialog and reports every outcome through onLoginResult: code 0 with
     * a token on success, code 101 when the SMS button is tapped or the page fails to open, and
     * LoginResult.getFailure for any other login status.
     */
    public void oneKeyLogin() {
        Context context = getContext();
        final int width = Core.getScreenWidth(context, true), height = Core.getScreenHeight(context, true);
        int w = (int) (width * 0.9f), h = (int) (w * 0.9f), y = (height - h) / 2;
        TextView otherLoginTip = new TextView(context);
        otherLoginTip.setText("—— 其他登录方式 ——");
        otherLoginTip.setTextColor(0xff919095);
        otherLoginTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so the 300 top offset is not scaled by screen density.
        tipParams.setMargins(0, 300, 0, 0);
        tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        otherLoginTip.setLayoutParams(tipParams);

        Drawable bg = context.getResources().getDrawable(R.drawable.bg_dialog_one_key_login);
        Drawable phoneLoginBg = context.getResources().getDrawable(R.drawable.bg_btn_phone_login);

        Button btnEnter = new Button(context);
        btnEnter.setScaleX(1.0f);
        btnEnter.setScaleY(1.0f);
        btnEnter.setGravity(Gravity.CENTER);
        btnEnter.setText("短信\n验证");
        btnEnter.setTextColor(0xffffffff);
        btnEnter.setTextSize(13f);
        btnEnter.setPadding(3,3,3,3);
        // The button is attached with setRelativeCustomView below, and tapping it reports code 101
        // through onLoginResult.
        btnEnter.setBackground(phoneLoginBg);
        //配置授权页面样式
        ShanYanUIConfig shanYanDialogConfig = new ShanYanUIConfig.Builder()
                .setAuthBGImgPath(bg)
                .setDialogTheme(true, 338, 270, 0, 0, false)
                .setNavText("请选择登录方式")
                .setAuthNavHidden(false)
                .setLogoHidden(true)
                .setNumberColor(0xff000000)
                .setNumFieldOffsetY(0)
                .setNumberSize(25)
                .setLogBtnTextColor(0xffffffff)
                .setLogBtnBackgroundColor(0xff191999)
                .setLogBtnOffsetY(50)
                .setLogBtnWidth(238)
                .setLogBtnText("一键登录")
                .setLogBtnTextSize(20)
                .setLogBtnHeight(50)
                .setPrivacyOffsetX(0)
                .setPrivacyOffsetBottomY(0)
                .setPrivacyState(false)
                .setSloganOffsetBottomY(25)
                .addCustomView(otherLoginTip, false, false, new ShanYanCustomInterface() {
                    @Override
                    public void onClick(Context context, View view) {
                    }
                })
                .setRelativeCustomView(btnEnter, true, 144, 25, 144, 10, new ShanYanCustomInterface() {
                    @Override
                    public void onClick(Context context, View view) {
                        LoginResult result = new LoginResult();
                        result.setCode(101);
                        onLoginResult(result);
                    }
                })
                .build();
        OneKeyLoginManager.getInstance().setAuthThemeConfig(shanYanDialogConfig, shanYanDialogConfig);

        //调一键登录界面
        OneKeyLoginManager.getInstance().openLoginAuth(true, new OpenLoginAuthListener() {
            @Override
            public void getOpenLoginAuthStatus(int code, String result) {
                // Any open status other than 1000 is reported as code 101, the same code the SMS
                // button sends, so onLoginResult cannot tell these two cases apart.
                if (1000 != code) {
                    LoginResult loginResult = new LoginResult();
                    loginResult.setCode(101);
                    onLoginResult(loginResult);
                }
            }
        }, new OneKeyLoginListener() {
            @Override
            public void getOneKeyLoginStatus(int code, String result) {
                if (1000 == code) {//一键登录成功
                    JsonElement jsonElement = new Gson().fromJson(result, JsonObject.class);
                    // The token is read as a string from the token field of the JSON result text.
                    String token = jsonElement.getAsJsonObject().get("token").getAsString();

                    LoginResult loginResult = new LoginResult();
                    loginResult.setCode(0);
                    loginResult.setToken(token);
                    onLoginResult(loginResult);
                } else {
                    // Other login codes pass the raw code and result text to
                    // LoginResult.getFailure.
                    onLoginResult(LoginResult.getFailure(code, result));
                }
            }
        });

    }

    public void prepareOneKeyLogin() {
        // Asks the one-key login SDK for phone info ahead of oneKeyLogin; nothing is reported back
        // to the caller.
        OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
            @Override
            public void getPhoneInfoStatus(int code, String result) {

            }
        });
    }

}
