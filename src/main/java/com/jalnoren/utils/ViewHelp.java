/*
 * The touch listener only scales the view and returns false, so the view's own click handling
 * still runs and reaches the throttled click listener.
 */
package com.jalnoren.utils;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public final class ViewHelp {
    private static final float PRESSED_SCALE = 0.9f;

    private ViewHelp() {
    }

    public static void setOnTouchListenerWithScaleView(View view, Runnable action) {
        // Defaults the throttle to 500 ms.
        setOnTouchListenerWithScaleView(view, action, 500);
    }

    /**
     * The view shrinks while pressed; a click runs action, at most once per interval (ms).
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void setOnTouchListenerWithScaleView(View view, Runnable action, long interval) {
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.setScaleX(PRESSED_SCALE);
                    v.setScaleY(PRESSED_SCALE);
                    break;
                case MotionEvent.ACTION_UP:
                // Cancel restores the scale as well, so an intercepted gesture does not leave the
                // view shrunk.
                case MotionEvent.ACTION_CANCEL:
                    v.setScaleX(1f);
                    v.setScaleY(1f);
                    break;
                default:
                    break;
            }
            // Returning false leaves the event unconsumed, which is what lets the click listener
            // below still fire.
            return false;
        });
        // A one-element array gives the lambda mutable state; -1 marks no click yet, so the first
        // click always runs.
        long[] last = {-1};
        view.setOnClickListener(v -> {
            long now = SystemClock.elapsedRealtime();
            // E.g. interval 500, clicks at 1000 and 1300 ms: the second is dropped and last stays
            // 1000, so a click at 1500 runs.
            if (last[0] >= 0 && now - last[0] < interval) {
                return;
            }
            last[0] = now;
            action.run();
        });
    }
}
