package com.umeng.analytics;

import android.content.Context;

import com.soldaren.common.statistics.StatisticsHelper;

import java.util.Map;

/**
 * Stand-in for Umeng analytics' MobclickAgent: events go to the statistics stand-in.
 */
public class MobclickAgent {
    public static void onEvent(Context context, String event, Map<String, String> values) {
        StatisticsHelper.onEvent(context, event, String.valueOf(values));
    }
}
