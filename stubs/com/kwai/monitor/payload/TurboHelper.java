// Stand-in for the Kuaishou Turbo SDK's channel reader: an APK built here carries no channel payload.
package com.kwai.monitor.payload;

import android.content.Context;

public class TurboHelper {
    public static String getChannel(Context context) {
        return null;
    }
}
