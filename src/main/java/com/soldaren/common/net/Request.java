/*
 * Immutable description of one HTTP call, assembled by Builder and read by HttpCall: target URL,
 * query parameters, an optional POST body, gzip flag, timeouts and the converter. getUrl
 * re-encodes the query on each call and joins it to the URL with the right separator.
 */
package com.soldaren.common.net;

import com.soldaren.common.net.converter.Converter;

/**
 * 请求: 地址, 参数, 超时和返回数据的转换器
 */
public class Request {
    final String url;
    final HttpParameters params;
    final HttpParameters postParams; // null 为 GET
    final boolean gzip;
    final int connectTimeout;
    final int readTimeout;
    final Converter<?> converter;

    private Request(Builder builder) {
        // An explicit url wins over baseUrl; if neither is set, url stays null.
        url = builder.url != null ? builder.url : builder.baseUrl;
        params = builder.params.build();
        postParams = builder.postParams;
        gzip = builder.gzip;
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        converter = builder.converter;
    }

    /**
     * 带查询参数的完整地址
     */
    public String getUrl() {
        // Encoded on each call, so the result follows the current contents of params.
        String query = params.encode();
        if (query.isEmpty()) {
            return url;
        }
        // A URL already ending in ? or & takes the query directly, avoiding a doubled separator.
        if (url.endsWith("?") || url.endsWith("&")) {
            return url + query;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    public static class Builder {
        private String baseUrl;
        private String url; // 不为 null 时替代 baseUrl
        private final HttpParameters.Builder params = new HttpParameters.Builder();
        private HttpParameters postParams;
        private boolean gzip;
        /**
         * Timeouts in milliseconds, passed straight to HttpURLConnection: 10 s to connect, 15 s to
         * read.
         */
        private int connectTimeout = 10000;
        private int readTimeout = 15000;
        private Converter<?> converter;

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * Clears any POST body, so HttpCall sends a GET.
         */
        public Builder get() {
            postParams = null;
            return this;
        }

        public Builder post(HttpParameters parameters) {
            postParams = parameters;
            return this;
        }

        public Builder gzip() {
            gzip = true;
            return this;
        }

        /**
         * Merges into the accumulated query parameters; keys already present are overwritten.
         */
        public Builder params(HttpParameters parameters) {
            params.addAll(parameters);
            return this;
        }

        public Builder params(String key, String value) {
            params.add(key, value);
            return this;
        }

        public Builder connectTimeout(int ms) {
            connectTimeout = ms;
            return this;
        }

        public Builder readTimeout(int ms) {
            readTimeout = ms;
            return this;
        }

        /**
         * Null leaves HttpCall to fall back to VoidConverter.
         */
        public Builder converter(Converter<?> converter) {
            this.converter = converter;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
