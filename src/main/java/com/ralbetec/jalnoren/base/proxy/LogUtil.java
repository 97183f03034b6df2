/*
 * Writes error logs through android.util.Log; a null message is logged as the text "null".
 */
package com.ralbetec.jalnoren.base.proxy;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
