/*
 * FragmentPagerAdapter backed by a list of TabFragmentData: page count, fragment and title all
 * come from the same list index. getItem returns the prebuilt fragment stored in the entry rather
 * than creating one, and the list is read live on each call.
 */
package com.soldaren.common.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的 tab 页面适配器, 标题来自 TabFragmentData
 */
public class TabAdapter extends FragmentPagerAdapter {
    private final List<TabFragmentData> tabs;

    public TabAdapter(FragmentManager fm, List<TabFragmentData> tabs) {
        super(fm);
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        return tabs.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTitle();
    }
}
