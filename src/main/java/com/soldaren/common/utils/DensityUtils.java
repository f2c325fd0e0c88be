/*
 * Converts dp to px using the system display density. For example, 16 dp at density 3.0 is 48 px.
 */
package com.soldaren.common.utils;

import android.content.res.Resources;

public class DensityUtils {
    public static float dp2px(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
