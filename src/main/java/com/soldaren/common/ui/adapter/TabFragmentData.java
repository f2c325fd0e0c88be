package com.soldaren.common.ui.adapter;

import android.support.v4.app.Fragment;

/**
 * 一个 tab: id, 标题, 页面
 */
public class TabFragmentData {
    private final int id;
    private final String title;
    private final Fragment fragment;

    public TabFragmentData(int id, String title, Fragment fragment) {
        this.id = id;
        this.title = title;
        this.fragment = fragment;
    }

    public String getTitle() {
        return title;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
