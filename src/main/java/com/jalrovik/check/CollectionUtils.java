/*
 * Static emptiness checks that accept null. isArrayEmpty and isListEmpty are named forms of the
 * two isEmpty overloads.
 */
package com.jalrovik.check;

import java.util.Collection;
import java.util.List;

/**
 * Emptiness checks that treat null the same as empty.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isArrayEmpty(Object[] array) {
        return isEmpty(array);
    }

    /**
     * A List passed here picks the Collection overload, so null and an empty list both give true.
     */
    public static boolean isListEmpty(List<?> list) {
        return isEmpty(list);
    }
}
