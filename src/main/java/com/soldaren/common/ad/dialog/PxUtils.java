/*
 * Reads the current display's height and width in pixels from the given Context's resources on
 * every call, without caching.
 */
package com.soldaren.common.ad.dialog;

import android.content.Context;

/**
 * 屏幕像素尺寸
 */
public class PxUtils {

    public static int getDeviceHeightInPixel(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDeviceWidthInPixel(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
