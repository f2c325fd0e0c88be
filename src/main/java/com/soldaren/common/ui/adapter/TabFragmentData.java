/*
 * Immutable pair of a tab title and its prebuilt Fragment, read by TabAdapter for pages and their
 * titles.
 */
package com.soldaren.common.ui.adapter;

import android.support.v4.app.Fragment;

/**
 * 一个 tab: 标题, 页面 (id 不用)
 */
public class TabFragmentData {
    private final String title;
    private final Fragment fragment;

    public TabFragmentData(int id, String title, Fragment fragment) {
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
