/*
 * Fills in a thumbnail and a duration for scanned VideoData on one worker thread and announces
 * each result through EventManager under VIDEO_CHANGED_EVENT. addData queues a video and wakes the
 * loop. The loop first tries the MediaStore thumbnail table and the LocalVideo database, and posts
 * the video at once when both fields are found. Otherwise the video moves to a second queue,
 * served only while no new video waits, where thumbnail and duration are generated, stored and
 * posted; cancel() ends the loop.
 */
package com.soldaren.videotemplate.ui.local;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;

import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.common.utils.FileProviderUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.videotemplate.model.VideoData;
import com.soldaren.videotemplate.repository.db.AppDatabase;
import com.soldaren.videotemplate.repository.db.entitiy.LocalVideo;
import com.soldaren.videotemplate.util.CommonUtil;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class VideoProcessThread extends Thread {
	private static final String TAG = "VideoProcessThread";

	/**
	 * Filled by addData from any thread, and drained by run() before generateQueue.
	 */
	private final Queue<VideoData> pendingQueue;
	/**
	 * Only run() adds to it; it holds videos still lacking a thumbnail or a duration.
	 */
	private final Queue<VideoData> generateQueue;
	private Context appContext;
	private boolean cancelled;

	public VideoProcessThread(Context context) {
		this.appContext = context.getApplicationContext();
		pendingQueue = new ConcurrentLinkedQueue<>();
		generateQueue = new ConcurrentLinkedQueue<>();
		cancelled = false;
	}

	/**
	 * Takes the first MediaStore thumbnail row for the video id and returns its path only if that
	 * file exists, else null; the cursor is closed in every case.
	 */
	private String queryThumbnailPath(long videoId) {
		Cursor imageCursor = null;
		try {
			imageCursor = appContext.getContentResolver()
					.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Thumbnails.DATA},
							MediaStore.Video.Thumbnails.VIDEO_ID + "=" + videoId,
							null, null);
			String path;
			if (imageCursor != null && imageCursor.getCount() > 0) {
				imageCursor.moveToFirst();
				path = imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
				if (FileUtils.fileExists(path)) {
					return path;
				}
			}
		} catch (Exception e) {
			DDLog.e(TAG, "queryVideoThumbnails: " + e.getMessage());
		} finally {
			if (imageCursor != null) {
				imageCursor.close();
			}
		}
		return null;
	}

	/**
	 * notify wakes run() if it waits; holding the lock pairs this with the check-then-wait in
	 * run().
	 */
	public synchronized void addData(VideoData localVideo) {
		pendingQueue.add(localVideo);
		notify();
	}


	public synchronized void cancel() {
		cancelled = true;
		notify();
	}

	@Override
	public void run() {
		super.run();
		while (!cancelled) {
			if (!pendingQueue.isEmpty()) {
				VideoData localVideo = pendingQueue.poll();
				if (localVideo == null) {
					continue;
				}
				// Only MediaStore items carry a positive _id; others rely on the database or on
				// generation.
				if (localVideo.get_id() > 0) {
					localVideo.setThumb_url(queryThumbnailPath(localVideo.get_id()));
				}
				LocalVideo savedVideo = AppDatabase.getInstance().localVideoDao().getVideoByPath(localVideo.getPath());
				if (savedVideo != null) {
					// A stored duration replaces the current one, and the stored thumbnail is used
					// only when no existing thumbnail file was found.
					localVideo.setDuration(ConvertUtils.convertToInt(savedVideo.getDuration(), 0));
					//如果本地数据库有缩略图路径
					if (localVideo.getThumb_url() == null || !FileUtils.fileExists(localVideo.getThumb_url())) {
						localVideo.setThumb_url(savedVideo.getThumbPath());
					}
				}
				// Cache-folder videos arrive with duration 0 and no thumbnail, so they go to
				// generateQueue unless the database already has both.
				if (localVideo.getThumb_url() != null && FileUtils.fileExists(localVideo.getThumb_url()) && localVideo.getDuration() > 0) {
					Bundle bundle = new Bundle();
					bundle.putParcelable(EventKeys.VIDEO_DATA_KEY, localVideo);
					EventManager.getInstance().sendEvent(EventKeys.VIDEO_CHANGED_EVENT, bundle);
				} else {
					generateQueue.add(localVideo);
				}
			} else if (!generateQueue.isEmpty()) {
				VideoData localVideo = generateQueue.poll();
				if (localVideo == null) {
					continue;
				}
				localVideo.setThumb_url(CommonUtil.createVideoThumbnails(localVideo.getUrl()));
				localVideo.setDuration(extractDuration(localVideo.getUrl()));
				// The row is keyed by the URL's hashCode and stores URL, duration and thumbnail,
				// which getVideoByPath later finds by path; the scan sets url and path to the same
				// string.
				AppDatabase.getInstance().localVideoDao().insert(new LocalVideo(localVideo.getUrl().hashCode(), localVideo.getUrl(), localVideo.getDuration(), localVideo.getThumb_url()));
				Bundle bundle = new Bundle();
				bundle.putParcelable(EventKeys.VIDEO_DATA_KEY, localVideo);
				EventManager.getInstance().sendEvent(EventKeys.VIDEO_CHANGED_EVENT, bundle);
			} else {
				// An InterruptedException is only logged; the loop then re-checks cancelled and
				// both queues.
				synchronized (this) {
					try {
						// 加锁后再看一次, 检查之后才加进来的视频不会被漏掉
						if (pendingQueue.isEmpty() && !cancelled) wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Tries MediaMetadataRetriever through a FileProvider URI first, parsing the duration in
	 * milliseconds; a failure or a result of 0 falls back to preparing a MediaPlayer on the raw
	 * path. If both fail the result is 0; each reader is released in its finally block.
	 */
	private int extractDuration(String videoPath) {
		long duration = 0;
		try {
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			try {
				mmr.setDataSource(appContext, FileProviderUtils.getUriForFile(new File(videoPath)));
				duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			} finally {
				mmr.release();
			}
		} catch (Exception e) {
			DDLog.e(TAG, "duration_Retriever_err: " + videoPath);
		}
		if (duration == 0) {
			MediaPlayer mp = new MediaPlayer();
			try {
				mp.setDataSource(videoPath);
				mp.prepare();
				duration = mp.getDuration();
			} catch (Exception e) {
				DDLog.e(TAG, "duration_player_err: " + videoPath);
			} finally {
				mp.release();
			}
		}
		return (int) duration;
	}

}
