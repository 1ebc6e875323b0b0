/*
 * Wraps an app's RewardedVideoCallbacks: every event is first logged at verbose level. When a
 * callback is set, the event is then forwarded through UrlUtils.runOnMainThread with its arguments
 * captured as finals. The no-argument constructor leaves the callback null, so events are only
 * logged. Load results also call Appodeal.onLoadingFinished, whether or not a callback exists.
 */
package com.appodeal.ads;

import com.appodeal.ads.utils.Log;

class RewardedVideoCallbackDispatcher implements RewardedVideoCallbacks {
    private RewardedVideoCallbacks callback;

    RewardedVideoCallbackDispatcher() {}

    /**
     * Stores the app's listener; nothing in this class replaces it afterwards, so each dispatcher
     * forwards to one fixed listener.
     */
    RewardedVideoCallbackDispatcher(final RewardedVideoCallbacks callback) {
        this.callback = callback;
    }

    /**
     * The outer null check avoids posting a runnable at all; the inner one reads the field again
     * when the runnable runs.
     */
    @Override
    public void onRewardedVideoClosed(final boolean finished) {
        Appodeal.log(String.format("onRewardedVideoClosed finished: %s", finished), Log.LogLevel.verbose);
        if (callback != null) {
            UrlUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onRewardedVideoClosed(finished);
                    }
                }
            });
        }
    }

    @Override
    public void onRewardedVideoExpired() {
        Appodeal.log("onRewardedVideoExpired", Log.LogLevel.verbose);
        if (callback != null) {
            UrlUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onRewardedVideoExpired();
                    }
                }
            });
        }
    }

    /**
     * Calls Appodeal.onLoadingFinished even without a callback, as onRewardedVideoLoaded does; the
     * other events do not.
     */
    @Override
    public void onRewardedVideoFailedToLoad() {
        Appodeal.log("onRewardedVideoFailedToLoad", Log.LogLevel.verbose);
        Appodeal.onLoadingFinished();
        if (callback != null) {
            UrlUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onRewardedVideoFailedToLoad();
                    }
                }
            });
        }
    }

    /**
     * amount and currency are passed on unchanged; the log formats amount with %s, so 10.0 prints
     * as "10.0".
     */
    @Override
    public void onRewardedVideoFinished(final double amount, final String currency) {
        Appodeal.log(String.format("onRewardedVideoFinished amount: %s, currency: %s", amount, currency), Log.LogLevel.verbose);
        if (callback != null) {
            UrlUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onRewardedVideoFinished(amount, currency);
                    }
                }
            });
        }
    }

    @Override
    public void onRewardedVideoLoaded(final boolean isPrecache) {
        Appodeal.log(String.format("onRewardedVideoLoaded isPrecache: %s", isPrecache), Log.LogLevel.verbose);
        Appodeal.onLoadingFinished();
        if (callback != null) {
            UrlUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onRewardedVideoLoaded(isPrecache);
                    }
                }
            });
        }
    }

    @Override
    public void onRewardedVideoShown() {
        Appodeal.log("onRewardedVideoShown", Log.LogLevel.verbose);
        if (callback != null) {
            UrlUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onRewardedVideoShown();
                    }
                }
            });
        }
    }
}
