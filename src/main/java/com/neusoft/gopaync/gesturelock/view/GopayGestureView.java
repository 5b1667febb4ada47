/*
 * Turns touches on a 3x3 grid into an ordered list of GesturePoint objects and hands the finished
 * gesture to the page through GestureCallback. onTouchEvent collects points through hitPoint and
 * addPoint, onGestureFinished decides on lift what the gesture means in the current state, and
 * onDraw paints the selected points, the lines between them and a trailing line to the finger. The
 * flags drawing, error and locked are shared by all of these; locked blocks input while a verdict
 * is pending or an error is on show, and only reset clears it. After each gestureVerify the page
 * must call verifyPassed, verifyFailed or setState, or the view stays locked.
 */
package com.neusoft.gopaync.gesturelock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.neusoft.gopaync.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码控件（3x3 个点，按 1 到 9 编号，手势为依次连接的点）。
 * 状态：
 * 100 登录：画完交给 GestureCallback.gestureVerify 由服务器验证，结果用 verifyPassed/verifyFailed 告知；
 * 101 设置：画两次，两次一致时 gestureResultListener(101, 点, true)，不一致时 (101, 点, false) 并重画；
 * 102 修改：先像登录一样验证原手势，verifyPassed 后转为设置新手势（101）。
 * 少于 4 个点的手势不被接受。提示文字通过 gestureToast 交给页面，第二个参数为 true 表示错误提示。
 */
public class GopayGestureView extends View {

    /**
     * These values also come back as the flag of gestureResultListener; setState accepts any int,
     * and every value other than 101 is handled like login when a gesture ends.
     */
    public static final int STATE_LOGIN = 100;
    public static final int STATE_SETUP = 101;
    public static final int STATE_MODIFY = 102;

    /** 手势至少连接的点数 */
    private static final int MIN_POINTS = 4;
    /** 错误的手势保留显示的时间（毫秒） */
    private static final long ERROR_CLEAR_DELAY = 1000;

    private static final int COLOR_NORMAL = Color.parseColor("#CCCCCC");
    private static final int COLOR_SELECTED = Color.parseColor("#2D8CF0");
    private static final int COLOR_ERROR = Color.parseColor("#E53935");

    /**
     * 页面实现的回调
     */
    public interface GestureCallback {
        /**
         * 设置手势结束
         * @param flag    状态（101）
         * @param points  第二次绘制的点
         * @param success 两次绘制是否一致
         */
        void gestureResultListener(int flag, List<GesturePoint> points, boolean success);

        /**
         * 需要验证手势（登录，或修改前验证原手势）
         */
        void gestureVerify(List<GesturePoint> points);

        /**
         * 显示提示
         * @param message 提示文字
         * @param success true 为错误提示（需要醒目显示），false 为普通提示
         */
        void gestureToast(String message, boolean success);
    }

    /**
     * 九宫格中的一个点，编号 1 到 9（从左上角起逐行编号），toString 即编号
     */
    public static class GesturePoint {
        private final int row;
        private final int column;

        public GesturePoint(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Numbers a point from 1 to 9 row by row; for example row 1, column 2 gives 1*3+2+1 = 6.
         */
        private int getIndex() {
            return row * 3 + column + 1;
        }

        /**
         * Points compare by row and column, which lets contains and List.equals in this class
         * match a fresh instance against stored ones; hashCode stays consistent through the index.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof GesturePoint)) {
                return false;
            }
            GesturePoint other = (GesturePoint) o;
            return row == other.row && column == other.column;
        }

        @Override
        public int hashCode() {
            return getIndex();
        }

        @Override
        public String toString() {
            return String.valueOf(getIndex());
        }
    }

    private GestureCallback gestureCallback;
    private int state = STATE_LOGIN;

    /** 正在绘制或刚画完的点 */
    private final List<GesturePoint> selectedPoints = new ArrayList<GesturePoint>();
    /** 设置手势时第一次绘制的点，null 表示还未画第一次 */
    private List<GesturePoint> firstPoints;
    /** 当前手指位置 */
    private float fingerX;
    private float fingerY;
    private boolean drawing = false;
    /** 显示为错误颜色 */
    private boolean error = false;
    /** 等待验证结果或错误显示中，不接受输入 */
    private boolean locked = false;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Posted by showError to clear a wrong gesture after ERROR_CLEAR_DELAY; reset and ACTION_DOWN
     * remove it, so a stale post cannot wipe a newer gesture.
     */
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            reset();
        }
    };

    public GopayGestureView(Context context) {
        super(context);
        init();
    }

    public GopayGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GopayGestureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Stroke widths are given in dp and scaled by density, so the 3 dp ring is 9 px on a density-3
     * screen.
     */
    private void init() {
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        dotPaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setGestureCallBack(GestureCallback callback) {
        this.gestureCallback = callback;
    }

    /**
     * 设置状态：100 登录，101 设置，102 修改。清除已画的手势。
     */
    public void setState(int state) {
        this.state = state;
        // Dropping firstPoints forgets a half-finished setup where only the first drawing was
        // made.
        firstPoints = null;
        reset();
    }

    /**
     * 验证通过。修改状态下转为设置新手势，否则只清除手势。
     */
    public void verifyPassed() {
        // Only modify switches mode here; in login state a pass just clears the gesture and
        // unlocks input through reset.
        if (state == STATE_MODIFY) {
            state = STATE_SETUP;
            firstPoints = null;
            toast(R.string.gestureview_draw_new, false);
        }
        reset();
    }

    /**
     * 验证未通过：手势显示为错误颜色，提示后清除，可重新绘制
     */
    public void verifyFailed() {
        toast(R.string.gestureview_err_verify, true);
        showError();
    }

    private void toast(int resId, boolean isError) {
        if (gestureCallback != null) {
            gestureCallback.gestureToast(getContext().getString(resId), isError);
        }
    }

    /**
     * Unlocks input and cancels any pending clearRunnable, so it is the one exit from a locked or
     * error state.
     */
    private void reset() {
        removeCallbacks(clearRunnable);
        selectedPoints.clear();
        drawing = false;
        error = false;
        locked = false;
        invalidate();
    }

    /**
     * Keeps selectedPoints so onDraw shows the wrong gesture in red, while locked stops touches
     * until clearRunnable calls reset; an earlier post is removed first so only one delayed reset
     * is pending.
     */
    private void showError() {
        error = true;
        locked = true;
        drawing = false;
        invalidate();
        removeCallbacks(clearRunnable);
        postDelayed(clearRunnable, ERROR_CLEAR_DELAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 正方形，边长取宽高中较小的一个（高度不限时取宽度）
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || height == 0
                ? width : Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    /**
     * Uses the smaller side so the grid fits even in a non-square size; a 900 px side gives 300 px
     * cells with centres at 150, 450 and 750.
     */
    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int column) {
        return (column + 0.5f) * cellSize();
    }

    private float centerY(int row) {
        return (row + 0.5f) * cellSize();
    }

    /**
     * Hit circles span 30 percent of the cell, 90 px for a 300 px cell, so a finger in the gap
     * between points selects nothing.
     */
    private float radius() {
        return cellSize() * 0.3f;
    }

    /**
     * 触点所在的点，不在任何点的圆内时为 null
     */
    private GesturePoint hitPoint(float x, float y) {
        float r = radius();
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                // Compares squared distances to avoid a square root; a touch exactly on the circle
                // edge counts as a hit.
                if (dx * dx + dy * dy <= r * r) {
                    return new GesturePoint(row, column);
                }
            }
        }
        return null;
    }

    /**
     * 加入一个点。跨过中间未选的点（如 1 直接到 3）时，中间的点一并加入。
     */
    private void addPoint(GesturePoint point) {
        // A point already in the gesture is skipped, so each point appears at most once and
        // passing back over it adds nothing.
        if (point == null || selectedPoints.contains(point)) {
            return;
        }
        if (!selectedPoints.isEmpty()) {
            GesturePoint last = selectedPoints.get(selectedPoints.size() - 1);
            int rowSum = last.row + point.row;
            int columnSum = last.column + point.column;
            // Both sums are even only when the points differ by two in a row or column (or both),
            // so a grid point lies exactly between them. For example 1 (0,0) to 9 (2,2) gives sums
            // 2 and 2, so point 5 at (1,1) is added first; 1 to 6 (1,2) gives a row sum of 1, so
            // nothing is inserted.
            if (rowSum % 2 == 0 && columnSum % 2 == 0) {
                GesturePoint middle = new GesturePoint(rowSum / 2, columnSum / 2);
                if (!selectedPoints.contains(middle)) {
                    selectedPoints.add(middle);
                }
            }
        }
        selectedPoints.add(point);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true still claims the touch stream, so events during the lock are swallowed
        // rather than passed to views behind.
        if (locked) {
            return true;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new press drops the previous points and error colour; a press that misses
                // every point still starts drawing, and later moves can add the first point.
                removeCallbacks(clearRunnable);
                selectedPoints.clear();
                error = false;
                drawing = true;
                addPoint(hitPoint(fingerX, fingerY));
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    addPoint(hitPoint(fingerX, fingerY));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    drawing = false;
                    onGestureFinished();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void onGestureFinished() {
        if (selectedPoints.isEmpty()) {
            return;
        }
        // Copied so the list handed to the callback or kept in firstPoints stays intact when reset
        // clears selectedPoints.
        List<GesturePoint> points = new ArrayList<GesturePoint>(selectedPoints);
        // For example 1-2-3 is rejected but 1-2-3-6 is accepted; a stroke straight from 1 to 3
        // still counts as three points because addPoint inserts 2.
        if (points.size() < MIN_POINTS) {
            toast(R.string.gestureview_err_short, true);
            showError();
            return;
        }
        if (state == STATE_SETUP) {
            if (firstPoints == null) {
                // 第一次绘制，记下后请用户再画一次
                firstPoints = points;
                toast(R.string.gestureview_draw_again, false);
                reset();
            } else if (firstPoints.equals(points)) {
                firstPoints = null;
                locked = true;
                if (gestureCallback != null) {
                    gestureCallback.gestureResultListener(state, points, true);
                }
                reset();
            } else {
                // 两次不一致，从第一次重新开始
                firstPoints = null;
                if (gestureCallback != null) {
                    gestureCallback.gestureResultListener(state, points, false);
                }
                toast(R.string.gestureview_err_mismatch, true);
                showError();
            }
        } else {
            // 登录或修改前验证：等待 verifyPassed / verifyFailed
            locked = true;
            // Without a callback nothing answers, so the view stays locked until setState is
            // called.
            if (gestureCallback != null) {
                gestureCallback.gestureVerify(points);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int activeColor = error ? COLOR_ERROR : COLOR_SELECTED;
        float r = radius();

        // 连线
        linePaint.setColor(activeColor);
        // Lines join points in selection order, so an inserted middle point lies on a straight
        // segment.
        for (int i = 1; i < selectedPoints.size(); i++) {
            GesturePoint from = selectedPoints.get(i - 1);
            GesturePoint to = selectedPoints.get(i);
            canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), linePaint);
        }
        // The line to the finger appears only while drawing, so a finished or failed gesture shows
        // no loose end.
        if (drawing && !selectedPoints.isEmpty()) {
            GesturePoint last = selectedPoints.get(selectedPoints.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), fingerX, fingerY, linePaint);
        }

        // 九个点
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean selected = selectedPoints.contains(new GesturePoint(row, column));
                circlePaint.setColor(selected ? activeColor : COLOR_NORMAL);
                canvas.drawCircle(centerX(column), centerY(row), r, circlePaint);
                if (selected) {
                    dotPaint.setColor(activeColor);
                    // The filled inner dot is 35 percent of the ring radius, 31.5 px for a 90 px
                    // ring.
                    canvas.drawCircle(centerX(column), centerY(row), r * 0.35f, dotPaint);
                }
            }
        }
    }
}
