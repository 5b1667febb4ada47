/*
 * dispatchTouchEvent keeps the last touch point, so a later startDrag call can snapshot the
 * pressed child into a bitmap placed at the same offset from the finger. While dragging,
 * onTouchEvent routes moves to moveTo, which asks the adapter to reorder once the finger is over
 * another cell, and dispatchDraw paints the bitmap over the children; lift or cancel ends the drag
 * in stopDrag. The adapter must be a DragGridAdapter: startDrag does nothing otherwise, and the
 * later drag steps cast to it.
 */
package com.neusoft.gopaync.home.draggridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 可拖拽排序的 GridView。长按某项后调用 startDrag(position) 开始拖动：该项的图像跟随手指移动，
 * 经过别的项时列表随之重排，松手结束。列表全部展开显示，不在自身内部滚动。
 * 重排、留空和点击都交给 DragGridAdapter 处理。
 */
public class DragGridView extends GridView {

    private DragCallback dragCallback;

    /** 是否正在拖动 */
    private boolean dragging = false;
    /** 被拖动项当前所在位置 */
    private int dragPosition = INVALID_POSITION;
    /** 被拖动项的图像 */
    private Bitmap dragBitmap;
    /** 图像左上角相对触点的偏移 */
    private int offsetX;
    private int offsetY;
    /** 最近一次触摸的位置（本视图坐标） */
    private int lastX;
    private int lastY;

    private final Paint dragPaint = new Paint();

    public DragGridView(Context context) {
        super(context);
        init();
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Alpha 200 of 255 leaves the dragged image about 78 percent opaque.
     */
    private void init() {
        // 拖动中的图像半透明显示
        dragPaint.setAlpha(200);
    }

    public void setDragCallback(DragCallback callback) {
        this.dragCallback = callback;
    }

    /**
     * 全部展开，高度随内容增长
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 fits in the size bits of a MeasureSpec, whose top two bits hold
        // the mode; AT_MOST with it lets the grid measure every row instead of a scrolling window.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 记录触点，长按回调里开始拖动时据此定位图像
        lastX = (int) ev.getX();
        lastY = (int) ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 开始拖动 position 处的项。拖动中、位置无效或该项不可移动时不做任何事。
     */
    public void startDrag(int position) {
        if (dragging || !(getAdapter() instanceof DragGridAdapter)) {
            return;
        }
        DragGridAdapter adapter = (DragGridAdapter) getAdapter();
        if (position < 0 || position >= adapter.getCount() || adapter.isFixed(position)) {
            return;
        }
        // getChildAt takes an index among visible children, so the adapter position is shifted by
        // the first visible one; a child that is absent or has no size cannot be captured, so no
        // drag starts.
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child == null || child.getWidth() <= 0 || child.getHeight() <= 0) {
            return;
        }
        // The snapshot is taken before setHidePosition blanks the cell, so it shows the item as it
        // looked when pressed.
        dragBitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
        child.draw(new Canvas(dragBitmap));
        // Offset from the finger to the cell's top-left corner; a cell at left 200 pressed at x
        // 230 gives offsetX -30, so the image sits 30 px left of the finger and does not jump.
        offsetX = child.getLeft() - lastX;
        offsetY = child.getTop() - lastY;

        dragging = true;
        dragPosition = position;
        adapter.setHidePosition(position);
        // 拖动期间不让外层滚动容器抢走触摸事件
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        if (dragCallback != null) {
            dragCallback.startDrag(position);
        }
        invalidate();
    }

    /**
     * 点击某项：拖动中忽略，否则交给适配器处理（删除该入口）
     */
    public void clicked(int position) {
        if (dragging) {
            return;
        }
        ListAdapter adapter = getAdapter();
        if (adapter instanceof DragGridAdapter) {
            ((DragGridAdapter) adapter).onItemClicked(position);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a drag the GridView handles touches as usual, including presses and clicks.
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                moveTo((int) ev.getX(), (int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // stopDrag runs first, so the drag state is already cleared when the synthetic
                // cancel reaches the GridView.
                stopDrag();
                // 列表自身收到取消，清除按下状态，松手不再算作点击
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 图像跟随手指；手指落到另一项上时把被拖动项移到那里
     */
    private void moveTo(int x, int y) {
        lastX = x;
        lastY = y;
        // pointToPosition returns INVALID_POSITION over gaps and padding, so the item stays put
        // until the finger reaches another cell.
        int target = pointToPosition(x, y);
        if (target != INVALID_POSITION && target != dragPosition) {
            DragGridAdapter adapter = (DragGridAdapter) getAdapter();
            // dragPosition and the hidden cell move only when the adapter really reordered, so
            // hovering over the fixed more entry leaves both unchanged.
            if (adapter.reorderItems(dragPosition, target)) {
                dragPosition = target;
                adapter.setHidePosition(target);
            }
        }
        invalidate();
    }

    private void stopDrag() {
        // Saved before clearing, so endDrag reports the position where the item was released.
        int position = dragPosition;
        dragging = false;
        dragPosition = INVALID_POSITION;
        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
        ((DragGridAdapter) getAdapter()).setHidePosition(INVALID_POSITION);
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
        if (dragCallback != null) {
            dragCallback.endDrag(position);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the floating image appears above the grid items.
        super.dispatchDraw(canvas);
        if (dragging && dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, lastX + offsetX, lastY + offsetY, dragPaint);
        }
    }
}
