package com.neusoft.gopaync.base.ui.stickyheadergridview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Adapter for StickyGridHeadersGridView: its items are grouped into sections by header id, and
 * each section is shown under the header view of its first item.
 */
public interface StickyHeaderAdapter extends ListAdapter {

    /**
     * Header view for the section that the item at position belongs to.
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);

    /**
     * Items next to each other with the same id share one header.
     */
    long getHeaderId(int position);
}
