/*
 * Formats epoch milliseconds in the device's default time zone, with a new formatter on each call
 * so none is shared between threads.
 */
package com.jalnoren.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {
    private DateUtil() {
    }

    /**
     * For example "2024-05-01 13:45:10".
     */
    public static String getDateByTimeStamp(long timeStamp) {
        // Locale.US keeps the digits ASCII on every device locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeStamp));
    }
}
