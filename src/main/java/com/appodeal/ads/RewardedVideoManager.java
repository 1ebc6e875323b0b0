package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;

import com.appodeal.ads.display.DisplaySettings;
import com.appodeal.ads.g.AdSettings;

class RewardedVideoManager {
    private static final Listener listener = new Listener();
    private static final VideoController controller = new VideoController(listener, Appodeal.REWARDED_VIDEO, "rewarded_video", true);

    static VideoController getController() {
        return controller;
    }

    static AdSettings getSettings() {
        return controller.getSettings();
    }

    static void setCallbacks(RewardedVideoCallbacks callbacks) {
        listener.setCallbacks(callbacks);
    }

    /**
     * The SDK has one way to display a video, so the display settings change nothing.
     */
    static boolean show(Activity activity, DisplaySettings displaySettings, String placement) {
        return controller.show(activity, placement);
    }

    /**
     * The placement is the ad unit asked for; fullscreen and skipBackground change nothing for
     * the SDK's networks.
     */
    static void load(Context context, String placement, boolean precache, boolean fullscreen, boolean skipBackground) {
        LoadParams params = new LoadParams().setAdUnitId(placement).setPreCache(precache);
        controller.loadAd(context, params);
    }

    /**
     * Tells the app through its RewardedVideoCallbacks, logging only until it sets them.
     */
    static class Listener extends AdListener<VideoAdapter, VideoAd, RewardedVideoCallbacks> {
        Listener() {
            setCallbacks(new RewardedVideoCallbackDispatcher());
        }

        @Override
        void onLoaded(boolean isPrecache) {
            callbacks.onRewardedVideoLoaded(isPrecache);
        }

        @Override
        void onFailedToLoad() {
            callbacks.onRewardedVideoFailedToLoad();
        }

        @Override
        void onShown() {
            callbacks.onRewardedVideoShown();
        }

        /**
         * The reward is the ad's "amount" and "currency".
         */
        @Override
        void onFinished(VideoAdapter adObject) {
            callbacks.onRewardedVideoFinished(adObject.getAdInfo().optDouble("amount", 0), adObject.getAdInfo().optString("currency", null));
        }

        @Override
        void onClosed(boolean finished) {
            callbacks.onRewardedVideoClosed(finished);
        }

        @Override
        void onExpired() {
            callbacks.onRewardedVideoExpired();
        }
    }
}
