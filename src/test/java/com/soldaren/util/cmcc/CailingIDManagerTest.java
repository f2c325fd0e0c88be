package com.soldaren.util.cmcc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CailingIDManagerTest {
    @Test
    public void newCidsGetNumberedRidsAndKeepThem() {
        CailingIDManager manager = CailingIDManager.getInstance(RuntimeEnvironment.getApplication());

        assertEquals("900000000", manager.getCailingRid("600902000009"));
        assertEquals("900000001", manager.getCailingRid("600902000010"));
        assertEquals("900000000", manager.getCailingRid("600902000009"));
    }
}
