/*
 * Reads a system property by reflection on the hidden SystemProperties class, and falls back to
 * the given default on any failure.
 */
package com.talrarex.wallpaperservice.common.utils;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * 读取系统属性 (android.os.SystemProperties 为隐藏接口，通过反射调用)
 */
public class SystemPropertiesUtil {
    private static final String TAG = "SystemPropertiesUtil";

    /**
     * Returns def when the property is unset or cannot be read.
     */
    public static String get(String key, String def) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            // The method is static, so the receiver is null; any failure to find or invoke it is
            // logged at debug level and def is returned.
            return (String) get.invoke(null, key, def);
        } catch (Exception e) {
            Log.d(TAG, "get " + key + ": " + e.toString());
            return def;
        }
    }
}
