package com.neusoft.gopaync.core.ui.view.swipetoload.drawable.phoenix;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 下拉刷新动画图形的基类
 * <p>
 * The header moves the drawing with offsetTopAndBottom as the user pulls and reports the pull
 * with setPercent; start and stop run the refreshing animation.
 */
public abstract class PhoenixDrawableBase extends Drawable implements Animatable {

    private final Context context;
    private final View parent;

    public PhoenixDrawableBase(Context context, View parent) {
        this.context = context;
        this.parent = parent;
    }

    protected Context getContext() {
        return context;
    }

    protected View getParent() {
        return parent;
    }

    /**
     * 下拉进度（0~1或以上）
     *
     * @param invalidate 是否立即重绘
     */
    public abstract void setPercent(float percent, boolean invalidate);

    /**
     * 上下移动图形
     */
    public abstract void offsetTopAndBottom(int offset);

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
