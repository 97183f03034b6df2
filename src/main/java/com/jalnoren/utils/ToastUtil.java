/*
 * Each public method ends in show, which wraps the work in a task that cancels the previous toast
 * and shows a new one. The task runs at once on the main thread and is posted through UIUtil from
 * any other.
 */
package com.jalnoren.utils;

import android.os.Looper;
import android.widget.Toast;

import com.jalnoren.app.App;

/**
 * Shows one toast at a time, on the main thread (posted there from other threads).
 */
public final class ToastUtil {
    /**
     * Read and written only inside the main-thread task and cancleToast.
     */
    private static Toast toast;

    private ToastUtil() {
    }

    public static void toastShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showToastShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showToastShort(int resId) {
        show(App.get().getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToastLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    public static void cancleToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    private static void show(String msg, int duration) {
        Runnable task = () -> {
            // Cancelling first means a new message replaces the one on screen instead of queueing
            // behind it.
            cancleToast();
            toast = Toast.makeText(App.get(), msg, duration);
            toast.show();
        };
        // Comparing loopers tells whether the caller is already on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            UIUtil.postTaskSafely(task);
        }
    }
}
