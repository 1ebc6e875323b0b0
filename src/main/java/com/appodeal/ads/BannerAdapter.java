package com.appodeal.ads;

/**
 * A network's banner; the SDK has no controller that loads it yet.
 */
public abstract class BannerAdapter<NetworkType extends AdNetwork> extends AdObject<AdRequest, NetworkType> {
    public BannerAdapter(NetworkType adNetwork) {
        super(adNetwork);
    }
}
