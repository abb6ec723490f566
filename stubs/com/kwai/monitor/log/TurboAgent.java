// Stand-in for the Kuaishou Turbo ad-attribution SDK (ad service, not available here): each event is
// written to the log (tag "Turbo") with its values instead of being reported.
package com.kwai.monitor.log;

import android.util.Log;

public class TurboAgent {
    public static void init(TurboConfig config) {
        Log.i("Turbo", "init appId=" + config.appId + " appName=" + config.appName + " channel=" + config.appChannel + " debug=" + config.debug);
    }

    public static void onAppActive() {
        Log.i("Turbo", "onAppActive");
    }

    public static void onRegister() {
        Log.i("Turbo", "onRegister");
    }

    public static void onPay(double amount) {
        Log.i("Turbo", "onPay " + amount);
    }
}
