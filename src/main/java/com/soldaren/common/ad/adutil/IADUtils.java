package com.soldaren.common.ad.adutil;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.common.ad.AdSize;
import com.soldaren.common.ad.EAdSource;
import com.soldaren.common.ad.bannerad.IBannerAdListener;
import com.soldaren.common.ad.drawad.DrawAdData;
import com.soldaren.common.ad.nativead.NativeAdData;
import com.soldaren.common.ad.rewardad.IRewardAdLoadListener;
import com.soldaren.common.ad.rewardad.RewardAdData;
import com.soldaren.common.ad.splashad.ISplashAdInteractionListener;
import com.soldaren.common.ad.splashad.ISplashAdLoadListener;

/**
 * Class Description: AdUtil提供的工具接口
 */

public interface IADUtils {
	/**
	 * Each implementation serves one ad source, and in GDTAdUtil this is always TENCENT. The
	 * splash, banner and reward parts there each keep a single SDK object that the next load
	 * replaces. showSplashAd consumes the loaded splash whether or not the show succeeds, so call
	 * it once per loadSplashAd.
	 */
	EAdSource getAdSource();
	/**
	 * GDTAdUtil tags every reward entry it creates with this id and the ad source.
	 */
	String getAdId();
	void setIsAutoPlay(boolean isAutoPlay);

	/**********************************信息流部分接口*******************************************/
	// 初始化信息流广告，最好调用此方法后，再调用getNativeAd
	void initNativeAd();

	// 获取广告是否已经初始化
	boolean hasInitNativeAd();

	/**
	 * 设置加载信息流广告时的缓存池大小和请求数
	 */
	void setNativeAdBufferPool(int poolSize, int requestCount);

	/**
	 * 获取实体广告，不保证每次都能获取到广告
	 *
	 * @return 广告实体
	 */
	NativeAdData getNativeAd();

	/**
	 * 设置显示的尺寸
	 */
	void setNativeAdSize(AdSize size);

	/**********************************draw部分接口*******************************************/
	// 初始化draw广告，最好调用此方法后，再调用getDrawAd
	void initDrawAd();

	// 获取广告是否已经初始化
	boolean hasInitDrawAd();

	/**
	 * 获取实体广告，不保证每次都能获取到广告
	 *
	 * @return 广告实体
	 */
	DrawAdData getDrawAd();

	/**
	 * 设置显示的尺寸
	 */
	void setDrawAdSize(AdSize size);

	/**********************************splash部分接口*******************************************/
	/**
	 * 请求开屏广告，只请求，不展示，展示请调用 showSplashAd 函数
	 *
	 * @param activity    activity
	 * @param adContainer 广告容器
	 * @param skipBtn     可选，跳过按钮
	 * @param adSize      请求广告的尺寸
	 * @param timeoutMs   超时时间
	 * @param loadListener 请求回调的监听器
	 */
	void loadSplashAd(Activity activity,
					  ViewGroup adContainer, View skipBtn, AdSize adSize,
					  int timeoutMs, final ISplashAdLoadListener loadListener);

	/**
	 * 展示开屏广告，需要先请求，等待 {@link BaseAdUtil#loadSplashAd} 的回调之后，再展示开屏广告
	 *
	 * @param adContainer 展示广告的容器
	 * @param listener    展现广告交互监听器
	 */
	void showSplashAd(ViewGroup adContainer, ISplashAdInteractionListener listener);

	/**********************************banner部分接口*******************************************/
	void preloadBannerAd(Activity activity);

	/**
	 * 每调用一次此函数，只会请求一次
	 * @param activity 用来展示banner广告的Activity
	 * @param adContainer 用来展示广告的容器
	 * @param bannerListener 监听请求后banner展示的情况，如果展示失败会回调onAdFailed回调
	 */
	void showBannerAd(Activity activity, ViewGroup adContainer, final IBannerAdListener bannerListener);

	/**********************************reward部分接口*******************************************/
	RewardAdData getRewardAdData();

	/**
	 * 请求激励广告，如果在onAdLoaded（）回调中调用此函数，需要注意不要形成死循环请求
	 * @param activity 用来展示激励广告的Activity
	 * @param listener 加载结果的回调，可能是请求成功也可能是请求失败
	 */
	void loadRewardAd(Activity activity, IRewardAdLoadListener listener);

	/****************************************************************************************/
	void destroy();
}
