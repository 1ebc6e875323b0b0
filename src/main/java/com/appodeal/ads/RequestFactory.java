/*
 * Starts an ApiRequest builder with the package name, the advertising id from RestrictionChecker
 * and the ratio. The request and ad ids are added only when they exist.
 */
package com.appodeal.ads;

import android.content.Context;

import com.appodeal.ads.proto.ApiRequest;

/**
 * Fills the envelope every NetworkRequest body is sent in.
 */
class RequestFactory {
    static ApiRequest.Builder createRequestBuilder(Context context, AdRequest adRequest, AdObject adObject, double ratio) {
        ApiRequest.Builder builder = ApiRequest.newBuilder()
                .setPackageName(context.getPackageName())
                .setAdvertisingId(new RestrictionChecker().getAdvertisingId())
                .setRatio(ratio);
        // Both objects may be null. Protobuf setters reject null, so absent ids are left unset
        // rather than passed in.
        if (adRequest != null && adRequest.getRequestId() != null) {
            builder.setRequestId(adRequest.getRequestId());
        }
        if (adObject != null && adObject.getAdId() != null) {
            builder.setAdId(adObject.getAdId());
        }
        return builder;
    }
}
