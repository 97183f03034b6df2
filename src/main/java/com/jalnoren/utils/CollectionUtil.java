package com.jalnoren.utils;

import java.util.Collection;
import java.util.List;

public final class CollectionUtil {
    private CollectionUtil() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * True when index is a valid position of list.
     */
    public static boolean checkIndex(List<?> list, int index) {
        return list != null && index >= 0 && index < list.size();
    }
}
