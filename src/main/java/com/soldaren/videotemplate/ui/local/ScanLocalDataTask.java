/*
 * Scans for local videos on a worker thread and reports them in batches to a ScanListener through
 * a WeakHandler. run() can query MediaStore and walk several cache folders on external storage,
 * then dispatchAll merges both newest-first sources into one stream. Each result goes through
 * postMessage, which gathers items into one pending message sent at most every 300 ms. While the
 * screen is not in the foreground, postMessage also holds back the finish signal until
 * setForeground flushes it. Options read by run() only apply if set before start(), and destroy()
 * cuts off every later callback.
 */
package com.soldaren.videotemplate.ui.local;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.CacheUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.common.utils.WeakHandler;
import com.soldaren.videotemplate.cache.DirManager;
import com.soldaren.videotemplate.model.BaseData;
import com.soldaren.videotemplate.model.VideoData;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScanLocalDataTask extends Thread implements WeakHandler.IHandler {
	private static final String TAG = ScanLocalDataTask.class.getSimpleName();
	/**
	 * Message codes; handleMsg maps each one to a single listener callback.
	 */
	private static final int MSG_START = 0;
	private static final int MSG_TOTAL = 1;
	private static final int MSG_ITEM = 2;
	private static final int MSG_FINISH = 3;

	/**
	 * Duration bounds in milliseconds for the upload-page MediaStore filter; BETWEEN is inclusive,
	 * so 1,000 to 3,000,000 ms pass.
	 */
	public static final int VIDEO_DURATION_SHORT = 1000;//ms
	public static final int VIDEO_DURATION_LONG = 50 * 60 * 1000;//50分钟

	/**
	 * Size bounds in bytes for that same filter; the upper one is 104,857,600.
	 */
	public static final int VIDEO_SIZE_MIN = 0;  // b
	public static final int VIDEO_SIZE_MAX = 100 * 1024 * 1024; // 100M

	/**
	 * Size bounds in bytes that listVideoFiles applies to files under the cache folders, inclusive
	 * at both ends.
	 */
	public static final int SHORT_VIDEO_SIZE_MIN = 100;  // b
	public static final int SHORT_VIDEO_SIZE_MAX = 100 * 1024 * 1024;  // 100M

	public static final int PIC_SIZE_MAX = 5 * 1024 * 1024;
	public static final int PIC_SIZE_MIN = 20 * 1000;

	public static final int PIC_HEIGHT_MIN = 800;
	public static final int PIC_WIDTH_MIN = 400;


	//短视频软件目录
	public static final  String SHORT_VIDEO_PATH_KS = "Android/data/com.smile.gifmaker/cache/.video_cache";
	public static final  String SHORT_VIDEO_PATH_HS = "Android/data/com.ss.android.ugc.live/cache/video";
	public static final  String SHORT_VIDEO_PATH_DY = "Android/data/com.ss.android.ugc.aweme/cache/cache";
	public static final  String SHORT_VIDEO_PATH_DY_V2 = "Android/data/com.ss.android.ugc.aweme/cache/cachev2";
	public static final  String SHORT_VIDEO_PATH_ZY = "Android/data/cn.xiaochuankeji.tieba/cache/video-cache";


	/**
	 * Callbacks delivered from handleMsg; only onItemsFound must be overridden. By default
	 * showMessage toasts the text with the code in parentheses, so "Busy" with code 2 shows
	 * "Busy(2)".
	 */
	public static abstract class ScanListener {
		void onScanStarted() {
		}

		void showMessage(String message, int code) {
			ToastUtils.showShort(message + "(" + code + ")");
		}

		void onProgress(int total) {
		}

		/**
		 * items is never empty here, because handleMsg drops item messages without a list; total
		 * is the scan's item count and progress the number processed so far, both taken from the
		 * latest item folded into the batch.
		 */
		abstract void onItemsFound(ArrayList<BaseData> items, int total, int progress);

		void onScanFinished() {
		}
	}

	/**
	 * Set to null by destroy(); postMessage and setForeground send nothing once it is null.
	 */
	private WeakHandler handler;
	private ScanListener listener;
	/**
	 * Held weakly so the scan does not keep the Activity alive; a cleared or nulled reference
	 * stops dispatching and posting.
	 */
	private WeakReference<Activity> activityRef;
	/**
	 * Found items equal to an entry of this list are reported as skipped instead of delivered.
	 */
	private List<BaseData> excludeData;
	private int scanMode;
	private boolean containWallpaperCache;
	private boolean uploadPage;//是否搜索的是上传页面视频
	/**
	 * Wall-clock time of the last batch sent; starting at 0 makes the first item message go out at
	 * once.
	 */
	private long lastBatchTime = 0;
	//界面是否处于前台
	private boolean foreground;
	private Message deferredFinishMessage;

	/**
	 * Batch being built: obj is an ArrayList of found items, and arg1/arg2 hold total and progress
	 * of the latest post.
	 */
	private Message pendingItemMessage;
	/**
	 * Path prefixes to leave out of both the MediaStore query and the cache walk; the constructor
	 * starts it empty.
	 */
	private List<String> excludedPaths;

	public ScanLocalDataTask(@NonNull Activity activity, int scanMode) {
		handler = new WeakHandler(this);
		activityRef = new WeakReference<>(activity);
		this.scanMode = scanMode;

		containWallpaperCache = true;
		uploadPage = false;
		foreground = true;
		excludedPaths = new ArrayList<>();
	}

	/**
	 * Synchronized with postMessage, so once this returns nothing more is queued, and
	 * removeCallbacksAndMessages(null) drops what was already queued.
	 */
	public synchronized void destroy() {
		activityRef = null;
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		listener = null;
	}

	/**
	 * Every message is ignored once the listener is null, for example after destroy().
	 */
	@Override
	public void handleMsg(Message msg) {
		if (listener == null) {
			return;
		}
		switch (msg.what) {
			case MSG_START://开始扫描
				listener.onScanStarted();
				break;
			case MSG_TOTAL:
				//发现总的可能的视频数量
				int total = msg.arg1;
				listener.onProgress(total);
				break;
			case MSG_FINISH:
				listener.onScanFinished();
				break;
			case MSG_ITEM:
				// A batch whose items were all skipped has a null obj and never reaches the
				// listener.
				if (msg.obj != null) {
					ArrayList<BaseData> data = (ArrayList<BaseData>) msg.obj;
					listener.onItemsFound(data, msg.arg1, msg.arg2);
				}
				break;
		}
	}

	/**
	 * Posts START, TOTAL, item batches, then FINISH, in that order; postMessage may drop or defer
	 * each of them.
	 */
	@Override
	public void run() {
		// Lowest priority keeps the disk walk and MediaStore read from competing with the UI
		// thread.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
		postMessage(MSG_START, 0, 0, null);

		Cursor videoCursor = null;
		List<File> files = null;
		// The test holds only when scanMode has no bit outside 0xfe: 0 or 2 scans, 1 or 0x100 does
		// not. Without a scan the total is 0, nothing is dispatched, and only START, TOTAL and
		// FINISH are posted.
		if ((scanMode | 0xfe) == 0xfe) {//要找视频
			videoCursor = queryLocalVideos();
			files = collectCacheFiles();
		}


		// The total counts every MediaStore row and cache file, including ones later skipped, so
		// progress can reach it.
		int allSize = 0;
		if (videoCursor != null) {
			allSize += videoCursor.getCount();
		}
		if (files != null) {
			allSize += files.size();
		}

		postMessage(MSG_TOTAL, allSize, 0, null);

		dispatchAll(videoCursor, files, allSize);

		// Closed only after dispatchAll, which reads rows from it.
		if (videoCursor != null) {
			videoCursor.close();
		}

		// Posted even after dispatchAll returns early; postMessage then drops it if the Activity
		// is gone.
		postMessage(MSG_FINISH, 0, 0, null);
	}

	/**
	 * Merges two newest-first sources by timestamp in seconds, one item per pass, so totalCount
	 * passes drain both. This relies on the cursor being sorted by DATE_ADDED DESC and the files
	 * by lastModified descending.
	 */
	private void dispatchAll(Cursor videoCursor, List<File> files, int totalCount) {
		//按顺序发出通知
		int processCount = 0;

		// A drained source gets time 0 so the other side wins each comparison. For example, cursor
		// times 100 and 50 and one file at 80 go out as row (100>=80), file (50<80), then row
		// (50>=0).
		long vTime = 0;
		long fTime = 0;
		if (videoCursor != null) {
			videoCursor.moveToFirst();
			if (!videoCursor.isAfterLast()) {
				vTime = videoCursor.getLong(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
			}
		}
		if (files != null && files.size() > 0) {
			// lastModified is in milliseconds while DATE_ADDED is in seconds, hence the division.
			fTime = files.get(0).lastModified() / 1000;
		}

		for (int i = 0; i < totalCount; i++) {
			WeakReference<Activity> ref = activityRef;// destroy() 可能在别的线程里同时清空
			// processCount rises before the item is sent, so the first item reports progress 1 and
			// the last reports totalCount.
			if (ref != null && ref.get() != null) {
				processCount++;
			} else {
				// The rest is left undispatched; run() still posts FINISH.
				return;//activity已经被回收了
			}
			if (videoCursor != null) {
				// When the timestamps are equal, the MediaStore row goes first, while the cursor has one.
				if (vTime >= fTime && !videoCursor.isAfterLast()) {//先发系统给的
					dispatchCursorRow(videoCursor, processCount, totalCount);
					videoCursor.moveToNext();
					if (!videoCursor.isAfterLast()) {
						vTime = videoCursor.getLong(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
					} else {
						vTime = 0;
					}
					continue;
				}
			}
			// Reached when the file is newer, or the cursor is null or drained; with both sources
			// empty the pass sends nothing.
			if (fTime >= vTime) {//先发缓存里 扫到的
				if (files != null && files.size() > 0) {
					dispatchFile(files.get(0), processCount, totalCount);
					// Removing the head changes the list collectCacheFiles returned, so the next
					// file is always at index 0.
					files.remove(0);
				}
				if (files != null && files.size() > 0) {
					fTime = files.get(0).lastModified() / 1000;
				} else {
					fTime = 0;
				}
			}

		}
	}

	/**
	 * Prefix match against excludedPaths; a null path is never excluded.
	 */
	private boolean isExcluded(String videoFilePath) {
		if (videoFilePath == null) {
			return false;
		}
		if (excludedPaths.size() > 0) {
			for (String path : excludedPaths) {
				if (path != null && videoFilePath.startsWith(path)) {
					return true;
				}
			}
		}
		return false;
	}

	private void dispatchCursorRow(Cursor cursor, int count, int total) {
		//设备默认安装的视频
		String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

		//手机保存本地的视频必须有路径，
		long videoSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
		// A row whose file is gone or whose size is 0 is still posted, with a null item, so
		// progress advances.
		if (!FileUtils.fileExists(filePath) || videoSize == 0) {
			postMessage(MSG_ITEM, total, count, null);
			return;
		}
		String videoName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
		long videoDuration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
		long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
		int dataid = CacheUtils.generateLocalDataID(filePath);
		VideoData video = new VideoData();
		video.setDataid(dataid);
		video.setName(videoName);
		video.setThumb_url(null);
		video.setPath(filePath);
		video.setUrl(filePath);
		video.setHas_sound(true);
		// Only MediaStore items set _id; VideoProcessThread uses it to look up the system
		// thumbnail.
		video.set_id(id);
		video.setSize_in_byte((int) videoSize);
		video.setDuration((int) videoDuration);
		// contains relies on the equals of the excludeData elements; a match is posted as a
		// skipped item.
		if (this.excludeData != null && this.excludeData.contains(video)) {
			postMessage(MSG_ITEM, total, count, null);
		} else {
			postMessage(MSG_ITEM, total, count, video);
		}
	}

	private void dispatchFile(File videoFile, int count, int total) {
		String path = videoFile.getAbsolutePath();

		long videoSize = videoFile.length();
		// Skipped files also post a null item so the progress count stays in step with the total.
		if (videoSize <= 0 || !FileUtils.fileExists(path)) {
			postMessage(MSG_ITEM, total, count, null);
			return;
		}

		String videoName = videoFile.getName();
		int dataid = CacheUtils.generateLocalDataID(path);
		VideoData video = new VideoData();
		video.setDataid(dataid);
		video.setName(videoName);
		video.setThumb_url(null);
		video.setPath(path);
		video.setUrl(path);
		video.setHas_sound(true);
		video.setSize_in_byte((int) videoSize);
		// No duration is read here; 0 makes VideoProcessThread derive it later unless its database
		// already has one.
		video.setDuration(0);

		//统计个不同的视频来源
		if (path.contains(SHORT_VIDEO_PATH_KS)) {
			video.setFrom("ks");
		} else if (path.contains(SHORT_VIDEO_PATH_HS)) {
			video.setFrom("hs");
		} else if (path.contains(SHORT_VIDEO_PATH_DY) || path.contains(SHORT_VIDEO_PATH_DY_V2)) {
			video.setFrom("dy");
		} else if (path.contains(SHORT_VIDEO_PATH_ZY)) {
			video.setFrom("zy");
		}
		if (this.excludeData != null && this.excludeData.contains(video)) {
			postMessage(MSG_ITEM, total, count, null);
		} else {
			postMessage(MSG_ITEM, total, count, video);
		}
	}

	private List<File> collectCacheFiles() {
		//需要扫描的几个缓存文件夹
		String sdCardPath = null;
		if (DirManager.hasSDCardMounted()) {
			sdCardPath = Environment.getExternalStorageDirectory().toString();
		}
		// Without mounted external storage no folder is scanned and an empty list is returned.
		if (sdCardPath == null) {
			return new ArrayList<>();
		}

		//app cache files
		String[] paths = {
				SHORT_VIDEO_PATH_KS,
				SHORT_VIDEO_PATH_HS,
				SHORT_VIDEO_PATH_DY,
				SHORT_VIDEO_PATH_DY_V2,
				SHORT_VIDEO_PATH_ZY

		};
		// Entries are relative to the storage root, so isExcluded sees the relative form here,
		// while listVideoFiles later checks absolute paths.
		List<String> appCachePaths = new ArrayList<>(Arrays.asList(paths));
		List<File> appCacheFiles = new ArrayList<>();
		for (String path : appCachePaths) {
			if (!isExcluded(path)) {
				appCacheFiles.addAll(listVideoFiles(sdCardPath + "/" + path));
			}
		}
		// Newest first, the order dispatchAll expects; equal times compare as 0, and a failure
		// while reading times is logged and returns 1.
		Collections.sort(appCacheFiles, new Comparator<File>() {
			@Override
			public int compare(File o1, File o2) {
				try {
					if (o1.lastModified() == o2.lastModified()) {
						return 0;
					}
					return o1.lastModified() >= o2.lastModified() ? -1 : 1;
				} catch (Exception e) {
					DDLog.e(TAG, "compare: " + e.getMessage());
					return 1;
				}
			}
		});
		return appCacheFiles;
	}

	/**
	 * Recursively collects regular files under a path; a missing or unreadable folder yields an
	 * empty list because listFiles returns null.
	 */
	private List<File> listVideoFiles(String filePath) {
		if (filePath == null) {
			return new ArrayList<>();
		}
		List<File> files = new ArrayList<>();
		File file = new File(filePath);
		if (file.isFile()) {
			// Size must lie within 100 bytes and 100 MiB inclusive; files ending in .download are
			// taken as still downloading and left out.
			if (file.length() >= SHORT_VIDEO_SIZE_MIN && file.length() <= SHORT_VIDEO_SIZE_MAX) {
				//排除一种情况，是文件可能还在下载中
				if (!file.getAbsolutePath().endsWith(".download") && !isExcluded(file.getAbsolutePath())) {
					files.add(file);
				}
			}
			return files;
		}
		File[] subFiles = file.listFiles();
		if (subFiles == null) {
			return files;
		}
		for (File subFile : subFiles) {
			//递归
			files.addAll(listVideoFiles(subFile.getAbsolutePath()));
		}
		return files;
	}


	private Cursor queryLocalVideos() {
		WeakReference<Activity> ref = activityRef;// destroy() 可能在别的线程里同时清空
		// Null here makes run() treat MediaStore as having no rows.
		if (ref == null || ref.get() == null) {
			return null;
		}
		//设备产生的视频文件夹
		Uri baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String[] projection = {
				MediaStore.Video.Media.DATE_ADDED,
				MediaStore.Video.Media._ID,
				MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.SIZE,
				MediaStore.Video.Media.DURATION


		};

		// Each excluded prefix adds DATA NOT LIKE ? with the argument prefix + "%". For example,
		// prefixes /a and /b give two clauses joined by AND, with args /a% and /b%.
		StringBuilder whereStrBuilder = new StringBuilder();
		List<String> filterStrList = new ArrayList<>();
		if (excludedPaths.size() > 0) {
			for (String path : excludedPaths) {
				if (whereStrBuilder.length() != 0) {
					whereStrBuilder.append(" AND ");
				}
				whereStrBuilder.append(MediaStore.Video.Media.DATA + " NOT LIKE ?");
				filterStrList.add(path + "%");
			}
		}
		// The upload page also bounds SIZE and DURATION with inline constants, which need no
		// arguments.
		if (uploadPage) {
			if (whereStrBuilder.length() != 0) {
				whereStrBuilder.append(" AND ");
			}
			//只要时长不大于50分钟 且文件大小不大于100M的个人视频
			String whereCondition = MediaStore.Video.Media.SIZE + " BETWEEN " + VIDEO_SIZE_MIN + " AND " + VIDEO_SIZE_MAX + " AND " + MediaStore.Video.VideoColumns.DURATION + " BETWEEN " + VIDEO_DURATION_SHORT + " AND " + VIDEO_DURATION_LONG;
			whereStrBuilder.append(whereCondition);
		}
		try {
			// An empty selection and empty args are passed as null, so the query returns every
			// video.
			String whereStr = whereStrBuilder.length() == 0 ? null : whereStrBuilder.toString();
			String[] filterStr = filterStrList.size() == 0 ? null : filterStrList.toArray(new String[0]);
			if (null != activityRef && null != activityRef.get()) {
				// The DATE_ADDED DESC order is what the merge in dispatchAll depends on.
				return activityRef.get().getContentResolver().query(baseUri, projection, whereStr, filterStr, MediaStore.Video.Media.DATE_ADDED + " DESC");
			}
		} catch (Exception e) {
			DDLog.e(TAG, "queryVideo: " + e.getMessage());
		}
		// Reached after a logged failure, or when the Activity vanished between the checks.
		return null;
	}

	public void setContainWallpaperCache(boolean containWallpaperCache) {
		this.containWallpaperCache = containWallpaperCache;
	}

	/**
	 * Read during dispatch, so it has to be set before start() to apply to every item.
	 */
	public void setExcludeData(List<BaseData> excludeData) {
		this.excludeData = excludeData;
	}

	/**
	 * Only a change of value acts. A finish is deferred only while in the background, so the flush
	 * happens on return to the foreground: the held batch goes first, so the last items precede
	 * onScanFinished.
	 */
	public synchronized void setForeground(boolean foreground) {
		//防重
		if (this.foreground == foreground) {
			return;
		}
		this.foreground = foreground;
		//如果已经完成了就执行
		if (deferredFinishMessage == null) {
			return;
		}
		if (handler == null) {
			return;
		}
		if (pendingItemMessage != null) {
			handler.sendMessage(pendingItemMessage);
			pendingItemMessage = null;
		}
		if (deferredFinishMessage != null) {
			handler.sendMessage(deferredFinishMessage);
			deferredFinishMessage = null;
		}
	}

	public void setScanLocalDataListener(ScanListener listener) {
		this.listener = listener;
	}

	/**
	 * Read in queryLocalVideos at the start of run(), so a later change does not affect a running
	 * scan.
	 */
	public void setUploadPage(boolean uploadPage) {
		this.uploadPage = uploadPage;
	}


	/**
	 * Synchronized with destroy and setForeground; messages are dropped once the handler or the
	 * Activity is gone.
	 */
	private synchronized void postMessage(int what, int arg1, int arg2, BaseData object) {
		if (handler == null) {
			return;
		}
		if (activityRef == null || activityRef.get() == null) {
			return;
		}

		// Item posts fold into one reusable message. A non-null object is added to its list, while
		// every post, even a skipped one, overwrites arg1/arg2 with the latest total and progress.
		if (what == MSG_ITEM) {
			//批量处理
			if (this.pendingItemMessage == null) {
				this.pendingItemMessage = handler.obtainMessage();
			}
			if (object != null) {
				if (!(pendingItemMessage.obj instanceof ArrayList)) {
					pendingItemMessage.obj = new ArrayList<BaseData>();
				}
				((ArrayList<BaseData>) pendingItemMessage.obj).add(object);
			}
			pendingItemMessage.what = what;
			pendingItemMessage.arg1 = arg1;
			pendingItemMessage.arg2 = arg2;
			long currentTime = System.currentTimeMillis();
			//最小300ms发一次
			if (foreground && currentTime - lastBatchTime > 300) {
				lastBatchTime = currentTime;
				handler.sendMessage(pendingItemMessage);
				// Nulling it makes the next item start a fresh message, since the sent one is now
				// in the handler's queue.
				pendingItemMessage = null;
			}
		} else {
			if (foreground) {
				// FINISH first flushes the partial batch so the last items arrive before
				// onScanFinished.
				if (what == MSG_FINISH && pendingItemMessage != null) {
					handler.sendMessage(pendingItemMessage);
					pendingItemMessage = null;
				}
				handler.obtainMessage(what, arg1, arg2)
						.sendToTarget();
			} else {
				//界面不在前台 暂不触发
				if (what == MSG_FINISH) {
					deferredFinishMessage = handler.obtainMessage();
					deferredFinishMessage.what = what;
					deferredFinishMessage.arg1 = arg1;
					deferredFinishMessage.arg2 = arg2;
					deferredFinishMessage.obj = object;
				}
			}
		}
	}
}
