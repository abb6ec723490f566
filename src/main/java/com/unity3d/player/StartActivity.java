/*
 * Gates game launch on a persisted agreement flag kept in private shared preferences. On creation
 * it checks the flag and either starts the game at once or shows a bundled agreement page in a
 * WebView with a JavaScript bridge object registered. StartGame runs on the UI thread, saves the
 * flag and calls PlayGame. PlayGame may initialize the SDK, starts GameActivity and finishes this
 * activity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caltebex.sdk.manager.core.SDKLogger;
import com.caltebex.sdk.manager.core.SDKManager;
import com.caltebex.sdk.manager.intf.GameActivity;

public class StartActivity extends Activity implements IGameActivity {
    /**
     * Private preferences file holding the "isAgree" flag that isAgree reads and setAgree writes.
     */
    private static String PreferenceFile = "wmcy_fish_preference";
    private WebView m_webView;
    /**
     * Set in onCreate so the Runnable in StartGame can reach this instance; it is null before
     * onCreate.
     */
    private StartActivity m_activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;

        SDKLogger.i("StartActivity.onCreate");

        // Once the flag has been saved, later launches skip the agreement and go straight to the
        // game.
        if (isAgree()) {
            StartGame();
        } else {
            showAgreement();
        }
    }

    @Override
    public void ExitGame() {
        this.finish();
        // finish alone would only close this screen; System.exit then ends the whole process.
        System.exit(0);
    }

    @Override
    public void StartGame() {
        // runOnUiThread runs the body at once when already on the main thread and otherwise posts
        // it there.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag is saved before launching so the next onCreate takes the game path.
                m_activity.setAgree(true);
                m_activity.PlayGame();
            }
        });
    }

    public void PlayGame() {

        // A missing metadata entry counts as true, so the SDK is initialized here only when the
        // entry is explicitly false.
        if (!SDKManager.getInstance().getMetaData("INIT_IN_GAME_APPLICATION", true)) {
            SDKManager.getInstance().onInit(getApplication());
        }

        // The returned value is discarded.
        SDKManager.getInstance().getDeviceId();

        Intent intent = new Intent(StartActivity.this, GameActivity.class);
        startActivity(intent);
        // Finishing removes this screen, so pressing back in the game does not return to it.
        this.finish();
    }

    public boolean isAgree() {
        SharedPreferences settings = getSharedPreferences(PreferenceFile, MODE_PRIVATE);
        return settings.getBoolean("isAgree", false);
    }

    public void setAgree(boolean agree) {
        SharedPreferences settings = getSharedPreferences(PreferenceFile, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("isAgree", agree);
        // apply writes to disk in the background but updates the in-memory value at once, so
        // isAgree sees it right away in this process.
        editor.apply();
    }

    private void showAgreement() {
        // The bridge singleton receives this activity before the page loads and can call into it.
        JavaScriptInterface.Instance().setActivity(this);
        setContentView(R.layout.agreement_activity);
        m_webView = findViewById(R.id.agreementWebView);
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.removeJavascriptInterface("searchBoxJavaBridge_");
        m_webView.removeJavascriptInterface("accessibility");
        m_webView.removeJavascriptInterface("accessibilityTraversal");
        m_webView.addJavascriptInterface(JavaScriptInterface.Instance(), "TortatixInjectedObject");
        m_webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links in the agreement open in a separate WebActivity
                loadWeb(url);
                // Returning true keeps the agreement page loaded in this WebView.
                return true;
            }
        });

        m_webView.loadUrl("file:///android_asset/web/agreement.html");
    }

    private void loadWeb(String url) {
        Intent intent = new Intent(this, WebActivity.class);
        // No "title" extra is set, so WebActivity's confirm button keeps its layout text.
        intent.putExtra("url", url);
        this.startActivity(intent);
    }
}
