/*
 * Keeps the highest-eCPM ad seen among ads without target placements, until reset.
 */
package com.appodeal.ads;

import android.support.annotation.NonNull;

abstract class AdSelector<AdObjectType extends AdObject> {
    private AdObjectType selected;

    public void reset() {
        this.selected = null;
    }

    boolean selectBest(@NonNull AdRequest<AdObjectType> adRequest, @NonNull AdObjectType adObject) {
        if (!adObject.hasTargetPlacements()) {
            if (this.selected == null || this.selected.getEcpm() < adObject.getEcpm()) {
                this.selected = adObject;
            }
            // False when a processing ad in the request has a higher eCPM. Ads with target
            // placements are accepted without changing the selection.
            return !adRequest.hasBetterAd(adObject);
        }
        return true;
    }

    public AdObjectType getSelected() {
        return this.selected;
    }
}
