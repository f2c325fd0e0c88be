/*
 * String helpers that accept null, for emptiness checks and UTF-8 URL encoding.
 */
package com.soldaren.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtil {
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static String urlEncode(String str) {
        try {
            // A null input encodes as the empty string, and spaces become "+".
            return URLEncoder.encode(str == null ? "" : str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }
}
