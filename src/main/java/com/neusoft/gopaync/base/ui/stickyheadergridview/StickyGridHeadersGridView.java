package com.neusoft.gopaync.base.ui.stickyheadergridview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid split into sections: each section starts with a full-width header row and its items
 * follow in rows of android:numColumns cells (4 when not set). The header of the section at the
 * top stays pinned there while its items scroll under it, and is pushed up by the next one.
 */
public class StickyGridHeadersGridView extends ListView {

    private static final int DEFAULT_COLUMNS = 4;

    private final int numColumns;
    private SectionAdapter sectionAdapter;
    private View stickyHeader;

    public StickyGridHeadersGridView(Context context) {
        this(context, null);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.numColumns});
        numColumns = Math.max(1, a.getInt(0, DEFAULT_COLUMNS));
        a.recycle();
        setDivider(null);
    }

    /**
     * Takes a StickyHeaderAdapter; any other adapter is shown as a plain list.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (sectionAdapter != null) {
            sectionAdapter.release();
        }
        stickyHeader = null;
        sectionAdapter = adapter instanceof StickyHeaderAdapter
                ? new SectionAdapter((StickyHeaderAdapter) adapter, numColumns) : null;
        super.setAdapter(sectionAdapter != null ? sectionAdapter : adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (sectionAdapter == null || getChildCount() == 0) {
            return;
        }
        int firstRow = getFirstVisiblePosition();
        View firstChild = getChildAt(0);
        // A section's own header row, fully in view at the top, needs no pinned copy.
        if (sectionAdapter.isHeaderRow(firstRow) && firstChild.getTop() >= getPaddingTop()) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        stickyHeader = sectionAdapter.getHeaderForRow(firstRow, stickyHeader, this);
        stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = stickyHeader.getMeasuredHeight();
        stickyHeader.layout(0, 0, width, height);

        // The next section's header row pushes the pinned one up as it arrives.
        int top = getPaddingTop();
        for (int i = 1; i < getChildCount(); i++) {
            if (sectionAdapter.isHeaderRow(firstRow + i)) {
                top = Math.min(top, getChildAt(i).getTop() - height);
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        stickyHeader.draw(canvas);
        canvas.restore();
    }

    /**
     * Turns the items into list rows: one header row per section, then the section's items in
     * rows of numColumns cells.
     */
    static class SectionAdapter extends BaseAdapter {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEMS = 1;

        private final StickyHeaderAdapter adapter;
        private final int columns;
        /** Per row: {first item, end item (exclusive)}; end is -1 for a header row. */
        private final List<int[]> rows = new ArrayList<>();
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                buildRows();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                buildRows();
                notifyDataSetInvalidated();
            }
        };

        SectionAdapter(StickyHeaderAdapter adapter, int columns) {
            this.adapter = adapter;
            this.columns = columns;
            adapter.registerDataSetObserver(observer);
            buildRows();
        }

        void release() {
            adapter.unregisterDataSetObserver(observer);
        }

        private void buildRows() {
            rows.clear();
            int count = adapter.getCount();
            int start = 0;
            while (start < count) {
                long id = adapter.getHeaderId(start);
                int end = start + 1;
                while (end < count && adapter.getHeaderId(end) == id) {
                    end++;
                }
                rows.add(new int[]{start, -1});
                for (int i = start; i < end; i += columns) {
                    rows.add(new int[]{i, Math.min(i + columns, end)});
                }
                start = end;
            }
        }

        boolean isHeaderRow(int row) {
            return row < rows.size() && rows.get(row)[1] < 0;
        }

        View getHeaderForRow(int row, View convertView, ViewGroup parent) {
            return adapter.getHeaderView(rows.get(row)[0], convertView, parent);
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int row) {
            return rows.get(row);
        }

        @Override
        public long getItemId(int row) {
            return row;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int row) {
            return isHeaderRow(row) ? TYPE_HEADER : TYPE_ITEMS;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /** Rows are not list items of their own; taps go to the cells' own listeners. */
        @Override
        public boolean isEnabled(int row) {
            return false;
        }

        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            int[] range = rows.get(row);
            if (range[1] < 0) {
                return adapter.getHeaderView(range[0], convertView, parent);
            }
            LinearLayout rowView = (LinearLayout) convertView;
            if (rowView == null) {
                rowView = new LinearLayout(parent.getContext());
                rowView.setOrientation(LinearLayout.HORIZONTAL);
                for (int i = 0; i < columns; i++) {
                    rowView.addView(new FrameLayout(parent.getContext()),
                            new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                }
            }
            for (int i = 0; i < columns; i++) {
                FrameLayout cell = (FrameLayout) rowView.getChildAt(i);
                int position = range[0] + i;
                if (position >= range[1]) {
                    // Cells past the end of the section stay empty.
                    cell.removeAllViews();
                    continue;
                }
                View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
                View item = adapter.getView(position, old, cell);
                if (item != old) {
                    cell.removeAllViews();
                    cell.addView(item);
                }
            }
            return rowView;
        }
    }
}
