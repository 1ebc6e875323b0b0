/*
 * Hooks NetworkInitializerManager calls: initialize with a JSON rule, setup from startAll,
 * teardown from stopAll.
 */
package com.appodeal.ads;

import android.content.Context;
import android.support.annotation.NonNull;

import org.json.JSONObject;

public interface NetworkInitializer
{
    void setup(@NonNull Context context);

    void initialize(@NonNull Context context, @NonNull JSONObject data);

    void teardown(@NonNull Context context);
}
