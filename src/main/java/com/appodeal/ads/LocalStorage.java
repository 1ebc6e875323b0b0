package com.appodeal.ads;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The init response's fingerprint and restrictions, kept in the "appodeal" preferences.
 * Restrictions are the names listed in the response's "restrictions" array, such as "lat",
 * "ad_stats", "device_info" or an ad type's name.
 */
public class LocalStorage {
    private static SharedPreferences preferences() {
        return Appodeal.context.getSharedPreferences("appodeal", Context.MODE_PRIVATE);
    }

    public static boolean isRestricted(String key) {
        return preferences().getStringSet("restrictions", new HashSet<String>()).contains(key);
    }

    static boolean isDeviceInfoRestricted() {
        return isRestricted("device_info");
    }

    /**
     * The fingerprint's "advertising_id", or null.
     */
    static String getAdvertisingId() {
        try {
            return new JSONObject(preferences().getString("fingerprint", "{}")).optString("advertising_id", null);
        } catch (Exception e) {
            Appodeal.logException(e);
            return null;
        }
    }

    static void setFingerprint(JSONObject fingerprint) {
        preferences().edit().putString("fingerprint", fingerprint.toString()).apply();
    }

    static void applySettings(Context context, JSONObject response) {
        Set<String> restrictions = new HashSet<>();
        JSONArray array = response.optJSONArray("restrictions");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                restrictions.add(array.optString(i));
            }
        }
        context.getSharedPreferences("appodeal", Context.MODE_PRIVATE).edit().putStringSet("restrictions", restrictions).apply();
    }

    /**
     * Without any init response nothing is restricted.
     */
    static void useDefaults() {
        preferences().edit().remove("restrictions").apply();
    }
}
