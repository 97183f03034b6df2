/*
 * Stand-in for the analytics upload behind the app's analysis manager: each event is only logged
 * under the tag "AnalysisManager".
 */
package com.ralbetec.jalnoren.base.proxy;

import android.util.Log;

public final class AnalysisManager {
    private AnalysisManager() {
    }

    public static void recordEvent(String eventId, String value) {
        Log.i("AnalysisManager", eventId + ": " + value);
    }
}
