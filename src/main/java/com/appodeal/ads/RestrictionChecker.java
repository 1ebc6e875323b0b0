/*
 * Answers feature and privacy gates from locally stored restrictions and the global
 * Config.disabled flag. Most gates are false whenever Config.disabled is set, and the
 * field-specific ones also need LocalStorage not to restrict that key. Ad stats is the exception:
 * only its restriction counts.
 */
package com.appodeal.ads;

import android.support.annotation.NonNull;

public class RestrictionChecker implements RestrictionPolicy {

    @Override
    public boolean isLtEnabled() {
        // Both conditions must hold. For example, "lt" unrestricted but Config.disabled true gives
        // false.
        return !LocalStorage.isRestricted("lt") && !Config.disabled;
    }

    @Override
    public boolean isLatEnabled() {
        return !LocalStorage.isRestricted("lat") && !Config.disabled;
    }

    @Override
    public boolean isLonEnabled() {
        return !LocalStorage.isRestricted("lon") && !Config.disabled;
    }

    @Override
    public boolean isDeviceInfoEnabled() {
        // Device info uses its own restriction check rather than a keyed isRestricted lookup.
        return !LocalStorage.isDeviceInfoRestricted() && !Config.disabled;
    }

    @Override
    public boolean isNetworkEnabled() {
        return !Config.disabled;
    }

    @Override
    public boolean isLogEnabled() {
        return !Config.disabled;
    }

    @Override
    public boolean isCrashReportEnabled() {
        return !Config.disabled;
    }

    @Override
    public boolean isSdkEnabled() {
        return !Config.disabled;
    }

    @Override
    public boolean isUserSettingsEnabled() {
        return !LocalStorage.isRestricted("user_settings") && !Config.disabled;
    }

    @Override
    public boolean isAdStatsEnabled() {
        // Not tied to Config.disabled, so this can return true while the other gates are off.
        return !LocalStorage.isRestricted("ad_stats");
    }

    @NonNull
    @Override
    public String getAdvertisingId() {
        String id = LocalStorage.getAdvertisingId();
        // Never returns null, keeping the @NonNull contract; a fixed ID is returned when none is
        // stored.
        return id == null ? "00000000-0000-0000-0000-000000000000" : id;
    }
}
