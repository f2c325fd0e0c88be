/*
 * Robolectric tests for two rows of the user page: the clear-cache row with its multi-choice
 * dialog, and the rate row. setUp hosts a fresh UserFragment in a plain AppCompatActivity and
 * moves the clock past the fast-click window so each test's first click counts. toast returns the
 * custom toast's text, or null when none has been shown, which lets the cache test poll for it.
 */
package com.soldaren.videotemplate.ui.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.common.utils.ClickUtils;
import com.soldaren.videotemplate.R;
import com.soldaren.videotemplate.cache.DirManager;
import com.soldaren.videotemplate.cache.EExternalCacheDir;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UserFragmentRowsTest {
    private UserFragment fragment;

    @Before
    public void setUp() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        fragment = UserFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // the rows drop a click that comes within 500 ms of the last one, whichever test made it
        ClickUtils.isFastClick();
        // Advancing the looper clock by 1 s after that stamp puts this test's first click past the
        // 500 ms window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_tv)).getText().toString();
    }

    private static File cached(EExternalCacheDir dir) throws Exception {
        // Each cache kind gets an empty a.tmp, with its folder created if needed, so whether the
        // file survives shows whether that folder was cleared.
        File file = new File(DirManager.getInstance().getExternalCacheDir(dir), "a.tmp");
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    @Test
    public void clearingTheTickedKindsDeletesJustTheirFolders() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // files[i] belongs to dirs[i], one file for each cache kind.
        EExternalCacheDir[] dirs = EExternalCacheDir.values();
        File[] files = new File[dirs.length];
        for (int i = 0; i < dirs.length; i++) {
            files[i] = cached(dirs[i]);
        }
        fragment.getView().findViewById(R.id.clear_cache_rl).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Idling lets the dialog's list lay out its rows so getChildAt returns them.
        shadowOf(Looper.getMainLooper()).idle();
        ListView kinds = dialog.getListView();
        // 默认勾选前两项: 取消"缩略图和临时图片"，勾选"音乐缓存"
        kinds.performItemClick(kinds.getChildAt(0), 0, 0);
        // With rows 0 and 1 ticked by default, these two clicks leave rows 1 and 2 ticked, which
        // the check below maps to VIDEO and MUSIC.
        kinds.performItemClick(kinds.getChildAt(2), 2, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing finishes off the main thread and then posts its toast, so this sleeps and idles
        // up to 100 times until a toast appears.
        for (int i = 0; i < 100 && toast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("缓存清理已完成", toast());
        for (int i = 0; i < dirs.length; i++) {
            // Only the VIDEO and MUSIC files must be gone and each other kind keeps its file; the
            // kind's name is the failure message.
            boolean cleared = dirs[i] == EExternalCacheDir.VIDEO || dirs[i] == EExternalCacheDir.MUSIC;
            assertEquals(dirs[i].name(), !cleared, files[i].exists());
        }
    }

    @Test
    public void rateRowWithNoMarketAppGivesItsToast() {
        // With checkActivities on, starting an intent nothing resolves throws, so with no market
        // app present the row must fall back to its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        fragment.getView().findViewById(R.id.support_rl).performClick();
        assertEquals("未找到合适的应用商店", toast());
    }
}
