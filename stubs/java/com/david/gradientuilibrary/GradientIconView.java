/*
 * Stand-in for gradientuilibrary's GradientIconView (com.david.gradientuilib, not served by any
 * registry): an ImageView whose icon moves from white (setIconAlpha(0), e.g. over a picture) to
 * its own colours (setIconAlpha(1), e.g. over a white bar), by a white overlay that fades out.
 */
package com.david.gradientuilibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GradientIconView extends ImageView {

    public GradientIconView(Context context) {
        this(context, null);
    }

    public GradientIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** alpha 0 shows the icon all white, 1 in its own colours; clamped to 0..1. */
    public void setIconAlpha(float alpha) {
        float a = clamp(alpha);
        if (a >= 1f) {
            clearColorFilter();
        } else {
            setColorFilter(Color.argb(Math.round((1f - a) * 255), 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
        }
    }

    static float clamp(float alpha) {
        return Math.max(0f, Math.min(1f, alpha));
    }

    /** Colour between from (fraction 0) and to (fraction 1), channel by channel. */
    static int blend(int from, int to, float fraction) {
        float f = clamp(fraction);
        return Color.argb(
                Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f),
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }
}
