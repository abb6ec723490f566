/*
 * Drives the app under Robolectric through a Host and a line-by-line loop on standard input. Each
 * line is dispatched by its first word. After each command the loop waits briefly, lets
 * Host.follow run the main looper and start any requested activities, and prints new start events,
 * engine messages and the newest toast. Any other word is taken as the name of a public
 * GameActivity method and invoked by reflection, with arguments converted from the text. The loop
 * ends at the end of input or once the app has killed its own process.
 */
package com.tortatix.fish3d.qun;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Process;
import android.webkit.WebView;
import android.widget.Toast;

import com.caltebex.channel.tortatix.BaseWXEntryActivity;
import com.caltebex.sdk.manager.intf.GameActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unity3d.player.JavaScriptInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

// The app on its host: launches it, then reads lines from standard input and prints what comes back.
// A line is an engine call of GameActivity ("doPay {...}", "getModel"), a button of the agreement
// page ("agree", "disagree", "link URL") or a WeChat answer ("wxpay CODE", "wxmini EXTMSG").
// Run by the README's start command, not by the tests.
@RunWith(RobolectricTestRunner.class)
public class Console {
    private final Host host = new Host();
    /**
     * The last toast printed, compared by identity so that the same toast is not printed twice.
     */
    private Toast toast;

    @Test
    public void run() throws Exception {
        // The user allows what the app asks for.
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Makes PackageManager.canRequestPackageInstalls report true for the app.
        shadowOf(host.app.getPackageManager()).setCanRequestPackageInstalls(true);
        host.launch();
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            // Splits into at most two parts after trimming: doPay {"a": 1} gives doPay and the
            // whole JSON, spaces included.
            String[] words = line.trim().split("\\s+", 2);
            String rest = words.length > 1 ? words[1] : "";
            try {
                switch (words[0]) {
                    case "":
                        // continue goes to the for loop, so a blank line skips the wait and the
                        // printing.
                        continue;
                    case "agree":
                        JavaScriptInterface.Instance().StartGame();
                        break;
                    case "disagree":
                        JavaScriptInterface.Instance().ExitGame();
                        break;
                    case "link":
                        WebView web = Host.webView(host.current.getWindow().getDecorView());
                        // Hands the URL to the current page's WebViewClient, as a tapped link
                        // would.
                        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, rest);
                        break;
                    case "wxpay":
                        PayResp pay = new PayResp();
                        // A non-numeric code throws here and is reported by the catch below.
                        pay.errCode = Integer.parseInt(rest);
                        host.wechat(host.app.getPackageName() + ".wxapi.WXPayEntryActivity", pay::toBundle);
                        break;
                    case "wxmini":
                        WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
                        mini.extMsg = rest;
                        host.wechat(BaseWXEntryActivity.class.getName(), mini::toBundle);
                        break;
                    default:
                        call(words[0], rest);
                }
            } catch (Exception e) {
                // A failing command, including an exception thrown inside an invoked method, is
                // printed, and the loop carries on.
                System.out.println("error: " + e);
            }
            // A payment answers from a thread of its own.
            Thread.sleep(200);
            host.follow();
            print();
            // Robolectric records killProcess instead of ending the JVM, so the loop checks for it
            // after each command.
            if (ShadowProcess.wasKilled(Process.myPid())) {
                System.out.println("the app's process ended");
                return;
            }
        }
    }

    // Calls the game activity's public method of that name with the arguments that fit it.
    private void call(String name, String rest) throws Exception {
        if (host.game == null) {
            System.out.println("the game is not running");
            return;
        }
        // Text starting with { is kept as one JSON argument; other text splits on whitespace, so
        // "toast hello there" makes two arguments.
        String[] args = rest.isEmpty() ? new String[0] : rest.startsWith("{") ? new String[] {rest} : rest.split("\\s+");
        List<Method> methods = new ArrayList<>(Arrays.asList(GameActivity.class.getMethods()));
        // Overloads with fewer String parameters come first, since a String parameter accepts any
        // text; for an argument "5", a (String,int) overload is tried before a (String,String)
        // one.
        methods.sort(Comparator.comparingLong(m -> Arrays.stream(m.getParameterTypes()).filter(t -> t == String.class).count()));
        for (Method method : methods) {
            Object[] values = method.getName().equals(name) ? convert(method.getParameterTypes(), args) : null;
            if (values != null) {
                Object result = method.invoke(host.game, values);
                if (method.getReturnType() != void.class) {
                    // Only methods that return a value print it, as "= value".
                    System.out.println("= " + result);
                }
                return;
            }
        }
        System.out.println("no method " + name + " takes " + args.length + " argument(s)");
    }

    private static Object[] convert(Class<?>[] types, String[] args) {
        // A method with a different number of parameters never matches.
        if (types.length != args.length) {
            return null;
        }
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            if (types[i] == String.class) {
                values[i] = args[i];
            } else if (types[i] == int.class && args[i].matches("-?\\d+")) {
                values[i] = Integer.parseInt(args[i]);
            } else if (types[i] == boolean.class && args[i].matches("true|false")) {
                values[i] = Boolean.parseBoolean(args[i]);
            } else if (types[i] == byte[].class) {
                // A byte[] parameter takes the argument's UTF-8 bytes.
                values[i] = args[i].getBytes(StandardCharsets.UTF_8);
            } else {
                return null;
            }
        }
        return values;
    }

    private void print() {
        host.events.forEach(System.out::println);
        // Events are cleared once printed, while Host.unity keeps its own read position.
        host.events.clear();
        host.unity().forEach(message -> System.out.println("Unity " + message));
        if (ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
        System.out.flush();
    }
}
