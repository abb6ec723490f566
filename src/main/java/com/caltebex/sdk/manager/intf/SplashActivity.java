/*
 * Shows a splash image that fades in over three seconds, then starts the game activity, whose
 * class name is read from SDKManager meta-data, and finishes itself. A static reference keeps a
 * single splash alive: a second instance created while the first exists finishes at once.
 * onDestroy clears the reference only when the destroyed instance is the one recorded. The layout,
 * view id and drawable are all looked up by resource name at run time.
 */
package com.caltebex.sdk.manager.intf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.caltebex.sdk.manager.core.SDKManager;

public class SplashActivity extends Activity {
    /**
     * Static so it outlives any one instance; set in onCreate and cleared in onDestroy.
     */
    private static Activity activity;
    private ImageView image;
    private int layoutId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before any content is set, so it runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        if (activity != null && !activity.equals(this)) {
            finish();
            return;
        }

        activity = this;
        layoutId = getResources().getIdentifier("wmcy_activity_splash", "layout", this.getPackageName());
        setContentView(layoutId);

        image = findViewById(getResources().getIdentifier("wmcy_img_splash", "id", this.getPackageName()));

        // Fallback when the id lookup finds nothing: a separate copy of the layout is inflated and
        // its first child is used, and the casts throw unless the root is a RelativeLayout whose
        // first child is an ImageView.
        if (image == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            RelativeLayout layout = (RelativeLayout)layoutInflater.inflate(layoutId, null);
            image = (ImageView)layout.getChildAt(0);
        }

        image.setImageResource(getResources().getIdentifier("wmcy_img_splash", "drawable", this.getPackageName()));

        showAnimation();
    }

    @Override
    protected void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    private void showAnimation() {
        AlphaAnimation animation = new AlphaAnimation(0,1);
        animation.setRepeatMode(Animation.REVERSE);
        // A repeat count of 0 plays the fade once, so REVERSE never applies and onAnimationEnd
        // fires after 3000 ms.
        animation.setRepeatCount(0);
        animation.setDuration(3*1000);
        image.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                    startGameActivity();
            }
        });
    }

    private void startGameActivity() {
        try{
            // The default is this package's GameActivity; the finally block finishes the splash
            // whether or not the class was found and started.
            String gameActivityName = SDKManager.getInstance().getMetaData("SDK_GAME_ACTIVITY", "com.caltebex.sdk.manager.intf.GameActivity");
            Class gameActivity = Class.forName(gameActivityName);

            startActivity(new Intent(this, gameActivity));
        } catch  (Exception e) {
            e.printStackTrace();
        }finally {
            finish();
        }
    }
}
