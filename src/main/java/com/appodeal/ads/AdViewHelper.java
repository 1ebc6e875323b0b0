package com.appodeal.ads;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import org.nexage.sourcekit.mraid.MRAIDView;

/**
 * Builds and tears down layouts and spinners for full-screen interstitial and video activities and
 * for MRAID views.
 */
public class AdViewHelper {
    public static void addMraidSpinner(final View mraidView) {
        if (mraidView instanceof MRAIDView) {
            ProgressBar progressBar = new ProgressBar(mraidView.getContext());
            // -2 is WRAP_CONTENT. Rule 13 with -1 is CENTER_IN_PARENT set to TRUE, which centres
            // the spinner in the MRAID view.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
            params.addRule(13, -1);
            progressBar.setLayoutParams(params);
            progressBar.setBackgroundColor(0);
            // hideMraidSpinner finds the spinner by this exact tag, so both strings must stay
            // identical.
            progressBar.setTag("Appodeal Spinner View");
            ((MRAIDView) mraidView).addView(progressBar);
        }
    }

    public static void setupInterstitialLayout(InterstitialActivity interstitialActivity) {
        interstitialActivity.rootLayout = new RelativeLayout(interstitialActivity);
        // -1 is MATCH_PARENT, so the root fills the activity. #7F000000 is black at roughly half
        // opacity.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        interstitialActivity.rootLayout.setLayoutParams(params);
        interstitialActivity.rootLayout.setBackgroundColor(Color.parseColor("#7F000000"));
        interstitialActivity.setContentView(interstitialActivity.rootLayout);
    }

    static void closeInterstitial(InterstitialActivity interstitialActivity, InterstitialAd interstitialAd, InterstitialAdapter mInterstitialAdapter) {
        try {
            // Finishing is skipped if the activity is already finishing.
            // overridePendingTransition(0, 0) suppresses the exit animation.
            if (!interstitialActivity.isFinishing()) {
                interstitialActivity.finish();
                interstitialActivity.overridePendingTransition(0, 0);
            }
            if (interstitialActivity.rootLayout != null) {
                interstitialActivity.rootLayout.setVisibility(View.GONE);
            }
            if (mInterstitialAdapter != null) {
                try {
                    // An adapter exception is logged here and never reaches the outer handler.
                    mInterstitialAdapter.onClosed();
                } catch (Exception e) {
                    Appodeal.logException(e);
                }
            }
        } catch (Exception e2) {
            Appodeal.logException(e2);
        }
        // This sits outside the try, so the controller is notified even when closing the activity
        // throws.
        InterstitialManager.getController().notifyClosed(interstitialAd, mInterstitialAdapter);
    }

    public static void setupVideoLayout(VideoActivity mVideoActivity) {
        mVideoActivity.rootLayout = new RelativeLayout(mVideoActivity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        mVideoActivity.rootLayout.setLayoutParams(params);
        mVideoActivity.rootLayout.setBackgroundColor(Color.parseColor("#7F000000"));
        mVideoActivity.setContentView(mVideoActivity.rootLayout);
    }

    static void closeVideo(VideoActivity videoActivity, VideoAd videoAd, VideoAdapter videoAdapter, VideoTypes.VideoType videoType) {
        try {
            if (!videoActivity.isFinishing()) {
                videoActivity.finish();
                videoActivity.overridePendingTransition(0, 0);
            }
            if (videoActivity.rootLayout != null) {
                videoActivity.rootLayout.setVisibility(View.GONE);
            }
            if (videoAdapter != null) {
                try {
                    videoAdapter.onClosed();
                } catch (Exception e) {
                    Appodeal.logException(e);
                }
            }
        } catch (Exception e2) {
            Appodeal.logException(e2);
        }

        // A null type skips notification entirely, and no controller learns of the close.
        if (videoType != null) {
            switch (videoType) {
                case NON_REWARDED:
                    VideoManager.getController().notifyClosed(videoAd, videoAdapter);
                    break;
                case REWARDED:
                    RewardedVideoManager.getController().notifyClosed(videoAd, videoAdapter);
                    break;
            }
        }
    }

    public static void hideMraidSpinner(final View mraidView) {
        if (mraidView instanceof MRAIDView) {
            // Posted to the main thread because views may only be touched there. Matching children
            // are hidden, not removed, so indexes stay valid during the loop.
            UrlUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int childCount = ((MRAIDView) mraidView).getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View childAt = ((MRAIDView) mraidView).getChildAt(i);
                            Object tag = childAt.getTag();
                            if (tag != null && tag.equals("Appodeal Spinner View")) {
                                childAt.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        Appodeal.logException(e);
                    }
                }
            });
        }
    }

    public static void addInterstitialSpinner(InterstitialActivity interstitialActivity) {
        interstitialActivity.progressBar = new ProgressBar(interstitialActivity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
        // 17 is Gravity.CENTER.
        params.gravity = 17;
        interstitialActivity.progressBar.setLayoutParams(params);
        interstitialActivity.progressBar.setBackgroundColor(0);
        // When this is called after setupInterstitialLayout, the spinner is added above the root
        // layout.
        interstitialActivity.addContentView(interstitialActivity.progressBar, params);
    }

    public static void addVideoSpinner(VideoActivity mVideoActivity) {
        mVideoActivity.progressBar = new ProgressBar(mVideoActivity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
        params.gravity = 17;
        mVideoActivity.progressBar.setLayoutParams(params);
        mVideoActivity.progressBar.setBackgroundColor(0);
        mVideoActivity.addContentView(mVideoActivity.progressBar, params);
    }

    /**
     * Does nothing when the activity or its spinner is missing.
     */
    public static void hideInterstitialSpinner(InterstitialActivity interstitialActivity) {
        if (interstitialActivity != null) {
            if (interstitialActivity.progressBar != null) {
                interstitialActivity.progressBar.setVisibility(View.GONE);
            }
        }
    }

    public static void hideVideoSpinner(VideoActivity videoActivity) {
        if (videoActivity != null) {
            if (videoActivity.progressBar != null) {
                videoActivity.progressBar.setVisibility(View.GONE);
            }
        }
    }
}
