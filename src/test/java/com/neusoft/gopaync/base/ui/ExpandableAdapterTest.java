/*
 * Tests how ExpandableAdapter flattens groups and children into RecyclerView positions. TwoGroups
 * has fixed child counts of 2 and 3, and uses the group position as the group view type and 1 as
 * every child's type. Every create and bind call is appended to bound, so the order of log entries
 * shows which group or child a flat position resolves to. A collapsed group is one row, while an
 * expanded group's children follow its row. Group view types are encoded as 0 minus the type and
 * decoded again in onCreateViewHolder.
 */
package com.neusoft.gopaync.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.neusoft.gopaync.base.ui.expandablerecyclerview.ExpandableAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExpandableAdapterTest {

    /** Two groups with 2 and 3 children; records what gets bound. */
    private static class TwoGroups extends ExpandableAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder> {
        /**
         * Entries are kept in call order, and later assertions index into them by that order.
         */
        final List<String> bound = new ArrayList<>();

        @Override
        public int getGroupCount() {
            return 2;
        }

        @Override
        public int getChildCount(int groupPosition) {
            return groupPosition == 0 ? 2 : 3;
        }

        @Override
        public int getGroupItemViewType(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getChildItemViewType(int groupPosition, int childPosition) {
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
            bound.add("createGroup " + viewType);
            return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
        }

        @Override
        public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition) {
            bound.add("group " + groupPosition);
        }

        @Override
        public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
            bound.add("createChild " + viewType);
            return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
        }

        @Override
        public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition) {
            bound.add("child " + groupPosition + ":" + childPosition);
        }
    }

    @Test
    public void expandedGroupsShowTheirChildrenBelowThem() {
        TwoGroups adapter = new TwoGroups();
        // Both groups start collapsed, so only the two group rows count.
        assertEquals(2, adapter.getItemCount());

        adapter.expandGroup(1);
        assertTrue(adapter.isExpanded(1));
        // Expanding group 1 adds its 3 children: 2 + 3 = 5 rows.
        assertEquals(5, adapter.getItemCount());
        // Rows: group 0, group 1, 1:0, 1:1, 1:2. Group rows get 0 minus their type.
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(-1, adapter.getItemViewType(1));
        assertEquals(1, adapter.getItemViewType(2));
        // A null holder is enough here because the bind only logs. Position 4 is the last row,
        // child 1:2.
        adapter.onBindViewHolder(null, 4);
        assertEquals("child 1:2", adapter.bound.get(0));

        adapter.expandAllGroup();
        // Both groups expanded give 2 + 2 + 3 = 7 rows.
        assertEquals(7, adapter.getItemCount());
        // Rows: group 0, 0:0, 0:1, group 1, ...
        adapter.onBindViewHolder(null, 3);
        adapter.onBindViewHolder(null, 2);
        assertEquals("group 1", adapter.bound.get(1));
        assertEquals("child 0:1", adapter.bound.get(2));

        adapter.collapseGroup(0);
        assertFalse(adapter.isExpanded(0));
        // Collapsing group 0 removes its 2 children: 7 - 2 = 5.
        assertEquals(5, adapter.getItemCount());

        // View types go back to the subclass's own: -1 is group type 1, 1 is child type 1.
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // -1 decodes to group type 1 and 1 to child type 1, and the matching create method logs
        // each.
        adapter.onCreateViewHolder(parent, -1);
        adapter.onCreateViewHolder(parent, 1);
        assertEquals("createGroup 1", adapter.bound.get(3));
        assertEquals("createChild 1", adapter.bound.get(4));
    }
}
