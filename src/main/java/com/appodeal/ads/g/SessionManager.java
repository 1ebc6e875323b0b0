package com.appodeal.ads.g;

import com.appodeal.ads.AdTypes;
import com.appodeal.ads.LocalStorage;

import java.util.HashMap;
import java.util.Map;

/**
 * The current session: when it started and what its ads earned.
 */
public class SessionManager {
    private static final SessionManager instance = new SessionManager();
    private final Stats stats = new Stats();
    private long timestamp = System.currentTimeMillis();

    public static SessionManager getInstance() {
        return instance;
    }

    /**
     * Starts a new session now; the earnings are kept.
     */
    public static void reset() {
        instance.timestamp = System.currentTimeMillis();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Stats getStats() {
        return stats;
    }

    public static class Stats {
        private final Map<Integer, Double> ecpm = new HashMap<>();

        /**
         * The summed eCPM of the ads of this type shown so far.
         */
        public synchronized double getEcpm(int adType) {
            Double value = ecpm.get(adType);
            return value == null ? 0 : value;
        }

        public synchronized void addShown(int adType, double adEcpm) {
            ecpm.put(adType, getEcpm(adType) + adEcpm);
        }

        /**
         * An ad type is blocked when the server's restrictions name it.
         */
        public boolean isBlocked(int adType) {
            return LocalStorage.isRestricted(AdTypes.getName(adType));
        }
    }
}
