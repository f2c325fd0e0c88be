/*
 * Ordered key/value store for request parameters, filled through Builder and turned into an
 * application/x-www-form-urlencoded string by encode. The LinkedHashMap keeps insertion order, and
 * a repeated key replaces the value but keeps its first position.
 */
package com.soldaren.common.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数, 同名参数后加的覆盖先加的
 */
public class HttpParameters {
    final Map<String, String> params;

    private HttpParameters(Map<String, String> params) {
        this.params = params;
    }

    /**
     * 编码成 a=1&b=2
     */
    String encode() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The separator goes before each pair except the first, so no trailing & appears.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys and values are UTF-8 percent-encoded; a null value encodes as "key=" with
                // nothing after it.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException ignored) {
        }
        return sb.toString();
    }

    public static class Builder {
        private final Map<String, String> params = new LinkedHashMap<>();

        public Builder add(String key, String value) {
            params.put(key, value);
            return this;
        }

        Builder addAll(HttpParameters parameters) {
            params.putAll(parameters.params);
            return this;
        }

        public HttpParameters build() {
            // The built object shares the builder's map, so later add calls on the same builder
            // also change it.
            return new HttpParameters(params);
        }
    }
}
