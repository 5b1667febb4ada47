/*
 * Turns vertical drags on a subclass's content into a pull that scrolls this container to reveal
 * its header or footer. onInterceptTouchEvent and onTouchEvent both route through
 * startDragIfPulled, which decides when a drag begins and in which direction. pullEvent turns
 * finger travel into a scroll offset and picks a state. setState moves through RESET,
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING, updating the text of the matching loading
 * layout and calling the listener on entering REFRESHING. pullingFromStart is shared by all of
 * them and picks header or footer, while subclasses supply the content view and report whether it
 * sits at either end.
 */
package com.neusoft.gopaync.core.ui.view.pull2fresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.gopaync.R;

/**
 * 下拉刷新/上拉加载的容器基类
 * <p>
 * Holds a header, the refreshable view and a footer in a vertical column. The header and footer
 * sit outside the visible area; pulling the refreshable view down at its top (or up at its end)
 * slides them in. Let go after pulling at least the header's height and the view starts
 * refreshing and calls the listener; a shorter pull springs back. onRefreshComplete ends the
 * refresh and hides the header or footer again.
 *
 * @param <T> the refreshable view
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** 拉动方向 */
    public enum Mode {
        /** 仅下拉（顶部）刷新 */
        PULL_FROM_START,
        /** 仅上拉（底部）加载 */
        PULL_FROM_END,
        /** 下拉刷新和上拉加载 */
        BOTH;

        /**
         * These checks are what isReadyForPull and startDragIfPulled use to keep pulls to the
         * directions the mode allows.
         */
        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** 单一刷新回调：两个方向都调用 onRefresh */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** 区分方向的刷新回调 */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * RESET: nothing pulled; PULL_TO_REFRESH: pulled less than the loading layout's height;
     * RELEASE_TO_REFRESH: pulled at least that far; REFRESHING: held open until onRefreshComplete.
     */
    private enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    /** The pulled distance is the finger's travel divided by this, so a pull feels heavy. */
    private static final float FRICTION = 2.0f;

    /**
     * Height of the header and footer, and also the pull distance needed to reach
     * RELEASE_TO_REFRESH; converted to pixels in the constructor, so 60 dp is 120 px at density 2.
     */
    private static final int LOADING_LAYOUT_HEIGHT_DP = 60;

    private final T refreshableView;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final LoadingLayoutProxy loadingLayoutProxy;
    /**
     * Minimum finger travel in pixels before a move counts as a drag, taken from the platform's
     * ViewConfiguration.
     */
    private final int touchSlop;
    private final int loadingLayoutHeight;

    private Mode mode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    /** Direction of the pull under way or of the refresh running: true = from the start. */
    private boolean pullingFromStart = true;
    private boolean scrollingWhileRefreshingEnabled = false;
    private boolean isBeingDragged = false;
    /**
     * initialY is where the pull started and sets the pulled distance; lastY is compared with the
     * next move to detect the start of a drag.
     */
    private float initialY;
    private float lastY;

    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        loadingLayoutHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                LOADING_LAYOUT_HEIGHT_DP, getResources().getDisplayMetrics());

        headerLayout = new LoadingLayout(context, true);
        footerLayout = new LoadingLayout(context, false);
        // createRefreshableView runs from this constructor, before a subclass's own constructor
        // body and field initialisers have run, so an override cannot rely on them.
        refreshableView = createRefreshableView(context, attrs);

        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, loadingLayoutHeight));
        // Zero height with weight 1 lets the content fill the space the header and footer leave.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, loadingLayoutHeight));
        // Negative padding moves the header above and the footer below the visible area.
        setPadding(0, -loadingLayoutHeight, 0, -loadingLayoutHeight);

        loadingLayoutProxy = new LoadingLayoutProxy();
    }

    /**
     * 创建可刷新的内容视图
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * 内容视图是否已滚动到顶部
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * 内容视图是否已滚动到底部
     */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        // A null mode is ignored and the current one kept.
        if (mode != null && mode != this.mode) {
            this.mode = mode;
        }
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
        this.scrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        // Setting one kind of listener clears the other, so only one is called when a refresh
        // starts.
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /**
     * 头部和底部加载视图的统一设置入口
     */
    public final LoadingLayoutProxy getLoadingLayoutProxy() {
        return loadingLayoutProxy;
    }

    public final boolean isRefreshing() {
        return state == State.REFRESHING;
    }

    /**
     * 刷新结束：收起头部/底部，回到初始状态
     */
    public final void onRefreshComplete() {
        // Only a running refresh is ended; when idle or mid-pull the call does nothing.
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // A lift or cancel ends any drag seen here and is never intercepted, so the child still
        // gets the end of its gesture.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isBeingDragged = false;
            return false;
        }
        if (isRefreshing()) {
            // Without scrolling while refreshing, the content gets no touches until it ends.
            return !scrollingWhileRefreshingEnabled;
        }
        // On down the start point is taken only when the content is at an end that may be pulled;
        // the down itself is not intercepted, so the content still receives it.
        if (action == MotionEvent.ACTION_DOWN) {
            if (isReadyForPull()) {
                initialY = lastY = event.getY();
                isBeingDragged = false;
            }
        } else if (action == MotionEvent.ACTION_MOVE && !isBeingDragged && isReadyForPull()) {
            // Once startDragIfPulled sets isBeingDragged, returning true takes the rest of the
            // gesture from the content and sends it to onTouchEvent.
            startDragIfPulled(event.getY());
        }
        return isBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (isRefreshing()) {
            return !scrollingWhileRefreshingEnabled;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the down; returning true asks for the rest of the
                // gesture.
                if (isReadyForPull()) {
                    initialY = lastY = event.getY();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!isBeingDragged) {
                    startDragIfPulled(event.getY());
                }
                if (isBeingDragged) {
                    lastY = event.getY();
                    // Each move while dragging scrolls the container again and may change the
                    // state.
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    // Letting go beyond the loading layout's height starts the refresh; a shorter
                    // pull resets and scrolls back to 0.
                    if (state == State.RELEASE_TO_REFRESH) {
                        setState(State.REFRESHING);
                    } else {
                        setState(State.RESET);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private boolean isReadyForPull() {
        return (mode.permitsPullFromStart() && isReadyForPullStart())
                || (mode.permitsPullFromEnd() && isReadyForPullEnd());
    }

    /**
     * Starts a drag once the finger has moved past the touch slop in a direction the mode allows
     * and the content has no more to scroll that way.
     */
    private void startDragIfPulled(float y) {
        // The slop is measured from lastY, which on down equals initialY; with a slop of 16 px a
        // 10 px move does nothing, while a 20 px downward move at the top starts a pull from the
        // start.
        float diff = y - lastY;
        if (Math.abs(diff) <= touchSlop) {
            return;
        }
        // A downward move pulls the header only at the top, an upward one the footer only at the
        // end; any other move leaves the drag unstarted so the content scrolls.
        if (diff > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
            pullingFromStart = true;
        } else if (diff < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
            pullingFromStart = false;
        } else {
            return;
        }
        // lastY moves to where the drag began, but pullEvent still measures distance from
        // initialY, so the slop travel counts toward the pull.
        lastY = y;
        isBeingDragged = true;
    }

    private void pullEvent() {
        // Travel against the pull direction is clamped to 0, so moving back past the start leaves
        // the view at rest. Example: 240 px of travel with FRICTION 2 gives distance 120, which
        // reaches RELEASE_TO_REFRESH with a 120 px layout; 200 px gives 100 and stays at
        // PULL_TO_REFRESH.
        float travel = pullingFromStart ? Math.max(0, lastY - initialY) : Math.max(0, initialY - lastY);
        int distance = Math.round(travel / FRICTION);
        // A negative scroll reveals the header above the content, a positive one the footer below.
        scrollTo(0, pullingFromStart ? -distance : distance);
        if (distance >= loadingLayoutHeight) {
            setState(State.RELEASE_TO_REFRESH);
        } else {
            setState(State.PULL_TO_REFRESH);
        }
    }

    private void setState(State newState) {
        // Repeat calls with the same state, which pullEvent makes on every move, change nothing
        // and set no text again.
        if (state == newState) {
            return;
        }
        state = newState;
        // The layout for the current direction; RESET resets both of them.
        LoadingLayout layout = pullingFromStart ? headerLayout : footerLayout;
        switch (newState) {
            case RESET:
                scrollTo(0, 0);
                headerLayout.reset();
                footerLayout.reset();
                break;
            case PULL_TO_REFRESH:
                layout.pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                layout.releaseToRefresh();
                break;
            case REFRESHING:
                // Hold the header (or footer) fully in view while refreshing.
                scrollTo(0, pullingFromStart ? -loadingLayoutHeight : loadingLayoutHeight);
                layout.refreshing();
                // The state is already REFRESHING when the listener runs, so it may call
                // onRefreshComplete straight away.
                callRefreshListener();
                break;
            default:
                break;
        }
    }

    private void callRefreshListener() {
        // onRefreshListener takes precedence; only OnRefreshListener2 is told the direction of the
        // pull.
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (pullingFromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /**
     * 同时设置头部和底部加载视图
     */
    public final class LoadingLayoutProxy {

        /**
         * Private, so the only instance is the one the enclosing view builds, which reaches that
         * view's header and footer.
         */
        private LoadingLayoutProxy() {
        }

        /**
         * 设置“最后更新”文字
         */
        public void setLastUpdatedLabel(CharSequence label) {
            headerLayout.setLastUpdatedLabel(label);
            footerLayout.setLastUpdatedLabel(label);
        }
    }

    /**
     * 头部/底部加载视图：状态文字和最后更新文字
     */
    private static final class LoadingLayout extends LinearLayout {

        /**
         * Picks the string set for the state text: top labels for the header, from-bottom labels
         * for the footer.
         */
        private final boolean isHeader;
        private final TextView stateText;
        private final TextView lastUpdatedText;

        LoadingLayout(Context context, boolean isHeader) {
            super(context);
            this.isHeader = isHeader;
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            stateText = new TextView(context);
            stateText.setGravity(Gravity.CENTER);
            lastUpdatedText = new TextView(context);
            lastUpdatedText.setGravity(Gravity.CENTER);
            // The last-updated line stays hidden until a non-empty label is set.
            lastUpdatedText.setVisibility(GONE);
            addView(stateText);
            addView(lastUpdatedText);
            reset();
        }

        void setLastUpdatedLabel(CharSequence label) {
            lastUpdatedText.setText(label);
            // A null or empty label hides the line again.
            lastUpdatedText.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
        }

        void reset() {
            stateText.setText(isHeader ? R.string.pull_to_refresh_pull_label : R.string.pull_to_refresh_from_bottom_pull_label);
        }

        void pullToRefresh() {
            // Pulling shows the same text as the rest state, so dropping back below the threshold
            // restores the pull label.
            reset();
        }

        void releaseToRefresh() {
            stateText.setText(isHeader ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_from_bottom_release_label);
        }

        void refreshing() {
            stateText.setText(isHeader ? R.string.pull_to_refresh_refreshing_label : R.string.pull_to_refresh_from_bottom_refreshing_label);
        }
    }
}
