/*
 * Performs blocking HTTP requests with HttpURLConnection and returns the raw response bytes, or
 * null on any failure; query turns a parameter list into a URL-encoded query string. Both operator
 * HttpUtils classes and HttpRequest send their requests through request.
 */
package com.soldaren.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 简单的 HTTP 请求, 在调用线程上执行
 */
public class http {
    public static byte[] httpGet(String url) {
        return request(url, "GET", null, null);
    }

    /**
     * 参数拼成 a=1&b=2 形式 (值做 URL 编码)
     */
    public static String query(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : params) {
            // The first pair gets no "&"; names go in as they are and values are encoded, so
            // (a,"1"),(b,"x y") gives "a=1&b=x+y" and a null value gives "b=".
            sb.append(sb.length() == 0 ? "" : "&").append(pair.getName()).append('=').append(StringUtil.urlEncode(pair.getValue()));
        }
        return sb.toString();
    }

    /**
     * @return 响应内容, 网络出错或响应码不是 2xx 时返回 null
     */
    public static byte[] request(String url, String method, String contentType, byte[] body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The connect times out after 10 s and reads after 15 s; either timeout raises an
            // exception that the catch turns into null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(method);
            // Output is enabled and Content-Type set only when a body is given.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            // Integer division maps 200 to 299 onto 2, so a 204 still reads the body, while a 304
            // or 404 returns null.
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // Copies in chunks of up to 4096 bytes until read returns -1 at the end of the
                // stream.
                while ((n = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toByteArray();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The connection is disconnected on every path, including the early null returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
