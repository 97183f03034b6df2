/*
 * start resets the clock and schedules the tick runnable one step later. Each tick reports elapsed
 * time and re-posts itself on the main-looper handler. stop removes pending ticks and calls
 * onFinish only if a count was running. The listener, the times and the running flag are plain
 * fields shared by these methods and the tick.
 */
package com.jalnoren.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Count-up timer on the main thread: calls onCount once a second from start until stop.
 */
public final class CountTimeHelp {
    private static final long STEP = 1000;

    public interface OnCountListener {
        void onCount(long second, long millisecond, long millisecondSinceLastCall, float progress);

        void onFinish();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnCountListener listener;
    private long startTime;
    private long lastCallTime;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.elapsedRealtime();
            long elapsed = now - startTime;
            long sinceLast = now - lastCallTime;
            lastCallTime = now;
            if (listener != null) {
                // second is whole seconds of elapsed, e.g. 2503 ms gives 2; progress is always 0
                // because a count-up has no end point.
                listener.onCount(elapsed / 1000, elapsed, sinceLast, 0f);
            }
            // Re-posting from inside run keeps the count going; each period starts when the tick
            // ran, so sinceLast can exceed 1000 when a tick runs late.
            handler.postDelayed(this, STEP);
        }
    };

    private CountTimeHelp() {
    }

    public static CountTimeHelp newCountUpHelp() {
        return new CountTimeHelp();
    }

    public void setOnCountListener(OnCountListener listener) {
        this.listener = listener;
    }

    /**
     * Starts counting from zero; a running count starts over.
     */
    public void start() {
        // Removing any queued tick first keeps a restart from leaving two chains of ticks running.
        handler.removeCallbacks(tick);
        startTime = SystemClock.elapsedRealtime();
        lastCallTime = startTime;
        running = true;
        handler.postDelayed(tick, STEP);
    }

    public void stop() {
        handler.removeCallbacks(tick);
        // The running flag makes a second stop, or a stop before any start, skip onFinish.
        if (running) {
            running = false;
            if (listener != null) {
                listener.onFinish();
            }
        }
    }

    public void destory() {
        // stop runs before the listener is cleared, so a running count still delivers onFinish.
        stop();
        listener = null;
    }
}
