package com.appodeal.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

/**
 * Starts the ad types the app asked for and the initializers of the init rules, and follows the
 * host's activities.
 */
class AdsManager implements Application.ActivityLifecycleCallbacks {
    final NetworkInitializerManager initializerManager = new NetworkInitializerManager();

    void initialize(int adTypes, JSONArray init) {
        for (AdController<?, ?, ?> controller : getControllers(adTypes)) {
            controller.initialize(Appodeal.context);
        }
        initializerManager.initializeFromJson(Appodeal.context, init);
        initializerManager.startAll(Appodeal.context);
    }

    static List<AdController<?, ?, ?>> getControllers(int adTypes) {
        List<AdController<?, ?, ?>> controllers = new ArrayList<>();
        for (AdController<?, ?, ?> controller : Arrays.asList(InterstitialManager.getController(), VideoManager.getController(), RewardedVideoManager.getController())) {
            if ((adTypes & controller.getAdType()) != 0) {
                controllers.add(controller);
            }
        }
        return controllers;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        initializerManager.startAll(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (AdController<?, ?, ?> controller : getControllers(Appodeal.adTypes)) {
            controller.onResume(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        initializerManager.stopAll(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
