/*
 * Base class that drives loading for a single ad type, with subclasses supplying ad objects,
 * requests and the load trigger. loadAd appends a new request and either fetches a waterfall
 * through InitManager, handled by ResponseCallback, or reuses the stored one. requestNext and
 * processRequest then walk the waterfall's entries one at a time. Each usable entry becomes an ad
 * object whose load task runs on the thread pool or through UrlUtils.post, and every outcome is
 * reported to the AdListener. initialize must succeed before loadAd acts, and waterfall reuse
 * depends on lastRequestTime, which only a successful response sets.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.appodeal.ads.g.AdSettings;
import com.appodeal.ads.g.SessionManager;
import com.appodeal.ads.g.SettingsUtils;
import com.appodeal.ads.utils.CacheUtils;
import com.appodeal.ads.utils.FraudDetector;
import com.appodeal.ads.utils.Log;
import com.appodeal.ads.utils.AdUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The three type parameters tie together the ad object, the request holding those objects, and the
 * builder createRequest turns into a request.
 */
public abstract class AdController<AdObjectType extends AdObject, AdRequestType extends AdRequest<AdObjectType>, RequestParamsType extends AdRequestBuilder> {
    /**
     * Set to true by tryCache; while it stays true and no load is pending, tryCache refuses to
     * start another load.
     */
    @VisibleForTesting
    boolean loading;

    private ThreadPoolExecutor executor;
    private AdSettings settings;
    private String savedSettings;
    /**
     * Starts at 5000 in the constructor and only grows through updateTimeout, capped at 100000.
     */
    private int timeout;
    /**
     * Set to true by ResponseCallback when the server skips or blocks this type. Nothing here sets
     * it back, so every later loadAd goes to onDisabled.
     */
    private boolean disabled;

    private final AdListener<AdObjectType, AdRequestType, ?> listener;
    private final int adType;
    /**
     * The two-value constructor makes priority and statsType equal to adType; only the full
     * constructor lets them differ.
     */
    private final int priority;
    private final int statsType;

    /**
     * Each request's position is set to its index here. This class only appends to the list, so
     * positions stay valid for getRequest.
     */
    private final List<AdRequestType> requests;
    @VisibleForTesting
    public AdRequestType primaryRequest;
    @VisibleForTesting
    public AdRequestType secondaryRequest;

    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    /**
     * Built in ResponseCallback.onSuccess and reused by loadAd while it has not expired.
     */
    private AdsHolder waterfall;
    private FraudDetector fraudDetector;

    /**
     * Server-supplied id copied into each new request as its client key. It is null until the
     * first successful response.
     */
    private String mainId;

    private boolean initialized = false;
    private boolean refreshing = false;
    private boolean canRefresh = true;
    private boolean autoCache;

    /**
     * A value of 0 means no waterfall response has arrived yet, which forces loadAd to fetch one.
     */
    private long lastRequestTime = 0;

    /**
     * Expiry setting from the response, passed to InitSettings.isWaterfallExpired. It stays null
     * until a response carries it.
     */
    private Integer cacheTimeout = null;

    private int frequencyDelay = 0;
    private boolean rriEnabled = false;

    /**
     * Set by requestLoad when Appodeal.autoLoad is on, so the load is deferred until tryCache
     * consumes the flag.
     */
    private boolean pendingLoad = false;

    private boolean pickStatAdUnit;

    @Deprecated
    private int lastIndex = 0;

    /**
     * Growth factors applied to timeout by updateTimeout, chosen by whether the session eCPM is
     * positive.
     */
    float positiveEcpmMultiplier = 1.2f;
    float zeroEcpmMultiplier = 2f;

    private final AdNetworkRegistry adapters;

    /**
     * Convenience constructor that reuses adType as both priority and statsType.
     */
    AdController(AdListener<AdObjectType, AdRequestType, ?> listener, AdNetworkRegistry adapters, AdSettings settings, int adType) {
        this(listener, adapters, settings, adType, adType, adType);
    }

    AdController(AdListener<AdObjectType, AdRequestType, ?> listener, AdNetworkRegistry adapters, AdSettings settings, int adType, int priority, int statsType) {
        // taskQueue is a field initializer, so it already exists when the constructor body calls
        // initExecutor.
        initExecutor();
        this.timeout = 5000;
        this.requests = new ArrayList<>();
        this.disabled = false;
        this.listener = listener;
        this.adapters = adapters;
        this.settings = settings;
        this.adType = adType;
        this.priority = priority;
        this.statsType = statsType;
        // Registers this controller with the listener before any request exists, so listener
        // callbacks can reach it.
        listener.setController(this);
    }

    /**
     * Uses a fixed pool of twice the processor count, so 4 cores give 8 threads. Because the queue
     * is unbounded, the pool never grows past the core size and extra tasks wait in taskQueue.
     */
    private void initExecutor() {
        int corePoolSize = Runtime.getRuntime().availableProcessors() * 2;
        this.executor = new ThreadPoolExecutor(corePoolSize, corePoolSize, 0L, TimeUnit.MICROSECONDS, taskQueue);
    }

    /**
     * Wraps one ad load. The ad weight arrives as executeTime, success reports the load to
     * statsCallback and then onAdReplaced, and any exception becomes an InternalError on the
     * listener.
     */
    private AdTask<AdRequestType, ? extends AdObjectType> createLoadCallback(final AdRequestType request, final AdObjectType adObject, int executeTime) {
        return new AdTask<AdRequestType, AdObjectType>(request, adObject, executeTime) {
            @Override
            void execute() {
                if (Appodeal.statsCallback != null) {
                    Appodeal.statsCallback.onLoad(statsType, adObject.getNetworkName(), adObject.getAdId());
                }
                listener.onAdReplaced(request, adObject);
            }

            @Override
            void onError(Exception e) {
                Appodeal.log(e);
                listener.onAdError(request, adObject, AdError.InternalError);
            }
        };
    }

    /**
     * When executeAsync is true, the task goes to the pool, and a request with a positive total
     * count immediately starts its next waterfall entry without waiting. Otherwise the task is
     * handed to UrlUtils.post and no further entry is started here.
     */
    private void executeTask(AdRequestType request, Runnable runnable, boolean executeAsync) {
        if (executeAsync) {
            executor.submit(runnable);
            if (request.getTotalCount() > 0) {
                requestNext(request);
            }
        } else {
            UrlUtils.post(runnable);
        }
    }

    /**
     * Chooses how the next entry is drawn. When canLoad passes, processRequest gets preferPrecache
     * true; otherwise, if the request has cache, it gets false. When neither holds, the listener
     * is told the state changed and the walk stops.
     */
    private void requestNext(final AdRequestType request) {
        if (canLoad(request)) {
            if (Appodeal.statsCallback != null) {
                Appodeal.statsCallback.onRequest(statsType);
            }
            processRequest(request, 0, true, false);
        } else if (request.hasCache()) {
            if (Appodeal.statsCallback != null) {
                Appodeal.statsCallback.onRequest(statsType);
            }
            processRequest(request, 0, false, false);
        } else {
            listener.onStateChanged(true);
        }

    }

    int getTimeout() {
        return timeout;
    }

    public AdsHolder getWaterfall() {
        return waterfall;
    }

    FraudDetector getFraudDetector() {
        return fraudDetector;
    }

    public int getFrequencyDelay() {
        return frequencyDelay;
    }

    boolean isRriEnabled() {
        return rriEnabled;
    }

    public boolean isPickStatAdUnit() {
        return pickStatAdUnit;
    }

    boolean isRefreshing() {
        return refreshing;
    }

    /**
     * The int timeout is multiplied by a float and truncated back to int. With a positive eCPM,
     * 5000 becomes 6000; with zero eCPM, 5000 becomes 10000. Repeated calls stop at 100000.
     */
    void updateTimeout() {
        if (getEcpm() > 0d) {
            timeout *= positiveEcpmMultiplier;
        } else {
            timeout *= zeroEcpmMultiplier;
        }
        if (timeout >= 100_000) {
            timeout = 100_000;
        }
    }

    /**
     * Default weight passed to AdTask as its execute time; subclasses may override it.
     */
    protected int getAdWeight(AdRequestType request, AdObjectType adObject, boolean async) {
        return 1;
    }

    protected abstract AdObjectType createAd(AdNetwork adNetwork, AdInfo adInfo);

    @Nullable
    AdRequestType getRequest(int position) {
        return requests.size() > position && position != -1 ? requests.get(position) : null;
    }

    protected abstract AdRequestType createRequest(RequestParamsType params);

    void setLastRequestTime(long lastRequestTime) {
        this.lastRequestTime = lastRequestTime;
    }

    public abstract void onResume(Activity activity);

    /**
     * Synchronized so concurrent callers start the adapters once. initialized is set only after
     * adapters.start returns, so a failed start leaves it false and a later call tries again;
     * onInitialized runs only after success.
     */
    public synchronized void initialize(Context context) {
        if (!initialized) {
            try {
                adapters.start(context);
                initialized = true;
                onInitialized(context);
                Appodeal.log(String.format(Locale.ENGLISH, "%s Initialized", AdTypes.getName(getAdType())));
            } catch (Exception e) {
                Appodeal.log(e);
            }
        }
    }

    /**
     * Default reaction when loadAd finds caching disabled or the type blocked; it logs and
     * notifies Appodeal.
     */
    protected void onDisabled(Context context, RequestParamsType params) {
        Appodeal.log(String.format("%s disabled", AdTypes.getName(adType)));
        Appodeal.onDisabled();
    }

    public void setSettings(AdSettings settings) {
        this.settings = settings;
    }

    protected abstract void loadAdapter(AdNetworkRegistry networks, AdRequestType adRequest);

    /**
     * Takes one entry from the request's waterfall and tries to turn it into a loading ad. Every
     * path that does not start a load ends in a listener callback, requestNext or a stat removal.
     * A null request or a true shouldSkip does nothing.
     */
    public void processRequest(@Nullable AdRequestType request, int startPosition, boolean preferPrecache, boolean isFromPendingRequest) {
        if (request != null && !shouldSkip(request, startPosition)) {
            int position = request.getPosition();
            JSONObject adJson = request.popAd(startPosition, preferPrecache, isFromPendingRequest);
            final RewardedVideoNetwork networkAdInfo = DefaultAdStats.fromJson(adJson, preferPrecache);

            // An entry without an ad id is ignored, and the method calls itself with the same
            // arguments to ask popAd for another entry.
            if (TextUtils.isEmpty(networkAdInfo.getAdId())) {
                processRequest(request, startPosition, preferPrecache, isFromPendingRequest);
            } else {
                request.setStarted(true);
                request.addStat(networkAdInfo);

                AdNetwork adNetwork;
                AdObjectType adObject;
                try {
                    // An already loaded ad wins ties. If the current ad's eCPM is 2.5 and the
                    // entry's is 1.8, or both are 2.5, the current ad is kept and reported through
                    // onAdReused, and no new load starts.
                    if (isWaterfallEnabled()) {
                        AdObjectType currentAd = request.getCurrentAd();
                        if (currentAd != null && Double.compare(currentAd.getEcpm(), networkAdInfo.getEcpm()) >= 0) {
                            request.addLoaded(currentAd);
                            request.removeStat(networkAdInfo);
                            currentAd.setPrecache(false);
                            listener.onAdReused(request, currentAd);
                            return;
                        }
                    }
                    // An entry listing target placements is skipped when every one of them already
                    // has an ad. With ["a","b"] and both keys present, 2 equals 2 and the walk
                    // moves to the next entry via requestNext. A missing or empty array skips this
                    // check.
                    JSONArray targetPlacements = adJson.optJSONArray("target_placements");
                    if (targetPlacements != null && targetPlacements.length() > 0) {
                        int filledPlacements = 0;
                        for (int i = 0; i < targetPlacements.length(); i++) {
                            if (request.getAdsByPlacement().containsKey(targetPlacements.optString(i))) {
                                filledPlacements++;
                            }
                        }
                        if (filledPlacements == targetPlacements.length()) {
                            requestNext(request);
                            return;
                        }
                    }
                    adNetwork = adapters.getNetwork(networkAdInfo.getNetworkName());
                    // A subclass veto only drops the entry's stat, with no listener callback. A
                    // network missing from the registry is reported as AdapterNotFound.
                    if (shouldSkipAdapter(adNetwork, adJson, position, networkAdInfo.getAdId(), isFromPendingRequest)) {
                        request.removeStat(networkAdInfo);
                    } else if (adNetwork != null) {
                        adObject = createAd(adNetwork, networkAdInfo);
                        if (adObject != null) {
                            adObject.setAdStats(networkAdInfo);
                            if (shouldParseTargets()) {
                                adObject.parseTargetPlacements(adJson);
                            }
                            // Three gates in order: the request must accept the ad, the device
                            // must be at API 22 or lower or the ad must report network
                            // availability, and either AdUtils.isEnabled or a non-limited SDK must
                            // hold. Failing any gate reports NoFill.
                            if (canUseAd(request, adObject)) {
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 || adObject.isNetworkAvailable()) {
                                    if (AdUtils.isEnabled(Appodeal.context) || !adObject.isSdkLimited()) {
                                        if (preferPrecache) {
                                            request.addFailed(adObject);
                                        } else {
                                            request.addLoaded(adObject);
                                        }
                                        // Adapter test mode follows the current log level and is
                                        // on only at verbose.
                                        adNetwork.setTestMode(Appodeal.getLogLevel() == Log.LogLevel.verbose);
                                        request.addProcessing(adObject);
                                        // adObject.isExpired() decides whether executeTask runs
                                        // the load on the pool or posts it.
                                        executeTask(request, createLoadCallback(request, adObject, getAdWeight(request, adObject, preferPrecache)), adObject.isExpired());
                                        // A TimeoutError callback is always scheduled after the
                                        // delay from getCount(preferPrecache), whether or not the
                                        // load has already finished.
                                        UrlUtils.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                listener.onAdError(request, adObject, AdError.TimeoutError);
                                            }
                                        }, adObject.getCount(preferPrecache));
                                    } else {
                                        listener.onAdFailed(request, adObject, networkAdInfo, AdError.NoFill);
                                    }
                                } else {
                                    listener.onAdFailed(request, adObject, networkAdInfo, AdError.NoFill);
                                }
                            } else {
                                listener.onAdFailed(request, adObject, networkAdInfo, AdError.NoFill);
                            }
                        } else {
                            listener.onAdFailed(request, null, networkAdInfo, AdError.AdTypeNotSupportedInAdapter);
                        }
                    } else {
                        listener.onAdFailed(request, null, networkAdInfo, AdError.AdapterNotFound);
                    }
                } catch (Exception e) {
                    Appodeal.log(e);
                    listener.onAdFailed(request, null, networkAdInfo, AdError.InternalError);
                }
            }
        }
    }

    public void setSavedSettings(String savedSettings) {
        this.savedSettings = savedSettings;
    }

    /**
     * Hook that lets subclasses drop an entry; the base class keeps every entry.
     */
    protected boolean shouldSkipAdapter(AdNetwork network, JSONObject ad, int position, String adId, boolean isFromPendingRequest) {
        return false;
    }

    /**
     * By default, loading with preferPrecache is allowed only once the request has shown ads.
     */
    protected boolean canLoad(AdRequestType request) {
        return request.hasShownAds();
    }

    protected boolean shouldSkip(AdRequestType request, int startPosition) {
        return false;
    }

    /**
     * True only when the request's first entry has a strictly higher eCPM than the ad. For
     * example, 3.0 against 2.0 gives true, and an entry with no ecpm counts as 0.
     */
    boolean isHigherEcpm(AdRequestType request, AdObjectType adObject) {
        JSONObject currentAd = request.getFirstJson(request.isLoadingOnly());
        return null != currentAd && currentAd.optDouble("ecpm", 0) > adObject.getEcpm();
    }

    void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    protected abstract void onResponseParsed(JSONObject response);

    void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    /**
     * Loading starts only after initialization, and then either when a deferred load is pending or
     * when nothing is loading and refresh is allowed. With Appodeal.autoLoad on, loadDefault's
     * requestLoad sets pendingLoad true again.
     */
    boolean tryCache() {
        boolean canTryCache = initialized && (isPendingLoad() || (!loading && isRefreshable()));
        if (canTryCache) {
            loading = true;
            this.pendingLoad = false;
            loadDefault();
        }
        return canTryCache;
    }

    protected void onInitialized(Context context) {
    }

    /**
     * Gates run in order: not initialized only logs, no connection reports state false, and
     * disabled or blocked calls onDisabled. Only after all three does a new request get created.
     */
    public void loadAd(final Context context, final RequestParamsType params) {
        try {
            if (!initialized) {
                Appodeal.log(String.format("%s isn't initialized", AdTypes.getName(adType)));
            } else if (!UrlUtils.isConnected(context)) {
                listener.onStateChanged(false);
            } else if (Appodeal.disableCache || isDisabled() || SessionManager.getInstance().getStats().isBlocked(adType)) {
                onDisabled(context, params);
            } else {
                AdRequestType lastRequest = getLastRequest();
                if (null == lastRequest) {
                    Appodeal.log(String.format("Caching %s (debugType: %s, isLoaded: %s, isLoading: %s)",
                            AdTypes.getName(adType),
                            params.getAdUnitId(),
                            false,
                            false));
                } else {
                    Appodeal.log(String.format("Caching %s (debugType: %s, isLoaded: %s, isLoading: %s)",
                            AdTypes.getName(adType),
                            params.getAdUnitId(),
                            lastRequest.isLoaded(),
                            lastRequest.isFresh()));
                    // Releases the previous request's current ad and its per-placement ads before
                    // the new request replaces it.
                    if (isCacheEnabled()) {
                        CacheUtils.dispose(lastRequest.getCurrentAd());
                        CacheUtils.dispose(lastRequest.getAdsByPlacement().values());
                    }
                }
                AdRequestType request = createRequest(params);
                requests.add(request);
                // The new request becomes primary, is placed at its list index, and gets the
                // current mainId and a fresh session timestamp. expireUnusedRequests runs after
                // this so the new request is protected as primary.
                primaryRequest = request;
                lastIndex = requests.size() - 1;
                request.setPosition(lastIndex);
                request.setStarted(true);
                request.setClientKey(mainId);
                SessionManager.reset();
                request.setTimeout(SessionManager.getInstance().getTimestamp());
                expireUnusedRequests();
                listener.onCacheReady();
                // A new waterfall is fetched when the request is valid, when no response has
                // arrived yet (lastRequestTime is 0), or when the last waterfall has expired.
                // lastRequestTime becomes non-zero only in onSuccess, which also builds the
                // waterfall that the else branch reuses.
                if (request.isValid() || lastRequestTime == 0 || InitSettings.isWaterfallExpired(lastRequestTime, cacheTimeout)) {
                    new InitManager.InitTask<>(context, request, params.getAdUnitId())
                            .setCallback(new ResponseCallback(getLogTag()))
                            .setKeepAds(params.isKeepAds()).build().start();
                } else {
                    // the previously received waterfall is still valid, reuse it
                    waterfall.prepare();
                    // A reused waterfall means no fetch is in flight, so refreshing is cleared
                    // before walking entries.
                    refreshing = false;
                    request.setAdsFrom(waterfall);
                    loadAdapter(adapters, request);
                    requestNext(request);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Appodeal.log(e);
            listener.onStateChanged(true);
        }
    }

    void setAutoCache(boolean autoCache) {
        this.autoCache = autoCache;
    }

    protected boolean isPendingLoad() {
        return pendingLoad;
    }

    /**
     * Uses reference identity; with no primary request set, every request returns false.
     */
    boolean isPrimaryRequest(AdRequestType adRequest) {
        return primaryRequest != null && primaryRequest == adRequest;
    }

    /**
     * Delegates the decision to the request, using this controller's settings and priority.
     */
    protected boolean canUseAd(AdRequestType adRequest, AdObjectType currentAd) {
        return adRequest.canUseAds(currentAd, settings, priority);
    }

    protected void loadDefault() {
        requestLoad(Appodeal.context);
    }

    /**
     * Acts only when there is no last request or refresh is disallowed. A last request that needs
     * no load, while no refresh is running, re-reports its cached ad if it is loaded. Every other
     * case, including no request at all, calls requestLoad.
     */
    void refreshCache(Context context) {
        AdRequestType lastRequest = getLastRequest();
        if (lastRequest == null || !isRefreshable()) {
            if (lastRequest != null && !lastRequest.shouldLoad() && !isRefreshing()) {
                if (lastRequest.isLoaded()) {
                    listener.onAdCached(lastRequest, lastRequest.getCurrentAd());
                }
            } else {
                requestLoad(context);
            }
        }
    }

    void setSecondaryRequest(AdRequestType secondaryRequest) {
        this.secondaryRequest = secondaryRequest;
    }

    public abstract void onAdLoaded(AdRequestType request, AdObjectType adObject);

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /**
     * With Appodeal.autoLoad on, the load is only marked pending for tryCache. Otherwise the
     * subclass's onLoad runs immediately.
     */
    public void requestLoad(Context context) {
        if (Appodeal.autoLoad) {
            pendingLoad = true;
        } else {
            onLoad(context);
        }
    }

    protected boolean isCacheEnabled() {
        return true;
    }

    /**
     * Clears every request except the primary and secondary ones, skipping null entries and ones
     * already cleared. Whether a request is actually cleared is left to clearIfNeeded.
     */
    protected void expireUnusedRequests() {
        for (int i = 0; i < requests.size(); i++) {
            AdRequestType request = requests.get(i);
            if (request != null &&
                    !request.isCleared() &&
                    request != primaryRequest && request != secondaryRequest) {
                request.clearIfNeeded();
            }
        }
    }

    protected abstract void onLoad(Context context);

    protected abstract String getLogTag();

    protected boolean shouldParseTargets() {
        return true;
    }

    protected boolean isWaterfallEnabled() {
        return true;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public int getAdType() {
        return adType;
    }

    int getPriority() {
        return priority;
    }

    public int getStatsType() {
        return statsType;
    }

    /**
     * Reads the session eCPM for this ad type; updateTimeout uses it to pick a multiplier.
     */
    public double getEcpm() {
        return SessionManager.getInstance().getStats().getEcpm(getAdType());
    }

    public AdNetworkRegistry getAdapters() {
        return adapters;
    }

    public boolean isRefreshable() {
        return canRefresh;
    }

    public AdSettings getSettings() {
        // Never returns null: without settings, the SettingsUtils defaults are used.
        return settings == null ? SettingsUtils.getDefault() : settings;
    }

    public String getSettingsId() {
        // Returns "-1" when no settings are set.
        return settings != null ? String.valueOf(settings.getId()) : "-1";
    }

    /**
     * Restores settings from the saved string only when the current settings are empty. The string
     * is consumed, so restoring happens at most once per saved value.
     */
    public void restoreSettings() {
        if (SettingsUtils.isEmpty(settings) && savedSettings != null) {
            settings = SettingsUtils.parse(savedSettings);
            savedSettings = null;
        }
    }

    public String getSavedSettings() {
        return savedSettings;
    }

    boolean isAutoCache() {
        return autoCache;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<AdRequestType> getRequests() {
        return requests;
    }

    @Deprecated
    public int getLastIndex() {
        return lastIndex;
    }

    @Nullable
    public AdRequestType getLastRequest() {
        // The most recently appended request, or null before any loadAd call.
        return requests.isEmpty() ? null : requests.get(requests.size() - 1);
    }

    AdRequestType getPrimaryRequest() {
        return primaryRequest;
    }

    AdRequestType getSecondaryRequest() {
        return secondaryRequest;
    }

    /**
     * Receives InitManager's waterfall response for one request. skipKey is the controller's log
     * tag, and a true boolean under that key in the response disables this ad type.
     */
    private class ResponseCallback implements InitManager.InitListener<AdRequestType> {
        private String skipKey;

        ResponseCallback(String skipKey) {
            this.skipKey = skipKey;
        }

        @Override
        public void onError(AdRequestType adRequest) {
            listener.onStateChanged(true);
        }

        @Override
        public void onSuccess(JSONObject response, AdRequestType adRequest, String tag) {
            try {
                // A disabled controller, a response that asks to skip, or a blocked type all mark
                // the controller disabled, and no waterfall is built.
                if (!disabled && !response.optBoolean(skipKey) && !SessionManager.getInstance().getStats().isBlocked(adType)) {
                    if (response.has("ads") && response.has("main_id")) {
                        // Setting lastRequestTime here is what lets loadAd reuse the waterfall on
                        // later calls until it expires.
                        lastRequestTime = System.currentTimeMillis();
                        List<JSONObject> precacheJsonList = new ArrayList<>();
                        List<JSONObject> adJsonList = new ArrayList<>();
                        JSONArray precache = response.optJSONArray("precache");
                        if (null != precache) {
                            // getJSONObject throws on a non-object element, which jumps to the
                            // catch and reports a state change.
                            for (int i = 0; i < precache.length(); i++) {
                                precacheJsonList.add(precache.getJSONObject(i));
                            }
                        }
                        JSONArray ads = response.optJSONArray("ads");
                        if (null != ads) {
                            for (int i = 0; i < ads.length(); i++) {
                                adJsonList.add(ads.getJSONObject(i));
                            }
                        }
                        // frequencyDelay falls back to 0 and pickStatAdUnit to false when missing.
                        // rriEnabled and cacheTimeout keep their previous values when absent.
                        frequencyDelay = response.optInt("afd", 0);
                        if (response.has("main_id")) {
                            mainId = response.getString("main_id");
                        }
                        if (response.has("rri")) {
                            rriEnabled = response.optBoolean("rri");
                        }
                        if (response.has("waterfall_cache_timeout")) {
                            cacheTimeout = response.getInt("waterfall_cache_timeout");
                        }
                        if (response.has("fraud_detector")) {
                            fraudDetector = new FraudDetector(response.getJSONObject("fraud_detector"));
                            fraudDetector.setPriority(priority);
                            fraudDetector.setMainId(mainId);
                        }
                        pickStatAdUnit = response.optBoolean("pick_stat_ad_unit", false);
                        // Subclass parsing and InitSettings.update run before the waterfall is
                        // built from the ads, precache and networks arrays.
                        onResponseParsed(response);
                        InitSettings.update(response);
                        JSONArray networks = response.optJSONArray("networks");
                        waterfall = new AdsHolder(adJsonList, precacheJsonList, priority, networks);
                        waterfall.prepare();
                        // The prepared waterfall is also stored through UrlUtils.put under the ad
                        // type's name, then copied into this request.
                        UrlUtils.put(AdTypes.getName(adType), waterfall);
                        adRequest.setAdsFrom(waterfall);
                        loadAdapter(adapters, adRequest);
                        adRequest.setClientKey(mainId);
                        adRequest.setTimeout(SessionManager.getInstance().getTimestamp());
                        // A valid request skips the waterfall walk: it either invokes the keep-ads
                        // handler or loads a single ad from the "debug" network directly through
                        // onAdLoaded. Any other request starts walking entries via requestNext.
                        if (adRequest.isValid()) {
                            if (adRequest.isKeepAds() && Appodeal.keepAdsHandler != null) {
                                Appodeal.keepAdsHandler.onKeepAds();
                            } else {
                                if (Appodeal.statsCallback != null) {
                                    Appodeal.statsCallback.onRequest(statsType);
                                }

                                AdNetwork adNetwork = adapters.getNetwork("debug");
                                if (adNetwork != null) {
                                    AdObjectType adObject = createAd(adNetwork, new DefaultAdStats());
                                    if (adObject != null) {
                                        onAdLoaded(adRequest, adObject);
                                    }
                                }
                            }
                        } else {
                            requestNext(adRequest);
                        }
                    } else {
                        // A response without both ads and main_id logs any server message and ends
                        // with a state change.
                        if (response.has("message")) {
                            Appodeal.log(response.getString("message"));
                        }
                        listener.onStateChanged(true);
                    }
                } else {
                    disabled = true;
                    Appodeal.log(String.format("%s disabled", AdTypes.getName(adType)));
                    Appodeal.onDisabled();
                }
            } catch (Exception e) {
                Appodeal.log(e);
                listener.onStateChanged(true);
            }
        }
    }
}
