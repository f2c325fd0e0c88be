/*
 * Reads total device RAM from an ActivityManager.MemoryInfo. The reader is chosen once at class
 * load: Jelly Bean and later read the totalMem field, and older releases report 0.
 */
package com.bytedance.tea.crash.memory;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.os.Build;

public class TotalMemoryUtils {
    static LegacyTotalMemoryReader reader;
    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            reader = new ModernTotalMemoryReader();
        } else {
            reader = new LegacyTotalMemoryReader();
        }
    }

    /**
     * Result is in bytes; 0 means the value is unavailable on this API level.
     */
    public static long getTotalMemory(ActivityManager.MemoryInfo memoryInfo) {
        return reader.getTotalMem(memoryInfo);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static class ModernTotalMemoryReader extends LegacyTotalMemoryReader {
        @Override
        public long getTotalMem(ActivityManager.MemoryInfo memoryInfo) {
            return memoryInfo.totalMem;
        }
    }

    // totalMem is unavailable before Jelly Bean, so 0 is reported
    private static class LegacyTotalMemoryReader {
        public long getTotalMem(ActivityManager.MemoryInfo memoryInfo) {
            return 0;
        }
    }

}
