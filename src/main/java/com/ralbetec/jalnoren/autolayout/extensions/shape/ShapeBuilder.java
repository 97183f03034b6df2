/*
 * Each setter changes the one GradientDrawable and returns the builder, so calls chain and a later
 * call of the same kind overrides an earlier one. Both build methods hand out that same drawable,
 * so later changes through the builder show in every drawable already returned.
 */
package com.ralbetec.jalnoren.autolayout.extensions.shape;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;

import com.jalnoren.utils.UIUtil;
import com.superdo.magina.autolayout.util.LayoutUtil;

/**
 * Builds a GradientDrawable: colours are colour resources, sizes layout units.
 */
public final class ShapeBuilder {
    private final GradientDrawable drawable = new GradientDrawable();

    private ShapeBuilder() {
    }

    public static ShapeBuilder create() {
        return new ShapeBuilder();
    }

    public ShapeBuilder solid(int colorRes) {
        drawable.setColor(UIUtil.getColor(colorRes));
        return this;
    }

    public ShapeBuilder radius(float radius) {
        // The radius goes through LayoutUtil.getUnitSize before it is set.
        drawable.setCornerRadius(LayoutUtil.getUnitSize(radius));
        return this;
    }

    public ShapeBuilder stroke(float width, int colorRes) {
        // Rounded to whole pixels with a floor of 1, so a thin stroke still draws, e.g. a unit
        // size of 0.4 gives 1.
        drawable.setStroke(Math.max(1, Math.round(LayoutUtil.getUnitSize(width))), UIUtil.getColor(colorRes));
        return this;
    }

    public ShapeBuilder gradient(GradientDrawable.Orientation orientation, int startColorRes, int endColorRes) {
        // Resolves both colour resources, then uses even spacing.
        return gradient(orientation, new int[]{UIUtil.getColor(startColorRes), UIUtil.getColor(endColorRes)}, null);
    }

    /**
     * Colours are colour values; positions (0..1 for each colour) may be null for even spacing.
     */
    public ShapeBuilder gradient(GradientDrawable.Orientation orientation, int[] colors, float[] positions) {
        drawable.setOrientation(orientation);
        // Offsets need API 29; on older devices, or with null positions, the colours are spread
        // evenly.
        if (positions != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            drawable.setColors(colors, positions);
        } else {
            drawable.setColors(colors);
        }
        return this;
    }

    public GradientDrawable build() {
        return drawable;
    }

    public GradientDrawable build(View view) {
        // Also sets the drawable as the view's background.
        view.setBackground(drawable);
        return drawable;
    }
}
