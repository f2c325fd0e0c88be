/*
 * Adapts the TTAdSdk ad SDK to the shared BaseAdUtil contract for feed (native), draw, splash,
 * reward video and banner ads on one ad position id. Feed and draw requests run through a lazily
 * built AdSlot and a reusable TTAdNative loader. Each returned ad is wrapped in a NativeAdData or
 * DrawAdData and appended to the inherited buffer lists, and another request is queued on the ad
 * IO executor while a buffer is still below mNativeAdBuffLen. Splash ads are loaded into the
 * splashAd field and consumed by one showSplashAd call. Reward videos are wrapped in single-use
 * RewardAdData entries. Banners are requested and attached in one step. Every stage reports
 * through sendLog, sendFailLog and sendShowLog.
 */
package com.soldaren.common.ad.adutil;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.soldaren.common.ad.AdExecutors;
import com.soldaren.common.ad.AdSize;
import com.soldaren.common.ad.DDAdSdk;
import com.soldaren.common.ad.DDLog;
import com.soldaren.common.ad.EAdDataType;
import com.soldaren.common.ad.EAdSource;
import com.soldaren.common.ad.Utils;
import com.soldaren.common.ad.bannerad.IBannerAdListener;
import com.soldaren.common.ad.drawad.DrawAdData;
import com.soldaren.common.ad.nativead.IVideoAdListener;
import com.soldaren.common.ad.nativead.NativeAdData;
import com.soldaren.common.ad.rewardad.IRewardAdInteractionListener;
import com.soldaren.common.ad.rewardad.IRewardAdLoadListener;
import com.soldaren.common.ad.rewardad.RewardAdData;
import com.soldaren.common.ad.splashad.ISplashAdInteractionListener;
import com.soldaren.common.ad.splashad.ISplashAdLoadListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 穿山甲广告util类
 **/
public class TTAdUtil extends BaseAdUtil {

    private static final String logTag = "TTAdUtil";
    /**
     * Feed request slot. It is built on the first loadNativeAd call and rebuilt by
     * setNativeAdSize; destroy clears it, so the next load builds it again from mAdSize.
     */
    private AdSlot nativeAdSlot = null;
    /**
     * Feed loader, created lazily from mContext and reused for every later feed request until
     * destroy clears it.
     */
    private TTAdNative nativeAdLoader = null;

    private AdSlot bannerAdSlot = null;
    /**
     * Draw request slot. It is built on the first loadDrawAd call from mDrawAdSize and replaced by
     * setDrawAdSize when the size changes.
     */
    private AdSlot drawAdSlot = null;
    private TTAdNative drawAdLoader = null;
    /**
     * Splash ad delivered by the last successful loadSplashAd. It stays set only until
     * showSplashAd attaches it, or until a later load fails, times out or throws, which sets it
     * back to null.
     */
    private TTSplashAd splashAd;
    /**
     * True only between a successful onSplashAdLoad and the next failure or show; every path that
     * clears splashAd also sets this back to false.
     */
    private boolean isSplashLoaded;

    private TTAdNative rewardAdLoader = null;
    /**
     * Reward request slot, built once on the first realLoadRewardAd. The user id from DDAdSdk is
     * read at that moment, so a later change of user id is not used until destroy clears the slot.
     */
    private AdSlot rewardAdSlot;

    public TTAdUtil(Context context, String appId, String posId, int adNameId) {
        super(context, appId, posId, adNameId);
    }

    /**
     * Only drops the references this class holds. Loaders and slots are rebuilt lazily on the next
     * load call, so calling a load method after destroy starts from a fresh configuration.
     */
    @Override
    public void destroy() {
        super.destroy();
        nativeAdSlot = null;
        nativeAdLoader = null;
        bannerAdSlot = null;
        drawAdSlot = null;
        drawAdLoader = null;
        splashAd = null;

        rewardAdSlot = null;
        rewardAdLoader = null;
    }

    @Override
    public EAdSource getAdSource() {
        return EAdSource.TOUTIAO;
    }

    /**
     * Requests express draw ads into mDrawAdList. A call made while a draw request is still in
     * flight (isDrawLoading) does nothing and reports nothing. A successful result keeps
     * re-requesting in the background until the buffer reaches mNativeAdBuffLen.
     */
    @Override
    protected void loadDrawAd() {
        if (drawAdLoader == null) {
            drawAdLoader = TTAdSdk.getAdManager().createAdNative(mContext);
        }
        if (drawAdSlot == null) {
            // The default draw size is the full screen, used when no size was set earlier through
            // setDrawAdSize.
            if (mDrawAdSize == null) {
                mDrawAdSize = new AdSize(Utils.getScreenWidth(), Utils.getScreenHeight());
            }
            // The count of 2 given here is only the initial value; each request below overwrites
            // it with mNativeAdRequestCount before loading.
            drawAdSlot = new AdSlot.Builder()
                    .setCodeId(mPosId)
                    //setExpressViewAcceptedSize 设置广告view的尺寸
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(mDrawAdSize.getWidth(), mDrawAdSize.getHeight())
                    .setExpressViewAcceptedSize(mDrawAdSize.getWidth(), mDrawAdSize.getHeight())
                    .setAdCount(2)
                    .build();
        }

        // The in-flight flag is raised before the SDK call and lowered in both callbacks, so at
        // most one draw request is outstanding at a time.
        if (!isDrawLoading && drawAdLoader != null && drawAdSlot != null) {
            isDrawLoading = true;
            sendLog("请求");
            drawAdSlot.setAdCount(mNativeAdRequestCount);
            drawAdLoader.loadExpressDrawFeedAd(drawAdSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    isDrawLoading = false;
                    String errMsg = "onError: i = " + code + " s = " + message;
                    DDLog.e(logTag, errMsg);
                    sendLog("请求失败");
                    sendFailLog(errMsg);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                    isDrawLoading = false;
                    // An empty or null result ends the refill chain: nothing is queued, so
                    // buffering resumes only when a caller asks again.
                    if (list == null || list.isEmpty()) {
                        DDLog.d(logTag, "onDrawAdLoad: ad is null");
                        sendLog("请求失败" + "-返回广告个数0");
                        sendFailLog("返回广告个数0");//请求接口成功，SDK返回广告个数为0
                        return;
                    }
                    DDLog.d(logTag, "onDrawAdLoad: ad size == " + list.size());
                    // The buffer list is created here on first success, because addDrawAds appends
                    // only when mDrawAdList is non-null.
                    if (mDrawAdList == null) {
                        mDrawAdList = new LinkedList<>();
                    }
                    addDrawAds(list);
                    sendLog("请求成功");
                    // Example: with mNativeAdBuffLen 3 and an empty buffer, a result of one ad
                    // leaves the size at 1, which is below 3, so another loadDrawAd is queued. A
                    // result that brings the size to 3 or more stops the chain.
                    if (mDrawAdList.size() < mNativeAdBuffLen) {
                        AdExecutors.getInstance().adIO().execute(() -> loadDrawAd());
                    }
                }
            });
        }
    }

    /**
     * Requests requestAdCount feed ads into mNativeAdList, using the same single-flight flag
     * (isLoading) and background refill scheme as loadDrawAd. The refill requests always use
     * mNativeAdRequestCount, not the count passed to the first call.
     */
    @Override
    protected void loadNativeAd(int requestAdCount) {
        if (nativeAdLoader == null) {
            nativeAdLoader = TTAdSdk.getAdManager().createAdNative(mContext);
        }
        if (nativeAdSlot == null) {
            // Default feed image size is the screen width by 180dp. Example: on a 1080px wide
            // screen at density 3.0 the slot asks for 1080 x 540 pixels.
            if (mAdSize == null) {
                mAdSize = new AdSize(Utils.getScreenWidth(), (int) Utils.dp2px(180.0F));
            }
            nativeAdSlot = new AdSlot.Builder()
                    .setCodeId(mPosId)
                    .setSupportDeepLink(true)
                    .setIsAutoPlay(isAutoPlay)
                    .setImageAcceptedSize(mAdSize.getWidth(), mAdSize.getHeight())
                    .setAdCount(1)
                    .build();
        }
        // A call made while a feed request is pending returns silently; the caller gets no failure
        // report for the dropped request.
        if (!isLoading && nativeAdLoader != null && nativeAdSlot != null) {
            isLoading = true;
            sendLog("请求");
            // The slot is reused across requests, so its ad count is set again on every call;
            // otherwise the count from the previous request would stay.
            nativeAdSlot.setAdCount(requestAdCount);
            nativeAdLoader.loadFeedAd(nativeAdSlot, new TTAdNative.FeedAdListener() {
                @Override
                public void onError(int code, String message) {
                    isLoading = false;
                    String errMsg = "onError: i = " + code + " s = " + message;
                    DDLog.e(logTag, errMsg);
                    sendLog("请求失败");
                    sendFailLog(errMsg);
                }

                @Override
                public void onFeedAdLoad(List<TTFeedAd> list) {
                    isLoading = false;
                    // Both a null list and an empty list count as a failure and stop the refill
                    // chain.
                    if (list == null || list.isEmpty()) {
                        DDLog.d(logTag, "onFeedAdLoad: ad is null");
                        sendLog("请求失败" + "-返回广告个数0");
                        sendFailLog("返回广告个数0");//请求接口成功，SDK返回广告个数为0
                        return;
                    }
                    DDLog.d(logTag, "onFeedAdLoad: ad size == " + list.size());
                    if (mNativeAdList == null) {
                        mNativeAdList = new LinkedList<>();
                    }
                    addNativeAds(list);
                    sendLog("请求成功");
                    // Refills go through the ad IO executor instead of a direct call, so the next
                    // request starts outside this SDK callback, after isLoading was reset above.
                    if (mNativeAdList.size() < mNativeAdBuffLen) {
                        AdExecutors.getInstance().adIO().execute(new Runnable() {
                            @Override
                            public void run() {
                                loadNativeAd(mNativeAdRequestCount);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Starts one splash request with the caller's activity and timeout. The outcome goes to
     * loadListener exactly once through onAdLoaded(false) or onAdFailed: on an SDK error, a
     * timeout, a null ad, or an exception thrown while the request is built. A loaded ad waits in
     * splashAd for showSplashAd.
     */
    @Override
    public void loadSplashAd(Activity ctx, final ViewGroup splashContainer, View skipView, AdSize adSize, int timeOut, final ISplashAdLoadListener loadListener) {
        try {
            // Any previously loaded state is treated as stale as soon as a new request starts.
            isSplashLoaded = false;
            sendLog("请求");
            // adSize is dereferenced here; a null size throws inside the try and is reported
            // through onAdFailed.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(mPosId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(adSize.getWidth(), adSize.getHeight())
                    .build();
            // Each of the three SDK outcomes writes splashAd and isSplashLoaded before it calls
            // the listener, so a listener that calls showSplashAd from onAdLoaded sees the new ad.
            TTAdNative.SplashAdListener splashAdListener = new TTAdNative.SplashAdListener() {
                @Override
                public void onError(int code, String message) {
                    splashAd = null;
                    isSplashLoaded = false;
                    String errMsg = "onError: i = " + code + " s = " + message;
                    DDLog.e(logTag, errMsg);
                    sendLog("请求失败");
                    sendFailLog(errMsg);
                    if (loadListener != null) {
                        loadListener.onAdFailed(message);
                    }
                }

                @Override
                public void onTimeout() {
                    splashAd = null;
                    isSplashLoaded = false;
                    DDLog.e(logTag, "onTimeout: " );
                    sendLog("请求失败" + "-超时");
                    sendFailLog("请求失败" + "-超时");
                    if (loadListener != null) {
                        loadListener.onAdFailed("time out");
                    }
                }

                @Override
                public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                    DDLog.d(logTag, "onSplashAdLoad: ");
                    // The SDK can call success with a null ad; that case is handled as a failure,
                    // with its own reason string.
                    if (ttSplashAd != null) {
                        splashAd = ttSplashAd;
                        isSplashLoaded = true;
                        sendLog("请求成功");
                        if (loadListener != null) {
                            loadListener.onAdLoaded(false);
                        }
                    } else {
                        splashAd = null;
                        isSplashLoaded = false;
                        sendLog("请求失败" + "-ttSplashAd null");
                        sendFailLog("请求失败" + "-ttSplashAd null");
                        if (loadListener != null) {
                            loadListener.onAdFailed("ttSplashAd null");
                        }
                    }
                }
            };
            // Unlike feed and draw, no loader is cached here; each splash request creates a new
            // TTAdNative from the given activity, and the timeout is handed to the SDK unchanged.
            TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(ctx);
            ttAdNative.loadSplashAd(adSlot, splashAdListener, timeOut);
        } catch (Exception e) {
            splashAd = null;
            isSplashLoaded = false;
            sendLog("请求失败" + "-异常");
            sendFailLog("请求失败" + "-异常 e:" + e.getMessage());
            if (loadListener != null) {
                loadListener.onAdFailed("load tt splash ad failed");
            }
        }
    }

    /**
     * Loads one reward video into mRewardAdDataList and reports the result once through the
     * inherited mRewardAdLoadListener. The listener is cleared after each report, so a later load
     * must set it again to be told of the outcome.
     */
    @Override
    protected void realLoadRewardAd(Activity activity) {
        if (rewardAdSlot == null) {
            rewardAdSlot = new AdSlot.Builder()
                    .setCodeId(mPosId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(Utils.getScreenWidth(), Utils.getScreenHeight())
                    .setExpressViewAcceptedSize(Utils.getScreenWidth(), Utils.getScreenHeight())
                    .setUserID(DDAdSdk.Ins.getUserId())//用户id
                    .setMediaExtra("media_extra") //附加参数
                    .setOrientation(1) //期望视频的播放方向
                    .setAdCount(1)
                    .build();
        }
        if (rewardAdLoader == null) {
            rewardAdLoader = TTAdSdk.getAdManager().createAdNative(mContext);
        }
        try {
            // Only one reward request runs at a time. A repeat call returns without touching
            // mRewardAdLoadListener, so that listener hears only the outcome of the pending
            // request.
            if (isRewardLoading) {
                return;
            }

            isRewardLoading = true;
            sendLog("请求");
            rewardAdLoader.loadRewardVideoAd(rewardAdSlot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    isRewardLoading = false;
                    String errMsg = "onError: i = " + code + " s = " + message;
                    DDLog.d(logTag, errMsg);
                    sendLog("请求失败");
                    sendFailLog(errMsg);
                    // The load listener is notified and then dropped, so one registration receives
                    // at most one result.
                    if (mRewardAdLoadListener != null) {
                        mRewardAdLoadListener.onAdFailed(errMsg);
                        mRewardAdLoadListener = null;
                    }
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                    isRewardLoading = false;
                    sendLog("请求成功");
                    DDLog.d(logTag, "onRewardVideoAdLoad");
                    if (ttRewardVideoAd != null) {
                        // The ad is buffered before onAdLoaded fires, so a listener that shows
                        // right away can find the new entry in mRewardAdDataList.
                        addRewardAd(ttRewardVideoAd);
                        if (mRewardAdLoadListener != null) {
                            mRewardAdLoadListener.onAdLoaded();
                            mRewardAdLoadListener = null;
                        }
                    } else {
                        if (mRewardAdLoadListener != null) {
                            mRewardAdLoadListener.onAdFailed("TTRewardVideoAd == null");
                            mRewardAdLoadListener = null;
                        }
                    }
                }

                // Caching is only logged; readiness is reported earlier, in onRewardVideoAdLoad.
                @Override
                public void onRewardVideoCached() {
                    sendLog("视频已缓存");
                    DDLog.d(logTag, "onRewardVideoCached");
                }
            });
        } catch (Exception e) {
            sendLog("请求失败" + "-异常");
            sendFailLog("请求失败" + "-异常 e: " + e.getMessage());
            if (mRewardAdLoadListener != null) {
                mRewardAdLoadListener.onAdFailed("请求失败-异常");
                mRewardAdLoadListener = null;
            }
        }
    }

    /**
     * Replaces the draw slot only for a non-null size that differs from the current one, so
     * passing the same size again keeps the existing slot. The new slot is used from the next draw
     * request; a request already in flight keeps the old one.
     */
    @Override
    public void setDrawAdSize(AdSize drawAdSize) {
        if (drawAdSize != null && !drawAdSize.equals(mDrawAdSize)) {
            mDrawAdSize = drawAdSize;
            drawAdSlot = new AdSlot.Builder()
                    .setCodeId(mPosId)
                    //setExpressViewAcceptedSize 设置广告view的尺寸
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(mDrawAdSize.getWidth(), mDrawAdSize.getHeight())
                    .setExpressViewAcceptedSize(mDrawAdSize.getWidth(), mDrawAdSize.getHeight())
                    .setAdCount(2)
                    .build();
        }
    }

    /**
     * Same rule as setDrawAdSize for the feed slot: a null size or an equal size changes nothing.
     * The rebuilt slot takes the current isAutoPlay value.
     */
    @Override
    public void setNativeAdSize(AdSize adSize) {
        if (adSize != null && !adSize.equals(mAdSize)) {
            mAdSize = adSize;
            nativeAdSlot = new AdSlot.Builder()
                    .setCodeId(mPosId)
                    .setIsAutoPlay(isAutoPlay)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(mAdSize.getWidth(), mAdSize.getHeight())
                    .setAdCount(1)
                    .build();
        }
    }

    @Override
    public void preloadBannerAd(Activity ctx) {
        
    }

    /**
     * Loads a banner and puts it into bannerContainer in one step. Nothing guards against calls
     * that overlap, so each call sends its own request, and each success replaces what the
     * container holds.
     */
    @Override
    public void showBannerAd(Activity ctx, final ViewGroup bannerContainer, final IBannerAdListener bannerListener) {
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(ctx);
        // The banner slot is built once, at screen width by 60dp, and reused until destroy; the
        // ctx passed to later calls does not change it.
        if (bannerAdSlot == null) {
            bannerAdSlot = new AdSlot.Builder()
                    .setCodeId(mPosId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(Utils.getScreenWidth(), (int)Utils.dp2px(60.0F))
                    .setAdCount(1)
                    .build();
        }
        sendLog("请求");
        ttAdNative.loadBannerAd(bannerAdSlot, new TTAdNative.BannerAdListener() {
            @Override
            public void onError(int code, String message) {
                String errMsg = "onError: i = " + code + " s = " + message;
                DDLog.e(logTag, errMsg);
                sendLog("请求失败");
                sendFailLog(errMsg);
                if (bannerListener != null) {
                    bannerListener.onAdFailed(errMsg);
                }
            }

            @Override
            public void onBannerAdLoad(TTBannerAd ad) {
                // With no ad or no banner view, nothing is logged and the listener hears the
                // failure.
                if (ad == null || ad.getBannerView() == null) {
                    if (bannerListener != null) {
                        bannerListener.onAdFailed("no banner ad");
                    }
                    return;
                }
                sendLog("请求成功");
                // With a null container the ad still counts as loaded and gets its listeners, but
                // its view is not attached anywhere.
                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(ad.getBannerView());
                }
                // The rotation interval comes from the inherited BANNER_INTERVAL_TIME constant and
                // is applied to each loaded banner.
                ad.setSlideIntervalTime(BANNER_INTERVAL_TIME);
                ad.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        DDLog.d(logTag, "onAdClicked: ");
                        sendLog("点击");
                        if (bannerListener != null) {
                            bannerListener.onAdClick();
                        }
                    }
                    @Override
                    public void onAdShow(View view, int type) {
                        DDLog.d(logTag, "onAdClicked: ");
                        sendLog("展示");
                        sendShowLog();
                        if (bannerListener != null) {
                            bannerListener.onAdPresent();
                        }
                    }

                });
                // Download progress callbacks are ignored; only failure, finish and install are
                // logged.
                ad.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        // do nothing
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        // do nothing
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        // do nothing
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        // A failed download reaches the listener as onAdFailed with the file
                        // name as the reason.
                        sendLog("下载失败");
                        if (bannerListener != null) {
                            bannerListener.onAdFailed(fileName);
                        }
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        sendLog("下载完成");
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        sendLog("安装完成");
                    }
                });
            }
        });
    }

    /**
     * Puts the ad kept by loadSplashAd into adContainer and hands click, skip and time-over events
     * to interactionListener. It must follow a successful load, and each loaded ad can be shown
     * only once.
     */
    @Override
    public void showSplashAd(ViewGroup adContainer, final ISplashAdInteractionListener interactionListener) {
        // With no loaded ad or no container, the method returns without calling
        // interactionListener, so the caller receives no present or dismiss event.
        if (splashAd == null || adContainer == null) {
            return;
        }

        // Skip and time-over both reach the caller as onAdDismissed, so the caller cannot tell
        // them apart; they differ only in the logged text.
        splashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                DDLog.d(logTag, "onAdClicked: i = " + type);
                sendLog("点击");
                if (interactionListener != null) {
                    interactionListener.onAdClick();
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                DDLog.d(logTag, "onAdShow: " + type);
                sendLog("展示");
                sendShowLog();
            }

            @Override
            public void onAdSkip() {
                DDLog.d(logTag, "onAdSkip: ");
                sendLog("跳过");
                if (interactionListener != null) {
                    interactionListener.onAdDismissed();
                }
            }

            @Override
            public void onAdTimeOver() {
                DDLog.d(logTag, "onAdTimeOver: ");
                sendLog("关闭");
                if (interactionListener != null) {
                    interactionListener.onAdDismissed();
                }
            }
        });

        sendLog("展示机会");
        adContainer.removeAllViews();
        adContainer.addView(splashAd.getSplashView());
        // onAdPresent is reported as soon as the view is attached, not from the SDK's onAdShow,
        // which only logs the impression.
        if (interactionListener != null) {
            interactionListener.onAdPresent(EAdSource.TOUTIAO, false);
        }

        // The ad is consumed here; a second showSplashAd before a new load falls into the early
        // return above.
        splashAd = null;
        isSplashLoaded = false;
    }

    /**
     * Wraps each non-null feed ad in a NativeAdData that forwards view, destroy, click and video
     * calls to that ad, copies its text, icon and image metadata, and appends it to mNativeAdList.
     * Null entries in the list are skipped.
     */
    private void addNativeAds(List<TTFeedAd> ttNativeAdList) {
        if (ttNativeAdList == null || ttNativeAdList.size() == 0) {
            return;
        }
        for (final TTFeedAd ttFeedAd : ttNativeAdList) {
            if (ttFeedAd == null) {
                continue;
            }
            // The anonymous subclass captures ttFeedAd, so every later call on this entry acts on
            // the same SDK ad object.
            NativeAdData adData = new NativeAdData(EAdSource.TOUTIAO, mPosId) {
                @Override
                public View getAdVideoView() {
                    return ttFeedAd.getAdView();
                }

                @Override
                public void onDestroy() {
                    if (ttFeedAd != null) {
                        ttFeedAd.destroy();
                    }
                }

                // The opportunity to show is logged when views are registered. Clicks and
                // impressions are logged when the SDK reports them, and then forwarded to
                // adListener when it is non-null.
                @Override
                public void registerViewForInteraction(Activity context, @NonNull ViewGroup nativeAdView, @NonNull View clickableView, AdInteractionListener adListener) {
                    sendLog("展示机会");
                    ttFeedAd.registerViewForInteraction(nativeAdView, clickableView, new TTNativeAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                            DDLog.d(logTag, "onAdClicked: ");
                            sendLog("点击");
                            if (adListener != null) {
                                adListener.onAdClicked(view);
                            }
                        }

                        @Override
                        public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                            DDLog.d(logTag, "onAdCreativeClick: ");
                            sendLog("点击");
                            if (adListener != null) {
                                adListener.onAdCreativeClick(view);
                            }
                        }

                        @Override
                        public void onAdShow(TTNativeAd ttNativeAd) {
                            DDLog.d(logTag, "onAdShow: ");
                            sendLog("展示");
                            sendShowLog();
                            if (adListener != null) {
                                adListener.onAdShow();
                            }
                        }
                    });
                    // For a NativeAdContainer holding more than one child, the child at index 1 is
                    // removed after registration; other ViewGroup types are left untouched.
                    if (nativeAdView instanceof NativeAdContainer) {
                        if (nativeAdView.getChildCount() > 1) {
                            nativeAdView.removeViewAt(1);
                        }
                    }
                }

                @Override
                public void setVideoAdListener(final IVideoAdListener videoListener) {
                    // 将TTFeedAd中的各个视频回调统一到项目的视频监听接口中
                    ttFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                        @Override
                        public void onVideoLoad(TTFeedAd feedAd) {
                            if (videoListener != null) {
                                videoListener.onVideoLoad();
                            }
                        }

                        @Override
                        public void onVideoError(int errorCode, int extraCode) {
                            if (videoListener != null) {
                                // Only the extra code goes to the listener; the error code is
                                // dropped.
                                videoListener.onVideoError("reason: " + extraCode);
                            }
                        }

                        @Override
                        public void onVideoAdStartPlay(TTFeedAd feedAd) {
                            if (videoListener != null) {
                                videoListener.onVideoAdStartPlay();
                            }
                        }

                        @Override
                        public void onVideoAdPaused(TTFeedAd feedAd) {
                            if (videoListener != null) {
                                videoListener.onVideoAdPaused();
                            }
                        }

                        @Override
                        public void onVideoAdContinuePlay(TTFeedAd feedAd) {
                            if (videoListener != null) {
                                videoListener.onVideoAdContinuePlay();
                            }
                        }

                        @Override
                        public void onProgressUpdate(long current, long duration) {
                            if (videoListener != null) {
                                videoListener.onProgressUpdate(current, duration);
                            }
                        }

                        @Override
                        public void onVideoAdComplete(TTFeedAd feedAd) {
                            if (videoListener != null) {
                                videoListener.onVideoAdComplete();
                            }
                        }
                    });
                }
            };

            // The ad type follows getImageMode: mode 5 is stored as VIDEO, mode 4 as GROUP_IMAGE,
            // and every other mode as IMAGE.
            if (ttFeedAd.getImageMode() == 5) {
                adData.setAdDataType(EAdDataType.VIDEO);
            } else if (ttFeedAd.getImageMode() == 4) {
                adData.setAdDataType(EAdDataType.GROUP_IMAGE);
            } else {
                adData.setAdDataType(EAdDataType.IMAGE);
            }
            adData.setTitle(ttFeedAd.getTitle());
            // The download flag is true only when getInteractionType returns 4.
            adData.setDownloadApp(ttFeedAd.getInteractionType() == 4);
            adData.setDesc(ttFeedAd.getDescription());
            if (ttFeedAd.getIcon() != null) {
                adData.setIcon(ttFeedAd.getIcon().getImageUrl());
            }
            adData.setSource(ttFeedAd.getSource());

            adData.setButtonText(ttFeedAd.getButtonText());

            // Collects the URLs of all valid images and takes the size from the first valid image
            // with a non-zero width and height. Example: images [invalid, 640x360, 320x200] give
            // two URLs and a size of 640x360.
            List<String> imgUrlList = new ArrayList<>();
            int imageWidth = 0;
            int imageHeight = 0;
            if (ttFeedAd.getImageList() != null) {
                for (TTImage image : ttFeedAd.getImageList()) {
                    if (image != null && image.isValid() && image.getImageUrl() != null) {
                        imgUrlList.add(image.getImageUrl());
                        // The size keeps being replaced while either dimension is still 0. A first
                        // valid image reporting 640x0 is therefore overwritten by the next valid
                        // image's size. If no valid image exists, both dimensions stay 0.
                        if (imageWidth == 0 || imageHeight == 0) {
                            imageWidth = image.getWidth();
                            imageHeight = image.getHeight();
                        }
                    }
                }
            }
            adData.setImageUrlList(imgUrlList);
            adData.setImageWidth(imageWidth);
            adData.setImageHeight(imageHeight);

            // Entries are appended only when the list already exists; loadNativeAd creates it
            // before calling this method.
            if (mNativeAdList != null) {
                mNativeAdList.add(adData);
            }
        }
    }

    /**
     * Renders each non-null express draw ad right away, attaches logging listeners, and buffers a
     * DrawAdData whose view and interrupt setting forward to that ad. The caller must pass a
     * non-null list, since the loop does not check it.
     */
    private void addDrawAds(List<TTNativeExpressAd> expressAdList) {
        for ( final TTNativeExpressAd ad : expressAdList) {
            if (ad == null) {
                continue;
            }
            // Interrupting playback is enabled by default before rendering;
            // DrawAdData.setCanInterruptVideoPlay can change it later on the same ad.
            ad.setCanInterruptVideoPlay(true);
            ad.render();

            ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    DDLog.d(logTag, "onAdClicked");
                    sendLog("点击");
                }

                @Override
                public void onAdShow(View view, int type) {
                    DDLog.d(logTag, "onAdShow");
                    sendLog("展示");
                    sendShowLog();
                }

                // Render outcomes are only logged. An ad that fails to render is still added to
                // mDrawAdList.
                @Override
                public void onRenderFail(View view, String msg, int code) {
                    DDLog.d(logTag, "onRenderFail");
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    DDLog.d(logTag, "onRenderSuccess");
                }
            });
            // getAdVideoView returns the SDK express view, which may not have finished rendering
            // when the entry is taken from the buffer.
            DrawAdData drawAd = new DrawAdData(EAdSource.TOUTIAO, mPosId) {
                @Override
                public View getAdVideoView() {
                    return ad.getExpressAdView();
                }

                @Override
                public void setCanInterruptVideoPlay(boolean canInterrupt) {
                    ad.setCanInterruptVideoPlay(canInterrupt);
                }
            };
            if (mDrawAdList != null) {
                mDrawAdList.add(drawAd);
            }
        }
    }

    /**
     * Wraps one reward video in a RewardAdData and appends it to mRewardAdDataList, creating the
     * list on first use.
     */
    private void addRewardAd(TTRewardVideoAd videoAd) {
        if (mRewardAdDataList == null) {
            mRewardAdDataList = new LinkedList<>();
        }

        RewardAdData adData = new RewardAdData(getAdSource(), getAdId()) {
            // Held by the entry so showRewardAd shows this entry's own ad and clears it after one
            // show.
            private TTRewardVideoAd rewardVideoAd = videoAd;
            // Set on each show and read by every SDK callback below. removeListener or onAdClose
            // clear it, after which later callbacks are ignored.
            private IRewardAdInteractionListener interactionListener;

            @Override
            public void removeListener() {
                interactionListener = null;
            }

            /**
             * 显示激励广告
             */
            @Override
            public void showRewardAd(Activity ctx, IRewardAdInteractionListener listener) {
                // A second show on the same entry, after the ad was consumed, reports onAdClose
                // straight away without showing anything.
                if (rewardVideoAd == null) {
                    if (listener != null) {
                        listener.onAdClose();
                    }
                    return;
                }
                // Each SDK event is logged and, where one exists, passed to the current
                // interactionListener. Skipping the video is only logged.
                TTRewardVideoAd.RewardAdInteractionListener ttRewardAdListener = new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        sendLog("展示");
                        sendShowLog();
                        DDLog.d(logTag, "onAdShow: ");
                        if (interactionListener != null) {
                            interactionListener.onAdShow();
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        DDLog.d(logTag, "onAdVideoBarClick: ");
                        if (interactionListener != null) {
                            interactionListener.onAdClick();
                        }
                    }

                    // The listener is dropped after close, so any SDK callback that arrives later
                    // is not forwarded.
                    @Override
                    public void onAdClose() {
                        sendLog("广告关闭");
                        DDLog.d(logTag, "onAdClose: ");
                        if (interactionListener != null) {
                            interactionListener.onAdClose();
                            interactionListener = null;
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        sendLog("视频播放完成");
                        DDLog.d(logTag, "onVideoComplete: ");
                        if (interactionListener != null) {
                            interactionListener.onVideoComplete();
                        }
                    }

                    @Override
                    public void onVideoError() {
                        sendLog("视频错误");
                        DDLog.d(logTag, "onVideoError: ");
                        if (interactionListener != null) {
                            interactionListener.onVideoError();
                        }
                    }

                    // Only a positive verification reaches the caller; the amount, name and error
                    // details are only logged.
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        sendLog("奖励验证回调 rewardVerify: " + rewardVerify);
                        DDLog.d(logTag, "verify:"+ rewardVerify+" amount:"+rewardAmount+" name:"+rewardName);
                        if (interactionListener != null && rewardVerify) {
                            interactionListener.onRewardVerify();
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        sendLog("跳过视频");
                        DDLog.d(logTag, "onSkippedVideo: ");
                    }
                };

                // The listener is stored before the SDK show call, so events raised during
                // showRewardVideoAd already reach the caller.
                this.interactionListener = listener;
                rewardVideoAd.setRewardAdInteractionListener(ttRewardAdListener);
                rewardVideoAd.showRewardVideoAd(ctx);
                // 展示后置空，再次使用需重新load
                rewardVideoAd = null;
            }
        };
        // Entries are appended at the tail; which entry the caller takes is decided outside this
        // class.
        mRewardAdDataList.add(adData);
    }
}
