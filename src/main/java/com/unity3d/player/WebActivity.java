/*
 * Shows the URL passed in the "url" intent extra in a WebView, with a confirm button that closes
 * the screen. An optional "title" extra replaces the button text. init must run before the extras
 * are read, because it binds both views used afterwards.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class WebActivity extends Activity {
    private WebView webView;
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Until init runs, webView and confirmButton are null, so it must come before setText and
        // loadUrl.
        init();
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        // With no "title" extra, the button keeps the text from the layout.
        if (title != null) {
            confirmButton.setText(title);
        }
        loadUrl(url);
    }

    private void init() {
        webView = findViewById(R.id.activityWebView);
        confirmButton = findViewById(R.id.confirm_button);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every followed link inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    private void close() {
        // Finishing returns to whichever activity started this one, such as the agreement screen.
        finish();
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }
}
