/*
 * Supplies one eagerly created single-thread executor, so ad background tasks run one at a time in
 * the order they were submitted.
 */
package com.soldaren.common.ad;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 广告模块的后台线程，用来补充广告缓存池
 */
public class AdExecutors {
    private static final AdExecutors instance = new AdExecutors();
    private final Executor adIO = Executors.newSingleThreadExecutor();

    public static AdExecutors getInstance() {
        return instance;
    }

    public Executor adIO() {
        return adIO;
    }
}
