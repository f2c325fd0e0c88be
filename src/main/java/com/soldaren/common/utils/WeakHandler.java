/*
 * Delivers main-thread messages to an IHandler held only through a weak reference, so once that
 * object is collected, later messages are dropped. clear removes every pending message and
 * callback and drops the reference, after which handleMessage does nothing.
 */
package com.soldaren.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 弱引用持有回调的 Handler, 不因未处理的消息泄露持有者.
 */
public class WeakHandler extends Handler {
    private final WeakReference<IHandler> reference;

    public WeakHandler(IHandler handler) {
        super(Looper.getMainLooper());
        reference = new WeakReference<>(handler);
    }

    @Override
    public void handleMessage(Message msg) {
        IHandler handler = reference.get();
        if (handler != null) {
            handler.handleMsg(msg);
        }
    }

    public void clear() {
        removeCallbacksAndMessages(null);
        reference.clear();
    }

    public interface IHandler {
        void handleMsg(Message msg);
    }
}
