package com.appodeal.ads.display;

/**
 * How a full-screen ad is displayed; the SDK has one way, the default.
 */
public final class DisplaySettings {
}
