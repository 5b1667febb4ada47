/*
 * Stand-in for gradientuilibrary's GradientTextView (com.david.gradientuilib, not served by any
 * registry): a TextView whose text colour moves from white (setTextViewAlpha(0), e.g. over a
 * picture) to its own text colour (setTextViewAlpha(1), e.g. over a white bar).
 */
package com.david.gradientuilibrary;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class GradientTextView extends TextView {
    private final int endColor;

    public GradientTextView(Context context) {
        this(context, null);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        endColor = getCurrentTextColor();
    }

    /** alpha 0 shows white text, 1 the text colour the view was created with; clamped to 0..1. */
    public void setTextViewAlpha(float alpha) {
        setTextColor(GradientIconView.blend(Color.WHITE, endColor, alpha));
    }
}
