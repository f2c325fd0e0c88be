/*
 * Robolectric tests for the splash screen: the first-start privacy dialog, agree and refuse, the
 * delayed jump to MainActivity, the skipped dialog on later starts and the missing-storage dialog.
 * The application loads lazily, so setUp can set the storage state before the app exists and then
 * swap in a fresh data manager. The main looper is moved by hand through idle, so the start delay
 * is measured in virtual time.
 */
package com.soldaren.videotemplate.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.widget.TextView;

import com.soldaren.commonres.ui.ProtocolClickableSpan;
import com.soldaren.stubs.StubServer;
import com.soldaren.videotemplate.ServerConfig;
import com.soldaren.videotemplate.data.DataManager;
import com.soldaren.videotemplate.di.AppDepend;
import com.soldaren.videotemplate.ui.main.MainActivity;
import com.soldaren.videotemplate.ui.setting.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SplashActivityTest {
    private DataManager data;

    /** 应用像在手机上一样在 SD 卡已挂载时创建; 每个测试一份新的偏好 (AppDepend 的缓存跨测试保留) */
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Under @LazyApplication the app is only created on this first access, which is why the
        // storage state is set on the line before.
        RuntimeEnvironment.getApplication();
        // Nulling the private field by reflection makes provideDataManager build a new manager on
        // the next line; renaming the field breaks this with NoSuchFieldException.
        Field cached = AppDepend.class.getDeclaredField("dataManager");
        cached.setAccessible(true);
        cached.set(AppDepend.Ins, null);
        data = AppDepend.Ins.provideDataManager();
    }

    private SplashActivity start() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static void click(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        // Idling for 0 ms runs only what the click posted for now, so a delayed jump does not fire
        // yet.
        idle(0);
    }

    private static void idle(long millis) {
        // idleFor moves the looper's virtual clock forward and runs each task that falls due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void firstStartAsksPrivacyAndAgreeOpensMainAfterTheDelay() {
        SplashActivity splash = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("《隐私政策》"));

        click(dialog, android.R.id.button1);
        assertTrue(data.isAgreeSplashPrivacy());
        // Nothing is started at 1900 ms, but MainActivity is started by 2100 ms, so the delay
        // after agreeing must lie between those two times.
        idle(1900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(200);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theServerConfigHoldsItsDefaultsBeforeAnyDownload() {
        start();
        // Before any download, ServerConfig answers with its built-in defaults, "1" for AD_ENABLE
        // and "false" for HIDE_DDLOCK.
        assertEquals("1", ServerConfig.getInstance().getConfig(ServerConfig.AD_ENABLE));
        assertEquals("false", ServerConfig.getInstance().getConfig(ServerConfig.HIDE_DDLOCK));
    }

    @Test
    public void privacyLinkOpensThePolicyPage() {
        SplashActivity splash = start();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        Spanned text = (Spanned) message.getText();
        // The message must hold at least one ProtocolClickableSpan; calling onClick on the first
        // one does what a tap on the linked text does.
        text.getSpans(0, text.length(), ProtocolClickableSpan.class)[0].onClick(message);
        assertEquals(WebViewActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refuseClosesTheApp() {
        SplashActivity splash = start();
        // button2 is the dialog's negative button; refusing finishes the splash, stores no
        // agreement and starts nothing even 3 s later.
        click(ShadowDialog.getLatestDialog(), android.R.id.button2);
        assertTrue(splash.isFinishing());
        assertFalse(data.isAgreeSplashPrivacy());
        idle(3000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void laterStartSkipsTheDialog() {
        // Agreement plus a start count of 1 is the saved state of a later start, so no dialog is
        // shown and MainActivity follows after 2000 ms.
        data.agreeSplashPrivacy();
        data.setAppStartCount(1);
        SplashActivity splash = start();
        assertNull(ShadowDialog.getLatestDialog());
        idle(2000);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noExternalStorageShowsADialogWhoseOkCloses() {
        // This replaces the mounted state set in setUp before the activity is built, so the
        // activity sees no storage, shows a message mentioning the SD card, and its OK button
        // finishes without going on.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        SplashActivity splash = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("SD卡"));
        click(dialog, android.R.id.button1);
        assertTrue(splash.isFinishing());
        idle(3000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
