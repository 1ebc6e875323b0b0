package com.appodeal.ads;

import org.json.JSONObject;

/**
 * One waterfall entry's ad: its ids, eCPM, server data and state.
 */
public interface AdInfo {
    void setEcpm(double ecpm);

    void setData(JSONObject data);

    void setPrecache(boolean precache);

    /**
     * The load timeout in milliseconds.
     */
    int getCount(boolean precache);

    void setAdId(String adId);

    String getAdId();

    JSONObject getAdInfo();

    /**
     * Whether the ad was taken from the precache list.
     */
    boolean isAvailable();

    String getAdKey();

    double getEcpm();

    long getTimestamp();

    boolean isExpired();

    boolean isClicked();

    boolean isShown();
}
