package com.soldaren.common.net;

/**
 * 一次网络请求
 */
public interface Call<T> {
    /**
     * 同步请求
     */
    ApiResponse<T> execute();

    /**
     * 异步请求, 结果在主线程回调; callback 可为 null
     */
    void enqueue(Callback<T> callback);

    interface Callback<T> {
        void onResponse(ApiResponse<T> response);
    }
}
