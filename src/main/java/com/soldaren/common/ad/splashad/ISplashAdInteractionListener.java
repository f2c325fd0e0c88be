/*
 * Splash ad display callbacks; onAdPresent gives the source and a video flag, and onADTick the
 * remaining milliseconds.
 */
package com.soldaren.common.ad.splashad;

import com.soldaren.common.ad.EAdSource;

/**
 * 开屏广告的展示回调
 */
public interface ISplashAdInteractionListener {
    void onAdPresent(EAdSource source, boolean isVideo);

    void onAdClick();

    void onAdDismissed();

    void onADTick(long millisUntilFinished);
}
