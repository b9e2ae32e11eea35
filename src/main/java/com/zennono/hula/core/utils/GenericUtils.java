package com.zennono.hula.core.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GenericUtils {

    /**
     * Index of value in the sorted list, negative when missing (or when there is no list).
     */
    public static int binarySearch(List<Integer> list, int value) {
        return list == null ? -1 : Collections.binarySearch(list, value);
    }

    /**
     * Inserts value so the list stays sorted; a value already there is not added again.
     */
    public static void sortJoin(List<Integer> list, int value) {
        int index = Collections.binarySearch(list, value);
        if (index < 0) {
            list.add(-index - 1, value);
        }
    }

    public static <T> boolean equals(List<T> list1, List<T> list2) {
        return list1 == null ? list2 == null : list1.equals(list2);
    }

    public static <T> T getFirst(List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public static <T> ArrayList<T> toArrayList(T item) {
        ArrayList<T> list = new ArrayList<>();
        list.add(item);
        return list;
    }
}
