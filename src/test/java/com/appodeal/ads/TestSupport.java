/*
 * Gives the SDK tests their shared setup: a local server whose URL becomes the SDK's base URL, an
 * init that serves one default rule and waits until the SDK reports itself initialized, and a
 * recorder of the rewarded video callbacks. All waiting is done by idling the main looper between
 * checks, so that callbacks posted to it run while the test waits.
 */
package com.appodeal.ads;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import adserver.StubAdServer;

/**
 * Starts the SDK against the stand-in ad server and waits on it as an app's main thread would.
 */
class TestSupport {
    static final String INIT = "{\"init\": [{\"status\": \"default\", \"name\": \"rule\"}]}";

    static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Must be called before initialize, so that init and later requests go to this server.
     */
    static StubAdServer server() throws Exception {
        StubAdServer server = new StubAdServer();
        InitSettings.baseUrl = server.getUrl();
        return server;
    }

    static Activity initialize(StubAdServer server, int adTypes) throws Exception {
        server.answer("/init", INIT);
        Activity activity = activity();
        // Reset so that the wait below ends on this init and not on one from an earlier test.
        Appodeal.initialized = false;
        Appodeal.initialize(activity, adTypes);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return Appodeal.initialized;
            }
        });
        return activity;
    }

    /**
     * Initializes the SDK, then caches a rewarded video until the app hears the event.
     */
    static Recorder cacheRewarded(StubAdServer server, int adTypes, String event) throws Exception {
        Activity activity = initialize(server, adTypes);
        Recorder recorder = new Recorder();
        Appodeal.setRewardedVideoCallbacks(recorder);
        Appodeal.cache(activity, Appodeal.REWARDED_VIDEO);
        await(recorder.has(event));
        return recorder;
    }

    /**
     * Runs the main looper's due tasks until the condition holds, for ten seconds at most.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        // Up to 1000 rounds of idling and then sleeping 10 ms give about ten seconds before the
        // test fails.
        for (int i = 0; i < 1000; i++) {
            // Idling comes first, so a condition set by posted callbacks is seen in the same
            // round.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    static Callable<Boolean> received(final StubAdServer server, final String path, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return server.received(path).size() >= count;
            }
        };
    }

    /**
     * The app's callbacks, as a list of event names.
     */
    static class Recorder implements RewardedVideoCallbacks {
        final List<String> events = new ArrayList<>();

        /**
         * Polled by await until the named event has been recorded.
         */
        Callable<Boolean> has(final String event) {
            return new Callable<Boolean>() {
                public Boolean call() {
                    return events.contains(event);
                }
            };
        }

        public void onRewardedVideoLoaded(boolean isPrecache) {
            // Pre-cache loads are recorded apart from plain loads, so a wait for loaded is not met
            // by a pre-cache load.
            events.add(isPrecache ? "loaded precache" : "loaded");
        }

        public void onRewardedVideoFailedToLoad() {
            events.add("failed");
        }

        public void onRewardedVideoShown() {
            events.add("shown");
        }

        public void onRewardedVideoFinished(double amount, String currency) {
            // The amount is a double, so an amount of 5 is recorded as finished 5.0 coins.
            events.add("finished " + amount + " " + currency);
        }

        public void onRewardedVideoClosed(boolean finished) {
            events.add("closed " + finished);
        }

        public void onRewardedVideoExpired() {
            events.add("expired");
        }
    }
}
