/*
 * Runs a Request over HttpURLConnection and passes the outcome to a Converter, which builds the
 * ApiResponse. execute works on the calling thread: it opens the connection, posts form parameters
 * when present, reads the body only on HTTP 200 (unzipping gzip), and takes the charset from
 * Content-Type. enqueue runs execute on a shared cached thread pool and posts the result to a
 * handler on the main looper.
 */
package com.soldaren.common.net;

import android.os.Handler;
import android.os.Looper;

import com.soldaren.common.net.converter.Converter;
import com.soldaren.common.net.converter.VoidConverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * 用 HttpURLConnection 执行请求; 请求失败时交给转换器的数据为 null
 */
public class HttpCall<T> implements Call<T> {
    /**
     * Shared by all calls; a cached pool starts threads on demand, so concurrent enqueues do not
     * wait for each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so callbacks run on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Request request;

    private HttpCall(Request request) {
        this.request = request;
    }

    public static <T> Call<T> create(Request request) {
        return new HttpCall<>(request);
    }

    @SuppressWarnings("unchecked")
    @Override
    public ApiResponse<T> execute() {
        // 没有设置转换器的请求只看返回的 err
        Converter<T> converter = (Converter<T>) (request.converter != null ? request.converter : VoidConverter.Ins);
        byte[] data = null;
        // Fallback used when the response declares no charset or no body was read.
        String charset = "UTF-8";
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            conn.setConnectTimeout(request.connectTimeout);
            conn.setReadTimeout(request.readTimeout);
            if (request.gzip) {
                conn.setRequestProperty("Accept-Encoding", "gzip");
            }
            // A non-null postParams switches to a URL-encoded POST body; query params from getUrl
            // are still sent in the URL.
            if (request.postParams != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(request.postParams.encode().getBytes("UTF-8"));
                }
            }
            // Any status other than 200 leaves data null, so the converter sees it as a failure,
            // just like an IOException.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                    in = new GZIPInputStream(in);
                }
                data = HttpRequest.readAll(in);
                String type = conn.getContentType();
                if (type != null && type.contains("charset=")) {
                    // Takes everything after "charset=", e.g. "text/json; charset=GBK" gives
                    // "GBK".
                    charset = type.substring(type.indexOf("charset=") + 8).trim();
                }
            }
        } catch (IOException ignored) {
        } finally {
            if (conn != null) {
                // Runs on success and on failure alike.
                conn.disconnect();
            }
        }
        return converter.convert(data, request, charset);
    }

    @Override
    public void enqueue(final Callback<T> callback) {
        EXECUTOR.execute(() -> {
            final ApiResponse<T> response = execute();
            // A null callback still runs the request; only the result is dropped.
            if (callback != null) {
                MAIN.post(() -> callback.onResponse(response));
            }
        });
    }
}
