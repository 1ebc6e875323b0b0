/*
 * Tells closeVideo which controller, plain or rewarded video, gets the close notification.
 */
package com.appodeal.ads;

public class VideoTypes {
    public enum VideoType {
        NON_REWARDED,
        REWARDED
    }
}
