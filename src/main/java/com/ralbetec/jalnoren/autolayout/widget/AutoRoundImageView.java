/*
 * The outline provider reads the view's current size whenever the outline is queried, and outline
 * clipping crops all drawing to it; e.g. 200x120 gives a corner radius of 12.
 */
package com.ralbetec.jalnoren.autolayout.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * Image view clipped to a rounded rectangle (corner radius a tenth of the shorter side).
 */
public class AutoRoundImageView extends ImageView {
    public AutoRoundImageView(Context context) {
        this(context, null);
    }

    public AutoRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int w = view.getWidth();
                int h = view.getHeight();
                // Float division keeps fractional radii, e.g. a 95 px shorter side gives 9.5.
                outline.setRoundRect(0, 0, w, h, Math.min(w, h) / 10f);
            }
        });
        // Without clipping, the outline would only shape the shadow.
        setClipToOutline(true);
    }
}
