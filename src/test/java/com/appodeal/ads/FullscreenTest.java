/*
 * Drives interstitial and non-rewarded video through the facade against a local server. The cache
 * helper serves a one-entry debug waterfall, initializes, caches and shows; each test then starts
 * the shown activity, presses back and checks the close and the stats post to the root path. The
 * file also checks that restricting ad stats sends nothing, that a stats request reports success
 * and then an internal error once the server stops, and that hiding the MRAID spinner leaves a
 * plain view visible.
 */
package com.appodeal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.appodeal.ads.proto.ApiRequest;
import com.appodeal.ads.proto.StatsRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nexage.sourcekit.mraid.MRAIDView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import adserver.StubAdServer;

/**
 * Interstitial and non-rewarded video, from cache to close, and the MRAID spinner.
 */
@RunWith(RobolectricTestRunner.class)
public class FullscreenTest {
    /**
     * A single debug entry, so a successful load has only this entry to use.
     */
    private static final String WATERFALL = "{\"main_id\": \"m\", \"ads\": [{\"id\": \"d\", \"status\": \"debug\", \"ecpm\": 1}]}";

    /**
     * Must run after server(), since it adds the ad unit's answer to that server. It then waits on
     * the main looper until the controller's last request is loaded and asserts that show
     * succeeds, leaving the caller to start the fullscreen activity from the recorded intent.
     */
    private static Activity cache(StubAdServer server, String adUnit, int adType, final FullscreenController<?, ?> controller) throws Exception {
        server.answer("/" + adUnit, WATERFALL);
        Activity activity = TestSupport.initialize(server, adType);
        Appodeal.cache(activity, adType);
        TestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return controller.getLastRequest() != null && controller.getLastRequest().isLoaded();
            }
        });
        assertTrue(Appodeal.show(activity, adType));
        return activity;
    }

    @Test
    public void anInterstitialIsCachedShownAndClosed() throws Exception {
        StubAdServer server = TestSupport.server();
        Activity activity = cache(server, "interstitial", Appodeal.INTERSTITIAL, InterstitialManager.getController());
        InterstitialActivity shown = Robolectric.buildActivity(InterstitialActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The progress bar is hidden once the debug ad is on screen.
        assertEquals(View.GONE, shown.progressBar.getVisibility());
        shown.onBackPressed();
        // Back closes the ad, which posts one stats request to the root path; the test waits for
        // that post before checking the close.
        TestSupport.await(TestSupport.received(server, "/", 1));
        assertTrue(shown.isFinishing());
        assertTrue(InterstitialManager.getController().getLastRequest().isClosed());
        // The posted body is a protobuf ApiRequest whose first ad stat carries the Successful
        // result.
        assertEquals("Successful", ApiRequest.parseFrom(server.received("/").get(0)).getStats().getAds(0).getResult());
    }

    @Test
    public void noStatsAreSentWhenTheyAreRestricted() throws Exception {
        StubAdServer server = TestSupport.server();
        Activity activity = cache(server, "interstitial", Appodeal.INTERSTITIAL, InterstitialManager.getController());
        // Restricting ad_stats after caching but before the close blocks the stats post.
        LocalStorage.applySettings(activity, new JSONObject("{\"restrictions\": [\"ad_stats\"]}"));
        Robolectric.buildActivity(InterstitialActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get().onBackPressed();
        // Nothing is sent, so there is no arrival to await; a fixed half-second sleep leaves time
        // for any post.
        Thread.sleep(500);
        assertTrue(InterstitialManager.getController().getLastRequest().isClosed());
        assertEquals(0, server.received("/").size());
        // LocalStorage is static, so the defaults are restored for the tests that follow.
        LocalStorage.useDefaults();
    }

    @Test
    public void aVideoIsCachedShownAndClosed() throws Exception {
        StubAdServer server = TestSupport.server();
        Activity activity = cache(server, "video", Appodeal.VIDEO, VideoManager.getController());
        VideoActivity shown = Robolectric.buildActivity(VideoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, shown.progressBar.getVisibility());
        shown.onBackPressed();
        TestSupport.await(TestSupport.received(server, "/", 1));
        assertTrue(VideoManager.getController().getLastRequest().isClosed());
    }

    @Test
    public void aStatsRequestTellsItsResultCallbackTheOutcome() throws Exception {
        Appodeal.context = RuntimeEnvironment.getApplication();
        StubAdServer server = TestSupport.server();
        final List<Object> outcomes = new ArrayList<>();
        NetworkRequest.RequestBuilder<StatsRequest, Object> builder = new NetworkRequest.RequestBuilder<StatsRequest, Object>(NetworkRequest.RequestType.Stats)
                .withData(new VideoAd(null).createStats().build())
                .withResultCallback(new NetworkRequest.ResultCallback<Object>() {
                    public void onSuccess(Object result) {
                        outcomes.add("success");
                    }

                    public void onFail(AdError error) {
                        outcomes.add(error);
                    }
                });
        builder.buildAndExecute();
        server.stop();
        // The outcomes are read straight after, so each buildAndExecute must call back before
        // returning: the first reaches the server, and the second, after stop, fails with
        // InternalError.
        builder.buildAndExecute();
        assertEquals(Arrays.<Object>asList("success", AdError.InternalError), outcomes);
    }

    @Test
    public void anMraidViewShowsAndHidesTheSpinner() {
        Activity activity = TestSupport.activity();
        MRAIDView mraidView = new MRAIDView(activity);
        // On an MRAIDView the spinner is added as child 0 and tagged, and hiding it sets it to
        // GONE.
        AdViewHelper.addMraidSpinner(mraidView);
        View spinner = mraidView.getChildAt(0);
        assertEquals("Appodeal Spinner View", spinner.getTag());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        AdViewHelper.hideMraidSpinner(mraidView);
        assertEquals(View.GONE, spinner.getVisibility());

        View other = new View(activity);
        AdViewHelper.addMraidSpinner(other);
        // On a plain view, adding and then hiding the spinner leaves the view itself VISIBLE.
        AdViewHelper.hideMraidSpinner(other);
        assertEquals(View.VISIBLE, other.getVisibility());
    }
}
