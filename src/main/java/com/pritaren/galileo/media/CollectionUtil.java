/*
 * Null-tolerant helpers for collections and maps: the emptiness and size checks treat null as
 * empty, and there are helpers for copying an array to a list and joining strings.
 */
package com.pritaren.galileo.media;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CollectionUtil {

    public static boolean isEmpty(Collection<?> coll) {
        return coll == null || coll.isEmpty();
    }

    public static int sizeOf(Collection<?> coll) {
        return coll == null ? 0 : coll.size();
    }

    public static boolean isMapEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Throws NullPointerException on a null array; null elements are copied as they are.
     */
    public static <T> List<T> toList(T[] array) {
        List<T> list = new ArrayList<>(array.length);
        for (T item : array) {
            list.add(item);
        }
        return list;
    }

    /**
     * Counts down the remaining size so the separator goes only between items: [a, b, c] with ","
     * gives "a,b,c", and an empty collection gives an empty string.
     */
    public static String join(Collection<String> collections, String separator) {
        StringBuilder sb = new StringBuilder();
        int size = collections.size();
        for (String item : collections) {
            sb.append(item);
            size--;
            if (size > 0) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }
}
