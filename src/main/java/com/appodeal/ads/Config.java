package com.appodeal.ads;

public class Config {
    /**
     * Switches off every data collection RestrictionChecker answers for, except ad stats.
     */
    static boolean disabled = false;
}
