/*
 * Hands a video ad and its adapter to a full-screen activity through static fields, which start()
 * sets before the activity is created. onCreate lays out the screen with a spinner, then tells the
 * adapter it can play. Back closes the ad through AdViewHelper, passing whether it was rewarded.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Shows a video ad full screen; back closes it.
 */
public class VideoActivity extends Activity {
    private static VideoAd videoAd;
    private static VideoAdapter videoAdapter;
    RelativeLayout rootLayout;
    ProgressBar progressBar;

    static void start(Activity activity, VideoAd ad, VideoAdapter adapter) {
        videoAd = ad;
        videoAdapter = adapter;
        activity.startActivity(new Intent(activity, VideoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdViewHelper.setupVideoLayout(this);
        AdViewHelper.addVideoSpinner(this);
        videoAdapter.onVideoShown(this, videoAd);
    }

    @Override
    public void onBackPressed() {
        // The video type comes from the ad's rewarded flag, which VideoController sets when it
        // builds the request.
        AdViewHelper.closeVideo(this, videoAd, videoAdapter, videoAd.isRewarded() ? VideoTypes.VideoType.REWARDED : VideoTypes.VideoType.NON_REWARDED);
    }
}
