/*
 * Stand-in for the analytics upload (the maker's analytics service): every event is written to the
 * log under the tag "AiolosAnalysis" instead of being sent. Timed events log their duration.
 */
package com.ralbetec.jalnoren.analysis.proxy;

import android.os.SystemClock;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AiolosAnalysisManager {

    public static final String TAG = "AiolosAnalysis";

    private static final AiolosAnalysisManager INSTANCE = new AiolosAnalysisManager();

    private final Map<String, Long> startTimes = new ConcurrentHashMap<>();

    private AiolosAnalysisManager() {
    }

    public static AiolosAnalysisManager getInstance() {
        return INSTANCE;
    }

    public void recordEvent(String eventId) {
        Log.i(TAG, "recordEvent " + eventId);
    }

    public void recordEvent(String eventId, String value) {
        Log.i(TAG, "recordEvent " + eventId + " " + value);
    }

    public void startEvent(String eventId) {
        startTimes.put(eventId, SystemClock.elapsedRealtime());
        Log.i(TAG, "startEvent " + eventId);
    }

    /** Logs the time since the event's start; an event never started logs no duration. */
    public void endEvent(String eventId) {
        Long start = startTimes.remove(eventId);
        Log.i(TAG, "endEvent " + eventId + (start == null ? "" : " " + (SystemClock.elapsedRealtime() - start) + "ms"));
    }
}
