/*
 * Base class for per-source ad adapters. It holds the context, app and placement ids, the queues
 * of ready native, draw and reward ads, and the flags that subclasses use to block overlapping
 * loads. The getters poll their queue and throw away unavailable entries. The native and draw
 * getters also call the abstract loaders when the queue runs low. loadRewardAd reports success at
 * once if the queue head is usable; otherwise it stores the listener for realLoadRewardAd's
 * callbacks. The log helpers tag every message with source, placement and name id.
 */
package com.soldaren.common.ad.adutil;

import android.app.Activity;
import android.content.Context;

import com.soldaren.common.ad.AdLog;
import com.soldaren.common.ad.AdSize;
import com.soldaren.common.ad.drawad.DrawAdData;
import com.soldaren.common.ad.nativead.NativeAdData;
import com.soldaren.common.ad.rewardad.IRewardAdLoadListener;
import com.soldaren.common.ad.rewardad.RewardAdData;

import java.util.Queue;

public abstract class BaseAdUtil implements IADUtils {
    protected static final int BANNER_INTERVAL_TIME = 5000; //banner广告间隔时间
    protected static final int PRELOAD_BANNER_AD_SIZE = 3;//预加载多少个banner广告ad
    protected IRewardAdLoadListener mRewardAdLoadListener;//激励广告加载回调
    protected Context mContext;
    protected String mAppId;
    protected String mPosId;
    protected int mAdNameId;
    protected AdSize mAdSize;//信息流广告大小
    /**
     * These queues stay null until a subclass first fills them, so the getters and hasInit checks
     * treat null as empty.
     */
    protected Queue<NativeAdData> mNativeAdList;
    protected Queue<DrawAdData> mDrawAdList;
    protected Queue<RewardAdData> mRewardAdDataList;

    /**
     * Set and cleared by subclasses around a native request to block overlapping requests.
     */
    protected boolean isLoading = false;
    protected boolean isAutoPlay = true;
    protected int mNativeAdBuffLen = 1;
    protected int mNativeAdRequestCount = 1;
    protected AdSize mDrawAdSize = null;
    protected boolean isDrawLoading = false;
    protected boolean isRewardLoading = false;

    public BaseAdUtil(Context context, String appId, String posId, int adNameId) {
        mContext = context;
        mAppId = appId;
        mPosId = posId;
        mAdNameId = adNameId;
    }

    @Override
    public void destroy() {
        mContext = null;
        mRewardAdLoadListener = null;
        if (mNativeAdList != null) {
            mNativeAdList.clear();
            mNativeAdList = null;
        }

        if (mDrawAdList != null) {
            mDrawAdList.clear();
            mDrawAdList = null;
        }

        if (mRewardAdDataList != null) {
            mRewardAdDataList.clear();
            mRewardAdDataList = null;
        }
    }

    @Override
    public String getAdId() {
        return mPosId;
    }

    @Override
    public void setNativeAdSize(AdSize adSize) {
        // A null size, or one equal to the current size, is ignored.
        if (adSize == null || adSize.equals(mAdSize)) {
            return;
        }

        mAdSize = adSize;
    }

    @Override
    public NativeAdData getNativeAd() {
        NativeAdData retAdData = null;
        if (mNativeAdList != null) {
            // Unavailable entries are removed for good while searching, so the queue only shrinks
            // here.
            while (mNativeAdList.size() > 0) {
                NativeAdData adData = mNativeAdList.poll();
                if (adData != null && adData.isAdAvailable()) {
                    retAdData = adData;
                    break;
                }
            }

            // Example: with mNativeAdBuffLen 4, a queue left at 1 is below 4/2 = 2 and triggers a
            // load, while 2 does not. With the default of 1, 1/2 is 0, so a load happens only when
            // the queue is empty.
            if (mNativeAdList.size() == 0 || mNativeAdList.size() < mNativeAdBuffLen / 2) {
                loadNativeAd(mNativeAdRequestCount);
            }
        }

        return retAdData;
    }

    @Override
    public boolean hasInitNativeAd() {
        return mNativeAdList != null && mNativeAdList.size() > 0;
    }

    @Override
    public void initNativeAd() {
        if (hasInitNativeAd()) {
            return;
        }

        // The first load asks for at most PRELOAD_BANNER_AD_SIZE ads; for example, a buffer size
        // of 5 requests 3.
        loadNativeAd(Math.min(mNativeAdBuffLen, PRELOAD_BANNER_AD_SIZE));
    }

    @Override
    public void setNativeAdBufferPool(int bufferPoolSize, int requestCount) {
        // Non-positive values leave both settings unchanged; requestCount is also capped at
        // PRELOAD_BANNER_AD_SIZE.
        if (bufferPoolSize <= 0 || requestCount <= 0) {
            return;
        }

        mNativeAdBuffLen = bufferPoolSize;
        mNativeAdRequestCount = Math.min(requestCount, PRELOAD_BANNER_AD_SIZE);
    }

    @Override
    public void setIsAutoPlay(boolean isAutoPlay) {
        this.isAutoPlay = isAutoPlay;
    }

    @Override
    public void setDrawAdSize(AdSize adSize) {
        if (adSize == null || adSize.equals(mDrawAdSize)) {
            return;
        }
        mDrawAdSize = adSize;
    }

    @Override
    public DrawAdData getDrawAd() {
        DrawAdData retAdData = null;
        if (mDrawAdList != null) {
            while (mDrawAdList.size() > 0) {
                DrawAdData adData = mDrawAdList.poll();
                if (adData != null && adData.isAdAvailable()) {
                    retAdData = adData;
                    break;
                }
            }

            // Draw refills use the native buffer length as their threshold.
            if (mDrawAdList.size() == 0 || mDrawAdList.size() < mNativeAdBuffLen / 2) {
                loadDrawAd();
            }
        }

        return retAdData;
    }

    @Override
    public boolean hasInitDrawAd() {
        return mDrawAdList != null && mDrawAdList.size() > 0;
    }

    @Override
    public void initDrawAd() {
        if (hasInitDrawAd()) {
            return;
        }

        loadDrawAd();
    }

    @Override
    public RewardAdData getRewardAdData() {
        RewardAdData rewardAdData = null;

        if (mRewardAdDataList != null) {
            while (mRewardAdDataList.size() > 0) {
                RewardAdData adData = mRewardAdDataList.poll();
                if (adData != null && adData.isAdAvailable()) {
                    rewardAdData = adData;
                    break;
                }
            }
        }

        return rewardAdData;
    }

    @Override
    public void loadRewardAd(Activity activity, IRewardAdLoadListener listener) {
        if (mRewardAdDataList != null && mRewardAdDataList.size() > 0) {
            // peek leaves the ad in the queue for getRewardAdData. An unusable head is not removed
            // here; getRewardAdData discards it later.
            RewardAdData rewardAd = mRewardAdDataList.peek();
            if (rewardAd != null && rewardAd.isAdAvailable()) {
                //内存里已经有一个广告可用，直接判定为广告加载成功
                if (listener != null) {
                    listener.onAdLoaded();
                }
                return;
            }
        }

        //走到这里的，要么内存里广告不可用，要么内存里已经没有任何广告了
        mRewardAdLoadListener = listener;
        // The stored listener replaces any earlier one, so a listener from a load that has not
        // finished is no longer notified.
        realLoadRewardAd(activity);
    }

    protected void sendLog(String msg) {
        AdLog.sendLog(msg, getAdSource(), mPosId, mAdNameId);
    }

    protected void sendFailLog(String msg) {
        AdLog.sendFailLog(msg, getAdSource(), mPosId, mAdNameId);
    }

    protected void sendShowLog() {
        AdLog.sendShowLog(getAdSource(), mPosId, mAdNameId);
    }

    protected abstract void loadDrawAd();

    protected abstract void loadNativeAd(int adRequestCount);

    protected abstract void realLoadRewardAd(Activity activity);
}
