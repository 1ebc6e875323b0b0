package com.appodeal.ads;

import com.appodeal.ads.network.video.RequestParams;

/**
 * One network's try within a request: it keeps the try's result and gives the parameters that
 * go into the stats report.
 */
public interface RewardedVideoNetwork extends VideoAdInfo, AdInfo {
    AdResult getResult();

    void setResult(AdResult adResult);

    RequestParams getRequestParams();
}
