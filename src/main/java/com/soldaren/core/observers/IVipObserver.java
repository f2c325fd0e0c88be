/*
 * Observer interface listed beside MessageID.OBSERVER_VIP; its only method takes no arguments.
 */
package com.soldaren.core.observers;

public interface IVipObserver {
    void onStateChange();
}
