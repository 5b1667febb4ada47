/*
 * Lays out a centred horizontal row with a small spinner, hidden at first, and a status label. The
 * overridden callbacks step the label through the pull, release, refreshing and complete texts.
 * The spinner is shown only from onRefresh until onComplete or onReset. An optional titleView is
 * hidden while the header offset is positive, and shown again at zero or on reset.
 */
package com.neusoft.gopaync.core.ui.view.swipetoload.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.e;
import com.aspsine.swipetoloadlayout.f;
import com.neusoft.gopaync.R;

/**
 * 下拉刷新头部：状态文字和进度圈
 * <p>
 * The label follows the pull (pull, release, refreshing). A title view laid over the header (the
 * page's toolbar) can be handed in with setTitleView: it is hidden while the header is pulled out
 * and shown again once the header is back at rest.
 */
public class TwitterRefreshHeaderView extends LinearLayout implements e, f {

    private final TextView stateText;
    private final ProgressBar progressBar;
    private final int triggerOffset;
    private View titleView;

    public TwitterRefreshHeaderView(Context context) {
        this(context, null);
    }

    public TwitterRefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwitterRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Pixel threshold read from a dimension resource; an offset at or past it switches the
        // label to the release text.
        triggerOffset = context.getResources().getDimensionPixelOffset(R.dimen.refresh_header_height_twitter);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(GONE);
        stateText = new TextView(context);
        stateText.setText(R.string.pull_to_refresh_pull_label);
        addView(progressBar);
        addView(stateText);
    }

    /**
     * 设置下拉时需要隐藏的标题栏
     */
    public void setTitleView(View titleView) {
        this.titleView = titleView;
    }

    @Override
    public void onPrepare() {
        stateText.setText(R.string.pull_to_refresh_pull_label);
        progressBar.setVisibility(GONE);
    }

    @Override
    public void onMove(int offset, boolean isComplete, boolean automatic) {
        if (titleView != null) {
            titleView.setVisibility(offset > 0 ? INVISIBLE : VISIBLE);
        }
        // Label updates stop once the spinner shows or the complete phase scrolls back, so
        // movement does not overwrite the refreshing or complete text.
        if (!isComplete && progressBar.getVisibility() != VISIBLE) {
            stateText.setText(offset >= triggerOffset ? R.string.pull_to_refresh_release_label
                    : R.string.pull_to_refresh_pull_label);
        }
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onRefresh() {
        progressBar.setVisibility(VISIBLE);
        stateText.setText(R.string.pull_to_refresh_refreshing_label);
    }

    @Override
    public void onComplete() {
        progressBar.setVisibility(GONE);
        stateText.setText(R.string.pull_to_refresh_complete_label);
    }

    @Override
    public void onReset() {
        progressBar.setVisibility(GONE);
        stateText.setText(R.string.pull_to_refresh_pull_label);
        // Restores the title even when the last onMove left it hidden.
        if (titleView != null) {
            titleView.setVisibility(VISIBLE);
        }
    }
}
