/*
 * Null-safe emptiness checks for collections.
 */
package com.evrovex.library.common.utils;

import java.util.Collection;

public class CollectionUtils {

    /**
     * null 或没有元素
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
