/*
 * Robolectric tests that attach the home fragment to a bare activity and check two things: that
 * each child tab fills its RecyclerView with template rows from the stub server, and that a failed
 * load shows a failure view which reloads when clicked. StubServer runs the back end and
 * ListServer records every request it receives. Waiting is done by polling: idle() sleeps briefly
 * so background work can post its result, then drains the main looper, for at most 100 rounds.
 */
package com.melnodex.componentbase.template.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.soldaren.stubs.ListServer;
import com.soldaren.stubs.StubServer;
import com.soldaren.videotemplate.R;
import com.soldaren.videotemplate.ui.home.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AETempListFragmentTest {
    private HomeFragment home;

    @Before
    public void setUp() {
        StubServer.start();
        // requests is static and shared, so clearing it keeps the first "getlist" request found
        // later from coming from an earlier test.
        ListServer.requests.clear();
    }

    @Test
    public void eachTabListsTheTemplatesTheServerHasForIt() throws Exception {
        showHome();
        assertEquals("[热门相册, 生日快乐, 旅行日记]", waitForTemplates(0).toString());
        assertEquals("[新春祝福, 毕业季]", waitForTemplates(1).toString());
        // 壁纸参数覆盖同名的公共参数
        assertEquals("WallpaperMelnodex4.1.7.0", new ArrayList<>(ListServer.requests).stream()
                .filter(request -> "getlist".equals(request.get("type"))).findFirst().get().get("prod"));
    }

    @Test
    public void aFailedLoadShowsItsFailureAndRetryLists() throws Exception {
        // With the server stopped the first load fails; the server is started again before the
        // failure view is clicked, so the retry succeeds.
        StubServer.stop();
        showHome();
        View fail = tab(0).getView().findViewById(R.id.template_list_fail_tv);
        // At most 100 rounds of about 50 ms each; if the view never appears, the assertion after
        // the loop reports the timeout.
        for (int i = 0; i < 100 && fail.getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        assertEquals(View.VISIBLE, fail.getVisibility());
        StubServer.start();
        fail.performClick();
        assertEquals("[热门相册, 生日快乐, 旅行日记]", waitForTemplates(0).toString());
        assertEquals(View.GONE, fail.getVisibility());
    }

    private void showHome() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        home = HomeFragment.newInstance();
        // commitNow attaches the fragment synchronously, so the child tab fragments exist once the
        // following idle has run.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        idle();
    }

    private Fragment tab(int index) {
        // Tabs are found by position in the child fragment manager, so indexes 0 and 1 follow the
        // order in which the home fragment adds them.
        return home.getChildFragmentManager().getFragments().get(index);
    }

    private List<CharSequence> waitForTemplates(int index) throws InterruptedException {
        RecyclerView list = tab(index).getView().findViewById(R.id.template_list_rv);
        // Waits until the first row exists and its ImageView has a drawable, so the image load has
        // finished and not only the list binding.
        for (int i = 0; i < 100 && (list.getChildCount() == 0 || ((ImageView) list.getChildAt(0)).getDrawable() == null); i++) {
            idle();
        }
        // 模板的图片已显示, 高大于宽 (宽高比 0.57)
        assertNotNull(((ImageView) list.getChildAt(0)).getDrawable());
        List<CharSequence> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's content description holds the template name, so the returned list is the
            // visible names in row order.
            names.add(list.getChildAt(i).getContentDescription());
        }
        assertTrue(list.getChildAt(0).getHeight() > list.getChildAt(0).getWidth());
        return names;
    }

    private static void idle() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException ignored) {
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
