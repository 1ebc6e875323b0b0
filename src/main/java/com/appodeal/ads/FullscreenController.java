package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;

import com.appodeal.ads.g.SessionManager;
import com.appodeal.ads.g.SettingsUtils;
import com.appodeal.ads.proto.StatsRequest;

import org.json.JSONObject;

/**
 * The controller of a full-screen ad type: it loads through the SDK's networks, shows the loaded
 * ad, and reports each request to the ad server once its ad closes.
 */
abstract class FullscreenController<AdObjectType extends AdObject, AdRequestType extends AdRequest<AdObjectType>>
        extends AdController<AdObjectType, AdRequestType, LoadParams> {
    private final AdListener<AdObjectType, AdRequestType, ?> listener;
    private final String adUnitId;

    FullscreenController(AdListener<AdObjectType, AdRequestType, ?> listener, int adType, String adUnitId) {
        super(listener, new DefaultNetworkRegistry(), SettingsUtils.getDefault(), adType);
        this.listener = listener;
        this.adUnitId = adUnitId;
    }

    abstract void showAd(Activity activity, AdRequestType request, AdObjectType adObject);

    @Override
    public void onResume(Activity activity) {
        Appodeal.activity = activity;
    }

    @Override
    protected void loadAdapter(AdNetworkRegistry networks, AdRequestType adRequest) {
        networks.start(Appodeal.context);
    }

    @Override
    public void onAdLoaded(AdRequestType request, AdObjectType adObject) {
        listener.onAdLoaded(request, adObject);
    }

    @Override
    protected void onLoad(Context context) {
        loadAd(context, new LoadParams().setAdUnitId(adUnitId));
    }

    @Override
    protected String getLogTag() {
        return AdTypes.getName(getAdType());
    }

    /**
     * A response's "settings" object replaces the ad type's settings.
     */
    @Override
    protected void onResponseParsed(JSONObject response) {
        JSONObject settings = response.optJSONObject("settings");
        if (settings != null) {
            setSettings(SettingsUtils.parse(settings.toString()));
        }
    }

    /**
     * Shows the last request's ad for the placement, once. An expired ad is not shown.
     */
    boolean show(Activity activity, String placement) {
        AdRequestType request = getLastRequest();
        AdObjectType adObject = request == null ? null : request.getAdByPlacement(placement);
        if (adObject == null || !request.isLoaded() || request.isShown()) {
            return false;
        }
        if (adObject.isExpired()) {
            request.markExpired();
            adObject.notifyExpired();
            return false;
        }
        request.setShown(true);
        adObject.setPlacement(placement);
        SessionManager.getInstance().getStats().addShown(getAdType(), adObject.getEcpm());
        listener.onShown();
        showAd(activity, request, adObject);
        return true;
    }

    /**
     * Records the close on the request and sends its stats, unless they are restricted.
     */
    void notifyClosed(final AdRequestType request, final AdObjectType adObject) {
        request.setClosed(true);
        request.updateStarted(false, false);
        if (new RestrictionChecker().isAdStatsEnabled()) {
            final StatsRequest stats = request.createStats().build();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new NetworkRequest.RequestBuilder<StatsRequest, Object>(NetworkRequest.RequestType.Stats)
                            .withData(stats)
                            .withCallback(request)
                            .withAdRequestInfo(adObject)
                            .buildAndExecute();
                }
            }).start();
        }
    }
}
