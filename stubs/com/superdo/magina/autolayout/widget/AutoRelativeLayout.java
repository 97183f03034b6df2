/*
 * Stand-in for the AutoLayout screen adaptation library (com.superdo.magina.autolayout), which no
 * registry serves: a plain RelativeLayout.
 */
package com.superdo.magina.autolayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AutoRelativeLayout extends RelativeLayout {

    public AutoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
