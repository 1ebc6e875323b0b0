/*
 * Describes an ad network before it exists: its name, the classes, activities, dependencies and
 * manifest entries it needs, and a factory for the AdNetwork itself. Every getter except getName
 * defaults to empty or false, so a subclass overrides only what its network needs.
 */
package com.appodeal.ads;

import android.util.Pair;

import com.appodeal.ads.utils.Dependency;
import com.appodeal.ads.utils.RequiredClass;

import java.util.ArrayList;
import java.util.List;

public abstract class AdNetworkBuilder {
    public abstract String getName();

    public String[] getRequiredPermissions() {
        return new String[0];
    }

    public RequiredClass[] getRequiredClasses() {
        return new RequiredClass[0];
    }

    public String[] getRequiredActivities() {
        return new String[0];
    }

    public Dependency[] getRequiredServices() {
        return new Dependency[0];
    }

    public String[] getRequiredProviders() {
        return new String[0];
    }

    public String[] getRequiredReceivers() {
        return new String[0];
    }

    public List<Pair<String, Pair<String, String>>> getManifestPairs() {
        return new ArrayList<>();
    }

    public boolean isOptional() {
        return false;
    }
    public abstract AdNetwork createNetwork();
}
