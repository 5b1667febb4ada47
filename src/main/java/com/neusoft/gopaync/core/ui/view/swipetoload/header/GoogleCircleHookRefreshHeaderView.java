/*
 * Shows a Google-style circular progress spinner as a pull-to-refresh header: the spinner fades in
 * and turns as the header is pulled, spins while refreshing, shrinks away on completion and is
 * restored on reset. The constructor reads the two pixel distances that scale the pull, and
 * onFinishInflate looks up the progress view that the other callbacks use. The layout must
 * therefore hold a child with id googleProgress, and inflation must finish before any callback
 * runs.
 */
package com.neusoft.gopaync.core.ui.view.swipetoload.header;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.aspsine.swipetoloadlayout.e;
import com.aspsine.swipetoloadlayout.f;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.ui.view.swipetoload.GoogleCircleProgressView;

public class GoogleCircleHookRefreshHeaderView extends FrameLayout implements e, f {
    private GoogleCircleProgressView progressView;
    private int refreshHeaderHeight;
    private int finalOffset;

    public GoogleCircleHookRefreshHeaderView(Context context) {
        this(context, null);
    }

    public GoogleCircleHookRefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoogleCircleHookRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Pull distance at which onMove makes the spinner fully opaque.
        refreshHeaderHeight = context.getResources().getDimensionPixelOffset(R.dimen.refresh_header_height_google);
        // Pull distance that onMove maps to a rotation value of 1.
        finalOffset = context.getResources().getDimensionPixelOffset(R.dimen.refresh_final_offset_google);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressView = (GoogleCircleProgressView) findViewById(R.id.googleProgress);
        progressView.setColorSchemeResources(R.color.google_blue, R.color.google_red, R.color.google_yellow, R.color.google_green);
        // Draws three quarters of the ring; onPrepare sets the same trim again before each new
        // pull.
        progressView.setStartEndTrim(0f, .75f);
    }

    @Override
    public void onPrepare() {
        progressView.setStartEndTrim(0f, .75f);
    }

    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
        // Alpha grows linearly with the pull: with a 100 px header height, y = 50 gives alpha 0.5.
        float scale = y / ((float) refreshHeaderHeight);
        ViewCompat.setAlpha(progressView, scale);
        // Once isComplete is set, the spinner keeps its last rotation while its alpha still
        // follows y.
        if (!isComplete) {
            float rotation = y / ((float) finalOffset);
            progressView.setProgressRotation(rotation);
        }
    }

    @TargetApi(12)
    @Override
    public void onComplete() {
        // Shrinks the spinner to nothing over 300 ms; onReset sets the scale back to 1 so the next
        // pull shows it again.
        progressView.animate().scaleX(0).scaleY(0).setDuration(300);
    }

    @Override
    public void onReset() {
        // Stops the spin and undoes the alpha set by onMove and the scale set by onComplete.
        progressView.stop();
        ViewCompat.setAlpha(progressView, 1.0f);
        ViewCompat.setScaleX(progressView, 1.0f);
        ViewCompat.setScaleY(progressView, 1.0f);
    }

    @Override
    public void onRefresh() {
        progressView.start();
    }

    @Override
    public void onRelease() {
        //nothing todo
    }
}
