/*
 * Writes info-level messages to Android's log under the SDKManager tag.
 */
package com.caltebex.sdk.manager.core;

import android.util.Log;

public class SDKLogger {
    private static final String TAG = "SDKManager";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
