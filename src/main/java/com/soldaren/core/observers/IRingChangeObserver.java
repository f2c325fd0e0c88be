/*
 * Observer interface listed beside MessageID.OBSERVER_RING_CHANGE; it receives an int type and a
 * RingData.
 */
package com.soldaren.core.observers;

import com.soldaren.base.bean.RingData;

public interface IRingChangeObserver {
    void onRingtoneChanged(int type, RingData data);
}
