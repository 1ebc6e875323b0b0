/*
 * Tracks one ad request for an ad type: its lifecycle flags, the JSON ad configs that are cached
 * or already shown, and the ad objects that are loaded, failed or still processing. It also keeps
 * a placement-to-ad map that holds the best eCPM per placement. Subclasses decide which ad unit
 * ids are valid and may add report fields. Per-network stats collect in pendingStats while the
 * request runs; stopping it through updateStarted finishes the open ones as canceled, and
 * createStats folds them into a report. clearIfNeeded drops all of this state at once, but only
 * after setNeedClear(true).
 */
package com.appodeal.ads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.appodeal.ads.filter.EcpmFilter;
import com.appodeal.ads.stats.AdStatsReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public abstract class AdRequest<AdObjectType extends AdObject> {
    /**
     * Stats for the network attempts made in this request; createStats reports them and
     * updateStarted closes them on stop.
     */
    private ArrayList<RewardedVideoNetwork> pendingStats;
    private Long timeout;
    @VisibleForTesting
    long timestamp;
    private long shownTime;
    private long closedTime;
    private String adUnitId;
    private boolean valid;
    private String requestId;
    private boolean loaded;
    private boolean loading;
    private boolean started;
    private boolean canceled;
    private boolean preCache;
    private boolean shown;
    private boolean closed;
    private double ecpm;
    private boolean needClear;
    private boolean disabled;
    private boolean hidden;
    private boolean cleared;
    private String clientKey;
    private AdObjectType currentAd;
    @VisibleForTesting
    public List<JSONObject> cachedAds;
    @VisibleForTesting
    public List<JSONObject> shownAds;
    /**
     * Copy-on-write lists can be iterated while entries are removed, as removeAd does inside its
     * loop.
     */
    private final List<AdObjectType> loadedAds = new CopyOnWriteArrayList<>();
    private final List<AdObjectType> failedAds = new CopyOnWriteArrayList<>();
    private final List<AdObjectType> processingAds = new CopyOnWriteArrayList<>();
    /**
     * At most one ad per placement; updateAdsByPlacement replaces an entry only with an ad of
     * higher eCPM.
     */
    private final Map<String, AdObjectType> adsByPlacement = new HashMap<>();
    @VisibleForTesting
    final List<String> placements = new ArrayList<>();
    private boolean expired;
    private JSONObject config;
    private boolean dismissed;
    private AdSelector<AdObjectType> selector;
    /**
     * When true, popAd reads entries without removing them. The value comes from the builder's
     * preCache flag.
     */
    private boolean keepAds;
    private JSONObject serverData;
    private int position;

    @Deprecated
    public AdRequest() {
        this.cachedAds = new ArrayList<>();
        this.shownAds = new ArrayList<>();
        this.pendingStats = new ArrayList<>();
        this.timestamp = 0L;
        this.shownTime = 0L;
        this.closedTime = 0L;
        this.loaded = false;
        this.loading = false;
        this.started = false;
        this.canceled = false;
        this.preCache = false;
        this.shown = false;
        this.closed = false;
        this.needClear = false;
        this.disabled = false;
        this.hidden = false;
        this.cleared = false;
        this.expired = false;
        this.dismissed = false;
        // An anonymous subclass of the abstract selector, using its default best-eCPM logic.
        this.selector = new AdSelector<AdObjectType>() {
        };
        // A random id until setKey or setRequestId replaces it with an ad key.
        this.requestId = UUID.randomUUID().toString();
    }

    public AdRequest(@Nullable AdRequestBuilder builder) {
        this();
        if (builder != null) {
            setAdUnitId(builder.getAdUnitId());
            setDismissed(builder.isRewarded());
            // keepAds is taken from the builder's preCache flag, not from its keepAds flag.
            keepAds = builder.isPreCache();
        }
    }

    /**
     * Leaves started, canceled, expired, cleared and every ad list untouched.
     */
    void resetFlags() {
        disabled = false;
        needClear = false;
        loading = false;
        loaded = false;
        preCache = false;
        closed = false;
        hidden = false;
        shown = false;
    }

    public int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    void markExpired() {
        this.expired = true;
    }

    void setStarted(boolean started) {
        updateStarted(started, false);
    }

    // On stop, pending stats without a result are finished as canceled.
    void updateStarted(boolean started, boolean canceled) {
        // Only transitions act. False to true records the show time and clears canceled; true to
        // false records the close time. Setting the same value again only stores it.
        if (!this.started && started) {
            shownTime = System.currentTimeMillis();
            this.canceled = false;
        } else if (this.started && !started) {
            closedTime = System.currentTimeMillis();
            this.canceled = canceled;
            for (RewardedVideoNetwork stat : pendingStats) {
                // Stats that already have a result are left as they are.
                if (stat.getResult() == null) {
                    finishStat(stat, AdError.Canceled);
                    Appodeal.log(String.format(Locale.ENGLISH, "%s (%s) cancel: eCPM: %.2f, precache: %s", getClass().getSimpleName().replaceAll("Request", ""), UrlUtils.formatName(stat.getAdKey()), stat.getEcpm(), stat.isAvailable()));
                }
            }
        }
        this.started = started;
    }

    void clearIfNeeded() {
        // Does nothing unless setNeedClear(true) was called, and needClear itself stays set
        // afterwards.
        if (needClear) {
            cachedAds.clear();
            shownAds.clear();
            processingAds.clear();
            loadedAds.clear();
            failedAds.clear();
            pendingStats.clear();
            cleared = true;
            resetCurrentAd();
            destroyAds();
        }
    }

    void resetCurrentAd() {
        // With no current ad, the selector and the load flags are left as they are.
        if (currentAd != null) {
            currentAd.resetPlacement();
            currentAd = null;
            selector.reset();
            loaded = false;
            loading = false;
        }
    }

    boolean isDismissed() {
        return dismissed;
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    private void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        // A null id is invalid without consulting the subclass check.
        this.valid = (adUnitId != null && isValidAdUnit(adUnitId));
    }

    boolean isValid() {
        return valid;
    }

    AdStatsReport.Builder createStats() {
        AdStatsReport.Builder builder = AdStatsReport.builder();
        builder.setShownTime(shownTime);
        builder.setClosedTime(closedTime);
        // A request that is still loading is reported as loaded.
        builder.setLoaded(loaded || loading);
        builder.setCanceled(canceled);
        for (RewardedVideoNetwork stat : pendingStats) {
            builder.addRequest(stat.getRequestParams());
        }
        fillStats(builder);
        return builder;
    }

    protected void fillStats(AdStatsReport.Builder builder) {
    }

    @Nullable
    JSONObject getAdAt(int index) {
        // An index at or past the end gives null instead of throwing.
        return index < cachedAds.size() ? cachedAds.get(index) : null;
    }

    AdObjectType selectAd(AdObjectType value) {
        // The selector ignores ads with target placements, so when nothing is selected yet the
        // value itself is returned.
        selector.selectBest(this, value);
        return selector.getSelected() != null ? selector.getSelected() : value;
    }

    void setAdsFrom(AdsHolder holder) {
        cachedAds = holder.getCachedAds();
        shownAds = holder.getShownAds();
    }

    void addStat(@NonNull RewardedVideoNetwork rewardedVideoNetwork) {
        pendingStats.add(rewardedVideoNetwork);
    }

    void removeStat(@NonNull RewardedVideoNetwork rewardedVideoNetwork) {
        pendingStats.remove(rewardedVideoNetwork);
    }

    void finishStat(@NonNull RewardedVideoNetwork rewardedVideoNetwork, @Nullable AdError adError) {
        // A null error is recorded as an Exception result.
        rewardedVideoNetwork.setResult(adError != null ? adError.getResult() : AdResult.Exception);
        markClosed(rewardedVideoNetwork);
    }

    void markStarted(@NonNull RewardedVideoNetwork rewardedVideoNetwork) {
        rewardedVideoNetwork.setTimestamp(System.currentTimeMillis());
    }

    private void markClosed(@NonNull RewardedVideoNetwork rewardedVideoNetwork) {
        rewardedVideoNetwork.setClosedTime(System.currentTimeMillis());
    }

    void markSuccessful(@NonNull RewardedVideoNetwork rewardedVideoNetwork) {
        rewardedVideoNetwork.setResult(AdResult.Successful);
        markClosed(rewardedVideoNetwork);
    }

    private boolean hasAdId(@Nullable AdObjectType adObject) {
        return adObject != null && !TextUtils.isEmpty(adObject.getAdId());
    }

    void addLoaded(@Nullable AdObjectType adObject) {
        if (adObject != null && !loadedAds.contains(adObject)) {
            loadedAds.add(adObject);
        }
    }

    void setKey(@Nullable AdObjectType adObject) {
        if (hasAdId(adObject)) {
            setRequestId(adObject.getAdKey());
        }
    }

    void addFailed(AdObjectType adObject) {
        if (adObject != null && !failedAds.contains(adObject)) {
            failedAds.add(adObject);
        }
    }

    void addProcessing(AdObjectType adObject) {
        processingAds.add(adObject);
    }

    void removeProcessing(AdObjectType adObject) {
        processingAds.remove(adObject);
    }

    void removeByKey(@Nullable AdObjectType adObject) {
        if (hasAdId(adObject)) {
            removeAdsOf(adObject.getAdId());
        }
    }

    AdObjectType getAdByPlacement(String placement) {
        // Falls back to the current ad when the placement is null or has no mapped ad.
        return (placement != null && hasPlacement(placement)) ? adsByPlacement.get(placement) : getCurrentAd();
    }

    Map<String, AdObjectType> getAdsByPlacement() {
        return adsByPlacement;
    }

    // Removes the loaded ad with the same id, or else the matching pending stat.
    public void removeAd(AdInfo object) {
        if (object != null) {
            for (AdObjectType ad : loadedAds) {
                // Matches on ad id, so a different object with the same id is removed. Only the
                // first match goes, because the method returns right after it.
                if (ad.getAdId().equals(object.getAdId())) {
                    loadedAds.remove(ad);
                    return;
                }
            }
            // Reached only when no loaded ad matched; removal compares the argument against the
            // stats objects with equals.
            pendingStats.remove(object);
        }
    }

    void removeLoaded(@Nullable AdObjectType adObject) {
        loadedAds.remove(adObject);
    }

    public Long getTimeout() {
        return timeout;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public void setTimeout(Long timeout) {
        this.timeout = timeout;
    }

    public void removeAds(@Nullable List<JSONObject> ads) {
        if (ads != null && !ads.isEmpty()) {
            // removeAll drops every equal entry, not just the first.
            this.cachedAds.removeAll(ads);
            this.shownAds.removeAll(ads);
        }
    }

    public void setConfig(JSONObject config) {
        this.config = config;
    }

    void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    void setLoading(boolean loading) {
        this.loading = loading;
    }

    void setShown(boolean shown) {
        this.shown = shown;
    }

    void setClosed(boolean closed) {
        this.closed = closed;
    }

    void setCurrentAd(AdObjectType currentAd) {
        this.currentAd = currentAd;
    }

    abstract boolean isValidAdUnit(@NonNull String key);

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    JSONObject getConfig() {
        return config;
    }

    public double getEcpm() {
        return ecpm;
    }

    void setEcpm(double ecpm) {
        this.ecpm = ecpm;
    }

    boolean hasAds() {
        return !loadedAds.isEmpty() || !failedAds.isEmpty();
    }

    @Nullable
    public AdObjectType getCurrentAd() {
        return currentAd;
    }

    JSONObject getFirstJson(boolean shown) {
        JSONObject json = null;
        if (shown && shownAds != null && shownAds.size() > 0) {
            json = shownAds.get(0);
        }
        if (json == null && cachedAds != null && this.cachedAds.size() > 0) {
            json = cachedAds.get(0);
        }
        return json;
    }

    void replaceCache(JSONObject json) {
        // Needs at least one cached entry. It drops the last entry and puts the new json first, so
        // the size stays the same; for example, [a, b, c] becomes [json, a, b].
        cachedAds.remove(cachedAds.size() - 1);
        cachedAds.add(0, json);
    }

    void removeAdsOf(String key) {
        try {
            Iterator<String> iterator = adsByPlacement.keySet().iterator();
            while (iterator.hasNext()) {
                AdObjectType object = adsByPlacement.get(iterator.next());
                // A null ad or ad id throws here; the exception is caught and logged below, which
                // ends the scan.
                if (object.getAdId().equals(key)) {
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            Appodeal.logException(e);
        }
    }

    /**
     * Example with keepAds false: popAd(1, false, false) on cached [a, b, c] returns b and leaves
     * [a, c]. With toShow true, both lists are then emptied. With keepAds true, nothing is
     * removed.
     */
    JSONObject popAd(int index, boolean shown, boolean toShow) {
        JSONObject json;
        if (shown) {
            json = shownAds.get(index);
            if (!keepAds) {
                shownAds.remove(index);
            }
        } else {
            json = cachedAds.get(index);
            if (!keepAds) {
                cachedAds.remove(index);
            }
        }
        if (toShow && !keepAds) {
            cachedAds.clear();
            shownAds.clear();
        }
        return json;
    }

    void destroyAds() {
        try {
            Iterator<Map.Entry<String, AdObjectType>> iterator = adsByPlacement.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, AdObjectType> next = iterator.next();
                if (next.getValue() != null) {
                    next.getValue().resetPlacement();
                }
                // Removing through the iterator empties the map without a concurrent-modification
                // error.
                iterator.remove();
            }
        } catch (Exception e) {
            Appodeal.logException(e);
        }
    }

    // Keeps the ad with the highest eCPM for each of its target placements.
    void updateAdsByPlacement(AdObjectType adObject) {
        try {
            for (int i = 0; i < adObject.getTargetPlacements().size(); i++) {
                String targetPlacement = (String) adObject.getTargetPlacements().get(i);
                AdObjectType adObjectPool = adsByPlacement.get(targetPlacement);
                if (adObjectPool != null) {
                    // The comparison is strict, so on equal eCPM the earlier ad keeps the
                    // placement. Example: with 1.5 mapped, a new ad at 2.0 replaces it but one at
                    // 1.5 does not.
                    if (adObject.getEcpm() > adObjectPool.getEcpm()) {
                        adsByPlacement.put(targetPlacement, adObject);
                    }
                } else {
                    adsByPlacement.put(targetPlacement, adObject);
                }
            }
        } catch (Exception e) {
            Appodeal.logException(e);
        }
    }

    boolean hasCache() {
        return !cachedAds.isEmpty();
    }

    boolean isLoaded() {
        return loaded;
    }

    boolean isLoading() {
        return loading;
    }

    public boolean isFresh() {
        // Fresh for 120000 ms, two minutes, after the last start: a request started at t is fresh
        // at t+90 s and not at t+130 s.
        return started && System.currentTimeMillis() - shownTime <= 120000L;
    }

    boolean canShow() {
        return !disabled && (loaded || loading);
    }

    boolean isLoadingOnly() {
        return !disabled && !loaded && loading;
    }

    boolean shouldLoad() {
        return !isValid() && (!loaded && !isFresh() || disabled);
    }

    boolean hasPlacement(String placement) {
        return adsByPlacement.containsKey(placement);
    }

    boolean isCurrentAd(@Nullable AdObject adObject) {
        // Compares by identity, not by equals.
        return adObject != null && (currentAd != null && currentAd == adObject);
    }

    boolean hasBetterAd(AdObjectType adObject) {
        // True as soon as any processing ad has a strictly higher eCPM; an empty list gives false.
        for (AdObjectType adObjectProcessing : processingAds) {
            if (adObjectProcessing.getEcpm() > adObject.getEcpm()) {
                return true;
            }
        }
        return false;
    }

    // Returns false only when every target placement is present and passes the filter.
    boolean canUseAds(@NonNull AdObjectType adObject, EcpmFilter filter, int priority) {
        try {
            // An ad with no target placements gives true, and so does any exception.
            if (adObject.hasTargetPlacements()) {
                for (int i = 0; i < adObject.getTargetPlacements().size(); i++) {
                    String targetPlacement = (String) adObject.getTargetPlacements().get(i);
                    if (!hasPlacement(targetPlacement)) {
                        return true;
                    }
                    AdObjectType adObjectPool = adsByPlacement.get(targetPlacement);
                    if (!filter.isAllowed(priority, adObjectPool.getEcpm())) {
                        // Before returning, the mapped ad that fails the filter is also dropped
                        // from every placement it holds.
                        removeAdsOf(adObjectPool.getAdId());
                        return true;
                    }
                }
                return false;
            }
        } catch (Exception e) {
            Appodeal.logException(e);
        }
        return true;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(@Nullable String requestId) {
        this.requestId = requestId;
    }

    boolean isPreCache() {
        return preCache;
    }

    void setPreCache(boolean preCache) {
        this.preCache = preCache;
    }

    protected void onAdAdded(AdObjectType adObject) {
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    List<AdObjectType> getLoadedAds() {
        return loadedAds;
    }

    boolean isClosed() {
        return closed;
    }

    boolean isShown() {
        return shown;
    }

    boolean isProcessing(AdObjectType adObject) {
        return processingAds.contains(adObject);
    }

    List<AdObjectType> getFailedAds() {
        return failedAds;
    }

    boolean hasProcessingAds() {
        return !processingAds.isEmpty();
    }

    boolean hasShownAds() {
        return !shownAds.isEmpty();
    }

    public boolean isDisabled() {
        return disabled;
    }

    boolean isNeedClear() {
        return needClear;
    }

    public void setServerData(JSONObject serverData) {
        this.serverData = serverData;
        if (serverData != null) {
            // Null server data clears the field but adds nothing to the cache.
            addCache(serverData);
        }
    }

    void addCache(JSONObject json) {
        cachedAds.add(json);
    }

    void setNeedClear(boolean clear) {
        this.needClear = clear;
    }

    boolean isCleared() {
        return cleared;
    }

    boolean isExpired() {
        return expired;
    }

    public JSONObject getServerData() {
        return serverData;
    }

    void markFailed(String placement) {
        // Through getAdByPlacement, an unknown or null placement leaves the current ad unchanged.
        setCurrentAd(getAdByPlacement(placement));
    }

    void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    boolean isKeepAds() {
        return keepAds;
    }

    public List<JSONObject> getCachedAds() {
        return cachedAds;
    }

    public List<JSONObject> getShownAds() {
        return shownAds;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public int getCachedCount() {
        return cachedAds.size();
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public int getTotalCount() {
        // Counts cached and shown configs together.
        return cachedAds.size() + shownAds.size();
    }

    String getClientKey() {
        return clientKey;
    }

    long getCreatedSeconds() {
        // Seconds since the epoch, fixed on the first call.
        if (timestamp == 0) {
            timestamp = System.currentTimeMillis() / 1000;
        }
        return timestamp;
    }
}
