/*
 * Fragment base that inflates a layout, restores its hidden state after recreation, and runs
 * loadData at most once per created view. loadDataIfReady is called from onActivityCreated and
 * from setUserVisibleHint. Data loads once the view exists and either lazy loading is off, the
 * fragment is visible in a pager, or it never received a visibility hint. onDestroyView clears the
 * flags, so a recreated view loads again.
 */
package com.soldaren.common.ui.base;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseLazyFragment extends BaseFragment {

    private static final String stateSaveIsHiddenKey = "STATE_SAVE_IS_HIDDEN";

    protected LayoutInflater mInflater;

    /**
     * 该Fragment是否加载在viewpager中
     */
    protected boolean isInPager;

    /**
     * 是否初始化了View
     */
    protected boolean isViewCreated;

    /**
     * 是否可见
     */
    protected boolean isVisibleToUser;

    /**
     * 获取Fragment布局中根View
     */
    protected View mRootView;

    /**
     * 是否加载过数据
     */
    protected boolean isDataLoaded;

    /**
     * 是否需要懒加载
     */
    protected abstract boolean isLazyLoadData();

    /**
     * 当前View是否已销毁（View未创建或已销毁时返回true）
     *
     * @return 是否销毁
     */
    protected boolean isDestroyView() {
        return !isViewCreated;
    }

    /**
     * 从bundle中获取传递过来的参数
     */
    protected void parseBundleData(Bundle data) { }

    /**
     * 获取Fragment的layoutId
     */
    protected abstract int getLayoutId();

    /**
     * 初始化View组件
     */
    protected abstract void initView(Bundle savedInstanceState);

    /**
     * 懒加载方式加载数据
     */
    protected abstract void loadData();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadDataIfReady();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getFragmentManager();
        // Without a FragmentManager the method returns before parseBundleData, so arguments are
        // not parsed in that case.
        if (fm == null) return;
        // Reapplies the hidden or shown state saved by onSaveInstanceState, so a fragment hidden
        // before recreation comes back hidden.
        if (savedInstanceState != null) {
            boolean isHidden = savedInstanceState.getBoolean(stateSaveIsHiddenKey);
            FragmentTransaction ft = fm.beginTransaction();
            if (isHidden)
                ft.hide(this);
            else
                ft.show(this);
            ft.commitAllowingStateLoss();
        }
        Bundle data = getArguments();
        if (data != null) {
            parseBundleData(data);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRootView = null;
        // Clearing isDataLoaded with the view makes loadData run again for the next view.
        // isVisibleToUser is cleared too while isInPager stays set, so a pager fragment waits for
        // a fresh true hint.
        isViewCreated = false;
        isVisibleToUser = false;
        isDataLoaded = false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(stateSaveIsHiddenKey, this.isHidden());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // isViewCreated becomes true only after initView returns, so isDestroyView() is still true
        // inside initView and loadDataIfReady cannot load before the views are set up.
        initView(savedInstanceState);
        isViewCreated = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Any visibility hint marks the fragment as in a pager, and from then on lazy loading
        // waits for a true hint. Example: a pager sends hint false before the view exists,
        // onActivityCreated skips loading, and a later hint true triggers loadData.
        isInPager = true;
        this.isVisibleToUser = isVisibleToUser;
        loadDataIfReady();
    }

    private void loadDataIfReady() {
        // isDataLoaded is set before loadData is called, so a re-entrant call made during loadData
        // does not load a second time.
        if (isViewCreated && !isDataLoaded) {
            if (isLazyLoadData()) {
                if (isVisibleToUser || !isInPager) {
                    isDataLoaded = true;
                    loadData();
                }
            } else {
                isDataLoaded = true;
                loadData();
            }
        }
    }

    protected <T extends View> T findViewById(@IdRes int id) {
        if (mRootView == null) {
            // Throws when called before onCreateView or after onDestroyView, when mRootView is
            // null.
            throw new NullPointerException("ContentView is null.");
        }
        return mRootView.findViewById(id);
    }

    protected LayoutInflater getInflater() {
        if (mInflater == null) {
            // Built once from mActivity, which BaseFragment sets in onAttach, so the fragment must
            // be attached when this is first called.
            mInflater = LayoutInflater.from(mActivity);
        }
        return mInflater;
    }
}
