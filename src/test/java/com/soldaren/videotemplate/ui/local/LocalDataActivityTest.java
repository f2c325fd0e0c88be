/*
 * Tests the local video screen against an in-memory media store. MediaProvider is registered under
 * the MediaStore authority and stores the rows setUp inserts through the ContentResolver. These
 * are two camera videos that each have a thumbnail row, plus a file in the short-video cache
 * folder whose frame and duration are registered with Robolectric's media shadows. The static
 * latches in MediaProvider let a test pause the scan after its first row. Tests drive
 * LocalDataActivity through the controller, poll with waitFor while background work finishes, and
 * read text from the laid-out RecyclerView. tearDown destroys the activity and joins its worker
 * thread, then empties the database that all test classes share.
 */
package com.soldaren.videotemplate.ui.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.FileProviderUtils;
import com.soldaren.videotemplate.R;
import com.soldaren.videotemplate.model.BaseData;
import com.soldaren.videotemplate.model.VideoData;
import com.soldaren.videotemplate.repository.db.AppDatabase;
import com.soldaren.videotemplate.repository.db.entitiy.LocalVideo;
import com.soldaren.videotemplate.ui.videodetail.VideoDetailActivity;
import com.soldaren.videotemplate.ui.widget.SelectPicPopupWindowTest;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LocalDataActivityTest {
    /** 媒体库: 经 ContentResolver 插入的行, 按 selection 的 video_id 过滤, 按 date_added 倒序 */
    public static class MediaProvider extends ContentProvider {
        /**
         * Rows per content URI, static so the ContentResolver inserts in setUp and the activity's
         * queries see the same data; setUp clears it before each test.
         */
        static final Map<Uri, List<ContentValues>> tables = new HashMap<>();
        /** 扫描读完第一行后停在这里, 直到测试放行 */
        static CountDownLatch firstRowRead, resume;

        /**
         * Appends without any key check, so inserting the same values twice gives two rows; it
         * returns the table URI, not a row URI.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            tables.computeIfAbsent(uri, u -> new ArrayList<>()).add(values);
            return uri;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every move onto a row after the first (newPosition > 0) counts firstRowRead down,
            // then waits for resume (up to 10 s) and sleeps 350 ms. With the zero-count latch from
            // setUp the wait ends at once but the sleep still applies, so each later row arrives
            // in its own batch.
            MatrixCursor cursor = new MatrixCursor(projection) {
                @Override
                public boolean onMove(int oldPosition, int newPosition) {
                    if (newPosition > 0) {
                        firstRowRead.countDown();
                        try {
                            // A false result on timeout is ignored, so a latch that is never
                            // released only delays the scan by 10 s.
                            resume.await(10, TimeUnit.SECONDS);
                            // 比扫描任务的 300ms 合批长, 之后的一行自成一批
                            Thread.sleep(350);
                        } catch (InterruptedException ignored) {
                        }
                    }
                    return super.onMove(oldPosition, newPosition);
                }
            };
            // Sorts a copy so the stored order stays as inserted; a URI with no rows yields an
            // empty cursor.
            List<ContentValues> rows = new ArrayList<>(tables.getOrDefault(uri, new ArrayList<>()));
            // Any non-null sort order means newest date_added first, whatever its text; for
            // example a (3000) comes before b (1000).
            if (sortOrder != null) {
                rows.sort((a, b) -> Long.compare(b.getAsLong(MediaStore.Video.Media.DATE_ADDED),
                        a.getAsLong(MediaStore.Video.Media.DATE_ADDED)));
            }
            for (ContentValues row : rows) {
                // Only an exact string such as VIDEO_ID + "=1" matches, here the thumbnail row of
                // video 1; selection args are ignored, and any other selection matches nothing.
                if (selection == null || selection.equals(MediaStore.Video.Thumbnails.VIDEO_ID + "=" + row.get(MediaStore.Video.Thumbnails.VIDEO_ID))) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        // Columns the row lacks come back as null in the cursor.
                        values[i] = row.get(projection[i]);
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Deletes and updates change nothing and report zero rows.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Kept so tearDown can destroy the activity built by controller(); null in tests that never
     * build it.
     */
    private ActivityController<LocalDataActivity> controller;
    /**
     * Folder path ending in a slash, built from the external storage directory in setUp.
     */
    private String camera;
    /**
     * Cache folder path ending in a slash; files here have no media store rows.
     */
    private String kuaishou;

    @Before
    public void setUp() throws Exception {
        // Everything that outlives one test is reset: cached file URIs, storage state, database
        // tables, Glide, the media tables and the latches.
        SelectPicPopupWindowTest.clearFileProviderCache();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppDatabase.getInstance().clearAllTables();
        Glide.tearDown();
        MediaProvider.tables.clear();
        MediaProvider.firstRowRead = new CountDownLatch(1);
        // A zero count never blocks; the first test swaps in a count of one to hold the scan.
        MediaProvider.resume = new CountDownLatch(0);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Granting both storage permissions lets the screen scan without a permission dialog; the
        // denied-permission test revokes them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Camera and cache folders are both under external storage, the tree the screen scans.
        String sdcard = Environment.getExternalStorageDirectory().getPath();
        camera = sdcard + "/DCIM/Camera/";
        kuaishou = sdcard + "/" + ScanLocalDataTask.SHORT_VIDEO_PATH_KS + "/";
        // 系统相册两段视频(各有媒体库缩略图), 快手缓存里一段(缩略图和时长要自己生成)
        insertVideo(1, "a", 3000, 65000);
        insertVideo(2, "b", 1000, 3000);
        File k = file(kuaishou + "k.mp4");
        // 2000_000 ms is 2000 s, between a's date_added 3000 and b's 1000, so newest first gives
        // a, k, b.
        assertTrue(k.setLastModified(2000_000));
        Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        // Frame for time -1, keyed by the plain file path.
        ShadowMediaMetadataRetriever.addFrame(k.getPath(), -1, frame);
        // The 42 s duration is keyed by the file's FileProvider URI, so it is found only when the
        // file is opened through that URI.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                FileProviderUtils.getUriForFile(k)), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "42000");
    }

    @After
    public void tearDown() throws InterruptedException {
        if (controller != null) {
            // 停下取缩略图和时长的线程, 免得它在下一个测试里写库
            Thread worker = ReflectionHelpers.getField(controller.get(), "videoProcessThread");
            controller.destroy();
            if (worker != null) {
                // Bounded wait, so a stuck worker delays teardown by 5 s instead of hanging.
                worker.join(5000);
            }
        }
        // 数据库实例在各测试类间共用
        AppDatabase.getInstance().clearAllTables();
    }

    /**
     * Creates parent folders and writes 200 zero bytes, then registers the path with the media
     * player shadow as a 1000 ms clip with no prepare delay.
     */
    private static File file(String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[200]);
        }
        // 详情页播放它
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return file;
    }

    /**
     * Adds one video row and one thumbnail row linked by VIDEO_ID, with both files created in the
     * camera folder; SIZE 200 matches the bytes file writes.
     */
    private void insertVideo(long id, String name, long dateAdded, long duration) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media._ID, id);
        values.put(MediaStore.Video.Media.TITLE, name);
        values.put(MediaStore.Video.Media.DATA, file(camera + name + ".mp4").getPath());
        values.put(MediaStore.Video.Media.SIZE, 200);
        values.put(MediaStore.Video.Media.DATE_ADDED, dateAdded);
        values.put(MediaStore.Video.Media.DURATION, duration);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        ContentValues thumb = new ContentValues();
        thumb.put(MediaStore.Video.Thumbnails.VIDEO_ID, id);
        thumb.put(MediaStore.Video.Thumbnails.DATA, file(camera + ".thumbnails/" + name + ".jpg").getPath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumb);
    }

    /**
     * Builds the controller without running any lifecycle step and stores it for tearDown; the
     * option asks for videos on a list page.
     */
    private ActivityController<LocalDataActivity> controller() {
        LocalDataOption option = new LocalDataOption().setDataType(LocalDataOption.DATA_TYPE_VIDEO)
                .setPageType(LocalDataOption.EPageType.LIST);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalDataActivity.class)
                .putExtra(LocalDataActivity.KEY_LOCAL_DATA_OPTION, option);
        return controller = Robolectric.buildActivity(LocalDataActivity.class, intent);
    }

    /**
     * Polls for up to 30 s of real time. Each round advances the main looper 10 ms and sleeps 10
     * ms, so both posted tasks and background threads progress. It returns quietly on timeout, so
     * callers assert again afterwards.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // 页面每 200ms 查一次列表是否就绪
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** 排好列表, 读出每行里这些文字 */
    private static List<String> rows(RecyclerView rv, int... textIds) {
        // An exact 1080x1920 measure and layout makes the RecyclerView create children; only
        // laid-out children are read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : textIds) {
                // Texts of one row are joined by single spaces, e.g. folder name Camera and count
                // 2 give "Camera 2".
                row.append(row.length() > 0 ? " " : "").append(((TextView) rv.getChildAt(i).findViewById(id)).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    private static List<String> cells(RecyclerView rv) {
        // Duration text of each laid-out video cell.
        return rows(rv, R.id.video_detail_tv);
    }

    private static boolean thumbShown(RecyclerView rv, int index) {
        // True once the cell's image view holds a BitmapDrawable.
        return ((ImageView) rv.getChildAt(index).findViewById(R.id.pic_iv)).getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void listsEachVideoOnceNewestFirstWithThumbnailAndDurationAndTapOpensDetail() throws Exception {
        // A count of one holds the scan after its first row until the test releases it, after the
        // activity is visible.
        MediaProvider.resume = new CountDownLatch(1);
        controller().create();
        // 第一批在列表就绪前到达, 先缓存; 之后的两批各自送达
        assertTrue(MediaProvider.firstRowRead.await(10, TimeUnit.SECONDS));
        // Runs what the scan has posted so far, while the activity is only created.
        shadowOf(Looper.getMainLooper()).idle();
        LocalDataActivity activity = controller.start().resume().visible().get();
        // Releases the scan; each later row then takes at least 350 ms in the cursor.
        MediaProvider.resume.countDown();

        RecyclerView rv = activity.findViewById(R.id.pager_vp).findViewById(R.id.list_rv);
        // Newest first: a at 65000 ms shows 1:05, k at 42000 ms shows 0:42, b at 3000 ms shows
        // 0:03.
        List<String> expected = Arrays.asList("1:05", "0:42", "0:03");
        waitFor(() -> cells(rv).equals(expected) && thumbShown(rv, 0) && thumbShown(rv, 1) && thumbShown(rv, 2));
        assertEquals("本地视频", ((TextView) activity.findViewById(R.id.title_name_tv)).getText().toString());
        assertEquals(expected, cells(rv));
        // Three items across several batches means no video was added twice.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertTrue(thumbShown(rv, 0) && thumbShown(rv, 1) && thumbShown(rv, 2));
        // The scanning indicator is gone once the scan ends.
        assertEquals(View.GONE, activity.findViewById(R.id.scan_rl).getVisibility());
        // 生成的时长和缩略图记入 local_video 表
        LocalVideo generated = AppDatabase.getInstance().localVideoDao().getVideoByPath(kuaishou + "k.mp4");
        assertEquals(42000, generated.getDuration());
        assertTrue(new File(generated.getThumbPath()).isFile());

        // The second cell is k.mp4 from the cache folder.
        rv.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), intent.getComponent().getClassName());
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        // The detail screen titles the video with its file name.
        assertEquals("k.mp4", ((TextView) detail.findViewById(R.id.title_name_tv)).getText().toString());
    }

    @Test
    public void folderTabGroupsVideosAndOpeningAFolderListsItsVideos() throws Exception {
        // Full lifecycle at once; the scan is not paused in this test.
        LocalDataActivity activity = controller().setup().get();
        ((ViewPager) activity.findViewById(R.id.pager_vp)).setCurrentItem(1);
        RecyclerView rv = null;
        // Finds the folder page's list; if several LocalFolderFragments exist, the last one wins.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LocalFolderFragment) {
                rv = fragment.getView().findViewById(R.id.list_rv);
            }
        }
        RecyclerView folderRv = rv;
        // Folder name and video count: two camera videos, one cache video.
        List<String> expected = Arrays.asList("Camera 2", "快手 1");
        waitFor(() -> rows(folderRv, R.id.folder_tv, R.id.base_folder_tv).equals(expected));
        assertEquals(expected, rows(folderRv, R.id.folder_tv, R.id.base_folder_tv));

        // Opens the camera folder.
        folderRv.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = activity.findViewById(R.id.title_name_tv);
        assertEquals("Camera", title.getText().toString());
        FrameLayout folder = activity.findViewById(R.id.folder_list_fl);
        assertEquals(View.VISIBLE, folder.getVisibility());
        // Only the camera folder's videos, still newest first.
        assertEquals(Arrays.asList("1:05", "0:03"), cells(folder.findViewById(R.id.list_rv)));

        // 返回先关上文件夹
        activity.finish();
        assertEquals(View.GONE, folder.getVisibility());
        assertEquals("本地视频", title.getText().toString());
        // The activity is not finishing, so finish was taken as closing the folder.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cacheFileWithoutModificationTimeIsListedAfterTheGalleryAndTheScanFinishes() throws Exception {
        // 修改时间为 0 的缓存文件排在系统相册全部读完之后
        assertTrue(file(kuaishou + "old.mp4").setLastModified(0));
        // Four videos are expected: a, b, k and old.
        LocalDataActivity activity = controller().setup().get();
        RecyclerView rv = activity.findViewById(R.id.pager_vp).findViewById(R.id.list_rv);
        // Waits for all four items and the hidden scan indicator together.
        waitFor(() -> rv.getAdapter().getItemCount() == 4 && activity.findViewById(R.id.scan_rl).getVisibility() == View.GONE);
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.scan_rl).getVisibility());
    }

    @Test
    public void refusedStoragePermissionShowsTheDeniedDialog() throws Exception {
        // Revoking both storage permissions makes the screen ask for them when it opens.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocalDataActivity activity = controller().setup().get();
        // The first dialog explains the request; right_btn goes on to the system request.
        Dialog reason = ShadowDialog.getLatestDialog();
        reason.findViewById(R.id.right_btn).performClick();
        // AndPermission 在自己的线程里打开 BridgeActivity 向系统申请; 用户拒绝
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The request code is taken from the BridgeActivity's last request, so the denial reaches
        // the pending request.
        int requestCode = shadowOf(bridge).getLastRequestedPermission().requestCode;
        bridge.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The denial shows a new dialog, which replaces the reason dialog as the latest.
        waitFor(() -> ShadowDialog.getLatestDialog() != reason);

        Dialog denied = ShadowDialog.getLatestDialog();
        assertTrue(denied.isShowing());
        assertEquals("当前状态无法读取文件，请在设置应用权限中允许使用存储权限",
                ((TextView) denied.findViewById(R.id.message_tv)).getText().toString());
        // left_btn on the denied dialog closes the screen.
        denied.findViewById(R.id.left_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changeOfAVideoNoLongerOnARecycledCellLeavesTheCellAlone() {
        // A bare Activity hosts the adapter; no screen under test is involved.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocalDataAdapter adapter = new LocalDataAdapter(activity, false, null, 0);
        VideoData first = new VideoData();
        first.setUrl("/sdcard/1.mp4");
        VideoData second = new VideoData();
        second.setUrl("/sdcard/2.mp4");
        second.setDuration(2000);
        adapter.setData(Arrays.<BaseData>asList(first, second));
        // One holder, bound to the first video and then rebound to the second, stands for a
        // recycled cell.
        ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), LocalDataAdapter.ITEM_TYPE_VIDEO);
        adapter.onBindViewHolder(holder, 0);
        // 滚动后这一格改显示第二段, 随后第一段的时长才算出来
        adapter.onBindViewHolder(holder, 1);
        // The first video's duration changes only after the cell shows the second.
        first.setDuration(65000);
        Bundle bundle = new Bundle();
        bundle.putParcelable(EventKeys.VIDEO_DATA_KEY, first);
        // The change event carries the first video; the cell now bound to the second must keep
        // 0:02.
        EventManager.getInstance().sendEvent(EventKeys.VIDEO_CHANGED_EVENT, bundle);
        // Event delivery may be posted to the main thread, so the looper is drained before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("0:02", ((TextView) holder.getView(R.id.video_detail_tv)).getText().toString());
        adapter.destroy();
    }
}
