/*
 * Hands the Application to SDKManager as the process starts, before any activity exists, so the
 * channel is loaded first.
 */
package com.caltebex.sdk.manager.intf;

import android.app.Application;

import com.caltebex.sdk.manager.core.SDKManager;

public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SDKManager.getInstance().onInit(this);
    }
}
