/*
 * A FullscreenController for video whose rewarded flag is fixed at construction. The flag picks
 * the network factory method and is stamped on each request it creates.
 */
package com.appodeal.ads;

import android.app.Activity;

/**
 * The controller of rewarded and of non-rewarded video.
 */
class VideoController extends FullscreenController<VideoAdapter, VideoAd> {
    /**
     * RewardedVideoManager passes true and VideoManager passes false.
     */
    private final boolean rewarded;

    VideoController(AdListener<VideoAdapter, VideoAd, ?> listener, int adType, String adUnitId, boolean rewarded) {
        super(listener, adType, adUnitId);
        this.rewarded = rewarded;
    }

    @Override
    protected VideoAdapter createAd(AdNetwork adNetwork, AdInfo adInfo) {
        return rewarded ? adNetwork.createRewardedVideo(adInfo) : adNetwork.createVideoAd(adInfo);
    }

    @Override
    protected VideoAd createRequest(LoadParams params) {
        VideoAd videoAd = new VideoAd(params);
        // VideoActivity later reads this flag to tell AdViewHelper which kind of video closed.
        videoAd.setRewarded(rewarded);
        return videoAd;
    }

    @Override
    void showAd(Activity activity, VideoAd request, VideoAdapter adObject) {
        adObject.showAd(activity, request);
    }
}
