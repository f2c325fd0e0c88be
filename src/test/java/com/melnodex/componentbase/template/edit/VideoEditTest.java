/*
 * Robolectric tests of the video edit flow against stub servers. The first test makes a video from
 * a template, a photo and a song, then checks the database, the output file, the log requests and
 * the list of made videos. The second makes one from a local video without template logs, and the
 * third checks that the native libraries are fetched once per version. Activities are built from
 * recorded intents, results are delivered by hand through shadows, and waitFor idles the main
 * looper while background work finishes.
 */
package com.melnodex.componentbase.template.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.PopupWindow;

import com.melnodex.componentbase.template.VideoTemplateComponent;
import com.melnodex.componentbase.template.config.AppConfig;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.stubs.ListServer;
import com.soldaren.stubs.StubServer;
import com.soldaren.videotemplate.R;
import com.soldaren.videotemplate.VideoTemplateConfig;
import com.soldaren.videotemplate.cache.DirManager;
import com.soldaren.videotemplate.model.VideoData;
import com.soldaren.videotemplate.repository.ListManager;
import com.soldaren.videotemplate.repository.db.AppDatabase;
import com.soldaren.videotemplate.ui.home.HomeFragment;
import com.soldaren.videotemplate.ui.user.UserMadeVideoActivity;
import com.soldaren.videotemplate.ui.widget.SelectPicPopupWindowTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VideoEditTest {
    /**
     * Resolved against the working directory of the test run, so the tests must run where the
     * stubs folder lies.
     */
    private static final String SONG = new File("stubs/data/ring/201.mp3").getAbsolutePath();
    private VideoEditActivity edit;

    /**
     * Resets state shared across tests: recorded requests, database tables and ListManager's cache
     * map, which is swapped by reflection. Storage is mounted and permissions granted before the
     * external directory check, and the component is initialised last.
     */
    @Before
    public void setUp() throws ReflectiveOperationException {
        SelectPicPopupWindowTest.clearFileProviderCache();
        StubServer.start();
        ListServer.requests.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DirManager.getInstance().checkExternalDir();
        AppDatabase.getInstance().clearAllTables();
        ReflectionHelpers.setField(ListManager.Ins, "caches", new SparseArray<>());
        VideoTemplateComponent.Ins.init(RuntimeEnvironment.getApplication(),
                new AppConfig.Builder().setVideoTemplateConfig(new VideoTemplateConfig()).build());
    }

    @After
    public void tearDown() {
        // Clears the tables again so rows made here do not reach the next test.
        AppDatabase.getInstance().clearAllTables();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void templateWithPhotoAndSongMakesAVideoListedWithTheEarlierOnes() throws Exception {
        // A made video already in the database; the new one must be listed next to it.
        VideoData earlier = new VideoData();
        earlier.setDataid(1);
        earlier.setPath("/sdcard/made/earlier.avi");
        AppDatabase.getInstance().videoDao().insert(earlier);
        // 首页模板列表里点第一个模板
        FragmentActivity main = Robolectric.setupActivity(FragmentActivity.class);
        HomeFragment home = HomeFragment.newInstance();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        // Runs pending main-looper tasks before the list's view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = home.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.template_list_rv);
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // Builds the edit activity from the intent that the template click started.
        edit = Robolectric.buildActivity(VideoEditActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View make = edit.findViewById(R.id.make_tv);
        waitFor(make::isEnabled);

        pickPhoto();
        pickSong();
        make.performClick();
        PopupWindow finish = waitForFinishDialog();

        List<VideoData> videos = AppDatabase.getInstance().videoDao().loadVideosSync();
        assertEquals(2, videos.size());
        // Database order is not assumed: the made video is whichever row does not have dataid 1.
        VideoData made = videos.get(videos.get(0).getDataid() == 1 ? 1 : 0);
        byte[] file = Files.readAllBytes(new File(made.getPath()).toPath());
        // The made file must begin with the four ASCII bytes "RIFF", and its stored size must
        // equal the bytes on disk.
        assertEquals("RIFF", new String(file, 0, 4, "US-ASCII"));
        assertEquals(360, made.getDuration());
        assertEquals(file.length, made.getSize_in_byte());
        // 浏览, 下载, 合成, 保存都报给了日志服务器
        waitFor(() -> {
            Set<String> acts = new TreeSet<>();
            for (Map<String, String> request : ListServer.requests) {
                // Only requests with type logvp and id 101 count; 101 is also the label expected
                // in the look click event below.
                if ("logvp".equals(request.get("type")) && "101".equals(request.get("id"))) {
                    acts.add(request.get("act"));
                }
            }
            // The TreeSet sorts and de-duplicates actions, so arrival order and repeated reports
            // do not matter; all four must appear, and no others.
            return acts.toString().equals("[down, mix, save, view]");
        });

        finish.getContentView().findViewById(R.id.look_fl).performClick();
        // Clicking look must close the dialog and report 101 as the event label.
        assertFalse(finish.isShowing());
        assertTrue(StatisticsHelper.getEvents().contains("video_edit_finish_look_click:101"));
        Intent look = shadowOf(edit).getNextStartedActivity();
        assertEquals(UserMadeVideoActivity.class.getName(), look.getComponent().getClassName());
        UserMadeVideoActivity user = Robolectric.buildActivity(UserMadeVideoActivity.class, look).setup().get();
        RecyclerView grid = user.findViewById(R.id.list_rv);
        // The list of made videos must show both rows, the earlier one and the new one.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
    }

    @Test
    public void videoWithSongIsMadeWithoutTemplateLogs() throws Exception {
        String video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "local.mp4").getPath();
        // An empty file is enough, because the shadow metadata retriever returns the frame
        // registered for its path.
        new FileOutputStream(video).close();
        ShadowMediaMetadataRetriever.addFrame(video, 0, Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888));
        Activity detail = Robolectric.setupActivity(Activity.class);
        // Starts editing a local video directly, with no template; the 7 passed here comes back as
        // the close event label below.
        VideoTemplateComponent.Ins.service().startVideoEditActivity(detail, -1, 7, video, "local");
        edit = Robolectric.buildActivity(VideoEditActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, edit.findViewById(R.id.pic_iv).getVisibility());

        pickSong();
        edit.findViewById(R.id.make_tv).performClick();
        PopupWindow finish = waitForFinishDialog();
        assertEquals(1, AppDatabase.getInstance().videoDao().loadVideosSync().size());
        // Copies the request list before streaming, so the check reads a fixed snapshot while the
        // server may still add entries.
        assertTrue(new ArrayList<>(ListServer.requests).stream().noneMatch(request -> "logvp".equals(request.get("type"))));

        finish.getContentView().findViewById(R.id.close_iv).performClick();
        assertFalse(finish.isShowing());
        assertTrue(StatisticsHelper.getEvents().contains("video_edit_finish_close_click:7"));
    }

    @Test
    public void soLibrariesAreFetchedOnceForTheirVersion() throws Exception {
        VideoTemplateConfig config = (VideoTemplateConfig) VideoTemplateComponent.Ins.getAppConfig().getVideoTemplateConfig();
        File dir = RuntimeEnvironment.getApplication().getDir("lansong_so", Context.MODE_PRIVATE);
        VideoTemplateComponent.Ins.service().tryDownloadSo();
        // The test treats a stored version of 3 as the end of the download.
        waitFor(() -> config.getAETempSOVersion() == 3);
        File lib = new File(dir, "libLanSongffmpeg.so");
        assertTrue(lib.isFile() && new File(dir, "libLanSongdisplay.so").isFile());

        // 版本没变, 不再下载
        lib.delete();
        // The deleted file staying absent shows that the second call skipped the download.
        SoDownloader.download();
        assertFalse(lib.exists());
    }

    /** 相册里选一张图, 在 uCrop 的裁剪页裁好 */
    private void pickPhoto() throws Exception {
        // 相册 (MediaStore) 里的一张图
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "7.jpg");
        // Inserting into MediaStore gives a content URI, and the JPEG written to it is what the
        // pick result points at.
        Uri picked = edit.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = edit.getContentResolver().openOutputStream(picked)) {
            Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent album = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.gallery";
        info.activityInfo.name = "Picker";
        // Registers an activity for the pick intent so that the package manager resolves it in the
        // test.
        shadowOf(edit.getPackageManager()).addResolveInfoForIntent(album, info);

        edit.findViewById(R.id.pic_iv).performClick();
        // The photo source popup is the latest popup window; its album choice starts the pick for
        // a result.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.album_choose_tv).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        // Returns the inserted image's URI as the picked photo, then finishes cropping through the
        // shared test helper.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        SelectPicPopupWindowTest.cropInUCrop(shadowOf(edit));
    }

    /** 选歌页下载好歌曲后返回的结果 */
    private void pickSong() {
        edit.findViewById(R.id.music_tv).performClick();
        Intent select = shadowOf(edit).getNextStartedActivityForResult().intent;
        // Supplies a picked song as extras: the local file, a name, the stub-server URL and id
        // 201.
        shadowOf(edit).receiveResult(select, Activity.RESULT_OK, new Intent()
                .putExtra("key_music_path", SONG).putExtra("key_music_name", "song")
                .putExtra("key_music_url", StubServer.BASE + "/ring/201.mp3").putExtra("key_music_id", 201));
    }

    private PopupWindow waitForFinishDialog() throws InterruptedException {
        waitFor(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // Also requires the look_fl view, so the photo source popup, which may still be the
            // latest one, does not count.
            return popup != null && popup.isShowing() && popup.getContentView().findViewById(R.id.look_fl) != null;
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each sleep, so a true condition returns at once;
        // otherwise up to 200 rounds of 20 ms, about 4 s plus idle time, pass before failing.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Idling runs tasks that background work posted to the main looper, which the waited
            // state often depends on.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition is still false after the last round.
        assertTrue(done.getAsBoolean());
    }
}
