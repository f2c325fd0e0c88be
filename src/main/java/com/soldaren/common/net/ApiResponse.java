/*
 * Immutable holder of a status code and a typed payload, built by converters from a server reply.
 */
package com.soldaren.common.net;

/**
 * 接口返回结果: 返回码, 数据 (提示不用)
 */
public class ApiResponse<T> {
    private final int code;
    private final T data;

    public ApiResponse(int code, String msg, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
