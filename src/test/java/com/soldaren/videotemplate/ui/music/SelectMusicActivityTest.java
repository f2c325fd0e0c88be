/*
 * Tests the music picker against StubServer. The server starts before the application exists, and
 * setUp marks the privacy notice as agreed and reruns the application's onCreate so the
 * configuration is loaded. setUp then waits for the default search word from that configuration,
 * builds the picker and waits for the first results. Row helpers build each row with getView and
 * no recycled view, so any index can be read or clicked without laying out the ListView. The tests
 * cover a finished download and its result intent, songs without an mp3, recreation, closing
 * during a download, pausing before the song is prepared and a failed download.
 */
package com.soldaren.videotemplate.ui.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.soldaren.common.download.DownloadManager;
import com.soldaren.stubs.StubServer;
import com.soldaren.videotemplate.R;
import com.soldaren.videotemplate.ServerConfig;
import com.soldaren.videotemplate.di.AppDepend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SelectMusicActivityTest {
    /**
     * Set in setUp; tests that build their own picker replace it along with list.
     */
    private SelectMusicActivity activity;
    private ListView list;

    /** As StartApp starts it: before Robolectric sets up the application (and its security providers). */
    @BeforeClass
    public static void startServerFirst() {
        StubServer.start();
    }

    @Before
    public void setUp() {
        // Started again for every test because the failed-download test stops the server.
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 同意过隐私的一次启动 (Robolectric 建应用时偏好是空的, 所以同意后再跑 onCreate): 应用从配置服务器取配置
        AppDepend.Ins.provideDataManager().agreeSplashPrivacy();
        RuntimeEnvironment.getApplication().onCreate();
        // Waits for the value from the server's configuration, which differs from the built-in
        // default.
        waitFor(() -> "抖".equals(ServerConfig.getInstance().getConfig(ServerConfig.DEFAULT_SEARCH_MUSIC)));
        activity = Robolectric.buildActivity(SelectMusicActivity.class).setup().get();
        list = activity.findViewById(R.id.dd_list_lv);
        waitFor(() -> list.getCount() > 0);
    }

    /**
     * At most 250 rounds of a main looper idle plus a 20 ms sleep, about 5 s; the final assert
     * fails the test on timeout, and an interrupt becomes an AssertionError.
     */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    private String name(int index) {
        // A null convertView makes the adapter inflate and bind a new row for this index.
        return ((TextView) list.getAdapter().getView(index, null, list).findViewById(R.id.ring_name_tv)).getText().toString();
    }

    private void select(int index) {
        // Clicks the select button of a freshly built row, so the click listener set in getView
        // runs.
        list.getAdapter().getView(index, null, list).findViewById(R.id.ring_select_tv).performClick();
    }

    private static String toast() {
        // Null until a toast has shown; otherwise the text of the toast's custom view.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_tv)).getText().toString();
    }

    @Test
    public void searchListsTheMatchingSongsAndSelectingOneDownloadsItAndFinishes() {
        // 默认搜索词是桩服务器配置 (stubs/data/list/config.xml) 里的, 不是代码里的后备 "抖音"
        assertEquals("抖", ((TextView) activity.findViewById(R.id.title_search_et)).getText().toString());
        // Three results for the search word.
        assertEquals(3, list.getCount());
        assertEquals("抖音热歌", name(0));
        assertEquals("抖音试听版", name(2));

        // Selecting starts a download; the picker finishes once it completes.
        select(0);
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals("抖音热歌", data.getStringExtra(SelectMusicActivity.KEY_MUSIC_NAME));
        assertEquals("201", data.getStringExtra(SelectMusicActivity.KEY_MUSIC_ID));
        // The song URL is under StubServer.BASE, keyed by its id 201.
        assertEquals(StubServer.BASE + "/ring/mp3/201.mp3", data.getStringExtra(SelectMusicActivity.KEY_MUSIC_URL));
        File file = new File(data.getStringExtra(SelectMusicActivity.KEY_MUSIC_PATH));
        assertEquals("抖音热歌_201.mp3", file.getName());
        // Same length as the server's file, so the whole mp3 was written.
        assertEquals(new File("stubs/data/ring/201.mp3").length(), file.length());
    }

    @Test
    public void aSongWithoutMp3GivesItsToast() {
        // The third row has no mp3 to download.
        select(2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("该歌曲暂时不支持下载", toast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theRecreatedPickerStillListsAndSelectsASong() {
        // A new search for 夏天 is made just before recreation; the recreated picker must still fill
        // its list.
        ActivityController<SelectMusicActivity> controller = Robolectric.buildActivity(SelectMusicActivity.class).setup();
        ((TextView) controller.get().findViewById(R.id.title_search_et)).setText("夏天");
        controller.get().findViewById(R.id.title_search_tv).performClick();
        activity = controller.recreate().get();
        list = activity.findViewById(R.id.dd_list_lv);
        waitFor(() -> list.getCount() > 0);
        select(0);
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aPickerClosedDuringTheDownloadLeavesNoListenerBehind() {
        ActivityController<SelectMusicActivity> controller = Robolectric.buildActivity(SelectMusicActivity.class).setup();
        list = controller.get().findViewById(R.id.dd_list_lv);
        waitFor(() -> list.getCount() > 0);
        select(0);
        // The picker is torn down while the download may still run.
        controller.pause().stop().destroy();
        // Its listener is removed right away, while the running download is left to finish.
        assertTrue(ReflectionHelpers.<List<?>>getField(DownloadManager.getInstance(), "listeners").isEmpty());
        // Waits for the download to end so it cannot write into the next test.
        waitFor(() -> ReflectionHelpers.<Collection<?>>getField(DownloadManager.getInstance(), "runningKeys").isEmpty());
    }

    @Test
    public void aPausePressedBeforeTheSongIsPreparedKeepsItPaused() {
        // 在应用里由 MainActivity 绑定
        RingtoneComponent.Ins.service().bindPlayService(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The song URL is registered as a 1000 ms clip with no prepare delay, so preparing
        // succeeds on the next idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StubServer.BASE + "/ring/mp3/201.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        list.performItemClick(null, 0, 0);
        // The second tap on the same row comes before the first prepare has completed.
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The player is read by reflection through the component's playService field.
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(RingtoneComponent.Ins.service(), "playService"), "player");
        // Unbound before the assert so the service does not outlive the test.
        RingtoneComponent.Ins.service().unbindPlayService(activity);
        // PREPARED rather than STARTED: the pause from the second tap held even though preparing
        // finished later.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player).getState());
    }

    @Test
    public void aFailedDownloadGivesItsToastAndTheScreenStays() {
        // With the server down, the download of the second song fails.
        StubServer.stop();
        select(1);
        waitFor(() -> toast() != null);

        // The failure shows a network error toast.
        assertEquals("网络连接错误！", toast());
        assertFalse(activity.isFinishing());
    }
}
