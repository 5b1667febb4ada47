/*
 * Shows an animated drawable in four resource colors as a pull-to-refresh header. The drawable is
 * built and colored in the constructor, then set as the background of the ivRefresh image once
 * inflation finishes. onMove passes it the pull fraction, onRefresh starts its animation and
 * onComplete stops it, while the other callbacks do nothing.
 */
package com.neusoft.gopaync.core.ui.view.swipetoload.header;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.aspsine.swipetoloadlayout.e;
import com.aspsine.swipetoloadlayout.f;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.ui.view.swipetoload.drawable.google.GoogleRefreshDrawable;

public class GoogleRefreshHeaderView extends FrameLayout implements e, f {
    private GoogleRefreshDrawable drawable;
    private ImageView refreshImage;
    private int triggerOffset;

    public GoogleRefreshHeaderView(Context context) {
        this(context, null);
    }

    public GoogleRefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoogleRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Created before inflation so that it already exists when onFinishInflate attaches it.
        drawable = new GoogleRefreshDrawable(context);
        Resources resources = getResources();
        drawable.setColors(resources.getColor(R.color.google_blue), resources.getColor(R.color.google_red), resources.getColor(R.color.google_yellow),
                resources.getColor(R.color.google_green));
        // Pull distance that onMove maps to a percent of 1.
        triggerOffset = context.getResources().getDimensionPixelOffset(R.dimen.refresh_trigger_offset_google);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        refreshImage = (ImageView) findViewById(R.id.ivRefresh);
        refreshImage.setBackgroundDrawable(drawable);
    }

    @Override
    public void onPrepare() {
        //nothing todo
    }


    @Override
    public void onMove(int offset, boolean isComplete, boolean automatic) {
        // Once complete, the drawable keeps its last percent.
        if (!isComplete) {
            // This is the fraction of the trigger distance: with triggerOffset 120 px, an offset
            // of 60 gives 0.5, and pulling past the trigger gives values above 1.
            float percent = (float) offset / triggerOffset;
            drawable.setPercent(percent);
        }
    }

    @Override
    public void onRelease() {
        //nothing todo
    }

    @Override
    public void onComplete() {
        drawable.stop();
    }

    @Override
    public void onReset() {
        //nothing todo
    }

    @Override
    public void onRefresh() {
        drawable.start();
    }
}
