/*
 * Robolectric tests that start the game through Host and JavaScriptInterface, call GameActivity's
 * engine-facing methods, and check what reaches the engine, the log and Android. Engine messages
 * are read back through host.unity(), which every test treats as giving only the messages since
 * its previous call, so setUp and several tests drain it before the step they check. Turbo events
 * are read from the log through Host.logs, with the two startup entries always first. Payment,
 * WeChat, one-key login and QQ answers come from the stubs, and PayTask's status is static, so a
 * test that changes it must put it back.
 */
package com.tortatix.fish3d.qun;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;

import com.alipay.sdk.app.PayTask;
import com.caltebex.channel.tortatix.BaseUiListener;
import com.caltebex.channel.tortatix.BaseWXEntryActivity;
import com.caltebex.sdk.manager.intf.GameActivity;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.tauth.UiError;
import com.unity3d.player.JavaScriptInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    /**
     * Alipay order A1; tests copy it and swap the order number, so each answer can be told apart
     * by its orderNo.
     */
    private static final String ALIPAY = "{\"orderNo\":\"A1\",\"extraInfo\":{\"pay_type\":\"alipay\",\"content\":\"order\"}}";
    private final Host host = new Host();
    private GameActivity game;

    @Before
    public void startTheGame() throws Exception {
        host.launch();
        JavaScriptInterface.Instance().StartGame();
        host.follow();
        game = host.game;
        // Drains the startup messages so that each test's first host.unity() holds only what its
        // own calls send.
        host.unity();
    }

    // The engine's messages until one comes for that method; a payment answers from its own thread.
    private List<String> awaitUnity(String method) throws Exception {
        List<String> messages = new ArrayList<>();
        // Polls at most 250 times at 20 ms, about 5 s, and stops once any gathered message
        // contains ".PayResult:" when method is PayResult; messages.toString() joins the whole
        // list, so the match may be in any element. Every message gathered on the way is returned,
        // earlier ones included, which is why the Alipay test expects the doPay echo before the
        // result.
        for (int i = 0; i < 250 && !messages.toString().contains("." + method + ":"); i++) {
            Thread.sleep(20);
            host.follow();
            messages.addAll(host.unity());
        }
        return messages;
    }

    @Test
    public void startUpRegistersWeChatAndInitialisesTurbo() {
        // Startup must log exactly these two Turbo entries; other tests skip them or count them as
        // the first two.
        assertEquals(Arrays.asList("init appId=100001 appName=fish3d channel=1 debug=true", "onAppActive"), Host.logs("Turbo"));
        boolean registered = false;
        for (Intent broadcast : shadowOf(host.app).getBroadcastIntents()) {
            // The |= keeps the flag set once any broadcast carries WeChat's register action,
            // whatever comes after it.
            registered |= "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(broadcast.getAction());
        }
        assertTrue(registered);
    }

    @Test
    public void alipayAnswersThroughPayResult() throws Exception {
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "com.alipay.mobile.quinox.SchemeLauncherActivity";
        // Making alipays: URIs resolve to an activity is what lets doPay treat the Alipay client
        // as installed; the next test leaves this out.
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
        // The stub's default status 6001 makes this first payment answer code 1.
        game.doPay(ALIPAY);
        assertEquals(Arrays.asList("SDKManager.EclipseToUnity: ----------doPay---------",
                "SDKManager.PayResult: {\"code\":1,\"message\":\"支付失败\"}"), awaitUnity("PayResult"));
        try {
            // Status 9000 makes the stub report success, and the answer carries order A2 from the
            // replaced JSON.
            PayTask.setResultStatus("9000");
            game.doPay(ALIPAY.replace("A1", "A2"));
            assertTrue(awaitUnity("PayResult").contains("SDKManager.PayResult: {\"code\":0,\"orderNo\":\"A2\"}"));
        } finally {
            // The status is static in PayTask, so it is put back even if an assertion fails;
            // otherwise later tests would see success.
            PayTask.setResultStatus("6001");
        }
    }

    @Test
    public void payWithoutTheClientAsksToInstallIt() {
        // No resolve info is registered for alipays:, so the payment stops with an install prompt
        // and a message that closes the reconnect panel.
        game.doPay(ALIPAY);
        assertEquals("请安装支付宝客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(host.unity().contains("SDKManager.CloseReconnectPanel: "));
    }

    @Test
    public void weChatPayHandsThePayReqToWeChatAndItsAnswerReachesTheEngine() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        // With this package installed, the pay request goes out as an intent to com.tencent.mm, as
        // the asserts below check, and no toast is shown.
        shadowOf(host.app.getPackageManager()).installPackage(weChat);
        game.doPay("{\"orderNo\":\"W1\",\"extraInfo\":{\"pay_type\":\"wechat\",\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepayid\":\"pp1\","
                + "\"noncestr\":\"n1\",\"timestamp\":\"t1\",\"package\":\"Sign=WXPay\",\"sign\":\"s1\"}}");
        assertNull(ShadowToast.getLatestToast());
        assertTrue(Host.logs("SDKManager").contains("appid:wx1,partnerid:p1,prepayid:pp1,noncestr:n1,timestamp:t1,package:Sign=WXPay,sign:s1"));
        // The first intent followed after doPay is the one to WeChat; its extras carry the PayReq
        // fields, such as prepayid pp1.
        Intent toWeChat = host.follow().get(0);
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals("pp1", toWeChat.getStringExtra("_wxapi_payreq_prepayid"));
        // Drains what doPay sent, so the loop below sees only the answers.
        host.unity();

        String entry = host.app.getPackageName() + ".wxapi.WXPayEntryActivity";
        // Each errCode maps to its expected answer: 0 reports success with order W1, -2 cancel, -4
        // refused authorisation and -1 failure.
        String[][] answers = {{"0", "{\"code\":0,\"orderNo\":\"W1\"}"}, {"-2", "{\"code\":1,\"message\":\"取消支付\"}"},
                {"-4", "{\"code\":1,\"message\":\"拒绝授权\"}"}, {"-1", "{\"code\":1,\"message\":\"支付失败\"}"}};
        for (String[] answer : answers) {
            PayResp resp = new PayResp();
            resp.errCode = Integer.parseInt(answer[0]);
            // Delivers the PayResp bundle to the app's WXPayEntryActivity, as WeChat would after
            // paying.
            host.wechat(entry, resp::toBundle);
            // The entry activity must finish after each answer and send exactly one PayResult.
            assertTrue(host.current.isFinishing());
            assertEquals(Arrays.asList("SDKManager.PayResult: " + answer[1]), host.unity());
        }
    }

    @Test
    public void miniProgramAnswerReachesTheEngine() throws Exception {
        // Paying A1 first sets the order whose number the mini-program success reports; the client
        // is missing here, so host.unity() drains the install prompt's messages.
        game.doPay(ALIPAY);
        host.unity();
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        // An extMsg of 2000 gives success with order A1, and 1 gives failure.
        resp.extMsg = "2000";
        host.wechat(BaseWXEntryActivity.class.getName(), resp::toBundle);
        resp.extMsg = "1";
        host.wechat(BaseWXEntryActivity.class.getName(), resp::toBundle);
        assertEquals(Arrays.asList("SDKManager.PayResult: {\"code\":0,\"orderNo\":\"A1\"}",
                "SDKManager.PayResult: {\"code\":1,\"message\":\"支付失败\"}"), host.unity());
    }

    @Test
    public void engineJsonThatDoesNotParseIsDropped() {
        // Pay JSON that does not parse still sends the doPay echo but no PayResult, and report
        // JSON that does not parse adds no Turbo entry beyond the two from startup.
        game.doPay("not json");
        game.doReport("{");
        assertEquals(Arrays.asList("SDKManager.EclipseToUnity: ----------doPay---------"), host.unity());
        assertEquals(2, Host.logs("Turbo").size());
    }

    @Test
    public void reportsRegistrationAndPaymentToTurbo() {
        // Status 1 maps to onRegister, status 7 to onPay with Extra.value divided by 100 (650
        // gives 6.5), and status 3 to no Turbo call.
        game.doReport("{\"dataType\":2,\"content\":{\"status\":1}}");
        game.doReport("{\"dataType\":2,\"content\":{\"status\":7,\"Extra\":{\"value\":650}}}");
        game.doReport("{\"dataType\":2,\"content\":{\"status\":3}}");
        List<String> turbo = Host.logs("Turbo");
        // subList(2, ...) skips the two startup entries.
        assertEquals(Arrays.asList("onRegister", "onPay 6.5"), turbo.subList(2, turbo.size()));
    }

    @Test
    public void oneKeyLoginAnswersWithTokenOrCode101() {
        // The stub has no carrier, so the prefetch and the auth page both fail and oneKeyLogin
        // answers 101.
        game.prepareOneKeyLogin();
        game.oneKeyLogin();
        assertEquals(Arrays.asList("SDKManager.LoginResult: {\"code\":101,\"message\":\"\"}"), host.unity());
        // clickLogin and closePage use the listener that openLoginAuth stored, so they work only
        // after oneKeyLogin.
        OneKeyLoginManager.getInstance().clickLogin("tk1");
        assertEquals(Arrays.asList("SDKManager.LoginResult: {\"token\":\"tk1\",\"code\":0,\"message\":\"\"}"), host.unity());
        // Only a custom view whose text equals this string, line break included, is clicked; it
        // answers 101 like the failed page.
        OneKeyLoginManager.getInstance().clickCustomView("短信\n验证");
        assertEquals(Arrays.asList("SDKManager.LoginResult: {\"code\":101,\"message\":\"\"}"), host.unity());
        OneKeyLoginManager.getInstance().closePage();
        // Closing the page answers code 1, with the stub's message and code 1011 in the text.
        assertEquals(Arrays.asList("SDKManager.LoginResult: {\"code\":1,\"message\":\"登录失败，错误信息：user closed the page(1011)\"}"), host.unity());
    }

    @Test
    public void verifiedInfoAnswersTheAge() {
        game.doGetVerifiedInfo();
        assertEquals(Arrays.asList("SDKManager.GetVerifiedInfoResult: {\"code\":0,\"age\":\"-99\",\"message\":\"\"}"), host.unity());
    }

    @Test
    public void engineReadsTheAppAndDeviceFacts() {
        assertEquals("wxfish3dqun", game.getMetaData("WX_APP_ID", "none"));
        assertEquals("none", game.getMetaData("MISSING", "none"));
        assertEquals(1, game.getMetaData("WM_GAME_SDK_TYPE", 0));
        assertTrue(game.getMetaData("INIT_IN_GAME_APPLICATION", true));
        assertEquals("1.0", game.getVersionName());
        assertEquals(1, game.getVersionCode());
        assertEquals("Fish 3D", game.getAppName());
        assertEquals(Build.MANUFACTURER, game.getManufacturer());
        assertEquals(Build.MODEL, game.getModel());
        assertEquals(Settings.Secure.getString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID), game.getDeviceId_2());
        assertNotNull(game.getMacAddress());
        assertEquals("", game.getOaid());
    }

    @Test
    public void engineActionsReachAndroid() {
        // Exactly three messages follow: doInit sends none, doLogin and doLoginEx each answer
        // failure, and doLogout answers code 0.
        game.doInit();
        game.doLogin();
        game.doLoginEx("{}");
        game.doLogout();
        assertEquals(Arrays.asList("SDKManager.LoginResult: {\"code\":1,\"message\":\"登录失败\"}",
                "SDKManager.LoginResult: {\"code\":1,\"message\":\"登录失败\"}", "SDKManager.LogoutResult: {\"code\":0}"), host.unity());

        game.doCopy("room 42");
        assertEquals("room 42", ((ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        game.doShake();
        assertTrue(shadowOf((Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        game.doToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        game.doNotiferSend("{\"title\":\"Boss\",\"content\":\"comes\"}");
        Notification note = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Boss", note.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("comes", note.extras.getString(Notification.EXTRA_TEXT));
        game.logAction("level", "3");
        assertTrue(Host.logs("SDKManager").contains("logAction level: 3"));

        game.restart();
        // restart starts the app's launch activity and then kills the process.
        assertEquals(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()).getComponent(),
                shadowOf(host.app).getNextStartedActivity().getComponent());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Clears the recorded kill, so the check after doExit proves that doExit kills the process
        // on its own.
        ShadowProcess.clearKilledProcesses();
        game.doExit();
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void installAppCopiesTheApkAndStartsTheInstaller() throws Exception {
        // The file holds three bytes, so a copy length of 3 shows that the whole file was copied.
        File apk = new File(host.app.getFilesDir(), "fish.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[] {1, 2, 3});
        }
        // Both the storage permission and the install permission are granted, so InstallApp goes
        // straight to copying.
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(host.app.getPackageManager()).setCanRequestPackageInstalls(true);
        game.InstallApp(apk.getPath());
        // InstallApp copies into Downloads/dcwl under the file's own name.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "dcwl/fish.apk");
        assertEquals(3, copy.length());
        Intent install = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer gets a content URI from the app's file provider, not a file path.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.tortatix.fish3d.qun.provider", install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Arrays.asList("Launch.InstallAppResult: success"), host.unity());

        // A missing file answers the not-found message once both permissions are held.
        game.InstallApp("/no/such.apk");
        assertEquals(Arrays.asList("Launch.InstallAppResult: 未找到安装包，请重新下载"), host.unity());
    }

    @Test
    public void installAppAsksForWhatItLacks() {
        game.InstallApp("/no/such.apk");
        // Without storage permission, InstallApp asks for WRITE_EXTERNAL_STORAGE alone and waits
        // for the answer.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(shadowOf(game).getLastRequestedPermission().requestedPermissions));
        // -1 is PERMISSION_DENIED; the answer names the denied permission.
        game.onRequestPermissionsResult(0, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {-1});
        assertEquals(Arrays.asList("Launch.InstallAppResult: 获取权限失败：android.permission.WRITE_EXTERNAL_STORAGE"), host.unity());
        // An interrupted request answers with empty arrays.
        game.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertEquals(Arrays.asList("Launch.InstallAppResult: 获取权限失败："), host.unity());

        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game.InstallApp("/no/such.apk");
        // With storage granted but package installs not allowed, InstallApp opens the
        // unknown-sources settings for a result.
        Intent settings = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        shadowOf(host.app.getPackageManager()).setCanRequestPackageInstalls(true);
        // On return, InstallApp checks again whether installs are allowed; here they are, so it
        // goes on and fails on the missing file.
        shadowOf(game).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("Launch.InstallAppResult: 未找到安装包，请重新下载"), host.unity());
        // Allowed in the settings screen, then left with its back button: that screen answers cancelled.
        shadowOf(host.app.getPackageManager()).setCanRequestPackageInstalls(false);
        game.InstallApp("/no/such.apk");
        settings = shadowOf(game).getNextStartedActivityForResult().intent;
        shadowOf(host.app.getPackageManager()).setCanRequestPackageInstalls(true);
        // The result code is not what counts: installs are allowed again, so a cancelled result
        // still goes on to the install.
        shadowOf(game).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("Launch.InstallAppResult: 未找到安装包，请重新下载"), host.unity());
    }

    @Test
    public void qqShareCallbacksReachTheEngine() {
        BaseUiListener listener = new BaseUiListener();
        listener.onCancel();
        listener.onComplete("{\"ret\":0}");
        // errorCode -6, message "bad" and detail "detail"; the failure text carries the code, then
        // the detail, then the message.
        listener.onError(new UiError(-6, "bad", "detail"));
        assertEquals(Arrays.asList("SDKManager.EclipseToUnity: ----------取消QQ分享---------",
                "SDKManager.EclipseToUnity: ----------QQ分享成功---------{\"ret\":0}",
                "SDKManager.EclipseToUnity: ----------QQ分享失败----------6   detail    bad"), host.unity());
    }
}
