/*
 * Robolectric tests of the user center screen and the screens it opens, run against the stub
 * server and OperatorStub lines. start() stores a user with the given phone, VIP type and
 * ring-tone type in the user info manager before building the activity. Dialogs are reached
 * through ShadowDialog.getLatestDialog. confirm() presses the positive button of the latest alert
 * and drains the looper, so each step acts on whatever dialog the previous step opened. Waiting
 * uses the polling waitFor from the VIP dialog test.
 */
package com.soldaren.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.soldaren.ui.cailing.MelnodexVipDialogTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.ringtone.R;
import com.soldaren.stubs.OperatorStub;
import com.soldaren.stubs.StubServer;
import com.soldaren.ui.cailing.CailingListActivity;
import com.soldaren.ui.cailing.CailingManageActivity;
import com.soldaren.ui.cailing.InputPhoneNumDialog;
import com.soldaren.ui.cailing.MelnodexVipDialog;
import com.soldaren.util.cucc.ChinaUnicomUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {
    private static final String CT_PHONE = "18912345678";

    @Before
    public void setUp() {
        StubServer.start();
    }

    private UserCenterActivity start(String phone, int vipType, int cailingType) {
        UserInfo user = new UserInfo();
        user.setPhoneNum(phone);
        // A null phone gives login status 0; any number gives status 1.
        user.setLoginStatus(phone == null ? 0 : 1);
        user.setVipType(vipType);
        user.setCailingType(cailingType);
        // Stored before the activity is built, so the screen sees this user from setup onward.
        ModMgr.getUserInfoMgr().updateUserInfo(user);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class);
        return Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
    }

    @Test
    public void showsNoCurrentToneAndTheRights() {
        UserCenterActivity activity = start(null, 0, 0);

        assertEquals("尚未设置，订购彩铃可设置彩铃", ((TextView) activity.findViewById(R.id.cailing_name)).getText().toString());
        ListView rights = activity.findViewById(R.id.right_list);
        // Two rights rows are expected, and the first one's title is checked below.
        assertEquals(2, rights.getAdapter().getCount());
        TextView title = rights.getAdapter().getView(0, null, rights).findViewById(R.id.title);
        assertEquals("换彩铃", title.getText().toString());
    }

    @Test
    public void openVipWithTelecomNumberShowsTheSubscriptionDialog() throws InterruptedException {
        // Registers the number as a line on the operator stub; the flags are passed as given.
        OperatorStub.setLine(CT_PHONE, true, false);
        UserCenterActivity activity = start(CT_PHONE, 0, 0);

        activity.findViewById(R.id.open_vip).performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MelnodexVipDialog);
    }

    @Test
    public void leavingThePageDuringTheCheckTakesItsProgressDialogDown() {
        OperatorStub.setLine(CT_PHONE, true, false);
        UserInfo user = new UserInfo();
        user.setPhoneNum(CT_PHONE);
        user.setLoginStatus(1);
        ModMgr.getUserInfoMgr().updateUserInfo(user);
        // The controller is kept, not just the activity, so the test can later drive the lifecycle
        // down to destroy.
        ActivityController<UserCenterActivity> controller = Robolectric.buildActivity(UserCenterActivity.class).setup();

        controller.get().findViewById(R.id.open_vip).performClick();
        // only the posted show: the check's answer stays queued
        shadowOf(Looper.getMainLooper()).runOneTask();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        controller.pause().stop().destroy();

        // Destroying the activity must dismiss the progress dialog it showed.
        assertFalse(progress.isShowing());
    }

    @Test
    public void openVipWithAStoredUnicomLoginSendsItsNumber() throws InterruptedException {
        // a new process: only the stored login knows the number
        ChinaUnicomUtils.getInstance().setPhone(null);
        UserCenterActivity activity = start("13255667788", 0, 0);

        activity.findViewById(R.id.open_vip).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MelnodexVipDialog);
        // The open button is pressed without typing a code, and the confirmation alert that
        // follows is accepted.
        ShadowDialog.getLatestDialog().findViewById(R.id.open).performClick();
        // 确认开通
        confirm();

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && "未成功开通多多彩铃包月. 原因:未支付，订购未成功"
                .equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
    }

    @Test
    public void unsubscribeWithoutSubscriptionReportsIt() throws InterruptedException {
        UserCenterActivity activity = start(CT_PHONE, 2, 0);

        // 第一次确认先验证手机号, 第二次确认才退订
        activity.findViewById(R.id.title_right_tv).performClick();
        confirm();
        // Between the two confirmations the phone input dialog must be the latest one.
        assertTrue(ShadowDialog.getLatestDialog() instanceof InputPhoneNumDialog);
        confirm();
        // After the number is verified, the title action is pressed again and its confirmation
        // goes on to the unsubscribe request.
        activity.findViewById(R.id.title_right_tv).performClick();
        confirm();

        // The null check covers the case where no toast has been shown yet; startsWith allows more
        // text after the failure reason.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("退订失败 用户未订购该业务"));
    }

    @Test
    public void manageScreenListsDeletesAndSetsTelecomTones() throws InterruptedException {
        // Both manage tests run the same flow and differ only in the phone number and the SIM
        // operator code.
        manageTones("18900000191", "46003");
    }

    @Test
    public void manageScreenListsDeletesAndSetsUnicomTones() throws InterruptedException {
        manageTones("13000000191", "46001");
    }

    /** The box a test filled is listed; deleting a tone removes it; the tone set is the current one back in the center. */
    private void manageTones(String phone, String simOperator) throws InterruptedException {
        // The line is given two tones in "name/artist" form, which the manage screen should list.
        OperatorStub.setLine(phone, true, false, "小星星/儿歌", "夏天的风/小林");
        // The SIM operator code is set on the shadow TelephonyManager, so the app reads it as this
        // device's operator.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimOperator(simOperator);
        UserCenterActivity center = start(phone, 0, 1);
        center.findViewById(R.id.btn_manage_cailing).performClick();
        // The center starts the manage screen for a result; Robolectric does not launch it, so its
        // intent is replayed to build the activity by hand.
        Intent manageIntent = shadowOf(center).getNextStartedActivityForResult().intent;
        CailingManageActivity manage = Robolectric.buildActivity(CailingManageActivity.class, manageIntent).setup().get();
        ListView tones = manage.findViewById(R.id.cailing_list);
        waitFor(() -> tones.getAdapter().getCount() == 2);

        tones.getAdapter().getView(0, null, tones).findViewById(R.id.btn_delete_cailing).performClick();
        AlertDialog delete = (AlertDialog) ShadowDialog.getLatestDialog();
        // A code is typed only when the delete alert's view is an EditText, so the same code works
        // whether or not the alert asks for one.
        if (shadowOf(delete).getView() instanceof EditText) {
            ((EditText) shadowOf(delete).getView()).setText("123456");
        }
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion counts as done once the list shrinks from two rows to one.
        waitFor(() -> tones.getAdapter().getCount() == 1);

        tones.getAdapter().getView(0, null, tones).findViewById(R.id.btn_set_cailing).performClick();
        // Setting a tone opens a new alert, so waiting for a dialog other than the delete alert
        // avoids reading the stale one.
        waitFor(() -> ShadowDialog.getLatestDialog() != delete);
        assertEquals("已成功设置为您的当前彩铃.赶快试试吧！", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        manage.finish();
        // Passing the result back to the center should make it show the remaining tone, with the
        // slash between name and artist replaced by a dash.
        shadowOf(center).receiveResult(manageIntent, Activity.RESULT_CANCELED, null);
        TextView current = center.findViewById(R.id.cailing_name);
        waitFor(() -> "夏天的风-小林".equals(current.getText().toString()));
    }

    @Test
    public void choosingARingOnTheChangeScreenReachesTheVipCheck() throws InterruptedException {
        OperatorStub.setLine("18900000192", true, true);
        UserCenterActivity center = start("18900000192", 2, 1);
        ListView rights = center.findViewById(R.id.right_list);
        // The first rights row's action starts the change-tone list, whose intent is replayed to
        // build that activity.
        rights.getAdapter().getView(0, null, rights).findViewById(R.id.btn_action).performClick();
        CailingListActivity change = Robolectric.buildActivity(CailingListActivity.class,
                shadowOf(center).getNextStartedActivity()).setup().get();
        ListView rings = change.findViewById(R.id.dd_list_lv);
        waitFor(() -> rings.getAdapter().getCount() > 0);

        rings.getAdapter().getView(0, null, rings).findViewById(R.id.ring_select_tv).performClick();

        // Reaching the free set-tone alert shows that choosing a ring got through the VIP check
        // for this line.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "设置彩铃(免费)".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
    }

    private static void confirm() {
        // The latest dialog is cast to AlertDialog, so calling confirm() while any other dialog is
        // on top throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the looper puts in place the dialog opened by the button before the next step
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
