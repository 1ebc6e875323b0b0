/*
 * Builds and tears down the views of the interstitial and video activities and of MRAID views. It
 * supplies a half-transparent full-screen root layout, a centered progress spinner, and close
 * routines. Those routines finish the activity, hide its layout, tell the adapter and then notify
 * the matching manager's controller. MRAID spinners are found again by a tag string, while
 * activity spinners are held in the activity's progressBar field.
 */
package com.appodeal.ads;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import org.nexage.sourcekit.mraid.MRAIDView;

public class AdViewHelper {
    /**
     * Adds a centered spinner only when the view is an MRAIDView; the tag set here is the string
     * hideMraidSpinner searches for, so both must match.
     */
    public static void addMraidSpinner(final View mraidView) {
        if (mraidView instanceof MRAIDView) {
            ProgressBar progressBar = new ProgressBar(mraidView.getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            progressBar.setLayoutParams(params);
            progressBar.setBackgroundColor(Color.TRANSPARENT);
            progressBar.setTag("Appodeal Spinner View");
            ((MRAIDView) mraidView).addView(progressBar);
        }
    }

    /**
     * Assigns rootLayout before setContentView, and closeInterstitial later reads that same field
     * to hide it.
     */
    public static void setupInterstitialLayout(InterstitialActivity interstitialActivity) {
        interstitialActivity.rootLayout = new RelativeLayout(interstitialActivity);
        // #7F000000 is black at roughly half opacity.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        interstitialActivity.rootLayout.setLayoutParams(params);
        interstitialActivity.rootLayout.setBackgroundColor(Color.parseColor("#7F000000"));
        interstitialActivity.setContentView(interstitialActivity.rootLayout);
    }

    /**
     * Each step is guarded so a failing finish or adapter callback is logged and the rest
     * continue. notifyClosed sits outside the try, so the controller is told even when everything
     * above threw. overridePendingTransition(0, 0) right after finish drops the exit animation.
     */
    static void closeInterstitial(InterstitialActivity interstitialActivity, InterstitialAd interstitialAd, InterstitialAdapter interstitialAdapter) {
        try {
            if (!interstitialActivity.isFinishing()) {
                interstitialActivity.finish();
                interstitialActivity.overridePendingTransition(0, 0);
            }
            if (interstitialActivity.rootLayout != null) {
                interstitialActivity.rootLayout.setVisibility(View.GONE);
            }
            if (interstitialAdapter != null) {
                try {
                    interstitialAdapter.onClosed();
                } catch (Exception e) {
                    Appodeal.logException(e);
                }
            }
        } catch (Exception e) {
            Appodeal.logException(e);
        }
        InterstitialManager.getController().notifyClosed(interstitialAd, interstitialAdapter);
    }

    /**
     * Same layout as setupInterstitialLayout, for the video activity.
     */
    public static void setupVideoLayout(VideoActivity videoActivity) {
        videoActivity.rootLayout = new RelativeLayout(videoActivity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoActivity.rootLayout.setLayoutParams(params);
        videoActivity.rootLayout.setBackgroundColor(Color.parseColor("#7F000000"));
        videoActivity.setContentView(videoActivity.rootLayout);
    }

    /**
     * Same sequence as closeInterstitial, except the controller depends on videoType: NON_REWARDED
     * goes to VideoManager, REWARDED to RewardedVideoManager, and a null type notifies neither.
     */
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
        } catch (Exception e) {
            Appodeal.logException(e);
        }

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

    /**
     * Hides rather than removes every child carrying the spinner tag, through
     * UrlUtils.runOnMainThread since it touches views; a non-MRAID view is ignored.
     */
    public static void hideMraidSpinner(final View mraidView) {
        if (mraidView instanceof MRAIDView) {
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

    /**
     * Overlays the spinner with addContentView, centered by FrameLayout gravity, and stores it in
     * progressBar so hideInterstitialSpinner can reach it.
     */
    public static void addInterstitialSpinner(InterstitialActivity interstitialActivity) {
        interstitialActivity.progressBar = new ProgressBar(interstitialActivity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        interstitialActivity.progressBar.setLayoutParams(params);
        interstitialActivity.progressBar.setBackgroundColor(Color.TRANSPARENT);
        interstitialActivity.addContentView(interstitialActivity.progressBar, params);
    }

    /**
     * Video counterpart of addInterstitialSpinner.
     */
    public static void addVideoSpinner(VideoActivity videoActivity) {
        videoActivity.progressBar = new ProgressBar(videoActivity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        videoActivity.progressBar.setLayoutParams(params);
        videoActivity.progressBar.setBackgroundColor(Color.TRANSPARENT);
        videoActivity.addContentView(videoActivity.progressBar, params);
    }

    /**
     * Does nothing when the activity or its spinner is null, so calling it before
     * addInterstitialSpinner has no effect.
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
