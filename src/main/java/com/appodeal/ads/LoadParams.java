package com.appodeal.ads;

/**
 * The parameters of one load: the ad unit and the AdRequestBuilder flags.
 */
final class LoadParams extends AdRequestBuilder {
}
