package com.appodeal.ads.utils;

public class Log {
    /**
     * Ordered from quietest to most detailed: a message is logged when its level is at or below
     * the SDK's level.
     */
    public enum LogLevel {
        none,
        debug,
        verbose
    }
}
