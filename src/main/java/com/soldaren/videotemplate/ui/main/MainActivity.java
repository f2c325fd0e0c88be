/*
 * Hosts bottom-tab navigation between a home page and a user page inside the single container
 * content_fl. onCreate creates the fragment factory, resets the current-page state, wires the two
 * tabs and then opens the home page through changeBottom. changeBottom is the only switching path:
 * it gets a fragment from the factory, notifies the old and new fragments, updates tab selection,
 * hides or shows fragments in one transaction, and records the new page. The activity also binds
 * the ringtone play service for its lifetime and increments a persisted app start count on each
 * onCreate.
 */
package com.soldaren.videotemplate.ui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RelativeLayout;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.videotemplate.R;
import com.soldaren.videotemplate.di.AppDepend;
import com.soldaren.videotemplate.ui.home.HomeFragment;
import com.soldaren.videotemplate.ui.user.UserFragment;

public class MainActivity extends BaseActivity {

    /**
     * NONE means nothing is shown yet, so the first changeBottom call cannot take the re-click
     * shortcut.
     */
    public static final int PAGE_FRAGMENT_NONE = -1;
    public static final int PAGE_FRAGMENT_HOME = 1;
    public static final int PAGE_FRAGMENT_USER = 2;
    private static final String TAG = "MainActivity";
    /**
     * Set in onCreate before initViews; changeBottom dereferences it, so it must exist before any
     * tab can be clicked.
     */
    private FragmentFactory fragmentFactory;
    //当前的Fragment
    private Fragment currentFragment;
    //当前显示页面
    private int currentPage;
    private RelativeLayout homeTab;
    private RelativeLayout userTab;

    /**
     * Must run after setContentView because the tabs are looked up in that layout; changeBottom
     * later toggles their selected state.
     */
    private void initViews() {

        homeTab = findViewById(R.id.home_rl);
        userTab = findViewById(R.id.user_rl);

        homeTab.setOnClickListener(view -> changeBottom(PAGE_FRAGMENT_HOME));
        userTab.setOnClickListener(view -> changeBottom(PAGE_FRAGMENT_USER));
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, MainActivity.class);
        context.startActivity(starter);
    }

    /**
     * 切换底部tab
     *
     * @param targetPage 将要切换的页面选项
     * @return 将要跳动的Fragment
     */
    public Fragment changeBottom(int targetPage) {
        // Selecting the page already shown starts no transaction; the fragment only gets reClick,
        // if it implements the interface, and is returned unchanged.
        if (currentPage == targetPage && currentFragment != null) {
            if (currentFragment instanceof BottomFragmentSwitchInter) {
                ((BottomFragmentSwitchInter) currentFragment).reClick();
            }
            return currentFragment;
        }
        Fragment fragment = fragmentFactory.getFragment(targetPage);
        // The factory returns null for any page other than HOME or USER (for example NONE), and
        // this return leaves the current page, tabs and state untouched.
        if (fragment == null) {
            return null;
        }

        // The outgoing fragment is told it is hidden and loses its visibility hint before the
        // incoming one is shown.
        if (currentFragment instanceof BottomFragmentSwitchInter) {
            ((BottomFragmentSwitchInter) currentFragment).hide();
        }
        if (currentFragment != null) {
            currentFragment.setUserVisibleHint(false);
        }

        if (fragment instanceof BottomFragmentSwitchInter) {
            ((BottomFragmentSwitchInter) fragment).show();
        }
        fragment.setUserVisibleHint(true);


        // Both tabs are cleared first, then only the tab for the target is selected, so exactly
        // one is highlighted.
        homeTab.setSelected(false);
        userTab.setSelected(false);

        //更新按钮颜色&字体样式
        switch (targetPage) {
            case PAGE_FRAGMENT_HOME:
                homeTab.setSelected(true);
                break;
            case PAGE_FRAGMENT_USER:
                userTab.setSelected(true);
                break;

        }

        //执行跳转
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        // A fragment that is already in the manager, such as the cached HomeFragment on a later
        // visit, is only shown; otherwise it is added to content_fl.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.content_fl, fragment);
        }
        // Allowing state loss lets a switch go through even after the activity state has been
        // saved, though such a change may not survive a restore.
        transaction.commitAllowingStateLoss();
        //记录数据
        currentPage = targetPage;
        // State is recorded only on this path, so an early null return keeps the previous page and
        // fragment.
        currentFragment = fragment;

        return fragment;
    }


    @SuppressLint({"SetTextI18n", "CheckResult"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videotemplate_activity_main);

        // A new factory has no cached HomeFragment, so after recreation a fresh home page is
        // built.
        fragmentFactory = new FragmentFactory();
        currentPage = PAGE_FRAGMENT_NONE;
        currentFragment = null;

        initViews();
        // On recreation the manager restores earlier fragments into content_fl that the new
        // factory does not know about. commitNow removes them synchronously, before changeBottom
        // adds the new home page, so two pages never overlap.
        if (savedInstanceState != null) {
            // 重建时系统恢复的旧页面先移除, 下面重新加入主页
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment.getId() == R.id.content_fl) {
                    transaction.remove(fragment);
                }
            }
            transaction.commitNow();
        }
        changeBottom(PAGE_FRAGMENT_HOME);

        // Bound here and unbound in onDestroy, so the binding spans the activity lifetime.
        RingtoneComponent.Ins.service().bindPlayService(this);

        //统计记录启动次数
        int startCount = AppDepend.Ins.provideDataManager().getAppStartCount();
        // Read-then-write increment by one per onCreate, so a recreation such as a rotation also
        // counts as a start.
        AppDepend.Ins.provideDataManager().setAppStartCount(startCount + 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RingtoneComponent.Ins.service().unbindPlayService(mActivity);
    }

    /**
     * Keeps one HomeFragment across calls but calls UserFragment.newInstance on every user
     * request; any other page number yields null. The unchecked cast returns whatever type the
     * caller expects.
     */
    private static class FragmentFactory {
        private HomeFragment homeFragment;

        @SuppressWarnings("unchecked")
        <T extends Fragment> T getFragment(int page) {
            BaseFragment fragment = null;
            switch (page) {
                case PAGE_FRAGMENT_HOME:
                    if (homeFragment == null) {
                        homeFragment = HomeFragment.newInstance();
                    }
                    fragment = homeFragment;
                    break;
                case PAGE_FRAGMENT_USER:
                    fragment = UserFragment.newInstance();
                    break;
            }
            return (T) fragment;
        }
    }

    /**
     * 点击底部tab切换时候 的接口回调
     */
    public interface BottomFragmentSwitchInter {
        /**
         * Called on the incoming fragment after the outgoing one's hide, before the transaction is
         * committed.
         */
        void show();

        /**
         * Called on the outgoing fragment when another tab is chosen.
         */
        void hide();

        /**
         * 当前页面被点击
         */
        void reClick();
    }
}
