/*
 * Hosts the Unity player and relays every Activity lifecycle callback, activity result, permission
 * result, configuration change and back press to the SDKManager singleton, so SDKManager sees the
 * same events as the activity. The public methods are what the game engine calls; most forward
 * straight to SDKManager and return its value. APK installation is handled here instead.
 * InstallApp saves the path in mApkPath and may stop to request storage permission or the
 * unknown-sources setting. onRequestPermissionsResult or onActivityResult then call InstallApp
 * again with that saved path. Every install outcome goes back to Unity through InstallResult.
 */
package com.caltebex.sdk.manager.intf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.caltebex.sdk.manager.core.SDKLogger;
import com.caltebex.sdk.manager.core.SDKManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class GameActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SDKManager receives this activity only after the Unity base class has finished its own
        // onCreate.
        SDKManager.getInstance().onCreate(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKManager.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKManager.getInstance().onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKManager.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKManager.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        // On the teardown callbacks the order is reversed: SDKManager is notified before super,
        // while the activity is still in its stopping or destroying state.
        SDKManager.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        SDKManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKManager.getInstance().onActivityResult(requestCode, resultCode, data);

        // Returns from the unknown-app-sources settings screen; either RESULT_OK or a true
        // canRequestPackageInstalls counts as permission, and the install restarts with the path
        // saved before the screen was opened.
        if (requestCode == REQUEST_UNKNOWN_CODE && (resultCode == RESULT_OK || getPackageManager().canRequestPackageInstalls())) {
            InstallApp(mApkPath);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKManager.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the storage request started by InstallApp is handled here. A grant resumes the
        // install with the saved mApkPath. Otherwise Unity gets a failure message naming the first
        // permission, or an empty name when the arrays are empty, as they can be for a cancelled
        // request.
        if (requestCode == REQUEST_WRITE_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                InstallApp(mApkPath);
            } else {
                InstallResult("获取权限失败：" + (permissions.length > 0 ? permissions[0] : ""));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // SDKManager is notified only after the default back handling has run.
        super.onBackPressed();

        SDKManager.getInstance().onBackPressed();
    }

    //////////////////////////////////////////////////////////////////////
    //////////////////////////对接游戏引擎接口////////////////////////////
    /////////////////////////////////////////////////////////////////////
    public void doInit() {
        // Each engine entry point below does no work beyond forwarding to SDKManager; jsonStr and
        // param arguments are passed on unparsed.
        SDKManager.getInstance().doInit();
    }

    public void doLogin() {
        SDKManager.getInstance().doLogin();
    }
    public void doGetVerifiedInfo() {
        SDKManager.getInstance().doGetVerifiedInfo();
    }
    public void doLoginEx(String jsonStr) {
        SDKManager.getInstance().doLoginEx(jsonStr);
    }

    public void doPay(String jsonStr) {
        SDKManager.getInstance().doPay(jsonStr);
    }

    public void doReport(String jsonStr) {
        SDKManager.getInstance().doReport(jsonStr);
    }

    public void doLogout() {
        SDKManager.getInstance().doLogout();
    }

    public void doExit() {
        SDKManager.getInstance().doExit();
    }

    public void doNotiferSend(String param) {
        SDKManager.getInstance().doNotiferSend(param);
    }


    /**
     * The overload is chosen by the type of def, so the engine can read the same keyed meta-data
     * as text, int or boolean.
     */
    public String getMetaData(String key, String def) {
        return SDKManager.getInstance().getMetaData(key, def);
    }
    public int getMetaData(String key, int def) {
        return SDKManager.getInstance().getMetaData(key, def);
    }
    public boolean getMetaData(String key, boolean def) {
        return SDKManager.getInstance().getMetaData(key, def);
    }

    public String getVersionName() {
        return SDKManager.getInstance().getVersionName();
    }
    public int getVersionCode() {
        return SDKManager.getInstance().getVersionCode();
    }
    public String getAppName() {
        return SDKManager.getInstance().getAppName();
    }

    public void doCopy(String str) { SDKManager.getInstance().copy(str); }

    public void doShake() { SDKManager.getInstance().shake(); }

    public void doToast(String str) { SDKManager.getInstance().toast(str); }

    public void doShare(String filePath) { SDKManager.getInstance().doShare(filePath); }

    public String getManufacturer() { return SDKManager.getInstance().getManufacturer(); }

    public String getModel() { return SDKManager.getInstance().getModel(); }

    public String getMacAddress() { return SDKManager.getInstance().getMacAddress(); }

    public String getDeviceId_2() { return SDKManager.getInstance().getDeviceId(); }
    public long getTotalMemory() { return SDKManager.getInstance().getTotalMemory(); }

    public String getIMEI() { return SDKManager.getInstance().getIMEI(); }

    public String getOaid() { return SDKManager.getInstance().getOAID(); }

    public void setScreenShotData(byte[] data) {
        SDKManager.getInstance().setScreenShotData(data);
    }

    public void logAction(String action, String params) {
         SDKManager.getInstance().logAction(action, params);
    }

    /**
     * Returns true only when the permission is already granted; it never asks the user.
     */
    public boolean hasPermission(Context context, @NonNull String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * From API 24 the framework requestPermissions is called directly, and older versions go
     * through ActivityCompat; either way the answer arrives in onRequestPermissionsResult with the
     * given code.
     */
    public void RequestPermission(String permission, int code) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requestPermissions(new String[]{ permission }, code);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, code);
        }
    }

    /**
     * Calls InstallAppResult on the Unity GameObject named Launch; the string is either "success"
     * or a failure message.
     */
    void InstallResult(String result) {
        UnityPlayer.UnitySendMessage("Launch", "InstallAppResult", result);
    }

    /**
     * Code 0 marks the storage-permission request and 1 the unknown-sources settings screen; both
     * results lead back into InstallApp.
     */
    private static final int REQUEST_WRITE_CODE = 0;
    private static final int REQUEST_UNKNOWN_CODE = 1;
    /**
     * Path of the APK being installed, kept between InstallApp and the callbacks that resume it;
     * empty until InstallApp first runs.
     */
    String mApkPath = "";

    /**
     * Returns false without touching newFile when the source is missing, and false on any read or
     * write exception; otherwise the result is whether newFile exists once both streams are
     * closed.
     */
    public boolean copyFile(File sourceFile, File newFile) {
        if (!sourceFile.exists()) {
            return false;
        }

        // The delete result is ignored; FileOutputStream truncates an existing file anyway.
        if (newFile.exists()) {
            newFile.delete();
        }

        try (//读取原文件
             InputStream from = new FileInputStream(sourceFile);
             //写入目标文件
             OutputStream to = new FileOutputStream(newFile)) {
            // A 40 KB buffer; read returns -1 at end of stream, which ends the loop.
            byte bt[] = new byte[1024 * 40];
            int c;
            while ((c = from.read(bt)) > 0) {
                to.write(bt, 0, c);
            }
        } catch (Exception e) {
            return false;
        }
        return newFile.exists();
    }
    //安装APP
    public void InstallApp(String path) {
        // Saving the path first lets the permission and settings callbacks call
        // InstallApp(mApkPath) again; each early return below leaves the flow waiting for one of
        // them.
        mApkPath = path;

        // Storage permission is checked before anything else; if it is missing, the request is
        // sent and the method returns, to be re-entered from onRequestPermissionsResult.
        String[] permissionArray = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (int i = 0; i < permissionArray.length; i++) {
            if (!hasPermission(getApplicationContext(), permissionArray[i])) {
                RequestPermission(permissionArray[i], REQUEST_WRITE_CODE);
                return;
            }
        }

        //在这里判断有安装需要的权限 android Q 版本安装
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            // On Android 10 and above the app must also be allowed to install unknown apps; if
            // not, the per-package settings screen opens and the flow resumes in onActivityResult
            // with REQUEST_UNKNOWN_CODE.
            boolean hasInstallPermission = getApplicationContext().getPackageManager().canRequestPackageInstalls();
            if (!hasInstallPermission) {
                Uri packageURI = Uri.parse("package:" + getApplicationContext().getPackageName());
                Intent it = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);

                startActivityForResult(it, REQUEST_UNKNOWN_CODE);
                return;
            }
        }

        // The source file is checked only after both permissions are in place, so a missing file
        // is reported even after the user has granted them.
        File data = new File(path);
        if (!data.exists()) {
            Log.d("dcwl", "app not exists: " + path);
            InstallResult("未找到安装包，请重新下载");

            return;
        }

        String name = data.getName();
        // The APK is copied, under its original file name, into a dcwl folder in the public
        // Downloads directory; a failure to create the folder is reported as failure 1 and a
        // failed copy as failure 2.
        File cfile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File mydir = new File(cfile, "dcwl");
        if (!mydir.exists()) {
            if (!mydir.mkdirs()) {
                InstallResult("安装APP失败1");

                return;
            }
        }

        File installData = new File(mydir, name);
        if(!copyFile(data, installData)) {
            InstallResult("安装APP失败2");
            return;
        }

        // setFlags replaces any existing flags, so it has to come before the addFlags calls below.
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String packName = getApplicationContext().getPackageName();
        // From API 24 the copy is shared through a FileProvider whose authority is the package
        // name plus ".provider", with a read grant for the installer. The Q and N branches do the
        // same thing. getUriForFile throws if no provider with that authority covers this path.
        // Below API 24 a plain file URI is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(),packName + ".provider", installData);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(contentUri, "application/vnd.android.package-archive");
        }
        else  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(),packName + ".provider", installData);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(contentUri, "application/vnd.android.package-archive");
        }  else {
            install.setDataAndType(Uri.fromFile(installData), "application/vnd.android.package-archive");
        }

        startActivity(install);

        // "success" is sent once the installer activity is started; whether the user completes the
        // install is not tracked.
        InstallResult("success");
    }

    public void openWeb(String url, String data) {
        SDKLogger.i("openWeb:" + url + ", " + data);
        // data is the Intent action, not its data. The target activity is resolved by that action
        // string and receives the page address in the "url" extra, and startActivity throws if no
        // activity handles the action.
        Intent intent = new Intent(data);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    public void openWebWithTitle(String url, String title, String data) {
        SDKLogger.i("openWebWithTitle:" + title + ",url:" + url + ", action:" + data);
        // Same intent as openWeb plus a "title" extra.
        Intent intent = new Intent(data);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    public void openLiveChat(String url, String data) {
        SDKLogger.i("openLiveChat:" + url + ", " + data);
        // Builds the same intent as openWeb; only the log text differs.
        Intent intent = new Intent(data);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    public void restart() {
        SDKManager.getInstance().restart();
    }

    public void oneKeyLogin() { SDKManager.getInstance().oneKeyLogin(); }

    public void prepareOneKeyLogin() { SDKManager.getInstance().prepareOneKeyLogin(); }
}
