package com.jalnoren.aiolos.util;

import android.util.Log;

/**
 * Log output of the aiolos utilities.
 */
public class AiolosLogger {

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
