package com.soldaren.common.statistics;

import android.support.v4.app.Fragment;

/**
 * Stand-in for the analytics service's page tracking of a fragment: a page is shown while the fragment is
 * resumed, visible to the user and not hidden.
 */
public class FragmentPageStatisticsProxy {
    private final Fragment fragment;
    private final String page;
    private boolean shown;

    public FragmentPageStatisticsProxy(Fragment fragment) {
        this.fragment = fragment;
        StatisticsPage annotation = fragment.getClass().getAnnotation(StatisticsPage.class);
        page = annotation == null ? null : annotation.value();
    }

    private void update(boolean visible) {
        if (page != null && visible != shown) {
            shown = visible;
            StatisticsHelper.onEvent(null, visible ? "page_start" : "page_end", page);
        }
    }

    public void onResume() {
        update(fragment.getUserVisibleHint() && !fragment.isHidden());
    }

    public void onPause() {
        update(false);
    }

    public void onDestroy() {
        update(false);
    }

    public void onHiddenChanged(boolean hidden) {
        update(!hidden && fragment.isResumed());
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        update(isVisibleToUser && fragment.isResumed());
    }
}
