package com.appodeal.ads.utils.event;

/**
 * One ad's event: where it showed, its ids and its ad type.
 */
public class AdEvent {
    private final String placement;
    private final String id;
    private final String requestId;
    private final String timeStampId;
    private final int type;

    public AdEvent(String placement, String id, String requestId, String timeStampId, int type) {
        this.placement = placement;
        this.id = id;
        this.requestId = requestId;
        this.timeStampId = timeStampId;
        this.type = type;
    }
}
