package com.neusoft.gopaync.base.ui.expandablerecyclerview;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.ViewGroup;

/**
 * RecyclerView adapter for groups that fold open to show their children. The list shows every
 * group row, and under each expanded group its child rows; groups start folded.
 * <p>
 * Group rows get the item view type 0 minus the group view type (so 0 or less) and child rows
 * their child view type, which must be 1 or more; onCreateViewHolder hands each to the matching
 * create method with the subclass's own view type.
 */
public abstract class ExpandableAdapter<GVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final String TAG = getClass().getSimpleName();

    private final SparseBooleanArray expandedGroups = new SparseBooleanArray();

    public abstract int getGroupCount();

    public abstract int getChildCount(int groupPosition);

    public abstract int getGroupItemViewType(int groupPosition);

    /** Must be 1 or more. */
    public abstract int getChildItemViewType(int groupPosition, int childPosition);

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GVH holder, int groupPosition);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, int groupPosition, int childPosition);

    public boolean isExpanded(int groupPosition) {
        return expandedGroups.get(groupPosition, false);
    }

    public void expandGroup(int groupPosition) {
        if (isExpanded(groupPosition)) {
            return;
        }
        expandedGroups.put(groupPosition, true);
        notifyItemRangeInserted(groupAdapterPosition(groupPosition) + 1, getChildCount(groupPosition));
    }

    public void collapseGroup(int groupPosition) {
        if (!isExpanded(groupPosition)) {
            return;
        }
        expandedGroups.put(groupPosition, false);
        notifyItemRangeRemoved(groupAdapterPosition(groupPosition) + 1, getChildCount(groupPosition));
    }

    public void expandAllGroup() {
        for (int i = 0; i < getGroupCount(); i++) {
            expandedGroups.put(i, true);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            count += 1 + (isExpanded(i) ? getChildCount(i) : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] item = locate(position);
        return item[1] < 0 ? -getGroupItemViewType(item[0]) : getChildItemViewType(item[0], item[1]);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType <= 0 ? onCreateGroupViewHolder(parent, -viewType)
                : onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] item = locate(position);
        if (item[1] < 0) {
            onBindGroupViewHolder((GVH) holder, item[0]);
        } else {
            onBindChildViewHolder((CVH) holder, item[0], item[1]);
        }
    }

    /** Adapter position of a group's own row. */
    private int groupAdapterPosition(int groupPosition) {
        int position = 0;
        for (int i = 0; i < groupPosition; i++) {
            position += 1 + (isExpanded(i) ? getChildCount(i) : 0);
        }
        return position;
    }

    /** {group, child} of an adapter position; child is -1 for the group's own row. */
    private int[] locate(int position) {
        for (int group = 0; group < getGroupCount(); group++) {
            if (position == 0) {
                return new int[]{group, -1};
            }
            position--;
            int children = isExpanded(group) ? getChildCount(group) : 0;
            if (position < children) {
                return new int[]{group, position};
            }
            position -= children;
        }
        throw new IndexOutOfBoundsException("No row at this position");
    }
}
