/*
 * Switches, one per kind of data or feature, that say whether the SDK may collect or send it, plus
 * the advertising id to use.
 */
package com.appodeal.ads;

import android.support.annotation.NonNull;

/**
 * What the SDK may collect and send.
 */
public interface RestrictionPolicy {
    boolean isLtEnabled();

    boolean isLatEnabled();

    boolean isLonEnabled();

    boolean isDeviceInfoEnabled();

    boolean isNetworkEnabled();

    boolean isLogEnabled();

    boolean isCrashReportEnabled();

    boolean isSdkEnabled();

    boolean isUserSettingsEnabled();

    boolean isAdStatsEnabled();

    /**
     * Annotated non-null, so implementations must return a value even without an id.
     */
    @NonNull
    String getAdvertisingId();
}
