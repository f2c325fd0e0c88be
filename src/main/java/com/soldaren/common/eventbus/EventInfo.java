/*
 * Immutable pair of an event name and its Bundle payload, handed to each observer on notification.
 */
package com.soldaren.common.eventbus;

import android.os.Bundle;

/**
 * 一次事件: 事件 id 和附带的数据
 */
public class EventInfo {
	private final String eventName;
	private final Bundle bundle;

	public EventInfo(String eventName, Bundle bundle) {
		this.eventName = eventName;
		this.bundle = bundle;
	}

	public String getEventName() {
		return eventName;
	}

	public Bundle getBundle() {
		return bundle;
	}
}
