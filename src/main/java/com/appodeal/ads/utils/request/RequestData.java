package com.appodeal.ads.utils.request;

import android.app.Activity;

import org.json.JSONObject;

/**
 * The activity, server parameters and placement an adapter loads with.
 */
public class RequestData {
    private final Activity activity;
    private final JSONObject serverParameters;
    private final String placement;

    public RequestData(Activity activity, JSONObject serverParameters, String placement) {
        this.activity = activity;
        this.serverParameters = serverParameters;
        this.placement = placement;
    }
}
