package com.soldaren.util;

import static org.junit.Assert.assertTrue;
import static com.soldaren.ui.cailing.MelnodexVipDialogTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.stubs.StubServer;
import com.soldaren.ui.cailing.InputPhoneNumDialog;
import com.soldaren.ui.cailing.MelnodexVipDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class CailingSetHelperTest {
    private CailingSetHelper helper;
    private final RingData ring = new RingData();

    @Before
    public void setUp() {
        StubServer.start();
        helper = new CailingSetHelper(Robolectric.setupActivity(Activity.class));
        ring.rid = "1001";
        ring.name = "小星星";
        ring.cucid = "9178900048601001";
    }

    @Test
    public void unicomNumberWithoutVipGetsTheVipDialog() throws InterruptedException {
        UserInfo user = new UserInfo();
        user.setPhoneNum("13012345678");
        user.setLoginStatus(1);
        ModMgr.getUserInfoMgr().updateUserInfo(user);

        helper.setCailing(ring, "test");

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MelnodexVipDialog);
    }

    @Test
    public void noPhoneNumberAsksForOne() {
        helper.setCailing(ring, "test");

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof InputPhoneNumDialog);
    }
}
