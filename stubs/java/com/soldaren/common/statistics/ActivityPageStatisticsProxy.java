package com.soldaren.common.statistics;

import android.app.Activity;

/**
 * Stand-in for the analytics service's page tracking of an activity: reports page start and end by the page's
 * {@link StatisticsPage} name.
 */
public class ActivityPageStatisticsProxy {
    private final String page;

    public ActivityPageStatisticsProxy(Activity activity) {
        StatisticsPage annotation = activity.getClass().getAnnotation(StatisticsPage.class);
        page = annotation == null ? null : annotation.value();
    }

    public void onResume() {
        if (page != null) {
            StatisticsHelper.onEvent(null, "page_start", page);
        }
    }

    public void onPause() {
        if (page != null) {
            StatisticsHelper.onEvent(null, "page_end", page);
        }
    }

    public void onDestroy() {
    }
}
