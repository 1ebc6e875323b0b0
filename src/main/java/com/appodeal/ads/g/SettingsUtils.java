package com.appodeal.ads.g;

import com.appodeal.ads.Appodeal;

import org.json.JSONObject;

public class SettingsUtils {
    private static final AdSettings DEFAULT = new AdSettings(0, 0);

    /**
     * Id 0 and no floor: every ad is allowed.
     */
    public static AdSettings getDefault() {
        return DEFAULT;
    }

    public static boolean isEmpty(AdSettings settings) {
        return settings == null || settings.getId() == DEFAULT.getId();
    }

    /**
     * Reads {"id": …, "ecpm_floor": …}; an unreadable string gives the defaults.
     */
    public static AdSettings parse(String json) {
        try {
            JSONObject settings = new JSONObject(json);
            return new AdSettings(settings.optInt("id"), settings.optDouble("ecpm_floor", 0));
        } catch (Exception e) {
            Appodeal.logException(e);
            return DEFAULT;
        }
    }
}
