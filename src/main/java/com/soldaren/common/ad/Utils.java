/*
 * Keeps the application Context given to init and reads display metrics from it; any getter called
 * before init throws NullPointerException.
 */
package com.soldaren.common.ad;

import android.content.Context;

/**
 * 广告模块用到的屏幕尺寸工具，需先调用 init
 */
public class Utils {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float dp2px(float dp) {
        // Example: 10dp at density 3.0 gives 30px, returned as an unrounded float.
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
