package com.appodeal.ads;

public class AdTypes {
    public static String getName(int adType) {
        switch (adType) {
            case Appodeal.INTERSTITIAL:
                return "Interstitial";
            case Appodeal.VIDEO:
                return "Video";
            case Appodeal.REWARDED_VIDEO:
                return "RewardedVideo";
            default:
                return String.valueOf(adType);
        }
    }
}
