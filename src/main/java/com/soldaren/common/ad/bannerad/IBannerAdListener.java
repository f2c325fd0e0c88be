/*
 * Callbacks for a banner ad being shown, clicked, dismissed or failing with a reason.
 */
package com.soldaren.common.ad.bannerad;

/**
 * banner广告的展示回调
 */
public interface IBannerAdListener {
    void onAdPresent();

    void onAdClick();

    void onAdDismissed();

    void onAdFailed(String reason);
}
