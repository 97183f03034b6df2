package com.jalnoren.utils;

import android.widget.ImageView;

public final class ScreenAdapterUtil {
    private ScreenAdapterUtil() {
    }

    /**
     * Shows the background image filling the view, cropped to keep its aspect ratio.
     */
    public static void backgroundImageAdapter(ImageView view, int resId) {
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setImageResource(resId);
    }
}
