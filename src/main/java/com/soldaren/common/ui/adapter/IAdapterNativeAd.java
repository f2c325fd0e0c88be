/*
 * Contract for mixing native ads into a list: it tells which positions hold ads, how many ads come
 * before a position or data index for a span count, and binds an ad into a container, with
 * lifecycle hooks.
 */
package com.soldaren.common.ui.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.soldaren.common.ad.EAdStyle;

/**
 * 列表中的原生广告方案(本应用不接广告, 各处均返回 null).
 */
public interface IAdapterNativeAd {
    void onResume();

    void onDestroy();

    boolean isAdPos(int position, int spanCount);

    EAdStyle getAdStyle();

    /** position 前的广告数 */
    int frontAdNum(int position, int spanCount);

    /** 列表第 dataIndex 项前的广告数 */
    int frontAdNumForListPos(int dataIndex, int spanCount);

    int getAdCount(int dataCount, int spanCount);

    void convert(Activity activity, ViewGroup adContainer, int position);
}
