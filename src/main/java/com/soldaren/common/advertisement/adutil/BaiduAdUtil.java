/*
 * Adapts an ad SDK to the app's IADUtils interface for native, banner, interstitial and splash
 * ads, while the draw, unified-native and reward calls do nothing. Native ads follow one of two
 * paths fixed in the constructor from a remote config value. The normal path keeps a current list
 * plus one backup list and fetches a new batch when the current one runs low. The less-display
 * path fills a fixed-size array through a chain of handler messages and serves it round-robin
 * until a timer tick restarts it. Banner and interstitial ads come from small lists topped up to
 * three entries before one is handed out, and destory tears down the pools, timer and handler,
 * which a later initNativeAd rebuilds.
 */
package com.soldaren.common.advertisement.adutil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.advertisement.AdEvent;
import com.soldaren.common.advertisement.AdSize;
import com.soldaren.common.advertisement.EAdSource;
import com.soldaren.common.advertisement.bannerad.IBannerAdData;
import com.soldaren.common.advertisement.bannerad.IBannerAdListener;
import com.soldaren.common.advertisement.drawad.DrawAdData;
import com.soldaren.common.advertisement.interstitialad.InterstitialAdData;
import com.soldaren.common.advertisement.nativead.NativeAdData;
import com.soldaren.common.advertisement.rewardad.WallpaperRewardAdListener;
import com.soldaren.common.advertisement.splashad.WallpaperSplashAdListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.ConvertUtil;
import com.soldaren.common.utils.WeakHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Implements WeakHandler.IHandler so the refill messages it posts to its own handler come back
 * through handleMsg.
 */
class BaiduAdUtil implements IADUtils, WeakHandler.IHandler {
    private static final String LOG_TAG = "BaiduAdUtil";
    private String appSid;
    private String adPosId;
    private Context context;
    /**
     * Normal-path queue served from its head; when it is empty, nativeAdBackupList takes its
     * place.
     */
    private List<NativeResponse> nativeAdList = null;
    /**
     * Latest non-empty batch from requestBackupAds waiting to become nativeAdList; null means
     * nothing is stored.
     */
    private List<NativeResponse> nativeAdBackupList = null;
    /**
     * Set while a backup request is in flight so requestBackupAds issues one at a time; both SDK
     * callbacks clear it.
     */
    private boolean isLoadingBackup = false;
    /**
     * Counts consecutive failed or empty results on the less-display path; handleMsg stops the
     * refill chain once it reaches MAX_CONTINUOUS_FAIL_COUNT, and a refresh resets it.
     */
    private int continuousFailCount = 0;
    private WeakHandler handler = null;

    /**
     * Fixed in the constructor. Every check here compares against POLICY_LESS_DISPLAY only, so
     * MORE_DISPLAY behaves exactly like NORMAL.
     */
    private EAdPolicy policy;
    public enum EAdPolicy {
        POLICY_NORMAL, // 正常的获取广告的方式
        POLICY_MORE_DISPLAY, // 更多的展示原生广告
        POLICY_LESS_DISPLAY // 原生广告的展示机会更少
    }

    // 轮询获取广告是使用
    private NativeResponse[] adPool = null;
    /**
     * Posts MSG_REQUEST_AD every validDurationMinutes from its own thread; it exists only on the
     * less-display path.
     */
    private Timer timer = null;
    private static final int MSG_REQUEST_AD = 5380;
    private int poolSize = 20;
    /**
     * Both the refresh period and, in effect, how long one filling of the pool is served before it
     * restarts at slot 0.
     */
    private int validDurationMinutes = 30;
    /**
     * Number of filled slots at the front of adPool; reads never go past it, so older entries
     * beyond it are never served.
     */
    private int filledCount = 0;
    /**
     * Round-robin cursor. It only grows until a refresh resets it, and it is reduced modulo
     * filledCount when read.
     */
    private int nextAdIndex = 0;
    private static final int MSG_AD_FAILED = 5390;
    private static final int MSG_LOAD_MORE_AD = 5391;
    private static final int MAX_CONTINUOUS_FAIL_COUNT = 3; // 广告最多连续获取失败 3 次，
    /**
     * Banner and interstitial pools are topped up to this many entries.
     */
    private static final int MIN_PRELOAD_COUNT = 3;

    // 百度banner广告
    private List<AdView> bannerAdPool = null;
    private List<InterstitialAdData> interstitialAdPool = null;

    BaiduAdUtil(String sid, String posId){
        appSid = sid;
        adPosId = posId;
        context = BaseApplication.getContext();

        // Registers the app sid with the SDK before any native request here is made.
        BaiduNative.setAppSid(context, appSid);

        String adPolicy = StatisticsHelper.getConfigParams(context, "baidu_ad_policy_new");
        // Missing or unparseable config falls back to 1, and any value other than 2 or 3 also
        // lands on the normal policy through default.
        int value = ConvertUtil.convertToInt(adPolicy, 1);
        switch (value) {
            case 1:
            default:
                policy = EAdPolicy.POLICY_NORMAL;
                break;
            case 2:
                policy = EAdPolicy.POLICY_MORE_DISPLAY;
                break;
            case 3:
                policy = EAdPolicy.POLICY_LESS_DISPLAY;
                break;
        }

        // Only the less-display path needs the fixed pool and the timer, so the other policies
        // leave adPool and timer null. A negative configured pool size makes the array allocation
        // throw, and zero leaves the pool empty for good.
        if (policy == EAdPolicy.POLICY_LESS_DISPLAY) {
            adPolicy = StatisticsHelper.getConfigParams(context, "baidu_ad_pool_size");
            poolSize = ConvertUtil.convertToInt(adPolicy, 20);

            adPolicy = StatisticsHelper.getConfigParams(context, "baidu_ad_valid_duration");
            validDurationMinutes = ConvertUtil.convertToInt(adPolicy, 30);

            timer = new Timer();
            adPool = new NativeResponse[poolSize];
        }
    }

    @Override
    public void destory() {
        context = null;
        nativeAdList = null;
        nativeAdBackupList = null;

        adPool = null;
        // Pooled banner views and interstitial ads hold the activity they were made with.
        if (bannerAdPool != null) {
            for (AdView bannerAdView : bannerAdPool) {
                bannerAdView.destroy();
            }
            bannerAdPool = null;
        }
        interstitialAdPool = null;
        // Cancelling stops further refresh ticks, and the null lets initNativeAd build a fresh
        // timer.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        // Dropping queued messages and nulling handler ends the refill chain, because in-flight
        // request callbacks check handler before storing results or posting the next message.
        if (handler != null) {
            handler.removeMessages(MSG_REQUEST_AD);
            handler.removeMessages(MSG_AD_FAILED);
            handler.removeMessages(MSG_LOAD_MORE_AD);
            handler = null;
        }
    }

    @Override
    public String getAdId() {
        return adPosId;
    }

    @Override
    public NativeAdData getNativeAd() {
        // Null is returned when the chosen path has nothing to serve; on the normal path that also
        // starts a fetch.
        NativeResponse adResponse = null;
        if (policy == EAdPolicy.POLICY_LESS_DISPLAY) {
            adResponse = nextLessDisplayAd();
        } else {
            adResponse = nextNormalAd();
        }

        if (adResponse == null) {
            return null;
        }

        final NativeResponse finalAdResponse = adResponse;

        NativeAdData adData = new NativeAdData() {
            @Override
            public void bindMediaView(MediaView mediaView, VideoOption setting, NativeADMediaListener videoPlayListener) {

            }

            @Override
            public void registerViewForInteraction(Activity activity, @NonNull ViewGroup container, @NonNull View clickView, AdInteractionListener listener) {
                // The impression is recorded and onAdShow reported as soon as views are
                // registered. The click listener set next replaces any listener already on
                // clickView.
                finalAdResponse.recordImpression(clickView);
                listener.onAdShow();

                clickView.setOnClickListener(v -> {
                    // Exceptions from the SDK click handling or from the caller's listener are
                    // caught and printed so the tap cannot crash; if handleClick throws,
                    // onAdClicked is skipped.
                    try {
                        finalAdResponse.handleClick(clickView);
                        listener.onAdClicked(v);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }

            @Override
            public Bitmap getAdLogo() {
                return null;
            }

            @Override
            public void onResume() {

            }
        };

        // The list holds at most one URL and is empty when the response has no main image.
        List<String> urlList = new ArrayList<>();
        if (adResponse.getImageUrl() != null) {
            urlList.add(adResponse.getImageUrl());
        }
        adData.setImageUrlList(urlList);
        adData.setImageWidth(adResponse.getMainPicWidth());
        adData.setImageHeight(adResponse.getMainPicHeight());
        adData.setTitle(adResponse.getTitle());
        adData.setDownloadApp(adResponse.isDownloadApp());
        adData.setDesc(adResponse.getDesc());
        adData.setAdPosId(adPosId);
        adData.setAdSource(EAdSource.BAIDU);
        adData.setIcon(adResponse.getIconUrl());

        return adData;
    }

    @Override
    public void setDrawAdSize(AdSize size) {

    }

    @Override
    public DrawAdData getDrawAd() {
        return null;
    }

    @Override
    public NativeAdData getNativeUnifiedAD() {
        return null;
    }

    @Override
    public IBannerAdData getBannerAdData(Activity activity, final IBannerAdListener adListener) {
        // Topping up first leaves at least MIN_PRELOAD_COUNT views, so get(0) below always has an
        // entry. The oldest view is taken, whether it was made on an earlier call or just now.
        preloadBannerAd(activity);

        final AdView bannerAdView = bannerAdPool.get(0);
        bannerAdPool.remove(0);

        final IBannerAdData adData = new IBannerAdData() {
            @Override
            public void loadData() {

            }

            @Override
            public void destory() {
                if (bannerAdView != null) {
                    bannerAdView.destroy();
                }
            }

            @Override
            public View getView() {
                return bannerAdView;
            }

            @Override
            public EAdSource getAdSource() {
                return EAdSource.BAIDU;
            }

            @Override
            public String getAdId() {
                return adPosId;
            }
        };

        // Each SDK event goes first to the listener given here and then to any listener set on
        // adData. That one is read when the event fires, so a caller may attach it after this
        // method returns.
        bannerAdView.setListener(new AdViewListener() {
            // The no-argument and AdView callbacks are ignored.
            @Override
            public void a(AdView adView) {

            }

            @Override
            public void a(JSONObject jsonObject) {
                if (adListener != null) {
                    adListener.onAdClick();
                }

                if (adData.getAdViewListener() != null) {
                    adData.getAdViewListener().onAdClick();
                }
            }

            @Override
            public void b(JSONObject jsonObject) {
                if (adListener != null) {
                    adListener.onAdDismissed();
                }

                if (adData.getAdViewListener() != null) {
                    adData.getAdViewListener().onAdDismissed();
                }
            }

            @Override
            public void c(JSONObject jsonObject) {
                if (adListener != null) {
                    adListener.onAdPresent();
                }

                if (adData.getAdViewListener() != null) {
                    adData.getAdViewListener().onAdPresent();
                }
            }

            @Override
            public void a(String reason) {
                if (adListener != null) {
                    adListener.onAdFailed(reason);
                }

                if (adData.getAdViewListener() != null) {
                    adData.getAdViewListener().onAdFailed(reason);
                }
            }

            @Override
            public void a() {

            }
        });

        return adData;
    }

    @Override
    public boolean hasInitDrawAd() {
        return false;
    }

    @Override
    public void initDrawAd() {

    }

    @Override
    public boolean hasInitNativeUnifiedAd() {
        return false;
    }

    @Override
    public void initNativeUnifiedAd() {

    }

    @Override
    public InterstitialAdData getInterstitialAd(Activity activity, @NonNull AdSize size) {
        // As with banners, topping up first makes get(0) safe. The ad handed out began loading
        // when it entered the pool, with the size passed at that time, so a different size here
        // affects only entries created now.
        preloadInterstitialAd(activity, size);

        InterstitialAdData adData = interstitialAdPool.get(0);
        interstitialAdPool.remove(0);

        return adData;
    }

    @Override
    public void setNativeAdSize(AdSize size) {

    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_REQUEST_AD: {
                DDLog.d(LOG_TAG, "request ad timer task begins! clear mAdFailedCount, ret_ad_pos");
                filledCount = 0;
                nextAdIndex = 0;
                continuousFailCount = 0;

                // The handler check keeps a refresh from requesting once destory has run.
                if (handler != null) {
                    requestMoreAds();
                }

                break;
            }
            case MSG_LOAD_MORE_AD:
            case MSG_AD_FAILED: {
                DDLog.d(LOG_TAG, "get message ad failed message or want more message.");
                // After three failures in a row the chain stops until the next tick resets the
                // count. Example: three requests fail, the count goes 1, 2, 3, and the third
                // MSG_AD_FAILED is ignored.
                if (continuousFailCount < MAX_CONTINUOUS_FAIL_COUNT) {
                    if (handler != null) {
                        DDLog.d(LOG_TAG, "continuous fail count less than 3. try to get more ad.");
                        requestMoreAds();
                    }
                } else {
                    DDLog.d(LOG_TAG, "continous fail count more than 3. stop load ad.");
                }
                break;
            }
        }
    }

    @Override
    public boolean hasInitNativeAd() {
        // On the less-display path, ready means at least one slot is filled. On the normal path
        // either list being present counts, even an emptied current list.
        if (policy == EAdPolicy.POLICY_LESS_DISPLAY) {
            return filledCount > 0;
        }
        return nativeAdList != null || nativeAdBackupList != null;
    }

    @Override
    public void initNativeAd() {
        if (policy != EAdPolicy.POLICY_LESS_DISPLAY) {
            // Only starts a backup fetch; nativeAdList stays null until nextNormalAd promotes the
            // backup.
            requestBackupAds();
        } else {
            // The refresh is scheduled only at the first init after construction or destory, so
            // a later call adds no second task; its first tick comes one period after the
            // immediate request below.
            boolean firstInit = handler == null;
            if (handler == null) {
                handler = new WeakHandler(this);
            }

            if (timer == null) {
                timer = new Timer();
            }

            // Starts filling the pool now, and each call to initNativeAd restarts the pool this
            // way.
            handler.sendEmptyMessage(MSG_REQUEST_AD);
            if (firstInit) {
                // Delay and period are both validDurationMinutes in milliseconds. With the default
                // 30, the int product 30 * 60 = 1800 seconds is then widened by 1000L to 1,800,000
                // ms.
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the timer thread, so it only posts a message and leaves all pool
                        // changes to handleMsg.
                        handler.sendEmptyMessage(MSG_REQUEST_AD);
                    }
                }, 1000L * (validDurationMinutes * 60), 1000L * (validDurationMinutes * 60));
            }
        }
    }

    @Override
    public void preloadBannerAd(Activity activity) {
        if (bannerAdPool == null) {
            bannerAdPool = new ArrayList<>();
        }

        if (bannerAdPool.size() < MIN_PRELOAD_COUNT) {
            // Only the shortfall is created: with one view left, two are added to bring the pool
            // back to three.
            int needCount = MIN_PRELOAD_COUNT - bannerAdPool.size();
            for (int i = 0; i < needCount; i++) {
                AdView bannerAdView = new AdView(activity, adPosId);
                bannerAdPool.add(bannerAdView);
            }
        }
    }

    @Override
    public void preloadInterstitialAd(Activity activity, @NonNull AdSize size) {
        if (interstitialAdPool == null) {
            interstitialAdPool = new ArrayList<>();
        }

        if (interstitialAdPool.size() < MIN_PRELOAD_COUNT) {
            int needCount = MIN_PRELOAD_COUNT - interstitialAdPool.size();
            for (int i = 0; i < needCount; i++) {
                // Each pooled ad is built with the activity of the call that tops up the pool.
                final InterstitialAd interstitialAd = new InterstitialAd(activity, com.baidu.mobads.AdSize.InterstitialForVideoBeforePlay,
                        adPosId);

                final InterstitialAdData adData = new InterstitialAdData() {
                    @Override
                    public boolean isAdReady() {
                        return interstitialAd.isAdReady();
                    }

                    @Override
                    public void showAd(Activity activity, RelativeLayout container) {
                        // A finishing activity gets nothing shown and no callback.
                        if (!activity.isFinishing()) {
                            interstitialAd.showAdInParentForVideoApp(activity, container);
                        }
                    }
                };

                // Events go to adData.getListener(), read when each event fires; they are dropped
                // while no listener is set.
                interstitialAd.setListener(new com.baidu.mobads.InterstitialAdListener() {
                    @Override
                    public void a(InterstitialAd interstitialAd) {
                        if (adData.getListener() != null) {
                            adData.getListener().onAdClick();
                        }
                    }

                    @Override
                    public void b() {
                        if (adData.getListener() != null) {
                            adData.getListener().onAdPresent();
                        }
                    }

                    @Override
                    public void c() {
                        if (adData.getListener() != null) {
                            adData.getListener().onAdReady();
                        }
                    }

                    @Override
                    public void a() {
                        if (adData.getListener() != null) {
                            adData.getListener().onAdDismissed();
                        }
                    }

                    @Override
                    public void a(String reason) {
                        if (adData.getListener() != null) {
                            adData.getListener().onAdFailed(reason);
                        }
                    }
                });

                // Loading starts at once, so pooled ads are already loading or ready before anyone
                // asks for them.
                interstitialAd.loadAdForVideoApp(size.getWidth(), size.getHeight());
                interstitialAdPool.add(adData);
            }
        }
    }

    @Override
    public void loadRewardAd(Activity activity, String keyword, WallpaperRewardAdListener listener) {

    }

    @Override
    public void showSplashAd(Activity activity, ViewGroup container, com.soldaren.common.advertisement.AdSize size, WallpaperSplashAdListener listener) {
        // Each splash callback is logged and passed on to the listener when one was given.
        SplashAdListener baiduAdListener = new SplashAdListener() {
            @Override
            public void a() {
                DDLog.d(LOG_TAG, "onAdClick: ");
                if (listener != null) {
                    listener.onAdClick();
                }
            }

            @Override
            public void b() {
                DDLog.d(LOG_TAG, "onAdDismissed: ");
                if (listener != null) {
                    listener.onAdDismissed();
                }
            }

            @Override
            public void c() {
                DDLog.d(LOG_TAG, "onAdPresent: ");
                if (listener != null) {
                    listener.onAdPresent();
                }
            }

            @Override
            public void a(String reason) {
                DDLog.e(LOG_TAG, "onAdFailed: reason = " + reason);
                if (listener != null) {
                    listener.onAdFailed(reason);
                }
            }
        };

        // Building SplashAd is the only step that starts the splash. Any exception it throws
        // reaches the listener as a failure with a fixed message instead of propagating.
        try {
            new SplashAd(activity, container, baiduAdListener, adPosId, true);
        } catch (Exception e) {
            if (listener != null) {
                listener.onAdFailed("show baidu native ad failed!");
            }
        }
    }

    /**
     * Serves the filled slots round-robin, so the same response can come back many times before a
     * refresh. Example: with filledCount 5 and nextAdIndex 7, slot 7 % 5 = 2 is returned and the
     * cursor moves to 8.
     */
    private NativeResponse nextLessDisplayAd() {
        DDLog.d(LOG_TAG, "nextAdInLessDisplayPolicy begins.");
        // With no filled slots the modulo below would divide by zero, so an empty pool returns
        // null first.
        if (filledCount == 0) {
            DDLog.d(LOG_TAG, "no ad in pool now! nextAdInLessDisplayPolicy return null!");
            return null;
        }

        int pos = nextAdIndex % filledCount;
        NativeResponse response = adPool[pos];
        DDLog.d(LOG_TAG, "get No." + nextAdIndex + " ad, ad title = " + response.getTitle());
        nextAdIndex++;
        return response;
    }

    /**
     * Issues one native request. Its callbacks decide whether to post a message that leads to the
     * next request.
     */
    private void requestMoreAds() {

        BaiduNative nativeRequest = new BaiduNative(context, adPosId, new BaiduNative.BaiduNativeNetworkListener() {

            @Override
            public void a(NativeErrorCode nativeErrorCode) {
                AdEvent.logRequestBaiduAdFailed();
                continuousFailCount++;
                DDLog.d(LOG_TAG, "request ad failed! continuous fail count = " + continuousFailCount);

                // A failure asks for a retry only while the pool still has room, and handleMsg
                // then applies the consecutive-failure limit.
                if (filledCount < poolSize) {
                    if (handler != null) {
                        DDLog.d(LOG_TAG, "send failed message");
                        handler.sendEmptyMessage(MSG_AD_FAILED);
                    }
                }
            }

            @Override
            public void a(List<NativeResponse> list) {
                AdEvent.logRequestBaiduAdSuccess();
                // An empty result counts as a failure but, unlike an error, still goes on to the
                // load-more step below.
                if (list == null || list.size() == 0) {
                    continuousFailCount++;
                    DDLog.d(LOG_TAG, "failed in onNativeLoad. continuous fail count = " + continuousFailCount);
                } else {
                    continuousFailCount = 0;
                    DDLog.d(LOG_TAG, "success request ad. clear continuous failed count. get ad count = " + list.size());
                }

                // Results are stored only while both the pool and the handler exist, and copying
                // stops at poolSize. Example: with poolSize 20 and filledCount 18, five results
                // copy two, filledCount becomes 20 and the other three are discarded.
                if (adPool != null) {
                    if (handler != null) {
                        if (list != null) {
                            int i = 0;
                            while (filledCount < poolSize && i < list.size()) {
                                adPool[filledCount] = list.get(i);
                                filledCount++;
                                i++;
                            }
                        }
                    }
                }

                DDLog.d(LOG_TAG, "finish copy ad to mAdList. now mAdFilledCount = " + filledCount);
                // A full pool ends the chain until the next refresh; otherwise another batch is
                // requested through MSG_LOAD_MORE_AD.
                if (filledCount >= poolSize) {
                    DDLog.d(LOG_TAG, "Attention*************get enough ad.*****************************************");
                } else {
                    if (handler != null) {
                        DDLog.d(LOG_TAG, "not enough! send get more ad message.");
                        handler.sendEmptyMessage(MSG_LOAD_MORE_AD);
                    }
                }
            }
        });

        RequestParameters requestParameters = new RequestParameters.Builder().
                downloadAppConfirmPolicy(3).
                build();

        // No request goes out without a handler, which exists only between initNativeAd on the
        // less-display path and destory.
        if (handler != null) {
            nativeRequest.makeRequest(requestParameters);
            AdEvent.logRequestBaiduAd();
        }
    }

    /**
     * Normal path: serves the head of nativeAdList, first promoting the backup list when the
     * current one is empty.
     */
    private NativeResponse nextNormalAd() {
        NativeResponse adResponse;

        if (nativeAdList == null || nativeAdList.size() == 0) {
            nativeAdList = nativeAdBackupList;
            nativeAdBackupList = null;
        }

        if (nativeAdList != null && nativeAdList.size() > 0) {
            adResponse = nativeAdList.get(0);
            if (adResponse.isAdAvailable(context)) {
                // When fewer than three ads remain and no backup is stored, the next batch is
                // fetched early. Example: with two usable ads and no backup, a fetch starts, the
                // first ad is returned and one remains.
                if (nativeAdList.size() < 3 && nativeAdBackupList == null) {
                    requestBackupAds();
                }
                nativeAdList.remove(0);
                return adResponse;
            } else {
                // An unusable head is logged and dropped. The code below then discards the rest of
                // the list, fetches again, and this call returns null.
                AdEvent.logRequestBaiduAdInvalid();
                nativeAdList.remove(0);
            }
        }

        DDLog.d(LOG_TAG, "loadAd because of NULL current list");
        nativeAdList = null;
        requestBackupAds();

        return null;
    }

    /**
     * Fetches one batch for the normal path. A non-empty result replaces any stored backup, while
     * an empty or null result leaves it as it was.
     */
    private void requestBackupAds() {
        if (isLoadingBackup) {
            return;
        }

        isLoadingBackup = true;
        BaiduNative nativeRequest = new BaiduNative(context, adPosId, new BaiduNative.BaiduNativeNetworkListener() {

            @Override
            public void a(NativeErrorCode nativeErrorCode) {
                // The flag is cleared on failure too, so a failed fetch does not block later ones.
                isLoadingBackup = false;
                if (nativeErrorCode != null) {
                    DDLog.d(LOG_TAG, "loadAd failed. onNativeFail reason: " + nativeErrorCode.name());
                }
                AdEvent.logRequestBaiduAdFailed();
            }

            @Override
            public void a(List<NativeResponse> list) {
                if (list != null && list.size() > 0) {
                    nativeAdBackupList = list;
                }
                AdEvent.logRequestBaiduAdSuccess();
                isLoadingBackup = false;
            }
        });

        RequestParameters requestParameters = new RequestParameters.Builder().
                downloadAppConfirmPolicy(3).
                        build();

        nativeRequest.makeRequest(requestParameters);
        AdEvent.logRequestBaiduAd();
    }
}
