package com.appodeal.ads.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AdUtils {
    /**
     * True in a debuggable app, where networks are loaded whatever their SDK version limit.
     */
    public static boolean isEnabled(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
