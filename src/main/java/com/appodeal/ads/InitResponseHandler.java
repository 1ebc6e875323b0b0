/*
 * Handles the result of the init request. On success it saves the response JSON and the save time
 * to private shared preferences, then applies it. On error it reuses a saved response only if it
 * was stored less than a day ago. Both paths end in handleInitResult. That method marks
 * initialization finished, then either applies the fingerprint, settings and ad-network config or
 * falls back to defaults, and finally signals that init has finished.
 */
package com.appodeal.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.format.DateUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class InitResponseHandler implements InitManager.InitListener {

    @Nullable
    static JSONObject loadCachedInitResponse() {
        // Reads the same preferences file and keys that onSuccess writes. For example, a response
        // saved 2 hours ago is returned, while one saved 25 hours ago yields null and leads to
        // defaults.
        SharedPreferences preferences = Appodeal.context.getSharedPreferences("appodeal", Context.MODE_PRIVATE);
        long savedTime = preferences.getLong("init_saved_time", -1);
        // The cache counts only if it was saved within the last day; the default of -1 means it
        // was never saved.
        if (savedTime > 0 && System.currentTimeMillis() - savedTime < DateUtils.DAY_IN_MILLIS) {
            try {
                // A stored string that does not parse throws; the error is logged and the method
                // falls through to return null.
                return new JSONObject(preferences.getString("init_response", null));
            } catch (Exception e) {
                Appodeal.logException(e);
            }
        }
        return null;
    }

    @Override
    public void onError(@Nullable AdRequest adRequest) {
        JSONObject initResponse = null;
        try {
            // Any failure while reading the cache still reaches handleInitResult with null, so
            // init always completes.
            initResponse = loadCachedInitResponse();
        } catch (Exception e) {
            Appodeal.logException(e);
        }
        handleInitResult(initResponse);
    }

    @VisibleForTesting
    void applyInitResponse(JSONObject response) {
        JSONObject fingerPrint = response.optJSONObject("fingerprint");
        if (fingerPrint != null) {
            LocalStorage.setFingerprint(fingerPrint);
        }
        LocalStorage.applySettings(Appodeal.context, response);
        InitSettings.update(response);
    }

    @Override
    public void onSuccess(JSONObject response, @Nullable AdRequest adRequest, String tag) {
        try {
            // The response is stored before it is applied, so a later failed init can reuse it.
            // apply() writes asynchronously, and a failure to persist is only logged.
            Appodeal.context.getSharedPreferences("appodeal", Context.MODE_PRIVATE).edit()
                    .putLong("init_saved_time", System.currentTimeMillis())
                    .putString("init_response", response.toString()).apply();
        } catch (Exception e) {
            Appodeal.logException(e);
        }
        handleInitResult(response);
    }

    @VisibleForTesting
    void handleInitResult(JSONObject initResponse) {
        // The flags change before anything is applied, so init counts as finished whether or not a
        // response exists.
        Appodeal.initializing = false;
        Appodeal.initialized = true;
        if (initResponse != null) {
            // Fingerprint, local settings and InitSettings are updated before the ad manager is
            // initialized from the same response.
            applyInitResponse(initResponse);
            applyInitConfig(initResponse);
        } else {
            LocalStorage.useDefaults();
        }
        Appodeal.onInitFinished();
    }

    void applyInitConfig(@NonNull JSONObject initResponse) {
        JSONArray init = initResponse.optJSONArray("init");
        // optJSONArray gives null when "init" is missing or is not an array, so initialize may
        // receive null.
        Appodeal.getAdsManager().initialize(Appodeal.adTypes, init);
    }
}
