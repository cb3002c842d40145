package com.xiaomi.ad.entity.util;

import com.google.gson.Gson;
import com.miui.zeus.mimo.sdk.Logger;
import com.miui.zeus.mimo.sdk.utils.GsonHolder;

/**
 * Reads and writes the ad entities by their @Expose fields.
 */
public final class GsonUtils {
    private static final Gson GSON = GsonHolder.createGsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private GsonUtils() {
    }

    /**
     * Null when the JSON can't be read as that class; the failure is logged under tag.
     */
    public static <T> T fromJsonString(Class<T> clazz, String json, String tag) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            Logger.error(tag, "fromJson exception", e);
            return null;
        }
    }

    public static String toJsonString(Object entity) {
        return GSON.toJson(entity);
    }
}
