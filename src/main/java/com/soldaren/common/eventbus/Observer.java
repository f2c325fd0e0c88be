package com.soldaren.common.eventbus;

/**
 * 全局事件的观察者, 由 EventManager 在主线程回调
 */
public interface Observer {
	void update(Observable observable, EventInfo eventInfo);
}
