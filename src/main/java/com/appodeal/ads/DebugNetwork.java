package com.appodeal.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The SDK's own test network. It fills every request at once, and its ads show a label on the
 * full-screen activities.
 */
class DebugNetwork extends AdNetwork {
    DebugNetwork(AdNetworkBuilder builder) {
        super(builder);
    }

    @Override
    public InterstitialAdapter createInterstitialAd(AdInfo adInfo) {
        return new InterstitialAdapter<DebugNetwork>(this) {
            @Override
            public void loadAd(Activity activity, InterstitialAd adRequest, int eCPM) {
                notifyLoaded(eCPM);
            }

            @Override
            public void showAd(Activity activity, InterstitialAd interstitialAd) {
                InterstitialActivity.start(activity, interstitialAd, this);
            }

            @Override
            public void onInterstitialShown(InterstitialActivity interstitialActivity) {
                addLabel(interstitialActivity.rootLayout);
                AdViewHelper.hideInterstitialSpinner(interstitialActivity);
            }
        };
    }

    @Override
    public VideoAdapter createVideoAd(AdInfo adInfo) {
        return new VideoAdapter<DebugNetwork>(this) {
            @Override
            public void loadAd(Activity activity, VideoAd adRequest, int eCPM) {
                notifyLoaded(eCPM);
            }

            @Override
            public void showAd(Activity activity, VideoAd videoAd) {
                VideoActivity.start(activity, videoAd, this);
            }

            /**
             * The test video has no length: it is finished once it shows.
             */
            @Override
            public void onVideoShown(VideoActivity videoActivity, VideoAd videoAd) {
                addLabel(videoActivity.rootLayout);
                AdViewHelper.hideVideoSpinner(videoActivity);
                notifyFinished();
            }
        };
    }

    @Override
    public VideoAdapter createRewardedVideo(AdInfo adInfo) {
        return createVideoAd(adInfo);
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    private static void addLabel(RelativeLayout rootLayout) {
        TextView label = new TextView(rootLayout.getContext());
        label.setText("Test ad");
        label.setTextColor(Color.WHITE);
        label.setTextSize(24);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rootLayout.addView(label, params);
    }

    static class Builder extends AdNetworkBuilder {
        @Override
        public String getName() {
            return "debug";
        }

        /**
         * The activities its ads show in.
         */
        @Override
        public String[] getRequiredActivities() {
            return new String[]{VideoActivity.class.getName(), InterstitialActivity.class.getName()};
        }

        @Override
        public AdNetwork createNetwork() {
            return new DebugNetwork(this);
        }
    }
}
