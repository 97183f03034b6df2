/*
 * Stand-in for the AutoLayout screen adaptation library (com.superdo.magina.autolayout), which no
 * registry serves: a plain LinearLayout.
 */
package com.superdo.magina.autolayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AutoLinearLayout extends LinearLayout {

    public AutoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
