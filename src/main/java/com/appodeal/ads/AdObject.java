/*
 * Base for one ad from one network. It holds the network, a listener, placement data and a stats
 * object to which every AdInfo getter and setter delegates. Subclasses override the load,
 * request-info and event hooks; the base versions return null or, for loadAd, throw. Load outcomes
 * reach the listener through the notify methods, and each of them skips the call when no listener
 * is set. Target placements parsed from server data let AdRequest map placements to this ad.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.appodeal.ads.utils.AdListener;
import com.appodeal.ads.utils.AdRegistry;
import com.appodeal.ads.utils.event.AdEvent;
import com.appodeal.ads.utils.info.RequestInfo;
import com.appodeal.ads.utils.request.RequestData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdObject<AdRequestType extends AdRequest, NetworkType extends AdNetwork> implements AdInfo {
    private AdListener listener;
    private NetworkType network;
    /**
     * setAdStats replaces this object as a whole. Every AdInfo method reads whichever object is
     * current, so values set on an earlier one are not seen afterwards.
     */
    private RewardedVideoNetwork adStats = new DefaultAdStats();
    private String networkName;
    private JSONObject extras;
    private List<String> targetPlacements = new ArrayList<>();
    /**
     * Read only once setSdkVersionLimit has set the flag below, so the initial 0 has no effect on
     * its own.
     */
    private int sdkVersionLimit = 0;
    private boolean sdkVersionLimited = false;
    /**
     * Public and mutable; every new object starts at Wait.
     */
    public AdState state = AdState.Wait;
    private String placement;

    public AdObject(NetworkType network) {
        this.network = network;
        if (network != null) {
            // A null network leaves the name null until setNetworkName is called.
            networkName = network.getName();
        }
    }

    public NetworkType getNetwork() {
        return network;
    }

    public RequestData createRequest(Activity activity, JSONObject serverParameters, String placement) {
        return new RequestData(activity, serverParameters, placement);
    }

    public RequestInfo createRequestInfo(String appKey, @Nullable AdRequestType currentRequest) {
        return null;
    }

    @Override
    public void setEcpm(double ecpm) {
        adStats.setEcpm(ecpm);
    }

    protected void setSdkVersionLimit(int sdkVersionLimit) {
        this.sdkVersionLimited = true;
        this.sdkVersionLimit = sdkVersionLimit;
    }

    public void loadAd(Activity activity, AdRequestType adRequest, int eCPM) throws JSONException {
        // Subclasses that load ads must override this, because the base version always throws.
        throw new IllegalArgumentException("Method not implemented yet");
    }

    protected void onInit(Context context) {
    }

    public AdEvent createEvent(String timeStampId, AdRequestType old) {
        return null;
    }

    /**
     * Runs when the ad's screen closes; by default it tells the ad's listener.
     */
    public void onClosed() {
        notifyClosed();
    }

    public void setAdStats(RewardedVideoNetwork rewardedVideoNetwork) {
        this.adStats = rewardedVideoNetwork;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    @Override
    public void setData(JSONObject data) {
        adStats.setData(data);
    }

    @Override
    public void setPrecache(boolean preCache) {
        adStats.setPrecache(preCache);
    }

    @Override
    public int getCount(boolean isPrecache) {
        return adStats.getCount(isPrecache);
    }

    String getNetworkName() {
        return networkName;
    }

    public void notifyLoaded(int result) {
        if (listener != null) {
            listener.onLoaded(result);
        }
    }

    @Override
    public void setAdId(String adId) {
        adStats.setAdId(adId);
    }

    public void setExtras(JSONObject extras) {
        this.extras = extras;
    }

    public RewardedVideoNetwork getAdStats() {
        return adStats;
    }

    void parseTargetPlacements(JSONObject data) {
        // The list is cleared first, so each call replaces the previous targets. A missing or
        // non-array key leaves the list empty.
        JSONArray array = data.optJSONArray("target_placements");
        targetPlacements.clear();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                targetPlacements.add(array.optString(i));
            }
        }
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void notifyFailed(int result) {
        if (listener != null) {
            listener.onFailed(result);
        }
    }

    @Override
    public String getAdId() {
        return adStats.getAdId();
    }

    @Override
    public JSONObject getAdInfo() {
        return adStats.getAdInfo();
    }

    @Override
    public boolean isAvailable() {
        return adStats.isAvailable();
    }

    @Override
    public String getAdKey() {
        return adStats.getAdKey();
    }

    @Override
    public double getEcpm() {
        return adStats.getEcpm();
    }

    @Override
    public long getTimestamp() {
        return adStats.getTimestamp();
    }

    @Override
    public boolean isExpired() {
        return adStats.isExpired();
    }

    @Override
    public boolean isClicked() {
        return adStats.isClicked();
    }

    @Override
    public boolean isShown() {
        return adStats.isShown();
    }

    public String getPlacement() {
        return placement;
    }

    public boolean hasPlacement() {
        // An empty, null or single-space placement counts as no placement.
        return !TextUtils.isEmpty(placement) && !" ".equals(placement);
    }

    public void registerCallback() {
        AdRegistry.register(this);
    }

    enum AdState {
        Wait,
        Loaded,
        FailedToLoad
    }

    boolean isNetworkAvailable() {
        // True if the network reports itself available, or else if the named class can be found at
        // runtime.
        return getNetwork().isAvailable() || UrlUtils.classExists(new String[]{"org.apache.http.HttpResponse"});
    }

    boolean isSdkLimited() {
        // Example: after setSdkVersionLimit(19), a device on API 19 is limited and one on API 21
        // is not.
        return sdkVersionLimited && Build.VERSION.SDK_INT <= sdkVersionLimit;
    }

    JSONObject getExtras() {
        return extras;
    }

    boolean hasTargetPlacements() {
        return !targetPlacements.isEmpty();
    }

    List<String> getTargetPlacements() {
        // Returns the live list, so callers see the changes made by later parseTargetPlacements
        // calls.
        return targetPlacements;
    }

    @Override
    public String toString() {
        // The identity hash keeps apart, in logs, objects that share an ad id.
        return getClass().getSimpleName() + "[@" + Integer.toHexString(hashCode()) + "]: " + getAdId();
    }

    void notifyExpired() {
        if (listener != null) {
            listener.onExpired();
        }
    }

    public void notifyClosed() {
        if (listener != null) {
            listener.onClosed();
        }
    }

    public void notifyFinished() {
        if (listener != null) {
            listener.onFinished();
        }
    }

    // Runs the subclass hook with the SDK context on the main thread.
    public final void resetPlacement() {
        UrlUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onInit(Appodeal.context);
            }
        });
    }
}
