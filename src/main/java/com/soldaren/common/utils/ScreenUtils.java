/*
 * Gives screen sizes in pixels. The width comes from the system display metrics. The real height
 * asks the window manager for the display's full size, which includes the system bars.
 */
package com.soldaren.common.utils;

import android.content.Context;
import android.graphics.Point;
import android.content.res.Resources;
import android.view.WindowManager;

import com.soldaren.common.BaseApplication;

public class ScreenUtils {
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕真实高度(含导航栏)
     */
    public static int getScreenRealHeight() {
        WindowManager wm = (WindowManager) BaseApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        return point.y;
    }
}
