/*
 * Adapts a possibly null List to AdapterData, treating null as an empty list.
 */
package com.soldaren.common.ui.adapter;

import java.util.List;

/**
 * 以 List 作为适配器数据源.
 */
public class AdapterListData<T> implements AdapterData<T> {
    private final List<T> list;

    public AdapterListData(List<T> list) {
        this.list = list;
    }

    @Override
    public T getListData(int position) {
        // Out-of-range positions and a null list return null instead of throwing, e.g. position 5
        // on a 5-item list gives null.
        return list == null || position < 0 || position >= list.size() ? null : list.get(position);
    }

    @Override
    public int getListSize() {
        return list == null ? 0 : list.size();
    }
}
