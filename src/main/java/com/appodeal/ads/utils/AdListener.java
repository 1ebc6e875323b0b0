package com.appodeal.ads.utils;

/**
 * Hears one ad object's own events, forwarded by its notify methods.
 */
public interface AdListener {
    void onLoaded(int result);

    void onFailed(int result);

    void onExpired();

    void onClosed();

    void onFinished();
}
