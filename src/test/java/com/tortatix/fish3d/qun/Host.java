/*
 * Plays the Android host for the app under Robolectric. start resolves an intent against the app's
 * manifest, builds the activity through an ActivityController and records it in events. follow
 * runs the main looper and keeps starting the intents the app queued until none are left. current
 * and controller always point at the newest activity, while game keeps the GameActivity once one
 * has started, which wechat and engine calls need. unity reads the engine's messages from the log
 * and returns each message only once.
 */
package com.tortatix.fish3d.qun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.caltebex.sdk.manager.intf.GameActivity;
import com.caltebex.sdk.manager.intf.SplashActivity;
import com.tencent.mm.opensdk.channel.a.a;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

// The host's part, as Android plays it: starts the launcher, starts each activity that the app asks
// for, and delivers what the WeChat app would. The tests and the console share it.
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public Activity current;
    public ActivityController<? extends Activity> controller;
    /**
     * Not replaced by later activities, so it still reaches the game while another page is
     * current.
     */
    public GameActivity game;
    // What the app started, in order: each activity with the url that its WebView loaded, or an
    // intent that no activity of the app takes.
    public final List<String> events = new ArrayList<>();
    /**
     * How many Unity log messages unity has already returned.
     */
    private int unityRead;

    public Host() {
        // The public Download folder lies in external storage, as on a device.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    // A new process starts the launcher activity; the main looper runs its splash to the end.
    public Activity startLauncher() throws Exception {
        Field splash = SplashActivity.class.getDeclaredField("activity");
        splash.setAccessible(true);
        // Clears SplashActivity's static activity field, as a new process would, because statics
        // survive between starts in one JVM.
        splash.set(null, null);
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    // The launcher and the activities that follow it.
    public void launch() throws Exception {
        startLauncher();
        follow();
    }

    // Starts the app's activity that the intent resolves to; null when none does.
    public Activity start(Intent intent) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        // An intent that no activity of this app takes is only recorded as "started" plus the
        // intent, and null is returned.
        if (info == null || !info.activityInfo.packageName.equals(app.getPackageName())) {
            events.add("started " + intent);
            return null;
        }
        ActivityInfo activity = info.activityInfo;
        // For an activity-alias the resolved name is the alias itself, and targetActivity names
        // the class to build.
        String name = activity.targetActivity != null ? activity.targetActivity : activity.name;
        // setup takes the activity through create, start and resume until it is visible.
        controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
        current = controller.get();
        WebView web = webView(current.getWindow().getDecorView());
        events.add("started " + name + (web == null ? "" : " " + shadowOf(web).getLastLoadedUrl()));
        if (current instanceof GameActivity) {
            game = (GameActivity) current;
        }
        return current;
    }

    // Runs the main looper, then starts each activity that the app asked for; returns those intents.
    public List<Intent> follow() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> started = new ArrayList<>();
        Intent intent;
        // getNextStartedActivity removes the intent it returns, and each newly started activity
        // may queue more, so the loop runs until the queue is empty.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            started.add(intent);
            start(intent);
            // Idling after each start lets the new activity's posted work run, and that work may
            // queue the next intent.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return started;
    }

    // The messages that the engine got since the last call: "object.method: message".
    public List<String> unity() {
        List<String> messages = logs("Unity");
        // For example, with 5 messages logged and 3 returned before, the last 2 come back and
        // unityRead becomes 5.
        List<String> unread = new ArrayList<>(messages.subList(unityRead, messages.size()));
        unityRead = messages.size();
        return unread;
    }

    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Searches the view tree depth-first and returns the first WebView found, or null if there is
     * none.
     */
    public static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // The WeChat app starts the app's entry activity with a message (its toBundle) and a checksum.
    public Activity wechat(String activity, Consumer<Bundle> message) throws Exception {
        Bundle bundle = new Bundle();
        message.accept(bundle);
        // Reads WX_APP_ID through the game, so a GameActivity must have started first.
        String content = "weixin://sendresp?appid=" + game.getMetaData("WX_APP_ID", "");
        int sdkVersion = 0x28000000;
        // The extras hold the message fields that toBundle wrote; the checksum is a.a over the
        // same content, sdkVersion and package values that the intent carries.
        Intent intent = new Intent().setComponent(new ComponentName(app, activity)).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a(content, sdkVersion, "com.tencent.mm"));
        // Returns the entry activity, or null when the app declares no activity of that name.
        return start(intent);
    }
}
