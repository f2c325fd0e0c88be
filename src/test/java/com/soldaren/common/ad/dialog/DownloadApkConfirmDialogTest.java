/*
 * Robolectric tests of the download-confirm dialog, opened through DownloadConfirmHelper's
 * listener with an app-info URL on the stub server. setUp runs AsyncTasks inline and builds the
 * activity. open() then idles the main looper and returns the latest dialog, so the fetched info
 * is already bound when a test reads it. One test reads a valid info file and confirms. The other
 * reads an unreadable file, sees the reload state and closes. Both check that the callback answers
 * exactly once.
 */
package com.soldaren.common.ad.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.soldaren.common.ad.R;
import com.soldaren.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadApkConfirmDialogTest {
    private final List<String> answers = new ArrayList<>();
    private final DownloadConfirmCallBack callBack = new DownloadConfirmCallBack() {
        @Override
        public void onConfirm() {
            answers.add("confirm");
        }

        @Override
        public void onCancel() {
            answers.add("cancel");
        }
    };
    private Activity activity;

    @Before
    public void setUp() {
        StubServer.start();
        // Running AsyncTask work on the calling thread lets the info fetch finish inside
        // onDownloadConfirm, so open() needs only one idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the dialog the way the GDT SDK does, through the download-confirm listener. */
    private Dialog open(String path) {
        // The URL points at the stub server, so the dialog's content comes from the JSON file the
        // test names.
        DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER.onDownloadConfirm(activity, 1, StubServer.BASE + path, callBack);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAppInfoFromItsUrlAndConfirms() {
        Dialog dialog = open("/ad/info.json");

        assertEquals(View.VISIBLE, dialog.findViewById(R.id.download_confirm_content).getVisibility());
        assertEquals("示例应用", text(dialog, R.id.app_name_tv));
        assertEquals("2.3.1", text(dialog, R.id.app_ver_tv));
        assertEquals("15 MB", text(dialog, R.id.app_size_tv));
        // Each permission is rendered on its own line, with a leading tab and a trailing newline.
        assertEquals("\t读取手机状态\n\t访问网络\n", text(dialog, R.id.app_permission_tv));

        dialog.findViewById(R.id.download_confirm_confirm).performClick();
        assertEquals(Collections.singletonList("confirm"), answers);
        // Confirming must also dismiss the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anUnreadableAnswerShowsReloadAndCloseCancelsOnce() {
        Dialog dialog = open("/ad/gone.json");

        assertEquals(View.VISIBLE, dialog.findViewById(R.id.download_confirm_reload_button).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.download_confirm_content).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.download_confirm_progress_bar).getVisibility());

        dialog.findViewById(R.id.download_confirm_close).performClick();
        // The close click must produce exactly one cancel, even though the dialog is also
        // dismissed.
        assertEquals(Collections.singletonList("cancel"), answers);
        assertFalse(dialog.isShowing());
    }
}
