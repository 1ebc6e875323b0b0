package com.appodeal.ads.utils;

import org.json.JSONObject;

/**
 * The fraud detector settings of one waterfall response, with the priority and main id they
 * belong to.
 */
public class FraudDetector {
    private final JSONObject settings;
    private int priority;
    private String mainId;

    public FraudDetector(JSONObject settings) {
        this.settings = settings;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setMainId(String mainId) {
        this.mainId = mainId;
    }
}
