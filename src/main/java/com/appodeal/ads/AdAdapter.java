package com.appodeal.ads;

/**
 * A network's generic ad; the SDK has no controller that loads it yet.
 */
public abstract class AdAdapter<NetworkType extends AdNetwork> extends AdObject<AdRequest, NetworkType> {
    public AdAdapter(NetworkType adNetwork) {
        super(adNetwork);
    }
}
