/*
 * Base class for the app's channel: SDKManager builds one subclass by reflection and forwards
 * engine calls and activity lifecycle events to it. Subclasses must implement init, pay, report,
 * verified-info and activity-result handling, while the other hooks default to doing nothing or to
 * a fixed answer. Results go back to the engine as JSON strings through
 * UnityPlayer.UnitySendMessage. getContext, getActivity and getAppId read the SDKManager
 * singleton, so they work only after SDKManager.onInit and onCreate have stored the application
 * and activity.
 */
package com.caltebex.sdk.manager.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Process;

import com.caltebex.sdk.manager.objs.ComData;
import com.caltebex.sdk.manager.objs.GetVerifiedInfoResult;
import com.caltebex.sdk.manager.objs.LoginResult;
import com.caltebex.sdk.manager.objs.PayParam;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

// A channel: the app's own SDKs behind SDKManager. Results go to the Unity object "SDKManager".
public abstract class SDKChannel {
    private static final String UNITY_OBJECT = "SDKManager";

    public abstract void onCreate();

    public abstract void doInit();

    /**
     * Receives the engine's JSON already parsed; JSON that does not parse arrives as an empty
     * PayParam whose orderNo is null.
     */
    public abstract void doPay(PayParam param);

    public abstract void doReport(ComData data);

    public abstract void doGetVerifiedInfo();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    // A channel without a login of its own
    public void doLogin() {
        onLoginResult(LoginResult.getFailure());
    }

    public void doLoginEx(String jsonStr) {
        onLoginResult(LoginResult.getFailure());
    }

    public void doLogout() {
        // Logout always reports success, code 0, and does no other work.
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "LogoutResult", "{\"code\":0}");
    }

    public void doExit() {
        // The activity is finished before the process is killed so that it leaves its task;
        // killProcess ends the app and does not return.
        getActivity().finish();
        Process.killProcess(Process.myPid());
    }

    public void doShare(String data) {
    }

    public void oneKeyLogin() {
    }

    public void prepareOneKeyLogin() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRestart() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onBackPressed() {
    }

    public String getAppId() {
        return SDKManager.getInstance().getAppId();
    }

    public Context getContext() {
        return SDKManager.getInstance().application;
    }

    public Activity getActivity() {
        return SDKManager.getInstance().activity;
    }

    public void onLoginResult(LoginResult result) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "LoginResult", result.toJOString());
    }

    /**
     * Static so that payment callbacks can report without a channel instance; a success carries
     * the order number, e.g. {"code":0,"orderNo":"A1"}.
     */
    public static void onPayResultSuccess(String orderNo) {
        sendPayResult(0, "orderNo", orderNo);
    }

    public static void onPayResultFailure(String message) {
        sendPayResult(1, "message", message);
    }

    private static void sendPayResult(int code, String key, String value) {
        try {
            UnityPlayer.UnitySendMessage(UNITY_OBJECT, "PayResult", new JSONObject().put("code", code).put(key, value).toString());
        } catch (JSONException e) {
            // If building the JSON fails, the engine receives no PayResult and only the log
            // records it.
            SDKLogger.i("PayResult: " + e);
        }
    }

    public void onGetVerifiedInfoResultSuccess(String age) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "GetVerifiedInfoResult", GetVerifiedInfoResult.getSuccess(age).toJOString());
    }
}
