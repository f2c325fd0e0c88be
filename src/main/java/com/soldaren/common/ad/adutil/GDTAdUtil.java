/*
 * Adapts the com.qq.e ad SDK to the BaseAdUtil contract for native feed, splash, rewarded video
 * and banner ads. Each loader creates or reuses an SDK object held in a field, and the SDK
 * callbacks turn events into sendLog/sendFailLog reports and into calls on the caller's listeners.
 * Native loads are guarded by isLoading, wrapped into NativeAdData objects, appended to
 * mNativeAdList and topped up on the adIO executor while the list is shorter than
 * mNativeAdBuffLen. Splash ads must be fetched with loadSplashAd and then shown once with
 * showSplashAd, which clears the splash state on every path. Rewarded ads live in the single
 * rewardVideoAd field, which each queued RewardAdData reads when it is checked or shown.
 */
package com.soldaren.common.ad.adutil;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAD;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAdListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.VideoAdValidity;
import com.soldaren.common.ad.AdExecutors;
import com.soldaren.common.ad.AdSize;
import com.soldaren.common.ad.DDAdSdk;
import com.soldaren.common.ad.DDLog;
import com.soldaren.common.ad.EAdDataType;
import com.soldaren.common.ad.EAdSource;
import com.soldaren.common.ad.bannerad.IBannerAdListener;
import com.soldaren.common.ad.dialog.DownloadConfirmHelper;
import com.soldaren.common.ad.nativead.IVideoAdListener;
import com.soldaren.common.ad.nativead.NativeAdData;
import com.soldaren.common.ad.rewardad.IRewardAdInteractionListener;
import com.soldaren.common.ad.rewardad.RewardAdData;
import com.soldaren.common.ad.splashad.ISplashAdInteractionListener;
import com.soldaren.common.ad.splashad.ISplashAdLoadListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Class Description: 支持广点通广告各种操作，如信息流、banner、开屏和激励视频
 */

public class GDTAdUtil extends BaseAdUtil {
	private static final String logTag = "GDTAdUtil";

	// 开屏部分
	private SplashAD splashAd;// 开屏广告
	/**
	 * Set only by the SDK's onADLoaded callback and cleared on no-ad, on a load exception and
	 * after every showSplashAd call, so a show only happens for an ad fetched since the last show.
	 */
	private boolean splashLoaded;// 开屏广告是否加载完毕，可以展示
	/**
	 * Assigned in showSplashAd rather than loadSplashAd, so click, dismiss and tick events are
	 * forwarded only after a show has been requested.
	 */
	private ISplashAdInteractionListener splashListener; // 开屏广告交互监听器

	// 信息流
	private NativeUnifiedAD nativeUnifiedAd;

	// banner广告
	private UnifiedBannerView bannerView;

	// 激励广告
	private ExpressRewardVideoAD rewardVideoAd;

	public GDTAdUtil(Context context, String appId, String posId, int adNameId) {
		super(context, appId, posId, adNameId);
	}

	/**
	 * Runs the base cleanup first, then drops the SDK references; only the banner view gets an
	 * explicit SDK destroy call here.
	 */
	@Override
	public void destroy() {
		super.destroy();

		splashAd = null;
		splashListener = null;
		nativeUnifiedAd = null;
		rewardVideoAd = null;
		if(bannerView != null){
			bannerView.destroy();
			bannerView = null;
		}
	}

	@Override
	public EAdSource getAdSource() {
		return EAdSource.TENCENT;
	}

	/**
	 * isLoading acts as a lock: overlapping calls return at once until onADLoaded, onNoAD or the
	 * catch block clears it. The NativeUnifiedAD and its listener are built once and reused for
	 * every later load.
	 */
	@Override
	protected void loadNativeAd(int adCount) {
		if (isLoading) {
			return;
		}

		isLoading = true;
		sendLog("请求");

		if (nativeUnifiedAd == null) {
			nativeUnifiedAd = new NativeUnifiedAD(mContext, mPosId, new NativeADUnifiedListener() {
				@Override
				public void onADLoaded(List<NativeUnifiedADData> list) {
					// The lock is released before the empty check, so an empty response still lets
					// the next request start.
					isLoading = false;
					if (list == null || list.isEmpty()) {
						sendLog("请求失败-返回广告个数0");
						sendFailLog("返回广告个数0");
						return;
					}

					DDLog.d(logTag, "onADLoaded ad size == " + list.size());

					if (mNativeAdList == null) {
						mNativeAdList = new LinkedList<NativeAdData>();
					}

					convertNativeAds(list);
					sendLog("请求成功");

					// Keeps the pool topped up, e.g. with mNativeAdBuffLen 5 and 3 ads queued,
					// another request for mNativeAdRequestCount ads is posted to the adIO
					// executor; this repeats until the pool is full or a load returns nothing or
					// fails.
					if(mNativeAdList.size()<mNativeAdBuffLen){
						AdExecutors.getInstance().adIO().execute(new Runnable() {
							@Override
							public void run() {
								loadNativeAd(mNativeAdRequestCount);
							}
						});
					}
				}

				@Override
				public void onNoAD(AdError adError) {
					isLoading = false;// 加载失败移除锁
					// Null-safe failure text: code 0 and an empty message when the SDK passes no
					// error object.
					String failReason = "onNoAD: i = " + (adError != null ? adError.getErrorCode() : 0) + " s = " + (adError != null ? adError.getErrorMsg() : "");
					sendLog("请求失败-无广告");
					sendFailLog(failReason);
				}
			});
		}

		try {
			nativeUnifiedAd.loadData(adCount);
		} catch (Exception e) {
			e.printStackTrace();
			// Without releasing the lock here, a synchronous failure in loadData would leave
			// isLoading set and block every later native load.
			isLoading = false;//加载失败移除锁
			sendLog("请求失败-异常");
			sendFailLog("请求失败-异常 e: " + e.getMessage());
		}
	}

	@Override
	protected void loadDrawAd() {
		// do nothing
	}

	/**
	 * adContainer and adSize are not used by this implementation. Each call replaces splashAd with
	 * a new SplashAD, and the outcome reaches loadListener through onAdLoaded(false) or
	 * onAdFailed.
	 */
	@Override
	public void loadSplashAd(Activity activity, ViewGroup adContainer, View skipBtn,
			AdSize adSize, int timeoutMs, final ISplashAdLoadListener loadListener) {
		try {
			// Reset before fetching so a flag left by an earlier load cannot let showSplashAd
			// display the new ad before its onADLoaded arrives.
			splashLoaded = false;
			sendLog("请求");
			SplashADListener splashADListener = new SplashADListener() {
				@Override
				public void onADClicked() {
					// 点击回调
					DDLog.d(logTag, "onADClicked: ");
					sendLog("点击");
					if (splashListener != null) {
						splashListener.onAdClick();
					}
				}

				@Override
				public void onADDismissed() {
					// 开屏广告关闭回调
					DDLog.d(logTag, "onADDismissed: ");
					sendLog("关闭");
					if (splashListener != null) {
						splashListener.onAdDismissed();
					}

				}

				@Override
				public void onADExposure() {
					// 广告曝光回调
					DDLog.d(logTag, "onADExposure");
					sendLog("曝光");
				}

				// Marks the fetched ad as showable; showSplashAd checks this flag before calling
				// showAd.
				@Override
				public void onADLoaded(long expireTimestamp) {
					// 广告加载完毕回调
					splashLoaded = true;

					DDLog.d(logTag, "onADLoaded: ");
					sendLog("请求成功");

					if (loadListener != null) {
						loadListener.onAdLoaded(false);
					}
				}

				@Override
				public void onADPresent() {
					// 开屏广告展示回调
					DDLog.d(logTag, "onADPresent: ");
					sendLog("展示");
					// The impression report is sent on present, not on exposure, for splash ads.
					sendShowLog();
					if (splashListener != null) {
						splashListener.onAdPresent(EAdSource.TENCENT, false);
					}
				}

				@Override
				public void onADTick(long millisUntilFinished) {
					DDLog.d(logTag, "onADTick: ");
					// 将倒计时回调给调用者
					if (splashListener != null) {
						splashListener.onADTick(millisUntilFinished);
					}
				}

				// A failed fetch discards the ad object, so a later showSplashAd does nothing.
				@Override
				public void onNoAD(AdError adError) {
					// 广告加载失败回调
					splashAd = null;
					splashLoaded = false;
					String failReason = "onNoAD: i = " + (adError != null ? adError.getErrorCode() : 0) + " s = " + (adError != null ? adError.getErrorMsg() : "");
					sendLog("请求失败-无广告");
					sendFailLog(failReason);
					if (loadListener != null) {
						loadListener.onAdFailed("no ad");
					}
				}
			};
			splashAd = new SplashAD(activity, skipBtn, mPosId, splashADListener, timeoutMs);
			// Loads without displaying; display happens later through showAd in showSplashAd.
			splashAd.fetchAdOnly();
		} catch (Exception e) {
			splashAd = null;
			splashLoaded = false;
			sendLog("请求失败-异常");
			sendFailLog("请求失败-异常 e: " + e.getMessage());
			if (loadListener != null) {
				loadListener.onAdFailed("load gdt splash ad failed");
			}
		}
	}

	/**
	 * isRewardLoading blocks reentrant calls until onAdLoaded or onError clears it. Any earlier ad
	 * object is destroyed and replaced, and earlier RewardAdData entries read the same field, so
	 * after this call they check and show the new ad.
	 */
	@Override
	public void realLoadRewardAd(final Activity activity) {
		if (isRewardLoading) {
			return;
		}

		isRewardLoading = true;
		if (rewardVideoAd != null) {
			rewardVideoAd.destroy();
		}
		sendLog("请求");

		ExpressRewardVideoAdListener expressRewardVideoAdListener = new ExpressRewardVideoAdListener() {
			// Held per listener instance; set in showRewardAd and cleared on close or
			// removeListener, so SDK events before a show are not forwarded.
			private IRewardAdInteractionListener interactionListener;
			@Override
			public void onAdLoaded() {
				sendLog("请求成功");
				DDLog.d(logTag, "onADLoad: ");

				isRewardLoading = false;

				// Covers the field having been cleared by onError or by a show before this
				// callback ran; the load listener is then told the load failed.
				if(rewardVideoAd == null){
					if(mRewardAdLoadListener != null){
						mRewardAdLoadListener.onAdFailed("mRewardVideoAD == null");
						mRewardAdLoadListener = null;
					}
					return;
				}

				if (mRewardAdDataList == null) {
					mRewardAdDataList = new LinkedList<>();
				}
				// The entry keeps no ad of its own; every availability check and show goes through
				// the current rewardVideoAd field.
				mRewardAdDataList.add(new RewardAdData(getAdSource(), getAdId()){

					@Override
					public boolean isAdAvailable() {
						boolean isAvailable = false;
						if(rewardVideoAd != null){
							// SHOWED or OVERDUE makes the entry unavailable; any other validity
							// value counts as available, and a null field always means
							// unavailable.
							VideoAdValidity validity = rewardVideoAd.checkValidity();
							if(validity != VideoAdValidity.SHOWED
									&& validity != VideoAdValidity.OVERDUE){
								isAvailable = true;
							}
						}

						return isAvailable;
					}

					@Override
					public void showRewardAd(Activity act, IRewardAdInteractionListener listener) {
						interactionListener = listener;
						if(rewardVideoAd != null) {
							rewardVideoAd.showAD(act);
							if (DDAdSdk.Ins.isShowDownTip()) {
								rewardVideoAd.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);
							}
							// Clearing the field after showAD makes every queued entry report
							// unavailable and makes a second showRewardAd call do nothing.
							rewardVideoAd = null;
						}
					}

					@Override
					public void removeListener() {
						interactionListener = null;
					}
				});

				// The load listener is notified once and then cleared, so it is not reused by a
				// later load.
				if (mRewardAdLoadListener != null) {
					mRewardAdLoadListener.onAdLoaded();
					mRewardAdLoadListener = null;
				}
			}

			@Override
			public void onVideoCached() {
				sendLog("视频已缓存");
				DDLog.d(logTag, "onVideoCached: ");
			}

			@Override
			public void onClick() {
				sendLog("点击");
				DDLog.d(logTag, "onClick: ");
				if(interactionListener != null){
					interactionListener.onAdClick();
				}
			}

			@Override
			public void onExpose() {
				sendLog("曝光");
				DDLog.d(logTag, "onExpose: ");
			}

			@Override
			public void onReward(Map<String, Object> map) {
				sendLog("奖励验证回调");
				DDLog.d(logTag, "onReward: ");
				if(interactionListener != null){
					interactionListener.onRewardVerify();
				}
			}

			@Override
			public void onShow() {
				sendLog("展示");
				sendShowLog();
				DDLog.d(logTag, "onShow: ");
				if(interactionListener != null){
					interactionListener.onAdShow();
				}
			}

			@Override
			public void onError(AdError error) {
				// Unlike the other failure texts, a null error yields an empty code rather than 0.
				String failReason = "onError: i = " + (error != null ? error.getErrorCode() : "") + " s = " + (error != null ? error.getErrorMsg() : "");
				sendLog("请求错误");
				sendFailLog(failReason);
				DDLog.d(logTag, failReason);
				// Releases the lock and drops the ad so the next load can start and isAdAvailable
				// returns false.
				isRewardLoading = false;
				rewardVideoAd = null;
				if(mRewardAdLoadListener != null) {
					mRewardAdLoadListener.onAdFailed(failReason);
					mRewardAdLoadListener = null;
				}
			}

			@Override
			public void onVideoComplete() {
				sendLog("视频播放完成");
				DDLog.d(logTag, "onVideoComplete: ");
				if(interactionListener != null){
					interactionListener.onVideoComplete();
				}
			}

			@Override
			public void onClose() {
				sendLog("广告关闭");
				DDLog.d(logTag, "onClose: ");
				if(interactionListener != null){
					// Cleared after close so events from a later show cannot reach a listener that
					// has already closed.
					interactionListener.onAdClose();
					interactionListener = null;
				}
			}
		};
		// The listener and server-side verification options are attached before loadAD so that no
		// callback from this load is missed.
		rewardVideoAd = new ExpressRewardVideoAD(mContext, mPosId, expressRewardVideoAdListener);
		rewardVideoAd.setVolumeOn(true);
		ServerSideVerificationOptions options = new ServerSideVerificationOptions.Builder()
				.setCustomData("APP's custom data")
				.setUserId("APP's user id for server verify")
				.build();
		rewardVideoAd.setServerSideVerificationOptions(options);
		rewardVideoAd.loadAD();
	}

	/**
	 * No-op for this source; banners are requested only inside showBannerAd.
	 */
	@Override
	public void preloadBannerAd(Activity activity) {

	}

	/**
	 * Every call destroys the previous banner and creates, attaches and loads a new one. With a
	 * null adContainer the banner is still loaded but added to no view.
	 */
	@Override
	public void showBannerAd(Activity activity, ViewGroup adContainer, final IBannerAdListener bannerListener) {
		if(bannerView != null){
			bannerView.destroy();
			bannerView = null;
		}

		bannerView = new UnifiedBannerView(activity, mPosId, new UnifiedBannerADListener() {
			@Override
			public void onADReceive() {
				DDLog.d(logTag, "onADReceive: ");

			}

			@Override
			public void onNoAD(AdError adError) {
				String failReason = "onNoAD: i = " + (adError != null ? adError.getErrorCode() : 0) + " s = " + (adError != null ? adError.getErrorMsg() : "");
				sendLog("请求失败");
				sendFailLog(failReason);
				if(bannerListener != null){
					bannerListener.onAdFailed(failReason);
				}
			}

			@Override
			public void onADExposure() {
				DDLog.d(logTag, "onADExposure: ");
				sendLog("展示");
				sendShowLog();
				if(bannerListener != null){
					bannerListener.onAdPresent();
				}
			}

			@Override
			public void onADClosed() {
				DDLog.d(logTag, "onADClosed: ");
				sendLog("关闭");
				if(bannerListener != null){
					bannerListener.onAdDismissed();
				}
			}

			@Override
			public void onADClicked() {
				DDLog.d(logTag, "onADClicked: ");
				sendLog("点击");
				if(bannerListener != null){
					bannerListener.onAdClick();
				}
			}

			@Override
			public void onADLeftApplication() {
				DDLog.d(logTag, "onADLeftApplication: ");

			}

			@Override
			public void onADOpenOverlay() {
				DDLog.d(logTag, "onADOpenOverlay: ");
			}

			@Override
			public void onADCloseOverlay() {
				DDLog.d(logTag, "onADCloseOverlay: ");
			}
		});

		if(adContainer != null){
			// Emptying the container first leaves this banner as its only child.
			adContainer.removeAllViews();
			adContainer.addView(bannerView);
		}
		sendLog("请求");

		bannerView.loadAD();
		if (DDAdSdk.Ins.isShowDownTip()) {
			bannerView.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);
		}
	}

	/**
	 * Shows only when a fetched ad has finished loading; otherwise it returns without any callback
	 * to the listener. The finally block clears splashAd and splashLoaded on every path, so each
	 * loaded ad is shown at most once and a new loadSplashAd call is needed before the next show.
	 */
	@Override
	public void showSplashAd(ViewGroup containView, ISplashAdInteractionListener listener) {
		try {
			if (splashAd != null) {
				if (splashLoaded) {
					sendLog("展示机会");
					// Set before showAd so that onADPresent, ticks and dismissal from this show
					// reach the listener.
					splashListener = listener;
					splashAd.showAd(containView);
					if (DDAdSdk.Ins.isShowDownTip()) {
						splashAd.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendLog("展示失败-异常");
			sendFailLog("展示失败-异常 e: " + e.getMessage());
		}finally {
			splashAd = null;
			splashLoaded = false;
		}
	}

	/**
	 * 转换广告
	 */
	private void convertNativeAds(List<NativeUnifiedADData> adDataList) {
		// Wraps each non-null SDK item in a NativeAdData subclass whose overrides forward media
		// binding, resume, destroy and view registration to that item, then copies its type,
		// image, title, description and icon.
		if (adDataList == null || adDataList.size() == 0) {
			return;
		}
		for (final NativeUnifiedADData nativeAd : adDataList) {
			if (nativeAd == null) {
				continue;
			}
			final NativeAdData adData = new NativeAdData(EAdSource.TENCENT, mPosId) {

				@Override
				public void setVideoAdListener(IVideoAdListener videoAdListener) {

				}

				@Override
				public void bindMediaView(MediaView videoView) {
					if (nativeAd != null) {
						// 视频广告
						if (nativeAd.getAdPatternType() == 2) {
							// Only pattern type 2 is bound as video; for any other type the
							// MediaView is left unbound. The options request muted autoplay, a
							// cover image and a progress bar, with user control disabled.
							VideoOption videoOption = new VideoOption.Builder()
									.setAutoPlayPolicy(0)
									.setAutoPlayMuted(true)
									.setNeedCoverImage(true)
									.setNeedProgressBar(true)
									.setEnableDetailPage(true)
									.setEnableUserControl(false)
									.build();
							nativeAd.bindMediaView(videoView, videoOption, null);
						}
					}
				}

				@Override
				public void onResume() {
					if(nativeAd != null){
						nativeAd.resume();
					}
				}

				@Override
				public void onDestroy() {
					if(nativeAd != null){
						nativeAd.destroy();
					}
				}

				@Override
				public void registerViewForInteraction(final Activity activity, @NonNull ViewGroup nativeView, @NonNull View coverImgView, final AdInteractionListener listener) {
					// Binding happens only for a NativeAdContainer; any other ViewGroup gets no
					// binding, no event listener and no log entry.
					if (nativeView instanceof NativeAdContainer) {
						sendLog("展示机会");
						final List<View> clickedViews = new ArrayList<>();
						// Only the cover image is registered as a clickable view.
						clickedViews.add(coverImgView);
						nativeAd.bindAdToView(activity, (NativeAdContainer)nativeView, null, clickedViews);
						if (DDAdSdk.Ins.isShowDownTip()) {
							nativeAd.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);
						}
						nativeAd.setNativeAdEventListener(new NativeADEventListener() {
							@Override
							public void onADExposed() {
								// 广告曝光
								sendLog("展示");
								sendShowLog();
								if(listener != null){
									listener.onAdShow();
								}
							}

							@Override
							public void onADClicked() {
								// 广告点击
								sendLog("点击");
								if(listener != null){
									// No view is passed on to the caller's click callback.
									listener.onAdClicked(null);
								}
							}

							@Override
							public void onADStatusChanged() {
								// 广告状态更新
								DDLog.d(logTag, "onADStatusChanged: ");
							}

							@Override
							public void onADError(AdError adError) {
								DDLog.d(logTag, "onADError error code :" + adError.getErrorCode() + "  error msg: " + adError.getErrorMsg());
							}
						});

						// 容器中多于一个子视图时，移除第二个子视图
						if (nativeView.getChildCount() > 1){
							nativeView.removeViewAt(1);
						}
					}
				}
			};

			// Pattern 2 maps to VIDEO and patterns 1 or 3 to GROUP_IMAGE; any other value leaves
			// the data type at NativeAdData's default.
			if (nativeAd.getAdPatternType() == 2) {// 如果是视频广告
				adData.setAdDataType(EAdDataType.VIDEO);
			} else if (nativeAd.getAdPatternType() == 1
					|| nativeAd.getAdPatternType() == 3) {// 图片广告
				adData.setAdDataType(EAdDataType.GROUP_IMAGE);
			}
			// Holds at most one URL and stays empty when getImgUrl returns null.
			List<String> imageUrlList = new ArrayList<>();
			if (nativeAd.getImgUrl() != null) {
				imageUrlList.add(nativeAd.getImgUrl());
			}
			adData.setImageUrlList(imageUrlList);
			adData.setTitle(nativeAd.getTitle());
			adData.setDesc(nativeAd.getDesc());
			adData.setIcon(nativeAd.getIconUrl());

			// Converted ads are dropped if the list does not exist; onADLoaded creates it before
			// calling this method.
			if (mNativeAdList != null) {
				mNativeAdList.add(adData);
			}
		}
	}
}
