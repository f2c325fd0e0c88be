/*
 * Wraps Glide in static helpers that bind URLs to ImageViews, download files, look up disk cache
 * files and clear caches. Every bindImage overload funnels into the RequestManager version, which
 * applies optional options, turns animation off and always attaches a LoadingRequestListener. That
 * listener forwards results to an optional caller callback. For loads with no caller callback it
 * also counts failures in shared static fields and sends one analytics report after twenty
 * failures in a row while the network is up. Exceptions from every helper shown are printed and
 * swallowed.
 */
package com.soldaren.common.imageloader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.disklrucache.DiskLruCache;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.cache.SafeKeyGenerator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.EmptySignature;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.utils.NetUtils;

import java.io.File;
import java.util.HashMap;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Glide 包装类
 */
public class GlideImageLoader {
	private static final String TAG = "GlideImageLoader";

	private GlideImageLoader() { }

	/**
	 * Must be set through setImageCacheDir before findInCache; while it is null, new File(null)
	 * throws and findInCache returns null.
	 */
	static String imageCacheDir; /** 保存图片的目录 */
	static int placeholderRes; /** 默认的占位图 */

	/**
	 * 以下方法为静态方法，因此不用初始化
	 */

	/**
	 * 下载图片后，调用 listener 反馈图片的保存路径等
	 * @param url 图片的下载 url
	 */
	public static void downImage(Context context, String url, final GlideLoadingListener listener) {
		try {
			// Errors thrown while starting the request are printed and reported to the listener as a
			// failure.
			Glide.with(context).downloadOnly().load(url).into(new ImageLoaderTarget(url, listener));
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onLoadingFailed(url);
			}
		}
	}

	/**
	 * 根据图片的 url，返回图片在本地缓存中的文件
	 * @param url 图片的下载 url
	 * @return 图片的本地缓存文件，不存在时返回 null
	 */
	public static File findInCache(String url) {
		try {
			// The same URL always yields the same key, because the signature is the fixed empty
			// one.
			DataCacheKey dataCacheKey = new DataCacheKey(new GlideUrl(url), EmptySignature.obtain());
			SafeKeyGenerator safeKeyGenerator = new SafeKeyGenerator();

			// SafeKeyGenerator turns the key's digest into a string, which is the entry name
			// looked up in the disk cache journal.
			String key = safeKeyGenerator.getSafeKey(dataCacheKey);
			// The journal is opened, and closed again, on every call. The arguments are app version
			// 1 and one value per entry, so the file is index 0. The size is 100 * 1024 * 1024 =
			// 104,857,600 bytes.
			DiskLruCache diskLruCache = DiskLruCache.open(new File(imageCacheDir), 1, 1, 100 * 1024 * 1024);
			// A missing entry gives null, and the method then returns null.
			DiskLruCache.Value value = diskLruCache.get(key);
			diskLruCache.close();
			if (value != null) {
				return value.getFile(0);
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap loadImageSync(Context context, String url) {
		try {
			// Blocks the calling thread until the bitmap is ready or the load fails; any failure,
			// including interruption, ends in null.
			return Glide.with(context).asBitmap().load(url).submit().get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 设置图片缓存目录
	 */
	public static void setImageCacheDir(String dir) {
		imageCacheDir = dir;
	}

	/**
	 * 在没有图片的时候显示默认的图标
	 */
	public static void setPlaceholder(int resId) {
		placeholderRes = resId;
	}

	public static void bindImage(Context context, String url, ImageView imageView) {
		bindImage(Glide.with(context), url, imageView, null, null);
	}

	public static void bindImage(Context context, String url, ImageView imageView, RequestOptions options) {
		bindImage(Glide.with(context), url, imageView, options, null);
	}

	public static void bindImage(Context context, String url, ImageView imageView, RequestOptions options, final SimpleLoadingListener listener) {
		bindImage(Glide.with(context), url, imageView, options, listener);
	}

	public static void bindImage(Fragment fragment, String url, ImageView imageView) {
		bindImage(Glide.with(fragment), url, imageView, null, null);
	}

	public static void bindImage(Fragment fragment, String url, ImageView imageView, RequestOptions options) {
		bindImage(Glide.with(fragment), url, imageView, options, null);
	}

	/**
	 * CenterCrop runs first, so the corners of radius round (margin 0) are cut from the already
	 * cropped image; starting from noTransformation keeps any default transform from being added.
	 */
	private static RequestOptions createRoundedOptions(int round) {
		return RequestOptions.noTransformation()
				.transforms(new CenterCrop(), new RoundedCornersTransformation(round, 0))
				.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
				.dontAnimate();
	}

	public static void bindImage(Context context, String url, ImageView imageView, int round) {
		bindImage(context, url, imageView, createRoundedOptions(round));
	}

	public static void bindImage(Fragment fragment, String url, ImageView imageView, int round) {
		bindImage(fragment, url, imageView, createRoundedOptions(round));
	}

	public static void bindCircleImage(Context context, String url, ImageView imageView, int defaultPic) {
		// The same resource serves as both placeholder and error image, so a failed load looks
		// like one that never started.
		RequestOptions options = RequestOptions.circleCropTransform().placeholder(defaultPic).error(defaultPic);
		bindImage(context, url, imageView, options);
	}

	/**
	 * 图片加载的核心方法
	 */
	@SuppressLint("CheckResult")
	public static void bindImage(RequestManager requestManager, String url, ImageView imageView, RequestOptions options, final SimpleLoadingListener listener) {
		try {
			RequestBuilder<Drawable> builder = requestManager.load(url);
			if (options != null) {
				builder = builder.apply(options);
			}
			// Attached even without a caller listener, so that failures of those loads are counted.
			builder.listener(new LoadingRequestListener(url, listener));
			// dontAnimate is applied after the caller's options, so animation is off whatever
			// those options say.
			builder.dontAnimate().into(imageView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除图片在缓存中的资源
	 * @param context 上下文
	 */
	public static void clearCache(Context context) {
		try {
			Glide.get(context).clearMemory();
			Glide.get(context).clearDiskCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消图片的绑定
	 */
	public static void clear(Context context, View view) {
		// A null context or view is ignored instead of reaching Glide.
		if (context != null && view != null) {
			try {
				Glide.with(context).clear(view);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shared by every load: the count of failures without a caller callback since the last success
	 * of any load.
	 */
	static int failCount;
	/**
	 * Once true it stays true for the life of the process, so at most one report is sent.
	 */
	static boolean errorReported;

	/**
	 * 设置图片的加载回调对象 listener
	 */
	static private class LoadingRequestListener implements RequestListener<Drawable> {
		private SimpleLoadingListener listener = null;
		private String url = null;

		public LoadingRequestListener(String url, SimpleLoadingListener listener) {
			this.url = url;
			this.listener = listener;
		}

		@Override
		public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
			// Any success, with or without a callback, resets the count, so the report needs 20
			// qualifying failures in a row; for example 19 failures, one success, then 19 more
			// never reach 20.
			failCount = 0;

			if(listener != null) {
				listener.onSuccess(url);
			}
			// Returning false leaves Glide to set the resource on the target as usual.
			return false;
		}

		@Override
		public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
			if (listener != null) {
				// A null exception gives an empty message, so the callback always receives a
				// string.
				listener.onFail(url, e != null ? e.getMessage() : "");
			}

			// Only failures of loads without a caller callback, with a non-empty URL, while the
			// network is up are counted; failures while offline neither count nor reset.
			if (!errorReported && !TextUtils.isEmpty(url)
					&& listener == null
					&& NetUtils.isNetworkAvailable(BaseApplication.getContext())) {
				failCount++;
				if (failCount >= 20 && !errorReported) {
					try {
						// Set before logging, so even if logging throws, no second report is
						// tried.
						errorReported = true;
						HashMap<String, String> map = new HashMap<>();
						map.put("url", url);
						map.put("message", e != null ? e.getMessage() : "unknow");
						BaseUmengEvent.logGlideImageLoadErrorAlways(map);
					} catch (Exception ee) {
						ee.printStackTrace();
					}
				}
			}

			// Returning false lets Glide go on to show the error drawable on the target.
			return false;
		}
	}
}
