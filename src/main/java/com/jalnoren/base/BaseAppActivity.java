/*
 * Template page. onCreate sets the subclass's content view, sends every window insets pass through
 * dispatchNotch, optionally builds an orientation listener, and calls initView last. dispatchNotch
 * reduces the insets to the cutout's four safe insets, or to zeros when there is none. The
 * listener runs only between onResume and onPause. It asks for a new insets pass when the display
 * rotation changes, so onNotchUpdate gets the cutout's new side after a turn.
 */
package com.jalnoren.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowInsets;

/**
 * Base page: shows initContentView() and calls initView(). The display cutout's safe insets go to
 * onNotchUpdate, again when the device turns if registerOrientationEventListener() says so.
 */
public abstract class BaseAppActivity extends Activity {
    private OrientationEventListener orientationListener;
    /**
     * -1 matches no rotation value, so the first orientation event always asks for fresh insets.
     */
    private int lastRotation = -1;

    protected abstract View initContentView();

    protected void initView() {
    }

    protected void onNotchUpdate(int left, int top, int right, int bottom) {
    }

    protected boolean registerOrientationEventListener() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initContentView());
        getWindow().getDecorView().setOnApplyWindowInsetsListener((v, insets) -> {
            dispatchNotch(insets);
            // Handing the insets on to the decor view's own handling keeps its normal insets work
            // after the notch callback.
            return v.onApplyWindowInsets(insets);
        });
        if (registerOrientationEventListener()) {
            orientationListener = new OrientationEventListener(this) {
                @Override
                public void onOrientationChanged(int orientation) {
                    int rotation = getWindowManager().getDefaultDisplay().getRotation();
                    // The sensor reports many angles per turn. Comparing with the last display
                    // rotation requests insets only when the screen has actually rotated.
                    if (rotation != lastRotation) {
                        lastRotation = rotation;
                        getWindow().getDecorView().requestApplyInsets();
                    }
                }
            };
        }
        initView();
    }

    /**
     * Reports the current insets (zero without a cutout) to onNotchUpdate.
     */
    protected void forceRefreshNotch() {
        // getRootWindowInsets is null before the window is attached; in that case zeros are
        // reported.
        dispatchNotch(getWindow().getDecorView().getRootWindowInsets());
    }

    private void dispatchNotch(WindowInsets insets) {
        // DisplayCutout exists only from API 28; older devices and missing insets both end in
        // zeros.
        DisplayCutout cutout = insets == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P
                ? null : insets.getDisplayCutout();
        if (cutout == null) {
            onNotchUpdate(0, 0, 0, 0);
        } else {
            onNotchUpdate(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                    cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // canDetectOrientation is false when there is no usable sensor, and then the listener
        // stays off.
        if (orientationListener != null && orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }
}
