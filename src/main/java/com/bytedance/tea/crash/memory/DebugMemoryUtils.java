/*
 * Reads the private-clean, shared-clean and swappable-PSS totals from a Debug.MemoryInfo. The
 * reader implementation is chosen once, when the class loads, by API level. On KitKat and later it
 * delegates to the MemoryInfo getters; on older releases every value is -1.
 */
package com.bytedance.tea.crash.memory;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Debug;

public class DebugMemoryUtils {
    /**
     * Typed as the legacy reader so either implementation fits; set only in the static initializer
     * below.
     */
    static LegacyMemoryReader reader;
    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            reader = new ModernMemoryReader();
        } else {
            reader = new LegacyMemoryReader();
        }
    }


    /**
     * Totals are in kilobytes as reported by Debug.MemoryInfo, or -1 before KitKat.
     */
    public static int getPrivateClean(Debug.MemoryInfo memoryInfo) {
        return reader.getTotalPrivateClean(memoryInfo);
    }

    public static int getSharedClean(Debug.MemoryInfo memoryInfo) {
        return reader.getTotalSharedClean(memoryInfo);
    }

    public static int getSwappablePss(Debug.MemoryInfo memoryInfo) {
        return reader.getTotalSwappablePss(memoryInfo);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static class ModernMemoryReader extends LegacyMemoryReader {
        @Override
        public int getTotalPrivateClean(Debug.MemoryInfo memoryInfo) {
            return memoryInfo.getTotalPrivateClean();
        }

        @Override
        public int getTotalSharedClean(Debug.MemoryInfo memoryInfo) {
            return memoryInfo.getTotalSharedClean();
        }

        @Override
        public int getTotalSwappablePss(Debug.MemoryInfo memoryInfo) {
            return memoryInfo.getTotalSwappablePss();
        }
    }

    // Values are unavailable before KitKat, so -1 is reported
    private static class LegacyMemoryReader {
        public int getTotalPrivateClean(Debug.MemoryInfo memoryInfo) {
            return -1;
        }

        public int getTotalSharedClean(Debug.MemoryInfo memoryInfo) {
            return -1;
        }

        public int getTotalSwappablePss(Debug.MemoryInfo memoryInfo) {
            return -1;
        }
    }
}
