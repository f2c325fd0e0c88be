/*
 * Stores and reads long values in the private shared-preferences file common_pref. Writes use
 * apply, which updates memory at once and persists asynchronously.
 */
package com.soldaren.common.utils;

import android.content.Context;

public class SPUtils {
    private static final String NAME = "common_pref";

    public static void savePrefLong(Context context, String key, long value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    public static long loadPrefLong(Context context, String key, long defaultValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }
}
