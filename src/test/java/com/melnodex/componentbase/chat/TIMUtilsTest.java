package com.melnodex.componentbase.chat;

import static org.junit.Assert.assertEquals;

import com.soldaren.common.utils.AESUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TIMUtilsTest {
    @Test
    public void idsRoundTripWhetherOrNotTheyNeedPadding() {
        assertEquals(12345, TIMUtils.getSuid(TIMUtils.getTimId(12345)));

        // 46 bytes encrypt to 48, whose Base64 form has no padding at all
        StringBuilder zeros = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            zeros.append('0');
        }
        String unpadded = AESUtils.encryptTIMString("wp_" + zeros + "123").replace("+", "_").replace("/", "-");
        assertEquals(0, unpadded.length() % 4);
        assertEquals(123, TIMUtils.getSuid(unpadded));
    }
}
