/*
 * Forwards ad-module debug and error logs directly to android.util.Log.
 */
package com.soldaren.common.ad;

import android.util.Log;

/**
 * 广告模块的日志
 */
public class DDLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
