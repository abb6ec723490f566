// Stand-in for the Shanyan one-key login SDK's auth page theme. No auth page is drawn here, so the
// style setters keep nothing; the custom views and their click callbacks are kept.
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;

import java.util.LinkedHashMap;
import java.util.Map;

public class ShanYanUIConfig {
    public final Map<View, ShanYanCustomInterface> customViews = new LinkedHashMap<>();

    public static class Builder {
        private final ShanYanUIConfig config = new ShanYanUIConfig();

        public Builder setAuthBGImgPath(Drawable drawable) { return this; }
        public Builder setDialogTheme(boolean dialog, int width, int height, int offsetX, int offsetY, boolean bottom) { return this; }
        public Builder setNavText(String text) { return this; }
        public Builder setAuthNavHidden(boolean hidden) { return this; }
        public Builder setLogoHidden(boolean hidden) { return this; }
        public Builder setNumberColor(int color) { return this; }
        public Builder setNumFieldOffsetY(int offset) { return this; }
        public Builder setNumberSize(int size) { return this; }
        public Builder setLogBtnTextColor(int color) { return this; }
        public Builder setLogBtnBackgroundColor(int color) { return this; }
        public Builder setLogBtnOffsetY(int offset) { return this; }
        public Builder setLogBtnWidth(int width) { return this; }
        public Builder setLogBtnText(String text) { return this; }
        public Builder setLogBtnTextSize(int size) { return this; }
        public Builder setLogBtnHeight(int height) { return this; }
        public Builder setPrivacyOffsetX(int offset) { return this; }
        public Builder setPrivacyOffsetBottomY(int offset) { return this; }
        public Builder setPrivacyState(boolean checked) { return this; }
        public Builder setSloganOffsetBottomY(int offset) { return this; }

        /**
         * Ignores finish and type; in the SDK, finish closes the page after the click.
         */
        public Builder addCustomView(View view, boolean finish, boolean type, ShanYanCustomInterface listener) {
            config.customViews.put(view, listener);
            return this;
        }

        public Builder setRelativeCustomView(View view, boolean finish, int left, int top, int right, int bottom, ShanYanCustomInterface listener) {
            config.customViews.put(view, listener);
            return this;
        }

        public ShanYanUIConfig build() {
            return config;
        }
    }
}
