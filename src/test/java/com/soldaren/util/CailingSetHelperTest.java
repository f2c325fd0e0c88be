/*
 * Robolectric tests of CailingSetHelper.setCailing, which chooses from the stored login and the
 * stub operator state which dialog comes before setting a ring. Each test stores a user through
 * login(), calls setCailing on a fixed ring and waits for the resulting dialog. That is the phone
 * prompt when no number is stored, the VIP dialog for lines that lack what is needed, or a free
 * set-tone alert for VIP lines. One test hands a prepared answer straight to CuCheckHandler and
 * checks that only the phone prompt appears.
 */
package com.soldaren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.soldaren.ui.cailing.MelnodexVipDialogTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.ringtone.R;
import com.soldaren.stubs.OperatorStub;
import com.soldaren.stubs.StubServer;
import com.soldaren.ui.cailing.InputPhoneNumDialog;
import com.soldaren.ui.cailing.MelnodexVipDialog;
import com.soldaren.util.cailing.RequstResult;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.cucc.ChinaUnicomUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class CailingSetHelperTest {
    private CailingSetHelper helper;
    /**
     * Every test shares one ring; setUp gives it a fixed rid, name and cucid, and one test also
     * sets a ctcid.
     */
    private final RingData ring = new RingData();

    @Before
    public void setUp() {
        StubServer.start();
        // Each test gets a fresh helper bound to a new activity.
        helper = new CailingSetHelper(Robolectric.setupActivity(Activity.class));
        ring.rid = "1001";
        ring.name = "小星星";
        ring.cucid = "9178900048601001";
    }

    private static void login(String phone) {
        UserInfo user = new UserInfo();
        user.setPhoneNum(phone);
        user.setLoginStatus(1);
        ModMgr.getUserInfoMgr().updateUserInfo(user);
    }

    private static TextView openTips() throws InterruptedException {
        // Returns the VIP dialog's tips view, whose text shows which offer was made.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MelnodexVipDialog);
        return ShadowDialog.getLatestDialog().findViewById(R.id.open_tips);
    }

    @Test
    public void unicomNumberWithoutVipGetsTheVipDialog() throws InterruptedException {
        login("13012345678");

        helper.setCailing(ring, "test");

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MelnodexVipDialog);
    }

    @Test
    public void telecomNumberWithoutTheFunctionIsOfferedItAndRefusedAsUnpaid() throws InterruptedException {
        login("18900000181");

        helper.setCailing(ring, "test");

        TextView tips = openTips();
        // For a number without a stub line, the tips must show the combined offer to open the
        // ring-back function and upgrade to VIP.
        assertEquals(tips.getContext().getString(R.string.open_cailing_and_update_vip), tips.getText().toString());
        MelnodexVipDialog dialog = (MelnodexVipDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_random_key)).setText("123456");
        dialog.findViewById(R.id.open).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && "未成功开通多多彩铃包月. 原因:未支付，订购未成功"
                .equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
    }

    @Test
    public void ringBackToneUserGoesOnToTheVipOffer() throws InterruptedException {
        OperatorStub.setLine("18900000182", true, false);
        login("18900000182");

        helper.setCailing(ring, "test");

        TextView tips = openTips();
        // Once the line has the ring-back function, the tips must not show the combined offer.
        assertNotEquals(tips.getContext().getString(R.string.open_cailing_and_update_vip), tips.getText().toString());
    }

    @Test
    public void vipLinesOrderTheRingAsTheirCurrentTone() throws InterruptedException {
        // The telecom id is set once because both lines below use the same ring.
        ring.ctcid = "810009001";
        // Both lines are registered as VIP and go through the same set-tone flow in turn.
        for (String phone : new String[] {"18900000183", "13000000183"}) {
            OperatorStub.setLine(phone, true, true);
            login(phone);

            helper.setCailing(ring, "test");
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && "设置彩铃(免费)".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

            // Each pass waits for the success message before the next number logs in.
            waitFor(() -> "已成功设置为您的当前彩铃.赶快试试吧！"
                    .equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        }
        // The stub operators are queried afterwards to check that each line's tone is now this
        // ring, matched by that operator's id.
        RequstResult.RingBoxResult telecom = (RequstResult.RingBoxResult) ChinaTelecomUtils.getInstance().queryUserDefaultRingSync("18900000183");
        assertEquals(ring.ctcid, telecom.toneInfos.get(0).toneID);
        RequstResult.QryToneSetResult unicom = (RequstResult.QryToneSetResult) ChinaUnicomUtils.getInstance().qryToneSetSync();
        assertEquals(ring.cucid, unicom.settings[0].toneID);
    }

    @Test
    public void unicomAnswerAskingForThePhoneOpensOnlyThePhonePrompt() {
        RequstResult.CuCheckCailingAndVipResult check = new RequstResult.CuCheckCailingAndVipResult();
        // The check answer is built by hand, with a cailing result code of 40307 and an empty
        // message.
        check.cailingResult = new RequstResult.BaseResult("40307", "");

        new CuCheckHandler(helper, ring, ring.cucid, "13012345678", false).onSuccess(check);

        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one shown dialog proves that no VIP dialog was opened next to the phone prompt.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog() instanceof InputPhoneNumDialog);
    }

    @Test
    public void noPhoneNumberAsksForOne() {
        // No login() call comes first, and the helper is expected to ask for a number.
        helper.setCailing(ring, "test");

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof InputPhoneNumDialog);
    }
}
