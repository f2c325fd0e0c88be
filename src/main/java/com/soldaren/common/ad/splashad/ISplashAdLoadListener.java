/*
 * Reports a splash ad loading, with a video flag, or failing with a reason.
 */
package com.soldaren.common.ad.splashad;

/**
 * 开屏广告的请求回调
 */
public interface ISplashAdLoadListener {
    void onAdLoaded(boolean isVideo);

    void onAdFailed(String reason);
}
