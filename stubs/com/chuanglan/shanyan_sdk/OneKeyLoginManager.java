// Stand-in for the Shanyan one-key login SDK (sign-in service, not available here). With no carrier
// network, the phone number can't be fetched and the auth page can't open: both report NO_CARRIER.
// The listeners and the page's custom views are kept, so that a test can act as the user on the page.
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

import java.util.Map;

public class OneKeyLoginManager {
    public static final int NO_CARRIER = 1023;
    public static final int USER_CANCELLED = 1011;
    private static final OneKeyLoginManager instance = new OneKeyLoginManager();
    private Context context;
    private ShanYanUIConfig config;
    private OneKeyLoginListener loginListener;

    public static OneKeyLoginManager getInstance() {
        return instance;
    }

    public void init(Context context, String appId, InitListener listener) {
        this.context = context;
        // Answers 1000 at once, unlike the SDK, which first initialises over the network.
        listener.getInitStatus(1000, appId);
    }

    public void getPhoneInfo(GetPhoneInfoListener listener) {
        listener.getPhoneInfoStatus(NO_CARRIER, "no carrier network");
    }

    public void setAuthThemeConfig(ShanYanUIConfig portrait, ShanYanUIConfig landscape) {
        // Keeps only the portrait config, whereas the SDK uses the landscape one in landscape.
        config = portrait;
    }

    public void openLoginAuth(boolean finish, OpenLoginAuthListener openListener, OneKeyLoginListener loginListener) {
        this.loginListener = loginListener;
        // Ignores finish and never shows a page, whereas the SDK opens its auth page.
        openListener.getOpenLoginAuthStatus(NO_CARRIER, "no carrier network");
    }

    // The user presses the page's one-key login button and the carrier answers with this token.
    public void clickLogin(String token) {
        loginListener.getOneKeyLoginStatus(1000, "{\"token\":\"" + token + "\"}");
    }

    // The user closes the page with its back button.
    public void closePage() {
        loginListener.getOneKeyLoginStatus(USER_CANCELLED, "user closed the page");
    }

    // The user presses the page's custom view that shows this text.
    public void clickCustomView(String text) {
        for (Map.Entry<View, ShanYanCustomInterface> e : config.customViews.entrySet()) {
            if (text.contentEquals(((TextView) e.getKey()).getText())) {
                e.getValue().onClick(context, e.getKey());
            }
        }
    }
}
