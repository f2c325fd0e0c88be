/*
 * Base for a loaded rewarded ad: subclasses show it in an activity, reporting through the given
 * listener, and detach listeners in removeListener.
 */
package com.soldaren.common.ad.rewardad;

import android.app.Activity;

import com.soldaren.common.ad.AdData;
import com.soldaren.common.ad.EAdSource;

/**
 * 一个已加载的激励广告
 */
public abstract class RewardAdData extends AdData {

    public RewardAdData(EAdSource adSource, String adPosId) {
        super(adSource, adPosId);
    }

    public abstract void removeListener();

    public abstract void showRewardAd(Activity activity, IRewardAdInteractionListener listener);
}
