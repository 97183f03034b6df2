/*
 * Tells whether the activity's window currently reports a display cutout.
 */
package com.ralbetec.jalnoren.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

public final class NotchScreenUtil {
    private NotchScreenUtil() {
    }

    /**
     * True when the window shows a display cutout.
     */
    public static boolean hasNotch(Activity activity) {
        // getDisplayCutout exists only from API 28, so older versions always report no notch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        // Root insets are null until the decor view is attached, so a call made before the window
        // is shown returns false.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
