/*
 * Stand-in for the AutoLayout screen adaptation library (com.superdo.magina.autolayout), which no
 * registry serves: conversion of design units to pixels (see AutoLayout) and sizing of a view.
 */
package com.superdo.magina.autolayout.util;

import android.view.View;
import android.view.ViewGroup;

import com.superdo.magina.autolayout.AutoLayout;

public final class LayoutUtil {

    private LayoutUtil() {
    }

    /** Rounds to the nearest int. */
    public static int float2Int(float value) {
        return Math.round(value);
    }

    /** Design units to pixels. */
    public static float getUnitSize(float units) {
        return units * AutoLayout.getUnitSize();
    }

    /** Design units to whole pixels. */
    public static int unit2Px(float units) {
        return float2Int(getUnitSize(units));
    }

    /**
     * Sets the size and margins of a view in a RelativeLayout, all in design units. A width or
     * height of 0 or less keeps the current one.
     */
    public static void adapterView4RL(View view, float width, float height, int marginLeft, float marginTop, float marginRight, float marginBottom) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (width > 0) {
            lp.width = unit2Px(width);
        }
        if (height > 0) {
            lp.height = unit2Px(height);
        }
        lp.setMargins(unit2Px(marginLeft), unit2Px(marginTop), unit2Px(marginRight), unit2Px(marginBottom));
        view.setLayoutParams(lp);
    }
}
