/*
 * Keeps two URL-keyed maps shared by the download path: the progress listener for each URL, and
 * the last percentage reported for it. GlideDownTarget adds and removes listeners, and
 * OkHttpProgressResponseBody reads them and records progress. Each single get, put or remove is
 * synchronized by the wrapper maps.
 */
package com.soldaren.common.imageloader;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GlideRequestManager {
	/**
	 * 用于图片下载进度的监控，保留需要监听的 targets。会在 GlideDownTarget 的生命周期中使用，添加与移除
	 */
	static final Map<String,  ProgressListener> listeners = Collections.synchronizedMap(new HashMap<>());
	static final Map<String, Integer> progressValues = Collections.synchronizedMap(new HashMap<>());

	public interface ProgressListener {
		void onDownloadStart();

		void onDownloadFinish();

		void onProgress(int progress);
	}

	public static void addListener(String url,  ProgressListener listener) {
		listeners.put(url, listener);
	}


	public static void removeListener(String url) {
		GlideRequestManager.listeners.remove(url);
		// Clearing both maps means a later download of the same URL starts again with
		// onDownloadStart.
		GlideRequestManager.progressValues.remove(url);
	}

}
