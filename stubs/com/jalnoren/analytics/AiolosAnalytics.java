/*
 * Stand-in for the Aiolos analytics upload SDK, which no registry serves: each event is logged
 * under the tag AiolosAnalytics instead of being uploaded.
 */
package com.jalnoren.analytics;

import android.util.Log;

public class AiolosAnalytics {
    private static final AiolosAnalytics INSTANCE = new AiolosAnalytics();

    public static AiolosAnalytics get() {
        return INSTANCE;
    }

    public void recordEvent(String eventId, String name, String value) {
        Log.i("AiolosAnalytics", eventId + " " + name + " " + value);
    }
}
