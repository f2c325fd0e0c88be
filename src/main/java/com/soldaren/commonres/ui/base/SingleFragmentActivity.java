/*
 * Hosts a single fragment in a container, with an optional title bar above it. In onCreate the
 * activity sets the layout from getLayoutId, then lets the subclass stop startup through
 * initVariables, then shows or hides the title bar. The fragment from createFragment is added only
 * when the container is still empty. A subclass overrides these hooks to change the layout,
 * container or title handling.
 */
package com.soldaren.commonres.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.commonres.R;

public abstract class SingleFragmentActivity<T extends Fragment> extends BaseActivity {

    protected abstract T createFragment ();

    protected int getLayoutId() {
        return R.layout.common_activity_single_fragment;
    }

    protected void initTitleBar(View titleBar) {

    }

    // 默认展示Title bar
    protected boolean showTitleBar() {
        return true;
    }

    protected boolean initVariables() {
        return true;
    }

    protected int getContainerId() {
        return R.id.fragment_container;
    }

    /**
     * 获得容器中的Fragment
     */
    protected T getFragment() {
        // Unchecked cast: whatever fragment sits in the container is treated as T, so a different
        // fragment type there would fail where the result is used.
        return (T) getSupportFragmentManager().findFragmentById(getContainerId());
    }

    /**
     * Fragment是否已被创建
     */
    protected boolean isFragmentCreated() {
        return getFragment() != null;
    }

    protected void addFragment(T fragment) {
        // commitAllowingStateLoss lets the add go through even after the activity state was saved,
        // at the cost of losing it if that state is restored.
        getSupportFragmentManager().beginTransaction().add(getContainerId(), fragment).commitAllowingStateLoss();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());

        // Returning false ends the activity before the title bar or fragment is touched;
        // setContentView has already run.
        if (!initVariables()) {
            finish();
            return;
        }

        // The layout from getLayoutId must contain a view with id title_bar, because setVisibility
        // is called on it in both branches.
        View titleBar = findViewById(R.id.title_bar);
        if (showTitleBar()) {
            titleBar.setVisibility(View.VISIBLE);
            initTitleBar(titleBar);
        } else {
            titleBar.setVisibility(View.GONE);
        }

        // After recreation the fragment manager restores the old fragment into the container, so
        // this check stops a second copy being added.
        if (!isFragmentCreated()) {
            addFragment(createFragment());
        }
    }
}
