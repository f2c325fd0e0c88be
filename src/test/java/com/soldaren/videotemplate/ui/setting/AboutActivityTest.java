/*
 * Robolectric tests for the about screen, where each test starts the stub server, empties the
 * requests the list stub has recorded and builds a fresh AboutActivity. One test checks the shown
 * name, then toggles the recommendation switch and checks both the stored preference and the
 * request that reaches the list server. The other taps the privacy row and checks which page is
 * started and with what URL.
 */
package com.soldaren.videotemplate.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.soldaren.stubs.ListServer;
import com.soldaren.stubs.StubServer;
import com.soldaren.videotemplate.R;
import com.soldaren.videotemplate.di.AppDepend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private AboutActivity activity;

    @Before
    public void setUp() {
        StubServer.start();
        // Clearing after the server starts and before the activity is built keeps requests from
        // earlier tests out of switchRequest.
        ListServer.requests.clear();
        activity = Robolectric.setupActivity(AboutActivity.class);
    }

    @Test
    public void switchFlipsThePreferenceAndTellsTheServer() throws Exception {
        assertEquals("视频模板 1.0.5.0", ((TextView) activity.findViewById(R.id.app_name_tv)).getText().toString());
        View open = activity.findViewById(R.id.open_switch);
        // The switch starts selected, so one click must turn it off.
        assertTrue(open.isSelected());

        open.performClick();
        assertFalse(open.isSelected());
        assertFalse(AppDepend.Ins.provideDataManager().getPersonalRecommendEnable());
        // The request is sent off the test thread, so this polls up to 100 times at 50 ms, about 5
        // seconds; if it never arrives, switchRequest still returns null and the next line fails
        // with a NullPointerException.
        for (int i = 0; i < 100 && switchRequest() == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("0", switchRequest().get("is_open"));
    }

    /** The switch's request (an app started with privacy agreed also asks the list server for its config). */
    private static Map<String, String> switchRequest() {
        // The list is copied first so the stream walks a snapshot. It returns the first request
        // whose type matches, or null when there is none.
        return new ArrayList<>(ListServer.requests).stream()
                .filter(request -> "personal_recommend_switch".equals(request.get("type"))).findFirst().orElse(null);
    }

    @Test
    public void privacyRowOpensThePolicyPage() {
        activity.findViewById(R.id.privacy_statement_ll).performClick();
        // The click must start WebViewActivity with the policy URL under the "key_url" extra.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(AboutActivity.VIDEOTEMPLATE_PRIVACY_STATEMENT_URL, page.getStringExtra("key_url"));
    }
}
