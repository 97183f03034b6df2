/*
 * Stand-in for the maker's shop SDK dialog button: a plain horizontal LinearLayout.
 */
package com.ralbetec.jalnoren.eshop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DialogButtonLayout extends LinearLayout {

    public DialogButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
