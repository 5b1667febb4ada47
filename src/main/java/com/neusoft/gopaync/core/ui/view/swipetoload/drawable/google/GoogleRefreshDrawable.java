/*
 * Draws a ring of filled dots around the centre of its bounds, one dot per entry in colors, spaced
 * evenly by angle. The pull percent pushes the dots out from the centre and the rotation angle
 * spins the whole ring, and draw reads both values. start forces full spread and drives rotation
 * with an endless linear 0–360 animator. stop cancels that animator and returns both values to
 * zero, so the next pull begins collapsed. Every state change invalidates, so the host redraws.
 */
package com.neusoft.gopaync.core.ui.view.swipetoload.drawable.google;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * 谷歌风格下拉刷新图形：四个彩色圆点
 * <p>
 * While pulling, the dots move out from the centre with the pull percent (0~1); once refreshing
 * they circle around the centre until stopped.
 */
public class GoogleRefreshDrawable extends Drawable implements Animatable {

    /**
     * Milliseconds for one full turn of the ring; the animator repeats it forever at constant
     * speed.
     */
    private static final long TURN_DURATION = 1200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private int[] colors = new int[]{0xFF4285F4, 0xFFEA4335, 0xFFFBBC05, 0xFF34A853};
    private float percent = 0f;
    private float rotation = 0f;
    private ValueAnimator animator;

    public GoogleRefreshDrawable(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * 设置四个圆点的颜色
     */
    public void setColors(int... colors) {
        // A null or empty array is ignored and the previous colours stay. Otherwise the caller's
        // array is held by reference, not copied.
        if (colors != null && colors.length > 0) {
            this.colors = colors;
            invalidateSelf();
        }
    }

    /**
     * 设置下拉进度（0~1）
     */
    public void setPercent(float percent) {
        // Clamped to 0..1, so 1.4 becomes 1 and -0.2 becomes 0.
        this.percent = Math.max(0f, Math.min(1f, percent));
        invalidateSelf();
    }

    @Override
    public void start() {
        // Without this guard, a second call would build another animator and lose the reference to
        // the first, which would keep running.
        if (isRunning()) {
            return;
        }
        percent = 1f;
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(TURN_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator.start();
    }

    @Override
    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        rotation = 0f;
        percent = 0f;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        float radius = 4 * density;
        // At full pull the dots sit a quarter of the smaller side from the centre. Bounds of
        // 100x80 with percent 0.5 give 0.5 * 80 / 4 = 10 px.
        float spread = percent * Math.min(bounds.width(), bounds.height()) / 4f;
        canvas.save();
        canvas.rotate(rotation, cx, cy);
        for (int i = 0; i < colors.length; i++) {
            // With four colours the angles are 0, 90, 180 and 270 degrees. Screen y grows
            // downward, so the 90-degree dot lands below the centre.
            double angle = Math.toRadians(360.0 * i / colors.length);
            paint.setColor(colors[i]);
            canvas.drawCircle(cx + (float) (spread * Math.cos(angle)), cy + (float) (spread * Math.sin(angle)),
                    radius, paint);
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
