package com.appodeal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import adserver.StubAdServer;

/**
 * The cases of caching a rewarded video. They share the SDK's state, so they run in name order.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WaterfallTest {
    /**
     * One waterfall entry with status "debug" and eCPM 1, which tests c and e use as their only
     * ad.
     */
    static final String DEBUG_ENTRY = "{\"id\": \"d\", \"status\": \"debug\", \"ecpm\": 1}";

    @Test
    public void a_exhaustedWaterfallFailsToLoad() throws Exception {
        // Both entries carry statuses other than "debug" and no eCPM.
        StubAdServer server = TestSupport.server().answer("/rewarded_video", "{\"main_id\": \"m\", \"ads\": ["
                + "{\"id\": \"x\", \"status\": \"one\"}, {\"id\": \"y\", \"status\": \"two\"}]}");
        TestSupport.Recorder recorder = TestSupport.cacheRewarded(server, Appodeal.REWARDED_VIDEO, "failed");
        // The event list must be exactly ["failed"], so no load or precache event came before the
        // failure.
        assertEquals(Arrays.asList("failed"), recorder.events);
        assertFalse(Appodeal.show(Appodeal.activity, Appodeal.REWARDED_VIDEO));
        assertNull(shadowOf(Appodeal.activity).getNextStartedActivity());
        // The last request's total count is expected to be zero.
        assertEquals(0, RewardedVideoManager.getController().getLastRequest().getTotalCount());
    }

    @Test
    public void b_debugModeLoadsTheDebugAdWithoutTheWaterfall() throws Exception {
        // Only the debug path gets an answer, and its ad list is empty, yet the test expects a
        // loaded ad whose network is "debug".
        StubAdServer server = TestSupport.server().answer("/debug_rewarded_video", "{\"main_id\": \"m\", \"ads\": []}");
        Activity activity = TestSupport.initialize(server, Appodeal.REWARDED_VIDEO);
        TestSupport.Recorder recorder = new TestSupport.Recorder();
        Appodeal.setRewardedVideoCallbacks(recorder);
        Appodeal.setDebugMode(true);
        Appodeal.cache(activity, Appodeal.REWARDED_VIDEO);
        // Debug mode is switched off before the load is awaited, so the load is expected to keep
        // the mode that was set when cache was called.
        Appodeal.setDebugMode(false);
        TestSupport.await(recorder.has("loaded"));
        VideoAd request = RewardedVideoManager.getController().getLastRequest();
        assertTrue(request.isValid());
        assertEquals("debug", request.getCurrentAd().getNetworkName());
        // The log level is still expected to be verbose after debug mode is switched off.
        assertEquals(com.appodeal.ads.utils.Log.LogLevel.verbose, Appodeal.getLogLevel());
    }

    @Test
    public void bb_aLoadedPrecacheAdGoesOnToAHigherMainEntry() throws Exception {
        // The precache entry's eCPM of 0.4 is below the main entry's 2, so after the precache ad
        // loads, the main entry a1 is expected to load as well.
        StubAdServer server = TestSupport.server().answer("/rewarded_video", "{\"main_id\": \"P\", "
                + "\"precache\": [{\"id\": \"p1\", \"status\": \"debug\", \"ecpm\": 0.4}], "
                + "\"ads\": [{\"id\": \"a1\", \"status\": \"debug\", \"ecpm\": 2}]}");
        TestSupport.Recorder recorder = TestSupport.cacheRewarded(server, Appodeal.REWARDED_VIDEO, "loaded");
        assertEquals(Arrays.asList("loaded precache", "loaded"), recorder.events);
        assertEquals("a1", RewardedVideoManager.getController().getLastRequest().getCurrentAd().getAdId());
    }

    @Test
    public void c_cachingAgainWithinTheCacheTimeoutReusesTheWaterfall() throws Exception {
        StubAdServer server = TestSupport.server().answer("/rewarded_video", "{\"main_id\": \"m\", \"waterfall_cache_timeout\": 60, \"ads\": [" + DEBUG_ENTRY + "]}");
        TestSupport.Recorder recorder = TestSupport.cacheRewarded(server, Appodeal.REWARDED_VIDEO, "loaded");
        // Clearing the events makes the next await wait for a new "loaded" rather than the one
        // already recorded.
        recorder.events.clear();
        Appodeal.cache(Appodeal.activity, Appodeal.REWARDED_VIDEO);
        TestSupport.await(recorder.has("loaded"));
        // Two cache calls inside the 60-second timeout are expected to post only one waterfall
        // request.
        assertEquals(1, server.received("/rewarded_video").size());
    }

    @Test
    public void d_withoutAConnectionNothingIsSent() throws Exception {
        StubAdServer server = TestSupport.server();
        ConnectivityManager manager = (ConnectivityManager) Appodeal.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        TestSupport.cacheRewarded(server, Appodeal.REWARDED_VIDEO, "failed");
        assertEquals(0, server.received("/rewarded_video").size());
    }

    @Test
    public void e_theDisableFlagDisablesTheController() throws Exception {
        // The "Video": true flag in the answer is expected to disable the video controller.
        final StubAdServer server = TestSupport.server().answer("/video", "{\"Video\": true, \"main_id\": \"m\", \"ads\": [" + DEBUG_ENTRY + "]}");
        Activity activity = TestSupport.initialize(server, Appodeal.VIDEO);
        Appodeal.cache(activity, Appodeal.VIDEO);
        TestSupport.await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return VideoManager.getController().isDisabled();
            }
        });
        // Although DEBUG_ENTRY is in the answer, the disabled controller is expected to have no
        // current ad.
        assertEquals(null, VideoManager.getController().getLastRequest().getCurrentAd());
    }
}
