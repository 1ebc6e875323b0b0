/*
 * Static helpers shared by the SDK: a main-looper handler for posting and for switching threads,
 * and a concurrent map of the latest waterfall per key. It also has a connectivity check, class
 * and asset probes, and small string and URL helpers. runOnMainThread is what lets worker threads,
 * such as InitManager's request thread, hand results to main-thread listeners.
 */
package com.appodeal.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UrlUtils {
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Concurrent because waterfalls may be stored from request threads; a later put under the same
     * key replaces the earlier holder.
     */
    private static final Map<String, AdsHolder> waterfalls = new ConcurrentHashMap<>();

    static void post(Runnable runnable) {
        handler.post(runnable);
    }

    static void postDelayed(Runnable runnable, long delayMs) {
        handler.postDelayed(runnable, delayMs);
    }

    /**
     * Runs at once on the main thread, otherwise posts there.
     */
    static void runOnMainThread(Runnable runnable) {
        // Comparing loopers tells whether the caller is already on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * Keeps the last waterfall of each ad type.
     */
    static void put(String key, AdsHolder holder) {
        waterfalls.put(key, holder);
    }

    static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * "debug" becomes "Debug"; null stays null.
     */
    public static String formatName(String name) {
        if (name == null || name.isEmpty()) {
            return name;
        }
        // Locale.ENGLISH keeps the result the same on every device; under a Turkish default
        // locale, "inmobi" would otherwise start with a dotted capital I.
        return name.substring(0, 1).toUpperCase(Locale.ENGLISH) + name.substring(1);
    }

    static boolean classExists(String[] classNames) {
        return classesExist(classNames);
    }

    public static boolean classesExist(String[] classNames) {
        for (String className : classNames) {
            try {
                Class.forName(className);
            } catch (Throwable e) {
                return false;
            }
        }
        return true;
    }

    /**
     * A network is loaded from a dex file when the app's assets hold "<name>.dx".
     */
    static boolean needsDex(Context context, String networkName) {
        try {
            // Opening and at once closing only probes for the asset; any failure means no dex.
            context.getAssets().open(String.format("%s.dx", networkName)).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static void reportError(Context context, String message) {
        Log.e(Appodeal.LOG_TAG, String.format("%s: %s", context.getPackageName(), message));
    }

    static URL getUrl(String endpoint) throws MalformedURLException {
        return new URL(endpoint);
    }
}
