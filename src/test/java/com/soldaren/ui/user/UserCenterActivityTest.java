package com.soldaren.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.soldaren.ui.cailing.MelnodexVipDialogTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.ringtone.R;
import com.soldaren.stubs.OperatorStub;
import com.soldaren.stubs.StubServer;
import com.soldaren.ui.cailing.InputPhoneNumDialog;
import com.soldaren.ui.cailing.MelnodexVipDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {
    private static final String CT_PHONE = "18912345678";

    @Before
    public void setUp() {
        StubServer.start();
    }

    private UserCenterActivity start(String phone, int vipType) {
        UserInfo user = new UserInfo();
        user.setPhoneNum(phone);
        user.setLoginStatus(phone == null ? 0 : 1);
        user.setVipType(vipType);
        ModMgr.getUserInfoMgr().updateUserInfo(user);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class);
        return Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
    }

    @Test
    public void showsNoCurrentToneAndTheRights() {
        UserCenterActivity activity = start(null, 0);

        assertEquals("尚未设置，订购彩铃可设置彩铃", ((TextView) activity.findViewById(R.id.cailing_name)).getText().toString());
        ListView rights = activity.findViewById(R.id.right_list);
        assertEquals(2, rights.getAdapter().getCount());
        TextView title = rights.getAdapter().getView(0, null, rights).findViewById(R.id.title);
        assertEquals("换彩铃", title.getText().toString());
    }

    @Test
    public void openVipWithTelecomNumberShowsTheSubscriptionDialog() throws InterruptedException {
        OperatorStub.setLine(CT_PHONE, true, false);
        UserCenterActivity activity = start(CT_PHONE, 0);

        activity.findViewById(R.id.open_vip).performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MelnodexVipDialog);
    }

    @Test
    public void unsubscribeWithoutSubscriptionReportsIt() throws InterruptedException {
        UserCenterActivity activity = start(CT_PHONE, 2);

        // 第一次确认先验证手机号, 第二次确认才退订
        activity.findViewById(R.id.title_right_tv).performClick();
        confirm();
        assertTrue(ShadowDialog.getLatestDialog() instanceof InputPhoneNumDialog);
        confirm();
        activity.findViewById(R.id.title_right_tv).performClick();
        confirm();

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("退订失败 用户未订购该业务"));
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
