/*
 * Static logging wrapper over android.util.Log with one process-wide debug switch, on by default:
 * d, i and printStackTrace emit only while it is on, while w and e always log. String.valueOf
 * turns a null message into the text "null".
 */
package com.soldaren.common.log;

import android.util.Log;

/**
 * 日志, debug 关闭时只输出 warn 和 error.
 */
public class DDLog {
    private static boolean debug = true;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void printStackTrace(Exception e) {
        if (debug) {
            e.printStackTrace();
        }
    }
}
