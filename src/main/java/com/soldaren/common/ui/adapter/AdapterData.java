/*
 * Read-only view of list data for adapters: element by position plus element count.
 */
package com.soldaren.common.ui.adapter;

/**
 * 适配器的数据源.
 */
public interface AdapterData<T> {
    T getListData(int position);

    int getListSize();
}
