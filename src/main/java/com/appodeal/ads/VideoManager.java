/*
 * Holds the non-rewarded video controller, for the VIDEO ad type and the "video" ad unit.
 */
package com.appodeal.ads;

class VideoManager {
    private static final VideoController controller = new VideoController(new AdListener<VideoAdapter, VideoAd, Void>(), Appodeal.VIDEO, "video", false);

    static VideoController getController() {
        return controller;
    }
}
