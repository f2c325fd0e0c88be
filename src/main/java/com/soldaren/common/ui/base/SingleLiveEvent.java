/*
 * A MutableLiveData that hands each value to its observers at most once. setValue raises a shared
 * pending flag, and the wrapper put around every observer passes a value on only if it can clear
 * that flag first. A value delivered again after an observer resubscribes is therefore dropped.
 */
package com.soldaren.common.ui.base;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 只通知一次的 LiveData: 每次设值后观察者只收到一次, 重建后不再收到旧事件.
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<T> observer) {
        super.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(@Nullable T t) {
                // The flag is shared by all wrappers, so with several observers only the first
                // wrapper to run receives the value.
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(t);
                }
            }
        });
    }

    @Override
    public void setValue(@Nullable T value) {
        // The flag must be raised before super.setValue, because that call dispatches to the
        // wrappers at once.
        pending.set(true);
        super.setValue(value);
    }

    /**
     * 无数据的事件
     */
    public void call() {
        setValue(null);
    }
}
