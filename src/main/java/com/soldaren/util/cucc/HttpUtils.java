/*
 * Blocking HTTP helpers for the unicom platform; all three put the parameters in the query string
 * of the server_cucc URL and decode responses as UTF-8 text.
 */
package com.soldaren.util.cucc;

import com.soldaren.common.BaseApplication;
import com.soldaren.ringtone.R;
import com.soldaren.util.http;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 联通彩铃平台的 HTTP 请求 (服务地址为设置 server_cucc), 在调用线程上执行; 出错时返回 null
 */
public class HttpUtils {
    public static String httpGetTool(List<NameValuePair> params, String path) {
        return text(http.httpGet(url(params, path)));
    }

    public static String httpPostTool(List<NameValuePair> params, String path) {
        // Sends no body, so http.request sets no Content-Type header.
        return text(http.request(url(params, path), "POST", null, null));
    }

    public static String httpPostTool(List<NameValuePair> params, String body, String path) {
        // body must not be null; it is sent as UTF-8 JSON.
        return text(http.request(url(params, path), "POST", "application/json", body.getBytes(StandardCharsets.UTF_8)));
    }

    private static String url(List<NameValuePair> params, String path) {
        // An empty params list still leaves a trailing "?", e.g. the base URL followed by "/p?".
        return BaseApplication.getContext().getString(R.string.server_cucc) + path + "?" + http.query(params);
    }

    private static String text(byte[] data) {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }
}
