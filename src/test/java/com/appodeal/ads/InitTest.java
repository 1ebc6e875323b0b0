/*
 * Checks initialization both from the server and offline. It covers the saved init response, the
 * initializer built from the response's rule and tied to the host activity's lifecycle, and the
 * controller's debug network. It also checks the fallback to a saved response, or to defaults,
 * when the server cannot be reached.
 */
package com.appodeal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.appodeal.ads.initializers.DefaultInitializer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import adserver.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    @Test
    public void initializeTakesTheConfigurationFromTheServer() throws Exception {
        StubAdServer server = TestSupport.server();
        TestSupport.initialize(server, Appodeal.REWARDED_VIDEO);

        assertFalse(Appodeal.initializing);
        assertEquals(1, server.received("/init").size());
        SharedPreferences preferences = Appodeal.context.getSharedPreferences("appodeal", Context.MODE_PRIVATE);
        // INIT is compared after a JSONObject round trip, so the check does not depend on the
        // spacing of the literal.
        assertEquals(new JSONObject(TestSupport.INIT).toString(), preferences.getString("init_response", null));
        DefaultInitializer initializer = (DefaultInitializer) Appodeal.getAdsManager().initializerManager.initializers.iterator().next();
        assertEquals("rule", initializer.getRule().getString("name"));
        assertTrue(initializer.isActive());
        AdController<?, ?, ?> controller = RewardedVideoManager.getController();
        assertTrue(controller.isInitialized());
        assertNotNull(controller.getAdapters().getNetwork("debug"));

        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        assertSame(host.get(), Appodeal.activity);
        // Pausing and stopping the host activity makes the initializer inactive.
        host.pause().stop();
        assertFalse(initializer.isActive());
        server.stop();
    }

    @Test
    public void offlineInitUsesTheSavedResponseOrTheDefaults() throws Exception {
        StubAdServer offline = TestSupport.server();
        offline.stop();
        Appodeal.context = RuntimeEnvironment.getApplication();
        // A fresh saved time makes the saved response count, so the offline init applies its lat
        // restriction.
        Appodeal.context.getSharedPreferences("appodeal", Context.MODE_PRIVATE).edit()
                .putString("init_response", "{\"restrictions\": [\"lat\"]}")
                .putLong("init_saved_time", System.currentTimeMillis()).apply();
        TestSupport.initialize(offline, Appodeal.VIDEO);
        assertTrue(LocalStorage.isRestricted("lat"));

        // With no saved time the response is not used, and init falls back to defaults with lat
        // not restricted.
        Appodeal.context.getSharedPreferences("appodeal", Context.MODE_PRIVATE).edit().remove("init_saved_time").apply();
        TestSupport.initialize(offline, Appodeal.VIDEO);
        assertFalse(LocalStorage.isRestricted("lat"));
        assertFalse(Appodeal.initializing);
    }
}
