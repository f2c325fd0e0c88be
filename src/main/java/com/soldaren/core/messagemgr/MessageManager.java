/*
 * Process-wide singleton that keeps one observer list per MessageID. attachMessage and
 * detachMessage change the lists under the instance lock. notifyObservers copies a list under that
 * lock and then calls the Caller for each observer outside it, so an observer may attach or detach
 * during a notification without disturbing the loop. A single Caller is reused for every observer:
 * its ob field is set just before each call.
 */
package com.soldaren.core.messagemgr;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * 消息管理: 观察者按 MessageID 注册, 通知在主线程执行.
 * sync 系列在主线程调用时立即执行, 在其它线程调用时投递到主线程; async 系列总是投递到主线程.
 */
public class MessageManager {
    private static final MessageManager instance = new MessageManager();
    private final EnumMap<MessageID, List<Object>> observers = new EnumMap<>(MessageID.class);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static MessageManager getInstance() {
        return instance;
    }

    /**
     * Lists are created on first attach. A duplicate, as judged by equals, is ignored, so an
     * observer appears at most once per id.
     */
    public synchronized void attachMessage(MessageID id, Object observer) {
        List<Object> list = observers.get(id);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(id, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    /**
     * Detaching an id that has no list, or an observer that is not in it, does nothing.
     */
    public synchronized void detachMessage(MessageID id, Object observer) {
        List<Object> list = observers.get(id);
        if (list != null) {
            list.remove(observer);
        }
    }

    public <T> void syncNotify(MessageID id, Caller<T> caller) {
        syncRun(() -> notifyObservers(id, caller));
    }

    public <T> void asyncNotify(MessageID id, Caller<T> caller) {
        mainHandler.post(() -> notifyObservers(id, caller));
    }

    public void syncRun(Runner runner) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runner.call();
        } else {
            mainHandler.post(runner::call);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> void notifyObservers(MessageID id, Caller<T> caller) {
        List<Object> list;
        synchronized (this) {
            // Because this is a copy, changes made during the loop take effect from the next
            // notification.
            list = observers.get(id) == null ? new ArrayList<>() : new ArrayList<>(observers.get(id));
        }
        for (Object ob : list) {
            // The cast is erased at run time, so an observer of the wrong type fails only when
            // call uses ob.
            caller.ob = (T) ob;
            caller.call();
        }
    }

    public abstract static class Caller<T> {
        /**
         * Overwritten for each observer, so it is meaningful only inside call.
         */
        public T ob;

        public abstract void call();
    }

    public interface Runner {
        void call();
    }
}
