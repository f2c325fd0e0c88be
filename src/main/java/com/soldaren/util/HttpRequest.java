/*
 * Sends event logs to the log server as GET requests: httpMelnodexLog builds the query and hands
 * it to the pool, and httpGet blocks on the calling thread.
 */
package com.soldaren.util;

import com.soldaren.common.BaseApplication;
import com.soldaren.ringtone.R;

import java.nio.charset.StandardCharsets;

/**
 * 多多统计/日志服务器的请求
 */
public class HttpRequest {
    /**
     * 同步请求日志服务器, 返回响应文本, 出错时返回 null
     */
    public static String httpGet(String type, String params) {
        // The joined string must start with a separator that substring(1) drops, so type
        // "&type=log" with params "&event=a" gives "?type=log&event=a".
        String url = BaseApplication.getContext().getString(R.string.server_ring_log) + "?" + (type + params).substring(1);
        byte[] data = http.httpGet(url);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /**
     * 后台上报一条事件日志
     */
    public static void httpMelnodexLog(String event, String label, String suffix) {
        final String params = "&event=" + StringUtil.urlEncode(event) + "&label=" + StringUtil.urlEncode(label) + suffix;
        DDThreadPool.runThread(() -> httpGet("&type=log", params));
    }
}
