/*
 * Turns a raw response body into a status-only ApiResponse whose payload is always null. The body
 * is read as a JSON object, and its err and prompt fields decide the code and message.
 */
package com.soldaren.common.net.converter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Request;
import com.soldaren.common.utils.IOUtils;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;

public enum VoidConverter implements Converter<Void> {
    Ins;

    @Override
    public @NonNull ApiResponse<Void> convert(@Nullable byte[] response, Request request, String charset) {
        if (response == null) {
            return new ApiResponse<>(-606, "获取数据失败", null);
        }

        String body = IOUtils.convertStreamToString(new ByteArrayInputStream(response));

        int err;
        String description;
        try {
            JSONObject json = new JSONObject(body);
            // A missing err or prompt, or values that are not an int and a String, throw here and
            // end in the -607 result, even when err would have been 0.
            err = (int)json.get("err");
            description = (String)json.get("prompt");
        } catch (Exception e) {
            return new ApiResponse<>(-607, "获取数据失败", null);
        }

        if (err == 0) {
            return new ApiResponse<Void>(0, "请求成功", null);
        }

        return new ApiResponse<Void>(-700, description, null);
    }
}
