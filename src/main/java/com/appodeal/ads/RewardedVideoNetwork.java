package com.appodeal.ads;

import com.appodeal.ads.network.video.RequestParams;

/**
 * A network that keeps the result of its video request and exposes the request parameters.
 */
public interface RewardedVideoNetwork extends VideoAdInfo, AdInfo {
    AdResult getVideoParams();

    void setVideoParams(AdResult adResult);

    RequestParams getVideoRequestBuilder();
}
