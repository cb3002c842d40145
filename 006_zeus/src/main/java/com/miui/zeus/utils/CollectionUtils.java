/*
 * Emptiness checks for collections, maps and arrays that treat null as empty, so callers skip a
 * separate null test.
 */
package com.miui.zeus.utils;

import java.util.Collection;
import java.util.Map;

/**
 * Null counts as empty.
 */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Negation of isEmpty, so null gives false.
     */
    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
