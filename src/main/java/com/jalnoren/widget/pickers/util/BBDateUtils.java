package com.jalnoren.widget.pickers.util;

import java.util.concurrent.TimeUnit;

public final class BBDateUtils {
    private BBDateUtils() {
    }

    /**
     * Whole minutes from start to end.
     */
    public static long calculateDifferentMinute(long start, long end) {
        return TimeUnit.MILLISECONDS.toMinutes(end - start);
    }

    /**
     * Whole days from start to end.
     */
    public static long calculateDifferentDay(long start, long end) {
        return TimeUnit.MILLISECONDS.toDays(end - start);
    }
}
