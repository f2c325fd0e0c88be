/*
 * Base fragment that holds its host activity between attach and detach, logs lifecycle steps, and
 * forwards resume, pause, hidden changes, visibility hints and destroy to a page statistics proxy.
 * The proxy exists from onCreate until onDestroy nulls it. The null checks matter because
 * setUserVisibleHint and onHiddenChanged can be called outside that window, for example a pager
 * may set the hint before onCreate.
 */
package com.soldaren.common.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.FragmentPageStatisticsProxy;

/**
 * <pre>
 *     desc   : 带统计功能的Fragment 基类
 * </pre>
 */
public class BaseFragment extends Fragment {
    private final String tag = getClass().getSimpleName();
    private FragmentPageStatisticsProxy pageStatisticsProxy;
    protected Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the context to be an Activity. mActivity stays set only until onDetach
        // clears it, so subclasses must not rely on it after detach.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DDLog.d(tag, "onCreate");
        pageStatisticsProxy = new FragmentPageStatisticsProxy(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DDLog.d(tag, "onDestroy");
        if (pageStatisticsProxy != null) {
            pageStatisticsProxy.onDestroy();
            pageStatisticsProxy = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (pageStatisticsProxy != null) {
            pageStatisticsProxy.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DDLog.d(tag, "onPause");
        if (pageStatisticsProxy != null) {
            pageStatisticsProxy.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DDLog.d(tag, "onResume");
        if (pageStatisticsProxy != null) {
            pageStatisticsProxy.onResume();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (pageStatisticsProxy != null) {
            pageStatisticsProxy.setUserVisibleHint(isVisibleToUser);
        }
    }


}
