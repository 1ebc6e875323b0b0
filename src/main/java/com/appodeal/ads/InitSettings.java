package com.appodeal.ads;

import org.json.JSONObject;

public class InitSettings {
    /**
     * The ad server; when null, requests go to DeviceInfo.getDefaultUrl().
     */
    public static String baseUrl;
    /**
     * Whether caches asked for before init finishes wait for it, instead of being dropped.
     */
    static boolean initializeWithQueue = true;

    /**
     * True when a new waterfall must be fetched: no cache timeout (in seconds) was given, or it
     * has run out since the last response.
     */
    static boolean isWaterfallExpired(long lastRequestTime, Integer cacheTimeout) {
        return cacheTimeout == null || System.currentTimeMillis() - lastRequestTime > cacheTimeout * 1000L;
    }

    /**
     * Reads the queue setting from an init or waterfall response. Without the key, the previous
     * setting is kept; optBoolean yields false for a non-boolean value.
     */
    static void update(JSONObject response) {
        if (response.has("initialize_with_queue")) {
            setInitializeWithQueue(response.optBoolean("initialize_with_queue"));
        }
    }

    static void setInitializeWithQueue(boolean initializeWithQueue) {
        InitSettings.initializeWithQueue = initializeWithQueue;
    }
}
