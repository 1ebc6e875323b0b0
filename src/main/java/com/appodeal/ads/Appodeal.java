package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;

import com.appodeal.ads.utils.Log;

/**
 * The SDK's entry: the app initializes it once, then caches and shows ads by type.
 */
public class Appodeal {
    public static final int INTERSTITIAL = 1;
    public static final int VIDEO = 2;
    public static final int REWARDED_VIDEO = 128;

    static final String LOG_TAG = "AdsSdk";

    static Context context;
    static Activity activity;
    static boolean autoLoad = false;
    static boolean disableCache = false;
    static boolean debugMode = false;
    static boolean initializing = false;
    static boolean initialized = false;
    static int adTypes;
    static Log.LogLevel logLevel = Log.LogLevel.none;
    /**
     * Hooks a host may set to follow loads and to take over kept ads.
     */
    static StatsCallback statsCallback;
    static KeepAdsHandler keepAdsHandler;

    private static final AdsManager adsManager = new AdsManager();
    /**
     * Ad types the app asked to cache before init finished.
     */
    private static int pendingCaches;

    interface StatsCallback {
        void onLoad(int statsType, String networkName, String adId);

        void onRequest(int statsType);
    }

    interface KeepAdsHandler {
        void onKeepAds();
    }

    /**
     * Keeps the activity and the ad types, then asks the ad server for the SDK's configuration.
     */
    public static void initialize(Activity activity, int adTypes) {
        Appodeal.activity = activity;
        Appodeal.context = activity.getApplicationContext();
        Appodeal.adTypes = adTypes;
        initializing = true;
        activity.getApplication().registerActivityLifecycleCallbacks(adsManager);
        try {
            new InitManager.InitTask<AdRequest>(context, null, null).setCallback(new InitResponseHandler()).build().start();
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Before init finishes the types wait for it, unless the server turned that queue off. In
     * debug mode each type asks for its debug unit.
     */
    public static void cache(Activity activity, int adTypes) {
        if (!initialized) {
            if (InitSettings.initializeWithQueue) {
                pendingCaches |= adTypes;
            }
            return;
        }
        if ((adTypes & REWARDED_VIDEO) != 0) {
            RewardedVideoBuilders.VideoRequestBuilder builder = new RewardedVideoBuilders.VideoRequestBuilder(activity);
            (debugMode ? builder.setDebugMode() : builder).load();
        }
        if ((adTypes & VIDEO) != 0) {
            VideoManager.getController().loadAd(activity, new LoadParams().setAdUnitId(debugMode ? "debug_video" : "video"));
        }
        if ((adTypes & INTERSTITIAL) != 0) {
            InterstitialManager.getController().loadAd(activity, new LoadParams().setAdUnitId(debugMode ? "debug_interstitial" : "interstitial"));
        }
    }

    /**
     * Returns false when the type has no loaded ad to show.
     */
    public static boolean show(Activity activity, int adType) {
        switch (adType) {
            case REWARDED_VIDEO:
                return new RewardedVideoBuilders.ShowRequestBuilder(activity).show();
            case VIDEO:
                return VideoManager.getController().show(activity, "video");
            case INTERSTITIAL:
                return InterstitialManager.getController().show(activity, "interstitial");
            default:
                return false;
        }
    }

    /**
     * While on, cache loads the debug network's ad for each type instead of walking a waterfall.
     */
    public static void setDebugMode(boolean debugMode) {
        Appodeal.debugMode = debugMode;
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        RewardedVideoManager.setCallbacks(new RewardedVideoCallbackDispatcher(callbacks));
    }

    static void log(Exception e) {
        logException(e);
    }

    public static void logException(Exception e) {
        android.util.Log.e(LOG_TAG, String.valueOf(e.getMessage()), e);
    }

    static void log(String message) {
        logMessage(message);
    }

    public static void logMessage(String message) {
        android.util.Log.d(LOG_TAG, message);
    }

    static void log(String message, Log.LogLevel level) {
        if (level.compareTo(logLevel) <= 0) {
            android.util.Log.v(LOG_TAG, message);
        }
    }

    static Log.LogLevel getLogLevel() {
        return logLevel;
    }

    static AdsManager getAdsManager() {
        return adsManager;
    }

    static void onDisabled() {
        android.util.Log.w(LOG_TAG, "Ads of a disabled type are not loaded");
    }

    static void onInitFinished() {
        logMessage("Initialized");
        if (pendingCaches != 0) {
            int types = pendingCaches;
            pendingCaches = 0;
            cache(activity, types);
        }
    }

    static void onLoadingFinished() {
        log("Loading finished", Log.LogLevel.verbose);
    }
}
