/*
 * One shared bridge: the hosting activity registers itself with setActivity, and each annotated
 * method passes the page's call on to it.
 */
package com.unity3d.player;

import android.webkit.JavascriptInterface;

// The bridge that the agreement page calls as TortatixInjectedObject.
public class JavaScriptInterface {
    private static final JavaScriptInterface instance = new JavaScriptInterface();
    /**
     * There is only one slot, so the last activity registered receives every call; it must be set
     * before the page calls in.
     */
    private IGameActivity activity;

    public static JavaScriptInterface Instance() {
        return instance;
    }

    public void setActivity(IGameActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void StartGame() {
        activity.StartGame();
    }

    @JavascriptInterface
    public void ExitGame() {
        activity.ExitGame();
    }
}
