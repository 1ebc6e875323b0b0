package com.appodeal.ads;

/**
 * A network's MREC; the SDK has no controller that loads it yet.
 */
public abstract class MrecAdapter<NetworkType extends AdNetwork> extends AdObject<AdRequest, NetworkType> {
    public MrecAdapter(NetworkType adNetwork) {
        super(adNetwork);
    }
}
