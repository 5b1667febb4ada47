/*
 * Draws a progress arc whose ends and turn are three fractions of a circle, set by callers or by
 * its own animator. start runs a one-second linear ValueAnimator that repeats forever. The
 * animator feeds its 0-to-1 value into setProgressRotation, so the arc makes one full turn per
 * second, and moves colorIndex through the colour scheme on each repeat; onDraw reads these fields
 * on every frame. stop, which also runs when the view leaves the window, cancels the animator and
 * resets rotation and colour but keeps the trims.
 */
package com.neusoft.gopaync.core.ui.view.swipetoload;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 谷歌风格的圆形进度条（下拉刷新头部用）
 * <p>
 * Draws an arc from the start trim to the end trim (fractions of a full circle), turned by the
 * progress rotation (also a fraction of a turn). While running it spins and moves on to the next
 * colour of the scheme on each turn.
 */
public class GoogleCircleProgressView extends View {

    private static final long TURN_DURATION = 1000;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    /**
     * Always holds at least one colour, which the modulo in the repeat listener and the lookup in
     * onDraw rely on.
     */
    private int[] colors = new int[]{0xFF4285F4};
    private int colorIndex = 0;
    private float startTrim = 0f;
    private float endTrim = 0.75f;
    private float rotation = 0f;
    private ValueAnimator animator;

    public GoogleCircleProgressView(Context context) {
        this(context, null);
    }

    public GoogleCircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoogleCircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics()));
    }

    /**
     * 设置循环使用的颜色（颜色资源id）
     */
    public void setColorSchemeResources(int... colorResIds) {
        // Resource ids are resolved to colour values here, so onDraw uses them directly.
        int[] resolved = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            resolved[i] = ContextCompat.getColor(getContext(), colorResIds[i]);
        }
        // An empty list keeps the current colours; a new scheme restarts from its first colour.
        if (resolved.length > 0) {
            colors = resolved;
            colorIndex = 0;
        }
        invalidate();
    }

    /**
     * 设置圆弧起止位置（0~1，一整圈的比例）
     */
    public void setStartEndTrim(float startAngle, float endAngle) {
        this.startTrim = startAngle;
        this.endTrim = endAngle;
        invalidate();
    }

    /**
     * 设置旋转量（0~1，一整圈的比例）
     */
    public void setProgressRotation(float rotation) {
        this.rotation = rotation;
        invalidate();
    }

    public void start() {
        // A second start while running is ignored, so only one animator drives the rotation.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(TURN_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgressRotation((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
                // Each repeat is one full turn; with three colours the index goes 0, 1, 2, 0.
                colorIndex = (colorIndex + 1) % colors.length;
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            // Dropping the reference lets a later start build a fresh animator.
            animator = null;
        }
        colorIndex = 0;
        rotation = 0f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the endless animator when the view leaves the window and puts the arc back at
        // rest.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by the stroke width keeps the round-capped stroke, which is drawn centred on
        // the arc's path, inside the view.
        float inset = arcPaint.getStrokeWidth();
        arcBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        arcPaint.setColor(colors[colorIndex]);
        // Canvas angles start at 3 o'clock and run clockwise, so subtracting 90 puts fraction 0 at
        // 12 o'clock. With startTrim 0, endTrim 0.75 and rotation 0.25, the start angle is 0 (3
        // o'clock) and the sweep is 270 degrees.
        float startAngle = (startTrim + rotation) * 360f - 90f;
        float sweepAngle = (endTrim - startTrim) * 360f;
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, arcPaint);
    }
}
