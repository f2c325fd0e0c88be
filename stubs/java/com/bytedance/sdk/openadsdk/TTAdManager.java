/*
 * Each loader call answers at once, on the caller's thread, with onError(20001, "no ad"), whereas
 * the Pangle SDK requests an ad.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the Pangle ad SDK's manager (not served here): its loaders answer every request with no ad.
 */
public class TTAdManager {
    static final int NO_AD = 20001;
    static final String NO_AD_MSG = "no ad";

    private final TTAdNative noAdLoader = new TTAdNative() {
        @Override
        public void loadFeedAd(AdSlot adSlot, FeedAdListener listener) {
            listener.onError(NO_AD, NO_AD_MSG);
        }

        @Override
        public void loadExpressDrawFeedAd(AdSlot adSlot, NativeExpressAdListener listener) {
            listener.onError(NO_AD, NO_AD_MSG);
        }

        @Override
        public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
            listener.onError(NO_AD, NO_AD_MSG);
        }

        @Override
        public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
            listener.onError(NO_AD, NO_AD_MSG);
        }

        @Override
        public void loadBannerAd(AdSlot adSlot, BannerAdListener listener) {
            listener.onError(NO_AD, NO_AD_MSG);
        }
    };

    public TTAdNative createAdNative(Context context) {
        return noAdLoader;
    }

    public void setDirectDownloadNetworkType(int... networkTypes) {
    }
}
