/*
 * Both d overloads end in the two-argument form, which checks isShowLog first, so nothing is
 * logged until App.get() exists and its debug flag is true.
 */
package com.jalnoren.utils;

import android.util.Log;

import com.jalnoren.app.App;

/**
 * Debug log to android.util.Log, shown only in a debug build.
 */
public final class BBLogUtil {
    private static final String TAG = "BBLog";

    private BBLogUtil() {
    }

    public static boolean isShowLog() {
        return App.get() != null && App.get().debug;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isShowLog()) {
            // String.valueOf turns a null msg into the text "null" before it reaches Log.d.
            Log.d(tag, String.valueOf(msg));
        }
    }
}
