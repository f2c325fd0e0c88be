/*
 * Adapts the Baidu ad SDK's splash, native feed, reward video and banner ads to BaseAdUtil. Each
 * SDK callback is turned into a log line through sendLog, sendFailLog or sendShowLog and then
 * forwarded to the caller's listener. Splash runs in two steps: loadSplashAd fetches the ad and
 * sets splashLoaded, then showSplashAd displays it and uses it up. Native responses are wrapped as
 * NativeAdData in mNativeAdList, and a cached reward video is wrapped as RewardAdData in
 * mRewardAdDataList, where the base class's getters take them. Banners come from a pool of AdView
 * objects that preloadBannerAd tops up and showBannerAd polls.
 */
package com.soldaren.common.ad.adutil;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.baidu.mobads.rewardvideo.RewardVideoAd;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.soldaren.common.ad.AdSize;
import com.soldaren.common.ad.DDAdSdk;
import com.soldaren.common.ad.DDLog;
import com.soldaren.common.ad.EAdSource;
import com.soldaren.common.ad.bannerad.IBannerAdListener;
import com.soldaren.common.ad.nativead.IVideoAdListener;
import com.soldaren.common.ad.nativead.NativeAdData;
import com.soldaren.common.ad.rewardad.IRewardAdInteractionListener;
import com.soldaren.common.ad.rewardad.RewardAdData;
import com.soldaren.common.ad.splashad.ISplashAdInteractionListener;
import com.soldaren.common.ad.splashad.ISplashAdLoadListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONObject;

public class BaiduAdUtil extends BaseAdUtil {
    private static final String logTag = "BaiduAdUtil";
    private RewardVideoAd rewardVideoAd;
    //开屏广告对象
    private SplashAd splashAd;
    private ISplashAdInteractionListener splashListener;
    //开屏广告是否已加载完成
    private boolean splashLoaded;

    //需要提前创建的bannerAd队列
    private Queue<AdView> bannerAdPool = null;

    /**
     * The SDK app id is set before any request is built, since every load in this class depends on
     * it.
     */
    public BaiduAdUtil(Context context, String appId, String posId, int adNameId) {
        super(context, appId, posId, adNameId);
        BaiduNative.setAppSid(mContext, mAppId);
    }

    /**
     * Drops the splash, reward and banner references held here; super.destroy clears the shared
     * queues, the context and the pending reward listener.
     */
    @Override
    public void destroy() {
        super.destroy();
        splashAd = null;
        splashListener = null;

        rewardVideoAd = null;

        if (bannerAdPool != null) {
            bannerAdPool.clear();
            bannerAdPool = null;
        }
    }

    @Override
    public EAdSource getAdSource() {
        return EAdSource.BAIDU;
    }

    @Override
    public void loadSplashAd(Activity activity, ViewGroup container, View skipBtn, AdSize adSize, int timeOutMs, ISplashAdLoadListener listener) {
        try {
            // Resetting first means a showSplashAd call made before this load finishes shows
            // nothing.
            splashLoaded = false;
            sendLog("请求");
            // The listener is registered at load time, but splashListener is only set in
            // showSplashAd, so interaction callbacks that arrive before a show reach no caller.
            SplashAdListener splashAdListener = new SplashAdListener() {
                @Override
                public void onAdDismissed() {
                    DDLog.d(logTag, "onAdDismissed: ");
                    sendLog("关闭");
                    if (splashListener != null) {
                        splashListener.onAdDismissed();
                    }
                }

                @Override
                public void onAdFailed(String reason) {
                    // Clearing both fields keeps showSplashAd from showing an ad whose load
                    // failed.
                    splashAd = null;
                    splashLoaded = false;
                    DDLog.e(logTag, "onAdFailed: reason = " + reason);
                    sendLog("请求失败");
                    sendFailLog(reason);
                    if (listener != null) {
                        listener.onAdFailed(reason);
                    }
                }

                @Override
                public void onADLoaded() {
                    splashLoaded = true;
                    DDLog.d(logTag, "onADLoaded: ");
                    sendLog("请求成功");
                    if (listener != null) {
                        listener.onAdLoaded(false);
                    }
                }

                @Override
                public void onAdPresent() {
                    DDLog.d(logTag, "onAdPresent: ");
                    sendLog("展示");
                    sendShowLog();
                    if (splashListener != null) {
                        splashListener.onAdPresent(EAdSource.BAIDU, false);
                    }
                }

                @Override
                public void onAdClick() {
                    DDLog.d(logTag, "onAdClick: ");
                    sendLog("点击");
                    if (splashListener != null) {
                        splashListener.onAdClick();
                    }
                }
            };

            // load fetches the ad without displaying it; display waits for showSplashAd, which
            // calls show on this instance.
            splashAd = new SplashAd(activity, container, splashAdListener, mPosId, true, null, timeOutMs, false, false);
            splashAd.load();
        } catch (Exception e) {
            splashAd = null;
            splashLoaded = false;
            sendLog("请求失败-异常");
            sendFailLog("请求失败-异常 e: " + e.getMessage());
            if (listener != null) {
                listener.onAdFailed("load bd splash ad failed!");
            }
        }
    }

    @Override
    public void showSplashAd(ViewGroup viewGroup, ISplashAdInteractionListener splashAdInteractionListener) {
        try {
            // Logged on every call, even when no ad is ready and nothing is shown.
            sendLog("展示机会");
            // splashAd alone is not enough, because it is non-null while a load is still pending;
            // splashLoaded is set only by onADLoaded.
            if (splashAd != null && splashLoaded) {
                splashListener = splashAdInteractionListener;
                splashAd.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendLog("展示失败-异常");
            sendFailLog("展示失败-异常 e: " + e.getMessage());
        } finally {
            // Only a loaded ad is used up here; an earlier call leaves the pending ad to be shown.
            if (splashLoaded) {
                splashAd = null;
                splashLoaded = false;
            }
        }
    }

    //将banner广告队列补足到3个
    @Override
    public void preloadBannerAd(Activity activity) {
        if (bannerAdPool == null) {
            bannerAdPool = new LinkedList<>();
        }

        if (bannerAdPool.size() < PRELOAD_BANNER_AD_SIZE) {
            int num = PRELOAD_BANNER_AD_SIZE - bannerAdPool.size();
            for (int i = 0; i < num; i++) {
                AdView adView = new AdView(activity, mPosId);
                bannerAdPool.add(adView);
            }
        }
    }

    @Override
    protected void loadNativeAd(int adRequestCount) {
        // Only one native request runs at a time; both callbacks clear isLoading, and any call
        // made meanwhile returns without requesting.
        if (isLoading) {
            return;
        }
        isLoading = true;
        sendLog("请求");
        BaiduNative baiduNative = new BaiduNative(mContext, mPosId,
                new BaiduNative.BaiduNativeNetworkListener() {
                    @Override
                    public void onNativeFail(NativeErrorCode errorCode) {
                        isLoading = false;
                        sendLog("请求失败");
                        if (errorCode != null) {
                            sendFailLog(errorCode.name());
                            DDLog.d(logTag, "loadAd failed. onNativeFail reason: " + errorCode.name());
                        }
                    }

                    @Override
                    public void onNativeLoad(List<NativeResponse> responses) {
                        isLoading = false;
                        if (responses != null && !responses.isEmpty()) {
                            sendLog("请求成功");
                            DDLog.d(logTag, "onADLoaded ad size == " + responses.size());
                            // The queue is created here because addNativeResponses only adds when
                            // mNativeAdList is non-null.
                            if (mNativeAdList == null) {
                                mNativeAdList = new LinkedList<>();
                            }
                            addNativeResponses(responses);
                        } else {
                            DDLog.d(logTag, "onADLoaded refs == null");
                            sendLog("请求失败-返回广告个数0");
                            sendFailLog("返回广告个数0");
                        }
                    }
                });

        RequestParameters.Builder builder = new RequestParameters.Builder()
                .downloadAppConfirmPolicy(3);
        // Width and height are sent only after setNativeAdSize has stored a size; otherwise the
        // request carries no size.
        if (mAdSize != null) {
            builder.setWidth(mAdSize.getWidth()).setHeight(mAdSize.getHeight());
        }
        baiduNative.makeRequest(builder.build());
    }

    /**
     * Draw ads are not loaded for this source, so mDrawAdList stays null and getDrawAd returns
     * null.
     */
    @Override
    protected void loadDrawAd() {
    }

    @Override
    public void realLoadRewardAd(Activity activity) {
        // A load already in flight is not repeated; the callbacks that clear isRewardLoading are
        // onAdFailed, onVideoDownloadSuccess and onVideoDownloadFailed.
        if (isRewardLoading) {
            return;
        }

        isRewardLoading = true;

        sendLog("请求");
        RewardVideoAd.RewardVideoAdListener listener = new RewardVideoAd.RewardVideoAdListener() {
            // Shared by this listener's callbacks and the RewardAdData built below. It is set when
            // the ad is shown and cleared on close or by removeListener, so events after that
            // reach no caller.
            private IRewardAdInteractionListener interactionListener;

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
            public void onAdClick() {
                sendLog("点击");
                DDLog.d(logTag, "onAdClick: ");
                if (interactionListener != null) {
                    interactionListener.onAdClick();
                }
            }

            @Override
            public void onAdClose(float playScale) {
                sendLog("广告关闭");
                DDLog.d(logTag, "onAdClose: ");
                if (interactionListener != null) {
                    interactionListener.onAdClose();
                    interactionListener = null;
                }
            }

            @Override
            public void playCompletion() {
                sendLog("视频播放完成");
                //播放完成即视为奖励验证通过
                DDLog.d(logTag, "playCompletion: ");
                // onVideoComplete is always sent before onRewardVerify.
                if (interactionListener != null) {
                    interactionListener.onVideoComplete();
                    interactionListener.onRewardVerify();
                }
            }

            @Override
            public void onAdFailed(String reason) {
                String msg = "onAdFailed: s = " + reason;
                sendLog("请求错误");
                sendFailLog(msg);
                DDLog.d(logTag, msg);
                isRewardLoading = false;
                rewardVideoAd = null;
                // The load listener is notified once and then dropped, so a later callback in the
                // same load cannot report to it again.
                if (mRewardAdLoadListener != null) {
                    mRewardAdLoadListener.onAdFailed(reason);
                    mRewardAdLoadListener = null;
                }
            }

            // The load counts as successful only once the video is cached, not when ad data first
            // arrives; the load listener is told only at this point.
            @Override
            public void onVideoDownloadSuccess() {
                sendLog("视频已缓存");
                DDLog.d(logTag, "onVideoDownloadSuccess: ");
                isRewardLoading = false;
                if (mRewardAdDataList == null) {
                    mRewardAdDataList = new LinkedList<>();
                }
                mRewardAdDataList.add(new RewardAdData(getAdSource(), getAdId()) {
                    // The ad this load cached, so a later load does not replace it.
                    private RewardVideoAd ad = rewardVideoAd;

                    @Override
                    public boolean isAdAvailable() {
                        // Once shown, ad is null, so this entry reports unavailable.
                        return ad != null && ad.isReady();
                    }

                    @Override
                    public void removeListener() {
                        interactionListener = null;
                    }

                    // Clearing ad after show makes a second show on the same entry do nothing, and
                    // isAdAvailable then reports false.
                    @Override
                    public void showRewardAd(Activity activity, IRewardAdInteractionListener listener) {
                        interactionListener = listener;
                        if (ad != null) {
                            ad.show();
                            ad = null;
                        }
                    }
                });

                if (mRewardAdLoadListener != null) {
                    mRewardAdLoadListener.onAdLoaded();
                    mRewardAdLoadListener = null;
                }
            }

            @Override
            public void onVideoDownloadFailed() {
                sendLog("视频缓存失败");
                DDLog.d(logTag, "onVideoDownloadFailed: ");
                isRewardLoading = false;
                if (mRewardAdLoadListener != null) {
                    mRewardAdLoadListener.onAdFailed("onVideoDownloadFailed");
                    mRewardAdLoadListener = null;
                }
            }
        };

        // Assigned before load so that onVideoDownloadSuccess captures this instance in its
        // RewardAdData.
        rewardVideoAd = new RewardVideoAd(mContext, mPosId, listener, true);
        //请求加载广告数据
        rewardVideoAd.load();
    }

    @Override
    public void showBannerAd(Activity activity, ViewGroup container, IBannerAdListener bannerAdListener) {
        // Topping up first ensures the pool exists and holds PRELOAD_BANNER_AD_SIZE views, so poll
        // normally returns one; the failure branch handles a null result.
        preloadBannerAd(activity);
        AdView adView;
        if ((adView = bannerAdPool.poll()) == null) {
            if (bannerAdListener != null) {
                bannerAdListener.onAdFailed("");
            }
            return;
        }
        sendLog("请求");
        if (container != null) {
            // Any earlier banner or other view is removed, so the container shows only this
            // AdView.
            container.removeAllViews();
            container.addView(adView);
        }
        // The listener is attached after the view is placed and is bound to this caller's
        // bannerAdListener for the life of the view.
        adView.setListener(new AdViewListener() {
            @Override
            public void onAdSwitch() {
                DDLog.d(logTag, "onAdSwitch: ");
                sendLog("切换");
            }

            @Override
            public void onAdShow(JSONObject jsonObject) {
                DDLog.d(logTag, "onAdShow: ");
                sendLog("展示");
                sendShowLog();
                if (bannerAdListener != null) {
                    bannerAdListener.onAdPresent();
                }
            }

            @Override
            public void onAdReady(AdView adView) {
                DDLog.d(logTag, "onAdReady: ");
            }

            @Override
            public void onAdFailed(String reason) {
                DDLog.d(logTag, "onAdFailed: " + reason);
                sendLog("失败");
                sendFailLog(reason);
                if (bannerAdListener != null) {
                    bannerAdListener.onAdFailed(reason);
                }
            }

            @Override
            public void onAdClose(JSONObject jsonObject) {
                DDLog.d(logTag, "onAdClose: ");
                sendLog("关闭");
                if (bannerAdListener != null) {
                    bannerAdListener.onAdDismissed();
                }
            }

            @Override
            public void onAdClick(JSONObject jsonObject) {
                DDLog.d(logTag, "onAdClick: ");
                sendLog("点击");
                if (bannerAdListener != null) {
                    bannerAdListener.onAdClick();
                }
            }
        });
    }

    /**
     * Wraps each non-null response as NativeAdData, copying image, size, title, description, icon
     * and download flag so getNativeAd callers can render it.
     */
    private void addNativeResponses(List<NativeResponse> refs) {
        if (refs == null) {
            return;
        }
        for (final NativeResponse nativeResponse : refs) {
            if (nativeResponse == null) {
                continue;
            }

            NativeAdData adData = new NativeAdData(EAdSource.BAIDU, mPosId) {
                @Override
                public void registerViewForInteraction(Activity activity, @NonNull ViewGroup container, @NonNull View nativeView, AdInteractionListener interactionListener) {
                    // The impression and show log are recorded when the view is registered, not
                    // when it becomes visible.
                    nativeResponse.recordImpression(nativeView);
                    sendLog("展示");
                    sendShowLog();
                    if (interactionListener != null) {
                        interactionListener.onAdShow();
                    }

                    nativeView.setOnClickListener(view -> {
                        // When the SDK's download tip is enabled and the ad installs an app, the
                        // click is handled only after the user agrees in the confirm dialog;
                        // otherwise it is handled at once.
                        if (DDAdSdk.Ins.isShowDownTip() && isDownloadApp()) {
                            DDAdSdk.Ins.showConfirmDialog(activity, new DownloadConfirmClickListener() {
                                @Override
                                protected void onClickAgree() {
                                    try {
                                        sendLog("点击");
                                        //处理广告点击
                                        nativeResponse.handleClick(nativeView);
                                        if (interactionListener != null) {
                                            interactionListener.onAdClicked(null);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            try {
                                sendLog("点击");
                                //处理广告点击
                                nativeResponse.handleClick(nativeView);
                                if (interactionListener != null) {
                                    interactionListener.onAdClicked(null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // When the container is a NativeAdContainer holding more than one child, the
                    // child at index 1 is removed.
                    if (container instanceof NativeAdContainer) {
                        if (container.getChildCount() > 1) {
                            container.removeViewAt(1);
                        }
                    }
                }

                // Left empty, so video events are never reported for these native ads.
                @Override
                public void setVideoAdListener(IVideoAdListener listener) {

                }
            };
            // The list holds at most one URL and stays empty when the response has no main image.
            List<String> imgUrlList = new ArrayList<>();
            if (nativeResponse.getImageUrl() != null) {
                imgUrlList.add(nativeResponse.getImageUrl());
            }
            adData.setImageUrlList(imgUrlList);
            adData.setImageWidth(nativeResponse.getMainPicWidth());
            adData.setImageHeight(nativeResponse.getMainPicHeight());
            adData.setTitle(nativeResponse.getTitle());
            // isDownloadApp in the click handler reads this value.
            adData.setDownloadApp(nativeResponse.isDownloadApp());
            adData.setDesc(nativeResponse.getDesc());
            adData.setIcon(nativeResponse.getIconUrl());

            // If destroy has cleared the queue since the request began, the new ads are dropped.
            if (mNativeAdList != null) {
                mNativeAdList.add(adData);
            }
        }
    }
}
