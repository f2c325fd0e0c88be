/*
 * Converts loose values to String or int, falling back to the caller's default.
 */
package com.soldaren.common.utils;

/**
 * 类型转换, 转换不了时返回默认值.
 */
public class ConvertUtils {
    public static String convertToString(Object value, String defaultValue) {
        return value == null ? defaultValue : String.valueOf(value);
    }

    public static int convertToInt(Object value, int defaultValue) {
        if (value instanceof Number) {
            // Truncates, so 3.9 becomes 3. A long beyond int range wraps.
            return ((Number) value).intValue();
        }
        if (value == null) {
            return defaultValue;
        }
        try {
            // Surrounding blanks are allowed, so " 42 " gives 42, while "4.5" gives the default.
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
