/*
 * Fluent builders that gather options for rewarded video and hand them to RewardedVideoManager.
 * ShowRequestBuilder calls show with an activity, display settings and placement.
 * VideoRequestBuilder calls load with a context, placement and three flags.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;

import com.appodeal.ads.display.DisplaySettings;
import com.appodeal.ads.display.DisplaySettingsProvider;

class RewardedVideoBuilders {
    static class ShowRequestBuilder {
        private final Activity activity;
        private String placement = "rewarded_video";
        /**
         * Starts from the default display settings, which setDisplaySettings replaces. No setter
         * exists for the placement, so a show always uses "rewarded_video".
         */
        private DisplaySettings displaySettings = DisplaySettingsProvider.getDefault();

        ShowRequestBuilder(Activity activity) {
            this.activity = activity;
        }

        public ShowRequestBuilder setDisplaySettings(DisplaySettings displaySettings) {
            this.displaySettings = displaySettings;
            return this;
        }

        boolean show() {
            return RewardedVideoManager.show(activity, displaySettings, placement);
        }
    }

    static class VideoRequestBuilder {
        private final Context context;
        private boolean fullscreen;
        private String placement = "rewarded_video";
        /**
         * No setter changes this, so load always passes false for precache.
         */
        private boolean precache = false;
        private boolean skipBackground;

        VideoRequestBuilder(Context context) {
            this.fullscreen = false;
            this.skipBackground = false;
            this.context = context;
        }

        /**
         * Starts a load with the collected flags.
         */
        public void load() {
            RewardedVideoManager.load(context, placement, precache, fullscreen, skipBackground);
        }

        /**
         * Starts the debug handler immediately, before load is ever called; the placement switch
         * only matters if load is called afterwards on this builder.
         */
        public VideoRequestBuilder setDebugMode() {
            RewardedVideoManager.getSettings().getDebugHandler().start(context);
            placement = "debug_rewarded_video";
            return this;
        }

        /**
         * The flag setters only record state; nothing is requested until load.
         */
        public VideoRequestBuilder enableFullscreen() {
            fullscreen = true;
            return this;
        }

        public VideoRequestBuilder enableSkipBackground() {
            skipBackground = true;
            return this;
        }
    }
}
