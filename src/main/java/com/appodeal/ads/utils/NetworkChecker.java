package com.appodeal.ads.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.appodeal.ads.AdNetworkBuilder;
import com.appodeal.ads.AdNetworkRegistry;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.UrlUtils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class NetworkChecker {
    /**
     * The classes every registered network needs, gathered by each registry as it loads.
     */
    public static final Set<String> requiredClasses = new CopyOnWriteArraySet<>();

    /**
     * A network is supported when the app holds every permission it asks for.
     */
    public static boolean isSupported(Context context, AdNetworkBuilder builder) {
        for (String permission : builder.getRequiredPermissions()) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                Appodeal.logMessage(String.format("%s needs the permission %s", UrlUtils.formatName(builder.getName()), permission));
                return false;
            }
        }
        return true;
    }

    /**
     * Runs once a registry has finished with every builder: reports the required classes that are
     * missing and the networks that could not be loaded.
     */
    public static void onNetworksChecked(Context context, AdNetworkRegistry registry) {
        for (String className : requiredClasses) {
            if (!UrlUtils.classesExist(new String[]{className})) {
                Appodeal.logMessage(String.format("Required class %s not found", className));
            }
        }
        for (AdNetworkBuilder builder : registry.getMissingBuilders()) {
            Appodeal.logMessage(String.format("%s is not loaded", UrlUtils.formatName(builder.getName())));
        }
    }
}
