package com.appodeal.ads;

import com.appodeal.ads.network.video.RequestParams;

import org.json.JSONObject;

/**
 * The stat of one waterfall entry, read from its JSON: "id", "status" (the network), "ecpm",
 * "timeout" (load timeout in ms) and "expiry" (ms an ad stays usable after its load started).
 */
public class DefaultAdStats implements RewardedVideoNetwork {
    private JSONObject data = new JSONObject();
    private String adId;
    private double ecpm;
    private boolean precache;
    private long timestamp;
    private long closedTime;
    private AdResult result;

    static DefaultAdStats fromJson(JSONObject adJson, boolean precache) {
        DefaultAdStats stats = new DefaultAdStats();
        stats.setData(adJson);
        stats.setAdId(adJson.optString("id", null));
        stats.setEcpm(adJson.optDouble("ecpm", 0));
        stats.setPrecache(precache);
        return stats;
    }

    @Override
    public void setEcpm(double ecpm) {
        this.ecpm = ecpm;
    }

    @Override
    public void setData(JSONObject data) {
        this.data = data;
    }

    @Override
    public void setPrecache(boolean precache) {
        this.precache = precache;
    }

    @Override
    public int getCount(boolean precache) {
        return data.optInt("timeout", 0);
    }

    @Override
    public void setAdId(String adId) {
        this.adId = adId;
    }

    @Override
    public String getAdId() {
        return adId;
    }

    @Override
    public JSONObject getAdInfo() {
        return data;
    }

    @Override
    public boolean isAvailable() {
        return precache;
    }

    @Override
    public String getAdKey() {
        return getNetworkName();
    }

    @Override
    public double getEcpm() {
        return ecpm;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean isExpired() {
        long expiry = data.optLong("expiry", 0);
        return expiry > 0 && timestamp > 0 && System.currentTimeMillis() - timestamp > expiry;
    }

    @Override
    public boolean isClicked() {
        return data.optBoolean("clicked");
    }

    @Override
    public boolean isShown() {
        return data.optBoolean("shown");
    }

    @Override
    public String getNetworkName() {
        return data.optString("status", null);
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void setClosedTime(long closedTime) {
        this.closedTime = closedTime;
    }

    @Override
    public AdResult getResult() {
        return result;
    }

    @Override
    public void setResult(AdResult adResult) {
        this.result = adResult;
    }

    @Override
    public RequestParams getRequestParams() {
        return new RequestParams(getNetworkName(), adId, ecpm, precache, result, timestamp, closedTime);
    }
}
