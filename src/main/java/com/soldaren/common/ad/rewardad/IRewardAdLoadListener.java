/*
 * Reports whether a rewarded ad loaded, or failed with a reason.
 */
package com.soldaren.common.ad.rewardad;

/**
 * 激励广告的加载回调
 */
public interface IRewardAdLoadListener {
    void onAdLoaded();

    void onAdFailed(String reason);
}
