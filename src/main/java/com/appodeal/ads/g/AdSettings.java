package com.appodeal.ads.g;

import com.appodeal.ads.DebugHandler;
import com.appodeal.ads.filter.EcpmFilter;

/**
 * One ad type's settings from the server: an id and the eCPM floor that placed ads must reach.
 */
public class AdSettings implements EcpmFilter {
    private final int id;
    private final double ecpmFloor;
    private final DebugHandler debugHandler = new DebugHandler();

    public AdSettings(int id, double ecpmFloor) {
        this.id = id;
        this.ecpmFloor = ecpmFloor;
    }

    public int getId() {
        return id;
    }

    @Override
    public boolean isAllowed(int priority, double ecpm) {
        return ecpm >= ecpmFloor;
    }

    public DebugHandler getDebugHandler() {
        return debugHandler;
    }
}
