package com.appodeal.ads.utils;

import com.appodeal.ads.AdObject;

import java.util.Collection;

public class CacheUtils {
    /**
     * Releases an ad that is no longer used through its reset hook. Null is ignored.
     */
    public static void dispose(AdObject adObject) {
        if (adObject != null) {
            adObject.resetPlacement();
        }
    }

    public static void dispose(Collection<? extends AdObject> adObjects) {
        for (AdObject adObject : adObjects) {
            dispose(adObject);
        }
    }
}
