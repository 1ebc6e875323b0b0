package com.appodeal.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * The networks the SDK ships: its debug network.
 */
class DefaultNetworkRegistry extends AdNetworkRegistry {
    @Override
    Set<AdNetworkBuilder> createBuilders() {
        Set<AdNetworkBuilder> builders = new HashSet<>();
        builders.add(new DebugNetwork.Builder());
        return builders;
    }
}
