package com.appodeal.ads;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A waterfall as the server sent it. Requests take its entries off the working lists, so prepare
 * refills them from the server's lists before each use.
 */
public class AdsHolder {
    private final List<JSONObject> ads;
    private final List<JSONObject> precache;
    private List<JSONObject> cachedAds = new ArrayList<>();
    private List<JSONObject> shownAds = new ArrayList<>();

    AdsHolder(List<JSONObject> ads, List<JSONObject> precache, int priority, JSONArray networks) {
        this.ads = ads;
        this.precache = precache;
    }

    void prepare() {
        cachedAds = new ArrayList<>(ads);
        shownAds = new ArrayList<>(precache);
    }

    /**
     * The "ads" entries.
     */
    List<JSONObject> getCachedAds() {
        return cachedAds;
    }

    /**
     * The "precache" entries.
     */
    List<JSONObject> getShownAds() {
        return shownAds;
    }
}
