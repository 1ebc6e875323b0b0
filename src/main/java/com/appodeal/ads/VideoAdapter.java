/*
 * Base adapter for video ads that shows an ad in an activity, builds events tied to a previous
 * request, and records whether it serves as rewarded video.
 */
package com.appodeal.ads;

import android.app.Activity;

import com.appodeal.ads.utils.event.AdEvent;

public abstract class VideoAdapter<NetworkType extends AdNetwork> extends AdObject<VideoAd, NetworkType> {
    private boolean videoEnabled;

    public VideoAdapter(NetworkType adNetwork) {
        super(adNetwork);
    }

    /**
     * Returns null when there is no previous ad or when building the event throws. The event's
     * type is rewarded video with video enabled and video otherwise.
     */
    @Override
    public AdEvent createEvent(String timeStampId, VideoAd old) {
        AdEvent entry = null;
        if (old != null) {
            try {
                entry = new AdEvent(getPlacement(), getAdInfo().getString("id"), old.getRequestId(), timeStampId, isVideoEnabled() ? Appodeal.REWARDED_VIDEO : Appodeal.VIDEO);
            } catch (Exception e) {
                Appodeal.logException(e);
            }
        }
        return entry;
    }

    public abstract void showAd(Activity activity, VideoAd videoAd);

    public void onVideoShown(VideoActivity videoActivity, VideoAd videoAd) {}

    /**
     * Uses the parent's count only when it is positive, otherwise 35000: a parent value of 0 or -1
     * gives 35000, a value of 20000 gives 20000.
     */
    @Override
    public int getCount(boolean precache) {
        int count = 35000;
        if (super.getCount(precache) > 0) {
            count = super.getCount(precache);
        }
        return count;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public VideoActivity getVideoActivity() {
        return null;
    }
}
