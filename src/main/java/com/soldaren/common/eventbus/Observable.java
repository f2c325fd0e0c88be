/*
 * Keeps observers and their priorities in two parallel lists sorted by descending priority,
 * guarded by the object's lock, and notifies a snapshot so observers can register or unregister
 * while a notification is running.
 */
package com.soldaren.common.eventbus;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个事件 id 的观察者列表, 按优先级从高到低通知, 同优先级按注册先后
 */
public class Observable {
	private final List<Observer> observers = new ArrayList<>();
	private final List<Integer> priorities = new ArrayList<>();

	public synchronized void addObserver(Observer o, int priority) {
		// A repeat registration is ignored, even with a different priority.
		if (observers.contains(o)) {
			return;
		}
		int i = 0;
		// Skips every entry with priority greater or equal, so a newcomer goes after existing
		// equal ones; e.g. priorities [5, 3] and a new 3 insert at index 2.
		while (i < priorities.size() && priorities.get(i) >= priority) {
			i++;
		}
		observers.add(i, o);
		priorities.add(i, priority);
	}

	public synchronized void deleteObserver(Observer o) {
		int i = observers.indexOf(o);
		if (i >= 0) {
			observers.remove(i);
			priorities.remove(i);
		}
	}

	public synchronized int countObservers() {
		return observers.size();
	}

	public void notifyObservers(EventInfo eventInfo) {
		Observer[] copy;
		synchronized (this) {
			copy = observers.toArray(new Observer[0]);
		}
		for (Observer o : copy) {
			o.update(this, eventInfo);
		}
	}
}
