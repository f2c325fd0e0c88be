package com.soldaren.common.duoduolist;

/**
 * 列表数据更新监听器, msgId 为 MelnodexList.MESSAGE_* 之一.
 */
public interface IMelnodexListListener {
    void onListUpdate(MelnodexList list, int msgId);
}
