/*
 * Runs a rewarded video end to end through the facade. The waterfall's first entry, with an
 * unknown network, fails; the second, a debug entry, loads and carries the reward. The test then
 * shows the ad, closes it with a back press and checks the stats post. A second test checks that
 * an expired ad is refused at show time and reported through the expired callback.
 */
package com.appodeal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.appodeal.ads.proto.ApiRequest;
import com.appodeal.ads.proto.StatsRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import adserver.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest {
    /**
     * a1 comes first and fails with Exception; a2 loads and carries a reward of 5 coins.
     */
    static final String WATERFALL = "{\"main_id\": \"m1\", \"ads\": ["
            + "{\"id\": \"a1\", \"status\": \"unknown\", \"ecpm\": 2},"
            + "{\"id\": \"a2\", \"status\": \"debug\", \"ecpm\": 1, \"amount\": 5, \"currency\": \"coins\"}]}";

    @Test
    public void cacheShowAndCloseThroughTheFacade() throws Exception {
        StubAdServer server = TestSupport.server().answer("/rewarded_video", WATERFALL);
        TestSupport.Recorder recorder = TestSupport.cacheRewarded(server, Appodeal.REWARDED_VIDEO, "loaded");
        Activity activity = Appodeal.activity;
        // The load's timeout still fires, and changes nothing for an ad that loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals(Arrays.asList("loaded"), recorder.events);
        VideoAd request = RewardedVideoManager.getController().getLastRequest();
        assertEquals("a2", request.getCurrentAd().getAdId());
        assertEquals(AdResult.Successful, request.getCurrentAd().getAdStats().getResult());

        assertTrue(Appodeal.show(activity, Appodeal.REWARDED_VIDEO));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        VideoActivity videoActivity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        videoActivity.onBackPressed();
        TestSupport.await(TestSupport.received(server, "/", 1));
        TestSupport.await(recorder.has("closed true"));

        // The reward amount is a double, so 5 is recorded as 5.0; closed true means the video
        // counts as finished.
        assertEquals(Arrays.asList("loaded", "shown", "finished 5.0 coins", "closed true"), recorder.events);
        assertTrue(videoActivity.isFinishing());
        StatsRequest stats = ApiRequest.parseFrom(server.received("/").get(0)).getStats();
        assertTrue(stats.getLoaded());
        // The stats hold both ads in waterfall order, and the close time is at least the show
        // time.
        assertTrue(stats.getClosedTime() >= stats.getShownTime());
        assertEquals(2, stats.getAdsCount());
        assertEquals("unknown", stats.getAds(0).getNetwork());
        assertEquals("Exception", stats.getAds(0).getResult());
        assertEquals("Successful", stats.getAds(1).getResult());
        // A closed ad is used up, so a second show finds nothing to show.
        assertFalse(Appodeal.show(activity, Appodeal.REWARDED_VIDEO));
        server.stop();
    }

    @Test
    public void anExpiredAdIsNotShown() throws Exception {
        StubAdServer server = TestSupport.server().answer("/rewarded_video", "{\"main_id\": \"m\", \"ads\": [{\"id\": \"e\", \"status\": \"debug\", \"expiry\": 1}]}");
        TestSupport.Recorder recorder = TestSupport.cacheRewarded(server, Appodeal.REWARDED_VIDEO, "loaded");
        Activity activity = Appodeal.activity;
        // The short sleep lets an expiry of 1 run out before show is called.
        Thread.sleep(5);
        assertFalse(Appodeal.show(activity, Appodeal.REWARDED_VIDEO));
        TestSupport.await(recorder.has("expired"));
        // No fullscreen activity was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
