/*
 * Contract for turning a raw response body into an ApiResponse; HttpCall calls it at the end of
 * execute, passing null bytes on failure and the charset taken from the reply, and implementations
 * must return a non-null result.
 */
package com.soldaren.common.net.converter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Request;

/**
 * 把返回的数据转成 ApiResponse; 请求失败时 response 为 null
 */
public interface Converter<T> {
    @NonNull
    ApiResponse<T> convert(@Nullable byte[] response, Request request, String charset);
}
