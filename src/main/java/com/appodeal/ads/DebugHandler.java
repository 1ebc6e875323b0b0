package com.appodeal.ads;

import android.content.Context;

import com.appodeal.ads.utils.Log;

/**
 * Debug mode: verbose logs, which also put the networks in test mode when they load.
 */
public class DebugHandler {
    public void start(Context context) {
        Appodeal.logLevel = Log.LogLevel.verbose;
        Appodeal.logMessage(String.format("Debug mode started for %s", context.getPackageName()));
    }
}
