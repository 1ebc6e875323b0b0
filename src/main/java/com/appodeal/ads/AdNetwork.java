/*
 * Base type for one ad network: it takes its name, required classes, activities and manifest
 * entries once from an AdNetworkBuilder and exposes them through final getters. Each capability
 * hook defaults to off, empty or null. AdNetworkRegistry builds instances through
 * AdNetworkBuilder.createNetwork and looks them up by getName. It calls logVersion after adding
 * each one and feeds getRequiredClasses into NetworkChecker. Subclasses override the create
 * methods and support flags for the formats they serve.
 */
package com.appodeal.ads;

import android.support.annotation.Nullable;
import android.util.Pair;

import com.appodeal.ads.utils.Log;
import com.appodeal.ads.utils.RequiredClass;

import java.util.List;

public abstract class AdNetwork {
    private final RequiredClass[] requiredClasses;
    private final String[] requiredActivities;
    private final String[] requiredServices;
    private final String name;
    private final List<Pair<String, Pair<String, String>>> manifestEntries;
    private final boolean enabled;

    /**
     * Reads each builder getter once and keeps the arrays and list as returned, so a builder that
     * keeps its defaults yields empty arrays and an empty list.
     */
    public AdNetwork(AdNetworkBuilder builder) {
        name = builder.getName();
        enabled = builder.isOptional();
        requiredClasses = builder.getRequiredClasses();
        requiredActivities = builder.getRequiredActivities();
        manifestEntries = builder.getManifestPairs();
        // Services come from the builder's getRequiredReceivers.
        requiredServices = builder.getRequiredReceivers();
    }

    public void setPrecacheEnabled(boolean precacheEnabled) {

    }

    public final RequiredClass[] getRequiredClasses() {
        return requiredClasses;
    }

    public final String[] getRequiredActivities() {
        return requiredActivities;
    }

    public final String[] getRequiredServices() {
        return requiredServices;
    }

    public final List<Pair<String, Pair<String, String>>> getManifestEntries() {
        return manifestEntries;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final String getName() {
        return name;
    }

    public boolean isPrecacheable() {
        return false;
    }

    public boolean isAvailable() {
        return true;
    }

    /**
     * Every create method returns null here, so the network offers no adapter of that kind unless
     * a subclass overrides it.
     */
    @Nullable
    public AdAdapter createAd(AdInfo adInfo) {
        return null;
    }

    public boolean supportsNative() {
        return false;
    }

    public boolean supportsCache() {
        return false;
    }

    public void setAutoCache(boolean autoCache) {

    }

    public void setCustomEnabled(boolean enabled){

    }

    @Nullable
    public InterstitialAdapter createInterstitialAd(AdInfo adInfo) {
        return null;
    }

    @Nullable
    public BannerAdapter createBanner(AdInfo adInfo) {
        return null;
    }

    @Nullable
    public MrecAdapter createMrec(AdInfo adInfo) {
        return null;
    }

    @Nullable
    public VideoAdapter createVideoAd(AdInfo adInfo) {
        return null;
    }

    @Nullable
    public VideoAdapter createRewardedVideo(AdInfo adInfo) {
        return null;
    }

    public void setTestMode(boolean enabled) {

    }

    /**
     * Null by default, which makes logVersion print nothing.
     */
    public String getVersion() {
        return null;
    }

    /**
     * Logs only when getVersion is non-null, with the name passed through UrlUtils.formatName
     * before the version.
     */
    void logVersion() {
        String version = getVersion();
        if (version != null) {
            Appodeal.log(String.format("%s sdk ver. %s", UrlUtils.formatName(getName()), version), Log.LogLevel.verbose);
        }
    }
}
