/*
 * onDraw paints the text layout once in stroke style with a fixed colour, then restores the paint
 * and lets TextView draw the normal fill over it, so the fill covers the inner half of the stroke
 * and the outer half shows as the outline.
 */
package com.ralbetec.jalnoren.autolayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view whose text has a dark outline.
 */
public class AutoStrokeTextView extends TextView {
    private static final int STROKE_COLOR = Color.parseColor("#5A3A1A");

    public AutoStrokeTextView(Context context) {
        this(context, null);
    }

    public AutoStrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStrokeText(CharSequence text) {
        // Plain setText; onDraw outlines any text the view shows.
        setText(text);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout != null) {
            TextPaint paint = getPaint();
            int color = paint.getColor();
            paint.setStyle(Paint.Style.STROKE);
            // Width scales with text size, e.g. 40 px text gets a 5 px stroke.
            paint.setStrokeWidth(getTextSize() / 8f);
            paint.setColor(STROKE_COLOR);
            canvas.save();
            // Translating by the same padding TextView uses puts the stroke exactly under the
            // fill.
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            layout.draw(canvas);
            canvas.restore();
            // super.onDraw uses this same paint, so its style and colour go back first, or the
            // fill would also be drawn as an outline.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
        }
        super.onDraw(canvas);
    }
}
