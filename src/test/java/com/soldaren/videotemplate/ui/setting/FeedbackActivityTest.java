/*
 * Robolectric tests for the feedback form, where submit fills the text and contact fields and
 * clicks submit, and toast reads the text shown in the custom toast layout. The stub server
 * records every upload in FeedbackStub, one entry in RECEIVED and one TLS flag in OVER_TLS per
 * request. The first test checks the success path end to end, including the JSON payload. The
 * second checks that blank text is refused without any upload.
 */
package com.soldaren.videotemplate.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.soldaren.stubs.FeedbackStub;
import com.soldaren.stubs.StubServer;
import com.soldaren.videotemplate.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private FeedbackActivity activity;

    @Before
    public void setUp() {
        StubServer.start();
        // Both lists are static and outlive a test, so they are emptied here, which makes index 0
        // this test's request.
        FeedbackStub.RECEIVED.clear();
        FeedbackStub.OVER_TLS.clear();
        activity = Robolectric.setupActivity(FeedbackActivity.class);
    }

    private void submit(String suggest, String contact) {
        ((EditText) activity.findViewById(R.id.suggest_et)).setText(suggest);
        ((EditText) activity.findViewById(R.id.contact_et)).setText(contact);
        activity.findViewById(R.id.submit_tv).performClick();
    }

    static String toast() {
        // The toast uses a custom view, so its text is read from text_tv; if no toast was shown,
        // getLatestToast returns null and this throws.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_tv)).getText().toString();
    }

    @Test
    public void feedbackReachesTheServerWithTextContactAndOperator() throws Exception {
        // The phone-state permission and a subscriber id are set before submitting so the activity
        // has an operator to read, which must arrive as the YYS field.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460011234567890");
        submit("模板再多一些", "qq 10001");
        assertEquals("反馈成功", toast());
        // The activity finishes right after the toast while the upload still runs, so the loop
        // below polls up to 100 times at 50 ms.
        assertTrue(activity.isFinishing());

        for (int i = 0; i < 100 && FeedbackStub.RECEIVED.isEmpty(); i++) {
            Thread.sleep(50);
        }
        Map<String, String> sent = FeedbackStub.RECEIVED.get(0);
        // OVER_TLS is read at the same index as RECEIVED, so the flag belongs to this request.
        assertTrue(FeedbackStub.OVER_TLS.get(0));
        assertEquals("fb", sent.get("act"));
        JSONObject data = new JSONObject(sent.get("data"));
        assertEquals("模板再多一些", data.getString("Msg"));
        assertEquals("qq 10001", data.getString("Contact"));
        assertEquals("中国联通", data.getString("YYS"));
    }

    @Test
    public void emptyTextGivesItsToastAndSendsNothing() throws Exception {
        // Text of only spaces counts as empty, so the prompt toast appears, the activity stays
        // open and nothing is sent.
        submit("   ", "qq 10001");
        assertEquals("请留下您的宝贵意见", toast());
        assertFalse(activity.isFinishing());
        // There is no event to wait for here, so a fixed 300 ms gives a stray upload time to show
        // up before checking that none did.
        Thread.sleep(300);
        assertTrue(FeedbackStub.RECEIVED.isEmpty());
    }
}
