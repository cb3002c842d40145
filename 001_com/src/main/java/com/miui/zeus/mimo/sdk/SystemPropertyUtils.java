package com.miui.zeus.mimo.sdk;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Reads system properties through android.os.SystemProperties, which apps can only reach by
 * reflection.
 */
public final class SystemPropertyUtils {
    private static final String TAG = "SystemPropertyUtils";

    private SystemPropertyUtils() {
    }

    /**
     * @return the property, or null when it is empty or can't be read
     */
    public static String get(String key) {
        try {
            Method method = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            String value = (String) method.invoke(null, key);
            return TextUtils.isEmpty(value) ? null : value;
        } catch (Exception e) {
            Logger.error(TAG, "get property failed: " + key, e);
            return null;
        }
    }

    public static String get(String key, String defaultValue) {
        String value = get(key);
        return value == null ? defaultValue : value;
    }
}
