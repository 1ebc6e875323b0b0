/*
 * A NetworkInitializer that keeps the rule passed to initialize, logs it on setup, and reports
 * itself active until teardown. Its Provider registers it under the name "default" and creates a
 * fresh instance on every call.
 */
package com.appodeal.ads.initializers;

import android.content.Context;
import android.support.annotation.NonNull;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NetworkInitializer;
import com.appodeal.ads.NetworkInitializerProvider;

import org.json.JSONObject;

/**
 * Takes a rule whose "status" is "default": it keeps the rule and is active between setup and
 * teardown.
 */
public class DefaultInitializer implements NetworkInitializer {
    /**
     * Null until initialize runs, so a setup before initialize logs "null".
     */
    private JSONObject rule;
    /**
     * Only setup sets this and only teardown clears it; initialize leaves it unchanged.
     */
    private boolean active;

    @Override
    public void initialize(@NonNull Context context, @NonNull JSONObject data) {
        rule = data;
    }

    @Override
    public void setup(@NonNull Context context) {
        active = true;
        Appodeal.logMessage(String.format("Initializer set up with %s", rule));
    }

    @Override
    public void teardown(@NonNull Context context) {
        active = false;
    }

    public JSONObject getRule() {
        return rule;
    }

    public boolean isActive() {
        return active;
    }

    public static class Provider extends NetworkInitializerProvider {
        @NonNull
        @Override
        public String getName() {
            return "default";
        }

        @NonNull
        @Override
        public NetworkInitializer createInitializer() {
            return new DefaultInitializer();
        }
    }
}
