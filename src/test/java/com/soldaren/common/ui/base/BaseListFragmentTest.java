/*
 * Checks that a base list fragment rejects a layout that lacks the shared list include. The
 * subclass swaps in an unrelated layout, and attaching it must throw a RuntimeException with the
 * fixed message.
 */
package com.soldaren.common.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.support.v4.app.FragmentActivity;

import com.soldaren.videotemplate.R;
import com.soldaren.videotemplate.ui.user.UserMadeVideoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseListFragmentTest {
    /**
     * Public and static so the fragment manager can instantiate it; only the layout id differs
     * from the parent fragment.
     */
    public static class WithoutBaseList extends UserMadeVideoFragment {
        @Override
        protected int getLayoutId() {
            return R.layout.common_toast_normal;
        }
    }

    @Test
    public void aLayoutWithoutTheBaseListIsReportedAsSuch() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        try {
            activity.getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new WithoutBaseList()).commitNow();
            // Reached only if commitNow did not throw, which fails the test.
            fail();
        } catch (RuntimeException e) {
            assertEquals("your layout must be include common_base_list", e.getMessage());
        }
    }
}
