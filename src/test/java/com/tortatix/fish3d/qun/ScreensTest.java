/*
 * Robolectric tests of the screens before and around the game, each on a fresh Host. They cover
 * the splash's image, timing and target; the agreement shown only on first launch, with its link
 * opening WebActivity; WebActivity's url and button text; and the WeChat entry activity closing at
 * once. Tests reach the game by launching and then calling StartGame, as the agreement page would.
 */
package com.tortatix.fish3d.qun;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.caltebex.sdk.manager.intf.GameActivity;
import com.caltebex.sdk.manager.intf.SplashActivity;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.unity3d.player.JavaScriptInterface;
import com.unity3d.player.R;
import com.unity3d.player.StartActivity;
import com.unity3d.player.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Host host = new Host();

    @Test
    public void splashFadesInItsImageThenStartsTheActivityOfTheMetaData() throws Exception {
        // Read before starting so that the test can check that at least 3000 ms of looper time
        // pass while the splash runs.
        long start = SystemClock.uptimeMillis();
        // The main looper runs the fade's frames until it ends.
        SplashActivity splash = (SplashActivity) host.startLauncher();
        ImageView image = splash.findViewById(R.id.wmcy_img_splash);
        assertEquals(R.drawable.wmcy_img_splash, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertTrue(SystemClock.uptimeMillis() - start >= 3000);
        // startLauncher does not follow the intent, so it is still the next one queued and can be
        // inspected here.
        assertEquals(StartActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The system ends the finished splash; the launcher starts the app again in the same process.
        host.controller.pause().stop().destroy();
        // Unlike startLauncher, this leaves SplashActivity's static field as it is, which is what
        // a second launch in the same process sees.
        host.start(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
        assertEquals(StartActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreementOnFirstLaunchOnlyAndItsLinkOpensWebActivity() throws Exception {
        host.launch();
        WebView web = host.current.findViewById(R.id.agreementWebView);
        assertEquals("file:///android_asset/web/agreement.html", shadowOf(web).getLastLoadedUrl());

        String link = "file:///android_asset/web/privacy.html";
        // true means the app handles the link itself instead of loading it into the agreement
        // page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        host.follow();
        assertTrue(host.current instanceof WebActivity);
        assertEquals(link, shadowOf((WebView) host.current.findViewById(R.id.activityWebView)).getLastLoadedUrl());

        // Agree, as the page's button calls it
        ((JavaScriptInterface) shadowOf(web).getJavascriptInterface("TortatixInjectedObject")).StartGame();
        host.follow();
        assertTrue(host.current instanceof GameActivity);

        host.events.clear();
        host.launch();
        assertTrue(host.current instanceof GameActivity);
        // The second launch, in the same process, reaches the game without loading the agreement
        // page.
        assertFalse(host.events.toString().contains("agreement.html"));
    }

    @Test
    public void webActivityShowsTheUrlAndTitleAndClosesOnItsButton() throws Exception {
        host.launch();
        JavaScriptInterface.Instance().StartGame();
        host.follow();

        // The second argument is the button's text, and the third names the activity class to
        // open.
        host.game.openWebWithTitle("https://example.test/help", "关闭", "com.unity3d.player.WebActivity");
        host.follow();
        WebActivity page = (WebActivity) host.current;
        assertEquals("https://example.test/help", shadowOf((WebView) page.findViewById(R.id.activityWebView)).getLastLoadedUrl());
        Button button = page.findViewById(R.id.confirm_button);
        assertEquals("关闭", button.getText().toString());
        button.performClick();
        assertTrue(page.isFinishing());

        host.game.openLiveChat("https://example.test/chat", "com.unity3d.player.WebActivity");
        host.follow();
        // openLiveChat takes no button text, and the page's button then reads 确定.
        assertEquals("确定", ((Button) host.current.findViewById(R.id.confirm_button)).getText().toString());
    }

    @Test
    public void weChatEntryActivityClosesAfterARequest() throws Exception {
        host.launch();
        JavaScriptInterface.Instance().StartGame();
        host.follow();

        // A request delivered through wechat leaves the entry activity already finishing right
        // after setup.
        assertTrue(host.wechat(host.app.getPackageName() + ".wxapi.WXEntryActivity", new LaunchFromWX.Req()::toBundle).isFinishing());
    }
}
