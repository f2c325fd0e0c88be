/*
 * Observer interface listed beside MessageID.OBSERVER_CAILING; its only method takes no arguments.
 */
package com.soldaren.core.observers;

public interface ICailingObserver {
    void onOrderCailing();
}
