/*
 * Shows a frame-by-frame animation and a blinking second image as a pull-to-refresh header.
 * onFinishInflate takes the frame animation from the background of ivRefresh and loads the twinkle
 * animation. For that to work, the background of ivRefresh must be an AnimationDrawable and an
 * ivSpeed child must exist. The frames start on release or refresh and stop on reset, and the
 * speed image is visible and blinking only from refresh until the next prepare or reset.
 */
package com.neusoft.gopaync.core.ui.view.swipetoload.header;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aspsine.swipetoloadlayout.e;
import com.aspsine.swipetoloadlayout.f;
import com.neusoft.gopaync.R;

public class JdRefreshHeaderView extends RelativeLayout implements e, f {
    private ImageView refreshImage;
    private ImageView speedImage;
    private AnimationDrawable frameAnimation;
    private Animation twinkleAnimation;
    private int headerHeight;

    public JdRefreshHeaderView(Context context) {
        super(context);
    }

    public JdRefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JdRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        headerHeight = context.getResources().getDimensionPixelOffset(R.dimen.refresh_header_height_jd);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        refreshImage = (ImageView) findViewById(R.id.ivRefresh);
        speedImage = (ImageView) findViewById(R.id.ivSpeed);

        // The cast throws ClassCastException if the background of ivRefresh is not an
        // AnimationDrawable.
        frameAnimation = (AnimationDrawable) refreshImage.getBackground();
        twinkleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.twinkle);
    }

    @Override
    public void onRefresh() {
        speedImage.setVisibility(VISIBLE);
        speedImage.startAnimation(twinkleAnimation);
        // Starts the frames only if onRelease has not already started them.
        if (!frameAnimation.isRunning()) {
            frameAnimation.start();
        }
    }

    @Override
    public void onPrepare() {
        // Clears any leftover blink and hides the speed image before a new pull begins.
        speedImage.clearAnimation();
        speedImage.setVisibility(GONE);
    }

    @Override
    public void onRelease() {
        if (!frameAnimation.isRunning()) {
            frameAnimation.start();
        }
    }

    @Override
    public void onReset() {
        // Returns the header to its idle look: frames stopped and the speed image hidden without
        // animation.
        frameAnimation.stop();
        speedImage.clearAnimation();
        speedImage.setVisibility(GONE);
    }

    @Override
    public void onComplete() {
        // nothing todo
    }

    @Override
    public void onMove(int offset, boolean isComplete, boolean automatic) {
        // nothing todo
    }
}
