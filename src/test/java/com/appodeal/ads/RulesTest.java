/*
 * Checks single rules behind init, the network registry, stats and restrictions, each against SDK
 * state with no server. The rules are the 24-hour life of a saved init response, which init rules
 * make an initializer, and which builders the registry loads or reports missing. They also include
 * how stopping a request cancels open stats, and how restrictions and the global disable switch
 * change the checker.
 */
package com.appodeal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.format.DateUtils;

import com.appodeal.ads.proto.StatsRequest;
import com.appodeal.ads.utils.Dependency;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The rules that init, the network registry, the stats and the restrictions rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Static so that the anonymous registry's createBuilders can return it; the test that uses it
     * sets it first.
     */
    private static Set<AdNetworkBuilder> registryBuilders;

    @Before
    public void setUp() {
        Appodeal.context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aSavedInitResponseCountsForTwentyFourHours() throws Exception {
        long day = DateUtils.DAY_IN_MILLIS;
        Appodeal.context.getSharedPreferences("appodeal", Context.MODE_PRIVATE).edit()
                .putString("init_response", "{}").putLong("init_saved_time", System.currentTimeMillis() - day + 60000).apply();
        assertNotNull(InitResponseHandler.loadCachedInitResponse());
        Appodeal.context.getSharedPreferences("appodeal", Context.MODE_PRIVATE).edit().putLong("init_saved_time", System.currentTimeMillis() - day).apply();
        assertNull(InitResponseHandler.loadCachedInitResponse());
    }

    @Test
    public void initializersAreBuiltFromRulesWhoseStatusNamesAProvider() throws Exception {
        NetworkInitializerManager manager = new NetworkInitializerManager();
        // Of the four rules, only the object whose status is default yields an initializer; an
        // unknown status, a bare string and an empty object yield none.
        manager.initializeAll(Appodeal.context, new JSONArray("[{\"status\": \"default\"}, {\"status\": \"other\"}, \"default\", {}]"), manager.createInitializers());
        assertEquals(1, manager.initializers.size());
        // A null rule list leaves the existing initializer in place.
        manager.initializeFromJson(Appodeal.context, null);
        assertEquals(1, manager.initializers.size());
    }

    /**
     * Builds a network builder with one required activity class and any number of required
     * services; its network is an empty AdNetwork subclass.
     */
    private static AdNetworkBuilder builder(final String name, final boolean optional, final String activity, final Dependency... services) {
        return new AdNetworkBuilder() {
            public String getName() {
                return name;
            }

            public boolean isOptional() {
                return optional;
            }

            public String[] getRequiredActivities() {
                return new String[]{activity};
            }

            public Dependency[] getRequiredServices() {
                return services;
            }

            public AdNetwork createNetwork() {
                return new AdNetwork(this) {
                };
            }
        };
    }

    @Test
    public void theRegistryLoadsOnlyNetworksThatPassTheirRequirements() {
        AdNetworkBuilder blocked = builder("blocked", false, "java.lang.String");
        AdNetworkBuilder optionalMissing = builder("optional", true, "no.such.Activity");
        registryBuilders = new HashSet<>(Arrays.asList(blocked, optionalMissing,
                builder("required", false, "no.such.Activity"),
                builder("warned", false, "java.lang.String", new Dependency("no.such.Service", "hint"))));
        AdNetworkRegistry registry = new AdNetworkRegistry() {
            Set<AdNetworkBuilder> createBuilders() {
                return registryBuilders;
            }
        };
        registry.block("blocked");
        registry.start(Appodeal.context);
        assertNull(registry.getNetwork("blocked"));
        assertNull(registry.getNetwork("optional"));
        assertNull(registry.getNetwork("required"));
        // A missing required service does not stop warned from loading.
        assertNotNull(registry.getNetwork("warned"));
        // Only the blocked and optional builders are reported missing; required is not loaded but
        // is not in the set either.
        assertEquals(new HashSet<>(Arrays.asList(blocked, optionalMissing)), registry.getMissingBuilders());
    }

    @Test
    public void stoppingARequestCancelsOnlyTheStatsWithoutAResult() {
        VideoAd request = new VideoAd(null);
        DefaultAdStats done = new DefaultAdStats();
        done.setResult(AdResult.NoFill);
        request.addStat(done);
        request.addStat(new DefaultAdStats());
        request.setStarted(true);
        // Stopping the started request cancels it: the stat that already had NoFill keeps that
        // result, and the open one becomes Canceled and gets a finish time.
        request.updateStarted(false, true);
        StatsRequest stats = request.createStats().build();
        assertTrue(stats.getCanceled());
        assertEquals("NoFill", stats.getAds(0).getResult());
        assertEquals("Canceled", stats.getAds(1).getResult());
        assertTrue(stats.getAds(1).getFinish() > 0);
    }

    @Test
    public void restrictionsComeFromTheInitResponseAndConfig() throws Exception {
        RestrictionChecker checker = new RestrictionChecker();
        LocalStorage.useDefaults();
        assertTrue(checker.isLatEnabled());
        assertEquals("00000000-0000-0000-0000-000000000000", checker.getAdvertisingId());

        // The init response's restrictions turn off lat and ad stats but leave lt on, and its
        // fingerprint sets the advertising id.
        new InitResponseHandler().applyInitResponse(new JSONObject(
                "{\"restrictions\": [\"lat\", \"ad_stats\"], \"fingerprint\": {\"advertising_id\": \"ad-id\"}}"));
        assertFalse(checker.isLatEnabled());
        assertTrue(checker.isLtEnabled());
        assertFalse(checker.isAdStatsEnabled());
        assertEquals("ad-id", checker.getAdvertisingId());

        // Config.disabled turns off both the SDK and lt.
        Config.disabled = true;
        assertFalse(checker.isSdkEnabled());
        assertFalse(checker.isLtEnabled());
        // useDefaults brings ad stats back; Config.disabled is reset separately so that later
        // tests see the SDK enabled.
        LocalStorage.useDefaults();
        assertTrue(checker.isAdStatsEnabled());
        Config.disabled = false;
    }
}
