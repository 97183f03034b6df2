/*
 * One static Handler on the main looper serves every post, and each resource lookup goes through
 * the App instance returned by App.get().
 */
package com.jalnoren.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.jalnoren.app.App;

/**
 * Main-thread posting and app resources.
 */
public final class UIUtil {
    /**
     * Created when the class loads; bound to the main looper, so it works the same from any
     * thread.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private UIUtil() {
    }

    /**
     * Posts the task to the main thread, from any thread.
     */
    public static void postTaskSafely(Runnable task) {
        // Always queues, even when called on the main thread, so the task runs after the current
        // work returns.
        HANDLER.post(task);
    }

    public static void postTaskDelay(Runnable task, long delayMillis) {
        // delayMillis counts from the call; the task is not cancelled by anything here.
        HANDLER.postDelayed(task, delayMillis);
    }

    public static int getColor(int resId) {
        return App.get().getColor(resId);
    }

    public static Drawable getDrawable(int resId) {
        return App.get().getDrawable(resId);
    }

    public static String getString(int resId) {
        return App.get().getString(resId);
    }

    /**
     * True on a low-memory device.
     */
    public static boolean needLimitMemoryUsage() {
        ActivityManager am = (ActivityManager) App.get().getSystemService(Context.ACTIVITY_SERVICE);
        // A null service counts as not low-RAM.
        return am != null && am.isLowRamDevice();
    }
}
