/*
 * Static helpers for video files: finding or creating thumbnails, and reading aspect ratio and
 * duration. queryVideoThumbnails looks up a thumbnail that MediaStore already holds.
 * createVideoThumbnails decodes a frame through getVideoThumbnail, saves it with FileUtils, and
 * reuses an output file that already exists. getVideoAspect and getVideoDuration read container
 * metadata and return 0 when reading fails. init must be called before queryVideoThumbnails or
 * getVideoDuration, because both use appContext.
 */
package com.soldaren.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.soldaren.common.log.DDLog;

import java.io.File;
import java.io.IOException;

public class VideoUtils {
    private final static String TAG = "VideoUtil";

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    private VideoUtils() {

    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * 读取媒体库中指定视频文件的缩略图。
     *
     * @param id
     * @return 读取到则返回缩略图路径，读取不到或读取异常则返回null。
     */
    public static String queryVideoThumbnails(long id) {
        // try-with-resources closes the cursor on every return. The selection concatenates the id,
        // which is safe here because it is a long.
        try (Cursor cursor = appContext.getContentResolver().query(
                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Thumbnails.DATA},
                MediaStore.Video.Thumbnails.VIDEO_ID + "=" + id,
                null,
                null)) {
            // Only the first matching row is read; a missing cursor or no rows gives null.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String thumbPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
                if (thumbPath != null && thumbPath.length() != 0) {
                    File file = new File(thumbPath);
                    // A row is only trusted if its path is a readable regular file; a stale
                    // MediaStore entry gives null.
                    if (file.isFile() && file.exists() && file.canRead()) {
                        return thumbPath;
                    }
                    return null;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            // Any failure, including a null appContext before init, is logged and turned into a
            // null result.
            DDLog.e(TAG, "queryVideoThumbnails: " + e.getMessage());
        }

        return null;
    }

    /**
     * 创建指定视频文件的缩略图。
     *
     * @param srcPath
     * @param outputDir   输出目录
     * @param outfileName 输出文件名
     * @return 创建成功则返回缩略图路径，失败则返回null。
     */
    public static String createVideoThumbnails(String srcPath, String outputDir, String outfileName) throws IOException {
        File file = new File(srcPath);
        if (!(file.isFile() && file.exists() && file.canRead())) {
            return null;
        }

        File outDir = new File(outputDir);
        if (!(outDir.exists() && outDir.isDirectory())) {
            // The result of mkdirs is ignored; a directory that could not be created surfaces as
            // saveBitmap returning false.
            outDir.mkdirs();
        }

        File outfile = new File(outputDir, outfileName);
        // An existing output file is returned as-is without regenerating, so a thumbnail is only
        // built the first time for a given name.
        if (!(outfile.isFile() && outfile.exists())) {
            //生成视频缩略图，输出大小限长为640
            Bitmap bitmap = getVideoThumbnail(srcPath, 640);
            if (bitmap == null) {
                return null;
            }

            //以质量70保存
            boolean ret = FileUtils.saveBitmap(bitmap, outputDir, outfileName, 70);
            if (!bitmap.isRecycled()) {
                // The bitmap is recycled whether or not saving succeeded, since only the path is
                // returned.
                bitmap.recycle();
            }
            if (!ret) {
                return null;
            }
        }

        return outfile.getPath();
    }

    /**
     * 获取指定视频文件的高宽比。
     *
     * @param videoPath
     * @return 获取时出错则返回0.0f。
     */
    public static float getVideoAspect(String videoPath) throws IOException {
        if (TextUtils.isEmpty(videoPath)) {
            return 0;
        }

        MediaMetadataRetriever mmr = null;

        try {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(videoPath);

            //视频高度
            String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            //视频宽度
            String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

            // Height divided by width; for example, 1920 wide and 1080 high gives 0.5625. Missing
            // metadata makes parseFloat throw, which yields 0.0f.
            return Float.parseFloat(height) / Float.parseFloat(width);
        } catch (Exception e) {
            e.printStackTrace();
            return 0.0f;
        } finally {
            // Runs on both the success and failure paths, so the retriever is always released.
            if (null != mmr) {
                mmr.release();
            }
        }
    }

    /**
     * 获取指定视频文件的时长
     *
     * @param videoPath
     * @return
     */
    public static long getVideoDuration(String videoPath) throws IOException {
        //先用MediaMetadataRetriever获取，出错时改用MediaPlayer获取

        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // First attempt reads through a FileProvider URI with appContext; the return inside
            // the try still runs the finally block that releases the retriever.
            Uri uri = FileProviderUtils.getUriForFile(new File(videoPath));
            retriever.setDataSource(appContext, uri);
            String ret = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The value is in milliseconds.
            return Long.parseLong(ret);
        } catch (Exception e) {
            DDLog.e(TAG, "duration_Retriever_err: " + videoPath);
        } finally {
            retriever.release();
        }

        // Only reached when the retriever path threw. It falls back to MediaPlayer on the raw
        // path, using a synchronous prepare to read the duration.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.prepare();
            duration = mediaPlayer.getDuration();
        } catch (Exception e) {
            DDLog.e(TAG, "duration_player_err: " + videoPath);
        } finally {
            mediaPlayer.release();
        }

        // Stays 0 when both attempts fail.
        return duration;
    }

    /**
     * 获取一个视频文件的缩略图，根据指定的大小创建缩略图。
     *
     * @param videoPath 视频文件的路径
     * @param sizeLimit 限制输出图片的高宽大小(数值等比例缩放，不影响比例)。
     * @return 缩略图 Bitmap 对象
     */
    public static Bitmap getVideoThumbnail(String videoPath, int sizeLimit) throws IOException {
        if (TextUtils.isEmpty(videoPath)) {
            return null;
        }

        File file = new File(videoPath);
        // Only existence is checked here; an unreadable file fails in setDataSource and returns
        // null.
        if (!file.exists()) {
            return null;
        }

        Bitmap bitmap = null;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            //获取视频帧图片
            bitmap = retriever.getFrameAtTime(-1);
        } catch (RuntimeException ex) {
            // 读取失败时返回null
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException ex) {
                // Ignore failures while cleaning up.
            }
        }

        if (bitmap == null) {
            return null;
        }

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Only the longer edge is compared, so the aspect ratio is kept. For example, 1920x1080
        // with a limit of 640 gives a scale of 0.333 and a 640x360 result; bitmaps already within
        // the limit are returned unscaled.
        int maxEdge = Math.max(bitmapWidth, bitmapHeight);
        if (maxEdge > sizeLimit) {
            float scale = sizeLimit * 1.0f / maxEdge;
            DDLog.d(TAG, "getVideoThumbnail: scale = " + scale);

            int targetWidth = Math.round(bitmapWidth * scale);
            int targetHeight = Math.round(bitmapHeight * scale);
            Bitmap target = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
            // createScaledBitmap may return the same instance, so the source is only recycled when
            // a new bitmap was made.
            if (bitmap != target && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = target;
        }

        return bitmap;
    }
}
