package com.appodeal.ads;

/**
 * The network and the start and end times of one try.
 */
public interface VideoAdInfo {
    String getNetworkName();

    void setTimestamp(long timestamp);

    void setClosedTime(long closedTime);
}
