/*
 * Stand-in for the AutoLayout screen adaptation library (com.superdo.magina.autolayout), which no
 * registry serves: sizes are given in units of a 1920x1080 landscape design, and one unit is the
 * screen's short side over the design's 1080.
 */
package com.superdo.magina.autolayout;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class AutoLayout {

    public static final int DESIGN_SHORT_SIDE = 1080;

    private AutoLayout() {
    }

    /** Pixels per design unit on the current screen. */
    public static float getUnitSize() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return (float) Math.min(metrics.widthPixels, metrics.heightPixels) / DESIGN_SHORT_SIDE;
    }
}
