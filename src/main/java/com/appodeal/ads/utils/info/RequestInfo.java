package com.appodeal.ads.utils.info;

/**
 * What an ad object reports about its request; the base AdObject reports none.
 */
public interface RequestInfo {
}
