/*
 * Blocking HTTP helpers for the telecom platform that build URLs from a Configuration's base URL
 * and decode responses as UTF-8 text. GET puts the parameters in the query string, POST sends them
 * as a form body, and the upload posts a file's raw bytes.
 */
package com.soldaren.util.ctcc;

import com.soldaren.util.http;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 电信开放平台的 HTTP 请求, 在调用线程上执行; 出错时返回 null
 */
public class HttpUtils {
    public static String httpGetTool(List<NameValuePair> params, String path, String format, Configuration config) {
        // For path "/p", format ".f" and params a=1, the URL is the base URL followed by
        // "/p.f?a=1".
        return text(http.httpGet(config.getBaseUrl() + path + format + "?" + http.query(params)));
    }

    public static String httpPostTool(List<NameValuePair> params, String path, String format, Configuration config) {
        return text(http.request(config.getBaseUrl() + path + format, "POST",
                "application/x-www-form-urlencoded", http.query(params).getBytes(StandardCharsets.UTF_8)));
    }

    public static String httpUploadFile(File file, Configuration config) {
        try {
            // The whole file is read into memory first; a read failure is caught below and yields
            // null, as a failed request does.
            return text(http.request(config.getBaseUrl() + "/upload", "POST", "application/octet-stream",
                    Files.readAllBytes(file.toPath())));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String text(byte[] data) {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }
}
