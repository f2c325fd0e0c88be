/*
 * Callbacks across a rewarded ad's showing: show, click, close, video completion, reward
 * verification and video error.
 */
package com.soldaren.common.ad.rewardad;

/**
 * 激励广告的展示回调
 */
public interface IRewardAdInteractionListener {
    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onVideoComplete();

    void onRewardVerify();

    void onVideoError();
}
