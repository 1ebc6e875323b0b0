package com.appodeal.ads.utils;

import com.appodeal.ads.AdObject;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Ads that registered their callbacks; weakly held, so a registered ad can still be collected.
 */
public class AdRegistry {
    private static final Set<AdObject> registered = Collections.newSetFromMap(new WeakHashMap<AdObject, Boolean>());

    public static synchronized void register(AdObject adObject) {
        registered.add(adObject);
    }
}
