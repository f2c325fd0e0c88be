/*
 * Null-tolerant string checks: two nulls are equal ignoring case, and contains is false when
 * either argument is null.
 */
package com.soldaren.common.utils;

/**
 * 字符串工具, 均可传 null.
 */
public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean contains(String str, String sub) {
        return str != null && sub != null && str.contains(sub);
    }
}
