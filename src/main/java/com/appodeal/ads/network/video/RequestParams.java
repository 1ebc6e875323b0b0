/*
 * Builds one AdStat protobuf at construction, and toProto returns that same immutable message
 * every time.
 */
package com.appodeal.ads.network.video;

import com.appodeal.ads.AdResult;
import com.appodeal.ads.proto.AdStat;

/**
 * One network's try within a request, as it goes into the stats report.
 */
public class RequestParams {
    private final AdStat stat;

    public RequestParams(String network, String adId, double ecpm, boolean precache, AdResult result, long start, long finish) {
        // Protobuf string setters refuse null, so a missing network, ad id or result becomes an
        // empty string; the result is stored as its enum constant name.
        stat = AdStat.newBuilder()
                .setNetwork(network == null ? "" : network)
                .setAdId(adId == null ? "" : adId)
                .setEcpm(ecpm)
                .setPrecache(precache)
                .setResult(result == null ? "" : result.name())
                .setStart(start)
                .setFinish(finish)
                .build();
    }

    public AdStat toProto() {
        return stat;
    }
}
