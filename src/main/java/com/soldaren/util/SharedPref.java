/*
 * Reads and writes string and int preferences in the one private preferences file named by NAME;
 * writes use apply(), so they are committed asynchronously.
 */
package com.soldaren.util;

import android.content.Context;

/**
 * 应用的 SharedPreferences 读写
 */
public class SharedPref {
    private static final String NAME = "melnodex_ringtone";

    public static void savePrefString(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void savePrefInt(Context context, String key, int value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    /**
     * Returns defValue when the key has no value.
     */
    public static String loadPrefString(Context context, String key, String defValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
