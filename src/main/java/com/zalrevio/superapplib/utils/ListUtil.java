/*
 * Null-tolerant list helpers for emptiness, index bounds checks and copying into a new ArrayList.
 */
package com.zalrevio.superapplib.utils;

import java.util.ArrayList;
import java.util.List;

public class ListUtil {

    private static final String TAG = "ListUtil";


    public static <T> boolean isEmpty(List<T> list) {
        return list == null || (list.size() == 0);
    }

    /**
     * True only for 0 <= index < size; a null list gives false.
     */
    public static <T> boolean isNotOutOfBounds(List<T> list, int index) {
        return list != null && index > -1 && index < list.size();
    }

    /**
     * Shallow copy of any List type.
     */
    public static <T> ArrayList<T> copyArrayList(List<T> list) {
        ArrayList<T> result = new ArrayList<>();

        // A null or empty input yields an empty list, never null.
        if (isEmpty(list)) {
            return result;
        }
        result.addAll(list);

        return result;
    }

}
