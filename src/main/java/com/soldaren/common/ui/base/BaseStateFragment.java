/*
 * Inflates a fixed shell layout that holds a StateLayout and a content frame, puts the subclass
 * layout from getLayoutId into that frame, and lets the view model switch between loading, empty,
 * failed and content states. Page-state integers from the view model's LiveData reach
 * setPageState, which forwards them to the StateLayout; a click on the failed view calls loadData.
 */
package com.soldaren.common.ui.base;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soldaren.common.R;
import com.soldaren.common.ui.view.StateLayout;
import com.soldaren.common.utils.ClickUtils;

public abstract class BaseStateFragment<VM extends BaseViewModel> extends BaseVMFragment<VM> {
    private StateLayout mStateLayout = null;
    private FrameLayout mContentLayout = null;

    /**
     * The view getters default to null and the failed text to empty; subclasses override them to
     * customise each state.
     */
    protected View getEmptyView() {
        return null;
    }

    protected String getFailedText() {
        return "";
    }

    protected View getFailedView() {
        return null;
    }

    protected View getLoadingView() {
        return null;
    }

    private void initStateViews() {
        mStateLayout = findViewById(R.id.common_loaded_state_layout);
        mContentLayout = findViewById(R.id.common_loaded_content_fl);
        // A layout id of 0 means the subclass adds no content layout, and the frame is left as
        // inflated.
        if (getLayoutId() != 0) {
            mContentLayout.removeAllViews();
            // The inflated view is then added with match-parent params in both directions, which
            // replace any size set on the root of the subclass layout.
            View view = getInflater().inflate(getLayoutId(), mContentLayout, false);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                    (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mContentLayout.addView(view, layoutParams);
        }

        mStateLayout.setEmptyView(getEmptyView());
        mStateLayout.setFailedView(getFailedView());
        mStateLayout.setLoadingView(getLoadingView());
        mStateLayout.setFailedText(getFailedText());
        mStateLayout.setOnFailedClickListener(v -> {
            // isFastClick filters rapid repeat taps, so one retry does not start several loads.
            if (!ClickUtils.isFastClick()) {
                loadData();
            }
        });

    }

    @Override
    protected void observeLiveData() {
        super.observeLiveData();
        if (mViewModel == null) {
            return;
        }
        // Observed with this fragment as owner; null values are dropped before they reach
        // setPageState.
        mViewModel.getUIChangeLiveData().getPageStateEvent().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer pageState) {
                if (pageState != null) {
                    setPageState(pageState);
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.common_state_fragment, container, false);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mStateLayout = null;
        mContentLayout = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // State views are set up before super.onViewCreated, so the content layout and the
        // StateLayout already exist when the superclass code runs.
        initStateViews();
        super.onViewCreated(view, savedInstanceState);
    }

    protected void setPageState(int pageState) {
        // Ignored after onDestroyView, when mStateLayout is null.
        if (mStateLayout != null) {
            mStateLayout.setPageState(pageState);
        }
    }
}
