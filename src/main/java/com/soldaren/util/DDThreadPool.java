/*
 * Runs submitted tasks on one shared cached thread pool, which starts threads on demand and reuses
 * idle ones.
 */
package com.soldaren.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池
 */
public class DDThreadPool {
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static void runThread(Runnable runnable) {
        pool.execute(runnable);
    }
}
