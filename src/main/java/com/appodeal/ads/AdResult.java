package com.appodeal.ads;

/**
 * How one network's try within a request ended.
 */
public enum AdResult {
    Successful,
    NoFill,
    Timeout,
    Canceled,
    Exception
}
