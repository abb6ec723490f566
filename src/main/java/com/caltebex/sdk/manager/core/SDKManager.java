/*
 * Holds a single process-wide instance that stands between the engine and the channel.
 * GameApplication passes the Application to onInit, which loads the channel class named in the
 * meta-data. The game activity's onCreate must follow, storing the activity and calling the
 * channel's onCreate. Lifecycle callbacks go to the channel directly, while engine calls are
 * posted to the UI thread through the stored activity, so none of them may arrive before onCreate.
 * The remaining methods answer questions about the app and the device from the stored Application.
 */
package com.caltebex.sdk.manager.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.caltebex.sdk.manager.objs.ComData;
import com.caltebex.sdk.manager.objs.PayParam;

import org.json.JSONException;
import org.json.JSONObject;

// What the game calls: each call goes to the app's channel, named by the meta-data SDK_CHANNEL.
public class SDKManager {
    private static final SDKManager instance = new SDKManager();
    /**
     * Package-private so that SDKChannel can read it; it is null until onInit, as activity is
     * until onCreate.
     */
    Application application;
    Activity activity;
    /**
     * Set once by onInit; every forwarding method dereferences it, so onInit must have built it
     * first.
     */
    private SDKChannel channel;
    private byte[] screenShotData;

    public static SDKManager getInstance() {
        return instance;
    }

    public void onInit(Application application) {
        this.application = application;
        try {
            // A missing meta-data entry, an unknown class, a class with no no-argument
            // constructor, or a class that is not an SDKChannel all throw here; the catch only
            // logs, and channel stays null.
            channel = (SDKChannel) Class.forName(getMetaData("SDK_CHANNEL", "")).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            SDKLogger.i("SDK_CHANNEL: " + e);
        }
    }

    public void onCreate(Activity activity) {
        this.activity = activity;
        // The activity is stored first so that the channel's getActivity already works inside its
        // own onCreate.
        channel.onCreate();
    }

    private Bundle metaData() {
        try {
            // Read afresh on every call; metaData itself is null when the manifest declares none,
            // and callers treat that like a missing key.
            return application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getMetaData(String key, String def) {
        Bundle data = metaData();
        // Uses Bundle.get rather than getString, so a numeric entry comes back as text: a value of
        // 123 yields "123".
        Object value = data == null ? null : data.get(key);
        return value == null ? def : value.toString();
    }

    public int getMetaData(String key, int def) {
        Bundle data = metaData();
        // Bundle.getInt also returns def when the key holds a value of another type.
        return data == null ? def : data.getInt(key, def);
    }

    public boolean getMetaData(String key, boolean def) {
        Bundle data = metaData();
        return data == null ? def : data.getBoolean(key, def);
    }

    public String getAppId() {
        return getMetaData("WX_APP_ID", "");
    }

    // Lifecycle of the game activity
    public void onNewIntent(Intent intent) { channel.onNewIntent(intent); }
    public void onRestart() { channel.onRestart(); }
    public void onStart() { channel.onStart(); }
    public void onResume() { channel.onResume(); }
    public void onPause() { channel.onPause(); }
    public void onStop() { channel.onStop(); }
    public void onDestroy() { channel.onDestroy(); }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { channel.onActivityResult(requestCode, resultCode, data); }
    public void onConfigurationChanged(Configuration newConfig) { channel.onConfigurationChanged(newConfig); }
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { channel.onRequestPermissionsResult(requestCode, permissions, grantResults); }
    public void onBackPressed() { channel.onBackPressed(); }

    // The engine's calls, run on the UI thread
    private void onUiThread(Runnable action) {
        // runOnUiThread runs the action at once when already on the UI thread; otherwise it posts
        // the action to the main looper.
        activity.runOnUiThread(action);
    }

    public void doInit() { onUiThread(() -> channel.doInit()); }
    public void doLogin() { onUiThread(() -> channel.doLogin()); }
    public void doLoginEx(String jsonStr) { onUiThread(() -> channel.doLoginEx(jsonStr)); }
    public void doGetVerifiedInfo() { onUiThread(() -> channel.doGetVerifiedInfo()); }
    /**
     * The JSON is parsed inside the posted action; text that does not parse gives an empty
     * PayParam rather than an exception.
     */
    public void doPay(String jsonStr) { onUiThread(() -> channel.doPay(PayParam.valueOf(jsonStr))); }
    public void doReport(String jsonStr) { onUiThread(() -> channel.doReport(ComData.valueOf(jsonStr))); }
    public void doLogout() { onUiThread(() -> channel.doLogout()); }
    public void doExit() { onUiThread(() -> channel.doExit()); }
    public void doShare(String data) { onUiThread(() -> channel.doShare(data)); }
    public void oneKeyLogin() { onUiThread(() -> channel.oneKeyLogin()); }
    public void prepareOneKeyLogin() { onUiThread(() -> channel.prepareOneKeyLogin()); }

    // The app and the device
    private PackageInfo packageInfo() {
        try {
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Only the app's own package is looked up here, so this case is turned into an
            // unchecked exception rather than handled.
            throw new IllegalStateException(e);
        }
    }

    public String getVersionName() { return packageInfo().versionName; }
    public int getVersionCode() { return packageInfo().versionCode; }
    public String getAppName() { return application.getApplicationInfo().loadLabel(application.getPackageManager()).toString(); }
    public String getManufacturer() { return Build.MANUFACTURER; }
    public String getModel() { return Build.MODEL; }

    public String getMacAddress() {
        WifiManager wifi = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    public String getDeviceId() {
        return Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public long getTotalMemory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // totalMem is the device's total memory in bytes.
        return info.totalMem;
    }

    public String getIMEI() {
        try {
            return ((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            // Android 10 and later keep the IMEI from apps.
            return "";
        }
    }

    // No device identifier service (OAID) is on the device.
    public String getOAID() {
        return "";
    }

    public void copy(String str) {
        ClipboardManager clipboard = (ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is only the clip's label; str is the content that is copied.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", str));
    }

    public void shake() {
        ((Vibrator) application.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
    }

    public void toast(String str) {
        // The toast is created on the UI thread through the stored activity, so callers on any
        // thread may use this method.
        onUiThread(() -> Toast.makeText(activity, str, Toast.LENGTH_SHORT).show());
    }

    // param: {"title":…,"content":…}
    public void doNotiferSend(String param) {
        JSONObject jo;
        try {
            jo = new JSONObject(param);
        } catch (JSONException e) {
            SDKLogger.i("doNotiferSend: " + e);
            // Bad JSON is logged and no notification is shown.
            return;
        }
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and later require a notification channel; creating the "game" channel
            // again on every call is allowed for an existing id, and the channel is named after
            // the app's label.
            manager.createNotificationChannel(new NotificationChannel("game", getAppName(), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(application, "game");
        } else {
            builder = new Notification.Builder(application);
        }
        String title = jo.optString("title");
        // The notification id is the title's hashCode, so a later notification with the same title
        // replaces an earlier one; a missing title or content becomes empty text through
        // optString.
        manager.notify(title.hashCode(), builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title).setContentText(jo.optString("content")).setAutoCancel(true).build());
    }

    public void logAction(String action, String params) {
        SDKLogger.i("logAction " + action + ": " + params);
    }

    public void setScreenShotData(byte[] data) {
        screenShotData = data;
    }

    // Starts the app anew from its launcher activity in a new process.
    public void restart() {
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // NEW_TASK is needed to start an activity from the application context, and CLEAR_TASK
        // drops the current task's activities.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        application.startActivity(intent);
        // The process is killed only after startActivity has handed the intent to the system, so
        // the launcher activity comes up in a fresh process.
        Process.killProcess(Process.myPid());
    }
}
