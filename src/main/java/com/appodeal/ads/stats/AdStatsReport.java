/*
 * Wraps a StatsRequest protobuf builder with chained setters for the timing and outcome flags,
 * plus one AdStat per network try taken from RequestParams.
 */
package com.appodeal.ads.stats;

import com.appodeal.ads.network.video.RequestParams;
import com.appodeal.ads.proto.StatsRequest;

/**
 * A request's report for the ad server.
 */
public class AdStatsReport {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final StatsRequest.Builder stats = StatsRequest.newBuilder();

        public Builder setShownTime(long shownTime) {
            stats.setShownTime(shownTime);
            return this;
        }

        public Builder setClosedTime(long closedTime) {
            stats.setClosedTime(closedTime);
            return this;
        }

        public Builder setLoaded(boolean loaded) {
            stats.setLoaded(loaded);
            return this;
        }

        public Builder setCanceled(boolean canceled) {
            stats.setCanceled(canceled);
            return this;
        }

        public Builder addRequest(RequestParams requestParams) {
            // Appends, so tries keep the order they were added in, and adding the same params
            // twice gives two entries.
            stats.addAds(requestParams.toProto());
            return this;
        }

        /**
         * Building does not reset the builder, so later setter calls still change any later build.
         */
        public StatsRequest build() {
            return stats.build();
        }
    }
}
