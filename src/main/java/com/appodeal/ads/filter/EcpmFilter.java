package com.appodeal.ads.filter;

public interface EcpmFilter {
    /**
     * Whether an ad of this eCPM may keep its place for a controller of this priority.
     */
    boolean isAllowed(int priority, double ecpm);
}
