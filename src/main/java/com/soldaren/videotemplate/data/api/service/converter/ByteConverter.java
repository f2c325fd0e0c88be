/*
 * Turns a response body into bytes for an ApiResponse. Raw_Ins passes the bytes through unchanged
 * once they are present. The other three constants share one path: it parses the body as JSON,
 * checks err, takes the ret field as text and cuts its list part out with Util.getExactXml.
 * Failures map to fixed codes: -606 for no body, -607 for bad JSON or a missing err or prompt,
 * -602 for a missing ret or no list part, and -700 with the server prompt for a nonzero err.
 */
package com.soldaren.videotemplate.data.api.service.converter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Request;
import com.soldaren.common.net.Util;
import com.soldaren.common.net.converter.Converter;
import com.soldaren.common.utils.IOUtils;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;

public enum ByteConverter implements Converter<byte[]> {

    /**
     * This override replaces the shared convert, so no JSON checks apply to Raw_Ins.
     */
    Raw_Ins {
        @Override
        public @NonNull ApiResponse<byte[]> convert(@Nullable byte[] response, Request request, String charset) {
            if (response == null) {
                return new ApiResponse<>(-606, "获取数据失败", null);
            }
            return new ApiResponse<>(0, "请求成功", response);
        }
    },

    List_Ins,

    Config_Ins,

    Root_Ins;

    @Override
    public @NonNull ApiResponse<byte[]> convert(@Nullable byte[] response, Request request, String charset) {
        if (response == null) {
            return new ApiResponse<>(-606, "获取数据失败", null);
        }

        String body = IOUtils.convertStreamToString(new ByteArrayInputStream(response));

        int err;
        String content;
        String description;
        try {
            JSONObject json = new JSONObject(body);
            err = (int)json.get("err");
            description = (String)json.get("prompt");
            Object obj;
            try {
                // A missing ret only sets content to null instead of failing, so it ends as -602
                // when err is 0 rather than as -607.
                obj = json.get("ret");
                if (obj != null) {
                    content = obj.toString();
                } else {
                    content = null;
                }
            } catch (Exception e) {
                content = null;
            }
        } catch (Exception e) {
            return new ApiResponse<>(-607, "获取数据失败", null);
        }

        if (err == 0) {
            if (content != null) {
                byte[] byteContent = content.getBytes();
                byteContent = Util.getExactXml(byteContent, "list");
                if (byteContent != null) {
                    return new ApiResponse<>(0, "请求成功", byteContent);
                } else {
                    return new ApiResponse<>(-602, "获取数据失败", null);
                }
            } else {
                return new ApiResponse<>(-602, "获取数据失败", null);
            }
        }

        // A nonzero err is reported only as -700, so callers never see the server's own err value.
        return new ApiResponse<>(-700, description, null);
    }
}
