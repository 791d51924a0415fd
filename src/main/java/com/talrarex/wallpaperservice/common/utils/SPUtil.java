/*
 * Stores app settings in one private SharedPreferences file named wallpaper_service, always as
 * strings.
 */
package com.talrarex.wallpaperservice.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的SharedPreferences读写
 */
public class SPUtil {
    private static final String FILE_NAME = "wallpaper_service";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        // Every value is saved as its String.valueOf text, so null is stored as "null"; apply
        // writes in the background.
        sp(context).edit().putString(key, String.valueOf(value)).apply();
    }

    public static String get(Context context, String key, String def) {
        return sp(context).getString(key, def);
    }
}
