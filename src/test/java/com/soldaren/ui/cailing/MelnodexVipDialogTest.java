/*
 * Robolectric tests of the VIP subscription dialog for ServiceType.ct. waitFor is the shared
 * polling helper that the other tests import: it sleeps and drains the main looper up to 200
 * times, then asserts the condition. One test runs the SMS-code and open flow with a stored phone
 * number and expects the stub server to refuse the order as unpaid. The other types in a number
 * and expects the code button to stay clickable.
 */
package com.soldaren.ui.cailing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.ringtone.R;
import com.soldaren.stubs.StubServer;
import com.soldaren.util.CommonUtils.ServiceType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MelnodexVipDialogTest {

    @Before
    public void setUp() {
        StubServer.start();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 seconds; the final assert turns a timeout into a
        // failure rather than a silent pass.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void telecomSubscriptionSendsSmsCodeAndIsRefusedAsUnpaid() throws InterruptedException {
        UserInfo user = new UserInfo();
        user.setPhoneNum("18912345678");
        // The number is only stored on the user, never typed into the dialog, so the dialog must
        // take it from the user info manager.
        ModMgr.getUserInfoMgr().updateUserInfo(user);
        Activity activity = Robolectric.setupActivity(Activity.class);
        MelnodexVipDialog dialog = new MelnodexVipDialog(activity, ServiceType.ct, null, "test", false, false, null);
        dialog.show();

        // The toast confirms that the SMS code was sent before the code is entered.
        waitFor(() -> "已成功发送验证码，请注意查收".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) dialog.findViewById(R.id.et_random_key)).setText("123456");
        dialog.findViewById(R.id.open).performClick();

        // The first alert carries the waiting message, so the wait skips past it to the alert with
        // the result.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !"请稍候...".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
        assertEquals("未成功开通多多彩铃包月. 原因:未支付，订购未成功",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // A refused order must leave the user without VIP.
        assertFalse(ModMgr.getUserInfoMgr().isVip());
    }

    @Test
    public void getCodeWithANonTelecomNumberLeavesTheButtonUsable() {
        ModMgr.getUserInfoMgr().updateUserInfo(new UserInfo());
        Activity activity = Robolectric.setupActivity(Activity.class);
        MelnodexVipDialog dialog = new MelnodexVipDialog(activity, ServiceType.ct, null, "test", false, false, null);
        dialog.show();

        ((EditText) dialog.findViewById(R.id.et_phone_no)).setText("13012345678");
        dialog.findViewById(R.id.reget_sms_code).performClick();

        // After the click the get-code button must still be clickable for this number.
        assertTrue(dialog.findViewById(R.id.reget_sms_code).isClickable());
    }
}
