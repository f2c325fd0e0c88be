/*
 * Tests the main screen's two tabs and its recreation. setUp starts StubServer and clears the data
 * manager cached in AppDepend.Ins, so counters such as the app start count begin fresh in each
 * test. shown drains the main looper and then returns the first visible fragment. The tab test
 * also checks that the screen binds one service and unbinds it on destroy.
 */
package com.soldaren.videotemplate.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.soldaren.stubs.StubServer;
import com.soldaren.videotemplate.R;
import com.soldaren.videotemplate.di.AppDepend;
import com.soldaren.videotemplate.ui.home.HomeFragment;
import com.soldaren.videotemplate.ui.user.UserFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** 每个测试一份新的偏好 (AppDepend 的缓存跨测试保留) */
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // getDeclaredField throws NoSuchFieldException if the private field is renamed;
        // setAccessible is needed to write it.
        Field cached = AppDepend.class.getDeclaredField("dataManager");
        cached.setAccessible(true);
        cached.set(AppDepend.Ins, null);
    }

    /**
     * Idles first so pending fragment transactions are committed; returns null if no fragment is
     * visible.
     */
    private static Fragment shown(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void tabsSwitchBetweenHomeAndUser() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(shown(activity) instanceof HomeFragment);
        assertTrue(activity.findViewById(R.id.home_rl).isSelected());
        // One start counted, the launch just made.
        assertEquals(1, AppDepend.Ins.provideDataManager().getAppStartCount());
        // One service connection is bound while the screen lives; after destroy none is bound and
        // exactly one is recorded as unbound.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());

        // The selected state moves with the tab, so the other tab is deselected.
        activity.findViewById(R.id.user_rl).performClick();
        assertTrue(shown(activity) instanceof UserFragment);
        assertTrue(activity.findViewById(R.id.user_rl).isSelected());
        assertFalse(activity.findViewById(R.id.home_rl).isSelected());

        activity.findViewById(R.id.home_rl).performClick();
        assertTrue(shown(activity) instanceof HomeFragment);
        controller.destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void aRecreatedActivityShowsOneHomePage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The user tab is selected before recreation.
        controller.get().findViewById(R.id.user_rl).performClick();
        MainActivity activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        int pages = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Counts only fragments placed in content_fl; exactly one means recreation did not add
            // a second page on top of the restored one.
            pages += fragment.getId() == R.id.content_fl ? 1 : 0;
        }
        assertEquals(1, pages);
        // After recreation the home page is shown, not the user tab selected before.
        assertTrue(shown(activity) instanceof HomeFragment);
        controller.destroy();
    }
}
