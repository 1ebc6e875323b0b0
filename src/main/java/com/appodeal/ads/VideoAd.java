/*
 * Ad request for video that records whether it is rewarded and, when an adapter is added, stores a
 * config whose type comes from that flag.
 */
package com.appodeal.ads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAd extends AdRequest<VideoAdapter> {
    private boolean rewarded;

    public VideoAd(@Nullable AdRequestBuilder builder) {
        super(builder);
    }

    public boolean isRewarded() {
        return rewarded;
    }

    /**
     * Calls super.onAdAdded directly because this class's own onAdAdded delegates here and would
     * loop; set rewarded before the adapter is added, or the config says "video".
     */
    protected void initWithAdapter(VideoAdapter videoAdapter) {
        super.onAdAdded(videoAdapter);
        try {
            setConfig(new JSONObject().put("type", isRewarded() ? "rewarded_video" : "video"));
        } catch (JSONException e) {
            Appodeal.logException(e);
        }
    }

    /**
     * Only the two debug ids pass; any other id is rejected.
     */
    @Override
    boolean isValidAdUnit(@NonNull String adUnitId) {
        return adUnitId.equals("debug_rewarded_video") || adUnitId.equals("debug_video");
    }

    @Override
    protected void onAdAdded(VideoAdapter adObject) {
        initWithAdapter(adObject);
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }
}
