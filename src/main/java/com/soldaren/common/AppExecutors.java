/*
 * Lazily creates one shared pair of executors: one that posts to the Android main looper and a
 * fixed pool of three threads for network work.
 */
package com.soldaren.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局线程池: 主线程与网络IO线程.
 */
public class AppExecutors {
    /**
     * Marked volatile so the double-checked locking in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile AppExecutors instance;

    private final Executor mainThread;
    private final ExecutorService networkIO;

    private AppExecutors() {
        final Handler handler = new Handler(Looper.getMainLooper());
        // Each execute call becomes a Handler.post, so tasks run one after another on the main
        // thread in submission order.
        mainThread = handler::post;
        networkIO = Executors.newFixedThreadPool(3);
    }

    public static AppExecutors getInstance() {
        if (instance == null) {
            synchronized (AppExecutors.class) {
                if (instance == null) {
                    instance = new AppExecutors();
                }
            }
        }
        return instance;
    }

    public Executor mainThread() {
        return mainThread;
    }

    public Executor networkIO() {
        return networkIO;
    }
}
