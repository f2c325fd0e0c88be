package com.soldaren.common.ui.adapter;

/**
 * 列表中的原生广告
 */
public interface IAdapterNativeAd {
}
