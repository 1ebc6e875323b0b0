package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InitSettings;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.appodeal.ads.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import adserver.StubAdServer;

/**
 * An app's part, with Robolectric as its host: it caches a rewarded video, shows it and closes it,
 * printing each callback it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoExample {
    private final List<String> events = new ArrayList<>();

    @Test
    public void run() throws Exception {
        StubAdServer server = new StubAdServer()
                .answer("/init", "{}")
                .answer("/rewarded_video", "{\"main_id\": \"example\", \"ads\": [{\"id\": \"ad-1\", \"status\": \"debug\", \"ecpm\": 1.5, \"amount\": 10, \"currency\": \"coins\"}]}");
        InitSettings.baseUrl = server.getUrl();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Appodeal.initialize(activity, Appodeal.REWARDED_VIDEO);
        Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
            public void onRewardedVideoLoaded(boolean isPrecache) {
                print("onRewardedVideoLoaded precache=" + isPrecache);
            }

            public void onRewardedVideoFailedToLoad() {
                print("onRewardedVideoFailedToLoad");
            }

            public void onRewardedVideoShown() {
                print("onRewardedVideoShown");
            }

            public void onRewardedVideoFinished(double amount, String currency) {
                print("onRewardedVideoFinished " + amount + " " + currency);
            }

            public void onRewardedVideoClosed(boolean finished) {
                print("onRewardedVideoClosed finished=" + finished);
            }

            public void onRewardedVideoExpired() {
                print("onRewardedVideoExpired");
            }
        });
        // Asked before init finishes, the cache waits for it.
        Appodeal.cache(activity, Appodeal.REWARDED_VIDEO);
        runMainThreadUntil("onRewardedVideoLoaded precache=false");

        Appodeal.show(activity, Appodeal.REWARDED_VIDEO);
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        video.onBackPressed();
        runMainThreadUntil("onRewardedVideoClosed finished=true");
        server.stop();
    }

    private void print(String event) {
        System.out.println(event);
        events.add(event);
    }

    private void runMainThreadUntil(String event) throws InterruptedException {
        for (int i = 0; i < 1000 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!events.contains(event)) {
            throw new AssertionError("no " + event);
        }
    }
}
