package com.soldaren.common.ui.adapter;

/**
 * 列表中的原生广告方案(本应用不接广告, 各处均返回 null).
 */
public interface IAdapterNativeAd {
    void onResume();

    void onDestroy();
}
