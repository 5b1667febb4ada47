/*
 * Tests how StickyGridHeadersGridView wraps a StickyHeaderAdapter into rows. Each run of equal
 * header ids becomes a header row followed by item rows of four cells. Cells past the last item
 * are empty frames, and a reused row drops cells that its new section does not fill.
 * notifyDataSetChanged on the inner adapter reaches the wrapper, and an id repeated after a
 * different one starts a new section.
 */
package com.neusoft.gopaync.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.neusoft.gopaync.base.ui.stickyheadergridview.StickyGridHeadersGridView;
import com.neusoft.gopaync.base.ui.stickyheadergridview.StickyHeaderAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StickyGridHeadersGridViewTest {

    /** Items are their header ids; headers and cells are TextViews. */
    private static class Sections extends BaseAdapter implements StickyHeaderAdapter {
        /**
         * This list is the single source for the count, the items and the header ids.
         */
        final List<Long> ids = new ArrayList<>();

        @Override
        public int getCount() {
            return ids.size();
        }

        @Override
        public Object getItem(int position) {
            return ids.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            view.setText("item " + position);
            return view;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            // The header text names the id at the position, so each header row shows which section
            // it opens.
            view.setText("header " + ids.get(position));
            return view;
        }

        @Override
        public long getHeaderId(int position) {
            return ids.get(position);
        }
    }

    @Test
    public void eachSectionGetsAHeaderRowThenRowsOfFourAndFollowsDataChanges() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        StickyGridHeadersGridView grid = new StickyGridHeadersGridView(RuntimeEnvironment.getApplication());
        Sections sections = new Sections();
        sections.ids.addAll(Arrays.asList(1L, 1L, 1L, 1L, 1L, 2L, 2L));
        grid.setAdapter(sections);
        // getAdapter returns the row adapter built around Sections, not Sections itself.
        ListAdapter rows = grid.getAdapter();

        // header 1 | items 0-3 | item 4 | header 2 | items 5-6
        assertEquals(5, rows.getCount());
        assertEquals("header 2", ((TextView) rows.getView(3, null, parent)).getText().toString());
        LinearLayout lastRow = (LinearLayout) rows.getView(4, null, parent);
        // The last row still has four cells. Item 6 sits in cell 1, and cell 2 is an empty frame.
        assertEquals(4, lastRow.getChildCount());
        assertEquals("item 6", ((TextView) ((FrameLayout) lastRow.getChildAt(1)).getChildAt(0)).getText().toString());
        assertEquals(0, ((FrameLayout) lastRow.getChildAt(2)).getChildCount());

        // A reused row drops the cells past the end of its new section.
        LinearLayout reused = (LinearLayout) rows.getView(1, null, parent);
        // Row 2 holds only item 4, so reusing row 1's view returns the same instance, with cell 1
        // now empty.
        assertSame(reused, rows.getView(2, reused, parent));
        assertEquals(0, ((FrameLayout) reused.getChildAt(1)).getChildCount());

        // The same id further on, after another one, starts a new section.
        sections.ids.add(1L);
        // Without this notification the wrapper would keep its old row count.
        sections.notifyDataSetChanged();
        assertEquals(7, rows.getCount());
        // The new item forms a third section of header 1 plus one item row: 5 + 2 = 7 rows, with
        // the header at position 5.
        assertEquals("header 1", ((TextView) rows.getView(5, null, parent)).getText().toString());
    }
}
