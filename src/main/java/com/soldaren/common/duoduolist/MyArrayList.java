package com.soldaren.common.duoduolist;

import java.util.ArrayList;

/**
 * 列表数据: 一页或累计的数据, 带有是否还有更多等标记.
 */
public class MyArrayList<T> extends ArrayList<T> {
    /**
     * 是否还有下一页
     */
    public boolean hasMore;
    /**
     * 数据的基础地址
     */
    public String baseURL;
    /**
     * 是否为网络新取得的数据(而非缓存)
     */
    public boolean fromNet;
}
