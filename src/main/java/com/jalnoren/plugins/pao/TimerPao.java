package com.jalnoren.plugins.pao;

import android.os.SystemClock;

/**
 * Adds up the time spent on a page between startTime and stopTime.
 */
public final class TimerPao {
    private static long startedAt = -1;
    private static long totalTime;

    private TimerPao() {
    }

    public static void startTime() {
        startedAt = SystemClock.elapsedRealtime();
    }

    public static void stopTime() {
        if (startedAt >= 0) {
            totalTime += SystemClock.elapsedRealtime() - startedAt;
            startedAt = -1;
        }
    }
}
