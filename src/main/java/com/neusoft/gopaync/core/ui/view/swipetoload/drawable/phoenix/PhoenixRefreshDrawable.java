/*
 * Paints a sky band holding a sun with eight rays, shifted down by an accumulated top offset and
 * turned by an animation angle. The header reports the pull through setPercent, which sets how
 * high the sun sits. It moves the band with offsetTopAndBottom, which adds to top, starting from
 * -headerHeight. start and stop run or cancel an endless linear 0–360 rotation, which shows only
 * through the rays. draw reads top, percent and rotation on each pass.
 */
package com.neusoft.gopaync.core.ui.view.swipetoload.drawable.phoenix;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 天空与太阳的下拉刷新图形
 * <p>
 * A sky band as tall as the header and as wide as the screen; the sun rises with the pull
 * percent and turns while refreshing.
 */
public class PhoenixRefreshDrawable extends PhoenixDrawableBase {

    private static final int SKY_COLOR = 0xFF87CEEB;
    private static final int SUN_COLOR = 0xFFFFB300;
    private static final long TURN_DURATION = 1000;
    private static final int RAY_COUNT = 8;

    private final Paint skyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sunPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int headerHeight;
    private final int screenWidth;
    /**
     * The sun radius is an eighth of the header height, and the ray stroke is a quarter of that
     * radius. A 160 px header gives radius 20 and stroke 5.
     */
    private final float sunRadius;

    /**
     * Starts one full header height up, so the band lies above the drawable's origin until offsets
     * bring it down.
     */
    private int top = 0;
    private float percent = 0f;
    private float rotation = 0f;
    private ValueAnimator animator;

    public PhoenixRefreshDrawable(Context context, View parent, int headerHeight, int screenWidth) {
        super(context, parent);
        this.headerHeight = headerHeight;
        this.screenWidth = screenWidth;
        this.sunRadius = headerHeight / 8f;
        this.top = -headerHeight;
        skyPaint.setColor(SKY_COLOR);
        sunPaint.setColor(SUN_COLOR);
        sunPaint.setStrokeWidth(sunRadius / 4f);
    }

    @Override
    public void setPercent(float percent, boolean invalidate) {
        // Only the lower bound is clamped. Values above 1 are kept, but draw caps them at 1 when
        // placing the sun.
        this.percent = Math.max(0f, percent);
        // Passing false only stores the value; the next invalidation, such as one from
        // offsetTopAndBottom, draws it.
        if (invalidate) {
            invalidateSelf();
        }
    }

    @Override
    public void offsetTopAndBottom(int offset) {
        // Offsets are deltas that accumulate, so passing an absolute position here would make the
        // band drift.
        top += offset;
        invalidateSelf();
    }

    @Override
    public void start() {
        if (isRunning()) {
            return;
        }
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
        // Only rotation resets here; percent and top keep what the header last set.
        rotation = 0f;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(0, top);
        canvas.drawRect(0, 0, screenWidth, headerHeight, skyPaint);
        // The sun stays at 30% of the width. With a 160 px header and radius 20, its centre moves
        // from y = 180, just under the band, at percent 0, to 180 - 100 = 80, mid-band, at percent
        // 1 or more.
        float cx = screenWidth * 0.3f;
        // The sun climbs from below the sky band to its middle as the pull reaches 100%.
        float cy = headerHeight + sunRadius - Math.min(1f, percent) * (headerHeight / 2f + sunRadius);
        canvas.rotate(rotation, cx, cy);
        canvas.drawCircle(cx, cy, sunRadius, sunPaint);
        for (int i = 0; i < RAY_COUNT; i++) {
            double angle = Math.toRadians(360.0 * i / RAY_COUNT);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            // Rays run from 1.3 to 1.7 radii out, which is 26 to 34 px for radius 20, leaving a
            // gap around the disc.
            canvas.drawLine(cx + cos * sunRadius * 1.3f, cy + sin * sunRadius * 1.3f,
                    cx + cos * sunRadius * 1.7f, cy + sin * sunRadius * 1.7f, sunPaint);
        }
        canvas.restore();
    }
}
