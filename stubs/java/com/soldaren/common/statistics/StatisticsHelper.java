package com.soldaren.common.statistics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the analytics service (Umeng statistics): events are logged and kept in memory, online
 * parameters are never set.
 */
public class StatisticsHelper {
    private static final String TAG = "StatisticsHelper";
    private static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public static void preInit(Context context) {
        Log.d(TAG, "preInit");
    }

    public static void init(Context context, boolean debug) {
        Log.d(TAG, "init");
    }

    public static void onEvent(Context context, String event) {
        onEvent(context, event, null);
    }

    public static void onEvent(Context context, String event, String value) {
        events.add(value == null ? event : event + ":" + value);
        Log.d(TAG, "onEvent " + event + " " + value);
    }

    public static void reportError(Context context, String error) {
        Log.e(TAG, error);
    }

    public static String getConfigParams(Context context, String key) {
        return null;
    }

    /** The events logged so far. */
    public static List<String> getEvents() {
        return events;
    }
}
