/*
 * Checks the waterfall rules of a video controller directly, with no server. It covers how
 * processRequest treats eCPM ties, failed entries and entries whose target placements are already
 * filled, how popAd takes entries off the cached list, how the selector and canUseAds weigh
 * targeted ads, and the timeout cap. Each test starts from the initialized controller and empty
 * request built in setUp, and builds its ads from JSON through the ad helper.
 */
package com.appodeal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.appodeal.ads.g.AdSettings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The rules the waterfall walk rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class AdControllerRulesTest {
    private VideoController controller;
    private VideoAd request;

    @Before
    public void setUp() {
        // The context is set before the controller is built and initialized against it.
        Appodeal.context = RuntimeEnvironment.getApplication();
        controller = new VideoController(new AdListener<VideoAdapter, VideoAd, Void>(), Appodeal.VIDEO, "video", false);
        controller.initialize(Appodeal.context);
        request = new VideoAd(new LoadParams().setAdUnitId("video"));
    }

    /**
     * Builds a debug-network video adapter whose stats and target placements both come from the
     * same JSON, so one string sets its id, eCPM and placements.
     */
    private static VideoAdapter ad(String json) throws Exception {
        VideoAdapter adapter = new DebugNetwork(new DebugNetwork.Builder()).createVideoAd(null);
        adapter.setAdStats(DefaultAdStats.fromJson(new JSONObject(json), false));
        adapter.parseTargetPlacements(new JSONObject(json));
        return adapter;
    }

    @Test
    public void anEcpmTieKeepsTheCurrentAd() throws Exception {
        VideoAdapter current = ad("{\"id\": \"c\", \"ecpm\": 2}");
        request.setCurrentAd(current);
        request.cachedAds = new ArrayList<>(Arrays.asList(new JSONObject("{\"id\": \"n\", \"status\": \"debug\", \"ecpm\": 2}")));
        // With equal eCPM (2 against 2) the cached entry is not loaded: the current ad stays, the
        // request counts as loaded, nothing is processing and no stat is recorded.
        controller.processRequest(request, 0, false, false);
        assertSame(current, request.getCurrentAd());
        assertTrue(request.isLoaded());
        assertFalse(request.hasProcessingAds());
        assertEquals(0, request.createStats().build().getAdsCount());
    }

    @Test
    public void anEntryWhoseTargetPlacementsAreAllFilledIsSkipped() throws Exception {
        request.getAdsByPlacement().put("p", ad("{\"id\": \"c\", \"ecpm\": 1}"));
        request.cachedAds = new ArrayList<>(Arrays.asList(
                new JSONObject("{\"id\": \"t\", \"status\": \"debug\", \"ecpm\": 3, \"target_placements\": [\"p\"]}")));
        // Placement p already holds an ad, so an entry targeting only p is skipped and nothing
        // starts.
        controller.processRequest(request, 0, false, false);
        assertFalse(request.hasProcessingAds());

        request.cachedAds = new ArrayList<>(Arrays.asList(
                new JSONObject("{\"id\": \"u\", \"status\": \"debug\", \"ecpm\": 3, \"target_placements\": [\"p\", \"q\"]}")));
        // Adding the empty placement q makes the entry worth loading, so it is now processing.
        controller.processRequest(request, 0, false, false);
        assertTrue(request.hasProcessingAds());
    }

    @Test
    public void popAdTakesEntriesOffUnlessAdsAreKept() throws Exception {
        JSONObject a = new JSONObject("{\"id\": \"a\"}");
        JSONObject b = new JSONObject("{\"id\": \"b\"}");
        request.cachedAds = new ArrayList<>(Arrays.asList(a, b));
        request.shownAds = new ArrayList<>(Arrays.asList(b));
        // Trace: popAd(0, false, false) returns a and removes it, leaving [b]; popAd(0, true,
        // true) then returns b even though b is in shownAds, and empties the list.
        assertSame(a, request.popAd(0, false, false));
        assertEquals(Arrays.asList(b), request.cachedAds);
        assertSame(b, request.popAd(0, true, true));
        assertTrue(request.cachedAds.isEmpty());

        VideoAd kept = new VideoAd(new LoadParams().setAdUnitId("video").setPreCache(true));
        kept.cachedAds = new ArrayList<>(Arrays.asList(a, b));
        // For a request built with setPreCache(true), popAd(0, false, true) returns the head but
        // leaves both entries in the list.
        assertSame(a, kept.popAd(0, false, true));
        assertEquals(Arrays.asList(a, b), kept.cachedAds);
    }

    @Test
    public void theSelectorKeepsTheBestUntargetedAd() throws Exception {
        VideoAdapter first = ad("{\"id\": \"1\", \"ecpm\": 2}");
        assertSame(first, request.selectAd(first));
        // A tie at eCPM 2 keeps the first ad; only a strictly higher eCPM (3) replaces it, and a
        // targeted ad does not replace it even at eCPM 9.
        assertSame(first, request.selectAd(ad("{\"id\": \"2\", \"ecpm\": 2}")));
        VideoAdapter better = ad("{\"id\": \"3\", \"ecpm\": 3}");
        assertSame(better, request.selectAd(better));
        assertSame(better, request.selectAd(ad("{\"id\": \"4\", \"ecpm\": 9, \"target_placements\": [\"p\"]}")));
    }

    @Test
    public void canUseAdsDependsOnTheHeldPlacementsAndTheFloor() throws Exception {
        AdSettings floor = new AdSettings(1, 2);
        VideoAdapter targeted = ad("{\"id\": \"t\", \"ecpm\": 5, \"target_placements\": [\"p\"]}");
        assertTrue(request.canUseAds(targeted, floor, 0));

        request.getAdsByPlacement().put("p", ad("{\"id\": \"high\", \"ecpm\": 3}"));
        // Placement p now holds an ad with eCPM 3, so the targeted ad is refused.
        assertFalse(request.canUseAds(targeted, floor, 0));

        request.getAdsByPlacement().put("p", ad("{\"id\": \"low\", \"ecpm\": 1}"));
        // With a held eCPM of 1 the targeted ad is accepted, and afterwards the request no longer
        // reports p as held.
        assertTrue(request.canUseAds(targeted, floor, 0));
        assertFalse(request.hasPlacement("p"));
    }

    @Test
    public void removeByKeyDropsEveryPlacementTheAdHolds() throws Exception {
        VideoAdapter held = ad("{\"id\": \"h\", \"ecpm\": 1, \"target_placements\": [\"p\", \"q\"]}");
        request.updateAdsByPlacement(held);
        // updateAdsByPlacement stored the ad under both p and q; removing it by key must clear
        // both entries and leave the map empty.
        request.removeByKey(held);
        assertTrue(request.getAdsByPlacement().isEmpty());
    }

    @Test
    public void updateTimeoutIsCapped() {
        // Five calls must leave the timeout at its cap of 100000.
        for (int i = 0; i < 5; i++) {
            controller.updateTimeout();
        }
        assertEquals(100_000, controller.getTimeout());
    }

    @Test
    public void aFailedEntryRecordsItsResultAndTheWalkGoesOn() throws Exception {
        request.cachedAds = new ArrayList<>(Arrays.asList(
                new JSONObject("{\"id\": \"x\", \"status\": \"none\", \"ecpm\": 2}"),
                new JSONObject("{\"id\": \"d\", \"status\": \"debug\", \"ecpm\": 1}")));
        // The status none entry fails and is recorded with result Exception as the first stat, yet
        // the walk moves on to the debug entry, which is left processing.
        controller.processRequest(request, 0, false, false);
        assertTrue(request.hasProcessingAds());
        assertEquals("Exception", request.createStats().build().getAds(0).getResult());
    }
}
