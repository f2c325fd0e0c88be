/*
 * Keys under which MessageManager groups observers; each constant's comment names the observer
 * interface expected for it.
 */
package com.soldaren.core.messagemgr;

/**
 * 观察者消息类型
 */
public enum MessageID {
    OBSERVER_VIP,           // IVipObserver
    OBSERVER_USER_CENTER,   // IUserCenterObserver
    OBSERVER_RING_CHANGE,   // IRingChangeObserver
    OBSERVER_CAILING        // ICailingObserver
}
