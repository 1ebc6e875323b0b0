/*
 * Turns the builders from createBuilders into live networks and tracks which names are pending,
 * blocked or missing. start sets a countdown to the builder count and sends each builder through
 * checkAndLoad, an optional dex load, and checkRequirements. Every finished builder calls
 * onNetworkDone, and the last one hands the registry to NetworkChecker.onNetworksChecked. block
 * can drop a name at any time, even while its dex loads.
 */
package com.appodeal.ads;

import android.content.Context;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Log;

import com.appodeal.ads.utils.Dependency;
import com.appodeal.ads.utils.DexLoader;
import com.appodeal.ads.utils.NetworkChecker;
import com.appodeal.ads.utils.RequiredClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class AdNetworkRegistry {
    /**
     * Static and so shared by all registries: dependency warnings print at most once per name in
     * the process.
     */
    private static Set<String> initializedNames = new HashSet<>();
    private Set<String> blockedNames = new CopyOnWriteArraySet<>();
    private Set<String> pendingNames = new CopyOnWriteArraySet<>();
    private Set<AdNetworkBuilder> missingBuilders = new CopyOnWriteArraySet<>();

    protected Set<AdNetworkBuilder> builders = createBuilders();
    protected Set<AdNetwork> networks = new CopyOnWriteArraySet<>();

    /**
     * skipNetwork and checkRequirements each call onNetworkDone once, so the count reaches zero
     * when every builder has taken one of those routes.
     */
    private int pendingCount = 0;

    abstract Set<AdNetworkBuilder> createBuilders();

    /**
     * For a name that needs a dex, "<name>.dx" is loaded first and the check runs in the callback;
     * blocked is tested again there because block may run during the load.
     */
    private void checkAndLoad(final Context context, final AdNetworkBuilder builder) {
        if (!blockedNames.contains(builder.getName())) {
            pendingNames.add(builder.getName());
            if (UrlUtils.needsDex(context, builder.getName())) {
                DexLoader.load(context, String.format("%s.dx", builder.getName()), builder.getRequiredActivities(), new Runnable() {
                    @Override
                    public void run() {
                        if (!blockedNames.contains(builder.getName())) {
                            checkRequirements(context, builder);
                        } else {
                            skipNetwork(context, builder);
                        }
                    }
                });
                return;
            }
            checkRequirements(context, builder);
            return;
        }
        skipNetwork(context, builder);
    }

    /**
     * A throw from createNetwork or the steps after it is logged and the builder still counts as
     * done; if it came after networks.add, the network stays listed.
     */
    private void initNetwork(AdNetworkBuilder adNetworkBuilder) {
        try {
            AdNetwork network = adNetworkBuilder.createNetwork();
            if (network != null) {
                networks.add(network);
                network.logVersion();
                String[] requiredClasses = RequiredClass.toClassNames(network.getRequiredClasses());
                NetworkChecker.requiredClasses.addAll(Arrays.asList(requiredClasses));
            }
        } catch (Exception e) {
            Appodeal.logException(e);
        }
    }

    /**
     * Missing dependencies only produce warnings. What decides is whether every required activity
     * class exists and NetworkChecker.isSupported accepts the builder; if classes are missing, a
     * non-optional network logs and reports an error and an optional one goes to missingBuilders.
     */
    private void checkRequirements(Context context, AdNetworkBuilder adNetworkBuilder) {
        if (!initializedNames.contains(adNetworkBuilder.getName())) {
            initializedNames.add(adNetworkBuilder.getName());
            for (Dependency dependency : adNetworkBuilder.getRequiredServices()) {
                if (!UrlUtils.classesExist(new String[]{dependency.getClassName()})) {
                    StringBuilder sb = new StringBuilder("WARNING: ");
                    sb.append(UrlUtils.formatName(adNetworkBuilder.getName()));
                    sb.append(" - ");
                    sb.append(dependency.getClassName());
                    sb.append(" did not found");
                    if (!TextUtils.isEmpty(dependency.getMessage())) {
                        sb.append(". ");
                        sb.append(dependency.getMessage());
                    }
                    Log.e(Appodeal.LOG_TAG, sb.toString());
                }
            }
        }
        if (UrlUtils.classesExist(adNetworkBuilder.getRequiredActivities())) {
            if (NetworkChecker.isSupported(context, adNetworkBuilder)) {
                initNetwork(adNetworkBuilder);
            }
        } else if (!adNetworkBuilder.isOptional()) {
            String format = String.format("ERROR: %s not found", UrlUtils.formatName(adNetworkBuilder.getName()));
            Appodeal.logMessage(format);
            UrlUtils.reportError(context, format);
        } else {
            missingBuilders.add(adNetworkBuilder);
        }
        onNetworkDone(context);
    }

    private void skipNetwork(Context context, AdNetworkBuilder adNetworkBuilder) {
        missingBuilders.add(adNetworkBuilder);
        onNetworkDone(context);
    }

    private boolean isBlocked(String name) {
        return blockedNames.contains(name);
    }

    private boolean hasBuilder(String name) {
        for (AdNetworkBuilder builder : builders) {
            if (builder.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public AdNetwork getNetwork(String name) {
        for (AdNetwork adNetwork : networks) {
            if (adNetwork.getName().equals(name)) {
                return adNetwork;
            }
        }
        return null;
    }

    /**
     * Does nothing once any network exists; the count is set before the loop so builders that
     * finish synchronously count down from the full total.
     */
    AdNetworkRegistry start(Context context) {
        if (networks.isEmpty()) {
            pendingCount = builders.size();
            for (AdNetworkBuilder builder : builders) {
                checkAndLoad(context, builder);
            }
        }
        return this;
    }

    public synchronized Set<AdNetwork> getNetworks() {
        return networks;
    }

    /**
     * With three builders the count goes 3, 2, 1, 0 and only the third call fires
     * onNetworksChecked.
     */
    @VisibleForTesting
    void onNetworkDone(Context context) {
        pendingCount--;
        if (pendingCount == 0) {
            NetworkChecker.onNetworksChecked(context, this);
        }
    }

    /**
     * Later checks see the name in blockedNames, it leaves the pending list, and an already
     * created network is removed.
     */
    void block(String name) {
        blockedNames.add(name);
        pendingNames.remove(name);
        networks.remove(getNetwork(name));
    }

    ArrayList<String> getPendingNames() {
        return new ArrayList<>(pendingNames);
    }

    public boolean isAvailable(String name) {
        return isBlocked(name) || !hasBuilder(name);
    }

    public Set<AdNetworkBuilder> getMissingBuilders() {
        return missingBuilders;
    }
}
