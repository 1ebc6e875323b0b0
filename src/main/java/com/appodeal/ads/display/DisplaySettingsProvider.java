/*
 * Returns one shared DisplaySettings instance, the only display mode.
 */
package com.appodeal.ads.display;

public class DisplaySettingsProvider {
    private static final DisplaySettings DEFAULT = new DisplaySettings();

    public static DisplaySettings getDefault() {
        return DEFAULT;
    }
}
