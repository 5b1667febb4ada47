/*
 * Uses a Phoenix drawable, sized to the header height and the screen width, as the background of
 * the ivRefresh image in a pull-to-refresh header. onMove shifts the drawable by the change in
 * pull distance and sets its percent. Release and refresh start its animation if it is idle, and
 * reset stops it. lastOffset is the only state carried between moves.
 */
package com.neusoft.gopaync.core.ui.view.swipetoload.header;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.aspsine.swipetoloadlayout.e;
import com.aspsine.swipetoloadlayout.f;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.ScreenUtils;
import com.neusoft.gopaync.core.ui.view.swipetoload.drawable.phoenix.PhoenixDrawableBase;
import com.neusoft.gopaync.core.ui.view.swipetoload.drawable.phoenix.PhoenixRefreshDrawable;

public class YalantisPhoenixRefreshHeaderView extends FrameLayout implements e, f {
    private int headerHeight;
    /**
     * Pull distance seen by the previous onMove, used to turn absolute offsets into deltas.
     */
    private int lastOffset = 0;
    private ImageView refreshImage;
    private PhoenixDrawableBase phoenixDrawable;

    public YalantisPhoenixRefreshHeaderView(Context context) {
        this(context, null);
    }

    public YalantisPhoenixRefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YalantisPhoenixRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        headerHeight = getResources().getDimensionPixelOffset(R.dimen.refresh_header_height_yalantis);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        refreshImage = (ImageView) findViewById(R.id.ivRefresh);
        // Needs headerHeight, which the constructor has already read, and this view.
        phoenixDrawable = new PhoenixRefreshDrawable(getContext(), this, headerHeight, ScreenUtils.getScreenWidth(getContext()));
        refreshImage.setBackgroundDrawable(phoenixDrawable);
    }

    @Override
    public void onPrepare() {
        //nothing todo
    }

    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
        // The drawable moves by the change since the last call, not to y: if y goes 30 then 45, it
        // moves by 15. Since lastOffset starts at 0, the sum of all moves always equals the latest
        // y.
        int move = y - lastOffset;
        phoenixDrawable.offsetTopAndBottom(move);
        // Fraction of the header height, e.g. y = 60 with headerHeight 120 gives 0.5.
        phoenixDrawable.setPercent((float) y / headerHeight, true);
        lastOffset = y;
    }

    @Override
    public void onRelease() {
        // Starts only when idle, so a refresh that follows a release does not start the drawable a
        // second time.
        if (!phoenixDrawable.isRunning()) {
            phoenixDrawable.start();
        }
    }

    @Override
    public void onComplete() {
        //nothing todo
    }

    @Override
    public void onReset() {
        phoenixDrawable.stop();
    }

    @Override
    public void onRefresh() {
        if (!phoenixDrawable.isRunning()) {
            phoenixDrawable.start();
        }
    }
}
