/*
 * Detects repeated clicks across the whole app using one static timestamp.
 */
package com.soldaren.common.utils;

import android.os.SystemClock;

public class ClickUtils {
    private static final long MIN_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    /**
     * 距上次点击不足 500ms 为快速点击
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // The first call, with no earlier click stored, is never counted as fast.
        boolean fast = lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL;
        // Updated even for a fast click, so taps every 400 ms keep counting as fast.
        lastClickTime = now;
        return fast;
    }
}
