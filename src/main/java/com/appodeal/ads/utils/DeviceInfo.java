package com.appodeal.ads.utils;

public class DeviceInfo {
    /**
     * Used when InitSettings.baseUrl is not set. It names no real host: an app sets baseUrl to its
     * ad server.
     */
    public static String getDefaultUrl() {
        return "https://ads.invalid";
    }
}
