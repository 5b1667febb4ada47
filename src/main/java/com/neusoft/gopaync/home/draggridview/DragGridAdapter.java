/*
 * DragGridView calls reorderItems and setHidePosition while dragging, so the shared list itself
 * changes order and the dragged cell is drawn blank, while getView shows each MainEntryModel with
 * icon, wrapped title and delete mark. onItemClicked passes deletions on to DiyMainEntryActivity.
 * isFixed guards rendering, reordering and deleting, which keeps the trailing more entry in place.
 */
package com.neusoft.gopaync.home.draggridview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.IdCardUtils;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.home.DiyMainEntryActivity;
import com.neusoft.gopaync.home.data.MainEntryModel;

import java.util.List;

/**
 * 功能：首页个人化入口（编辑中）的可拖拽列表适配器。
 * 列表就是 DiyMainEntryActivity 的编辑列表，排序直接改动这个列表；末尾的“更多”入口固定在最后，
 * 不能被删除，也不能被别的入口挤走。Context 必须是 DiyMainEntryActivity。
 */
public class DragGridAdapter extends BaseListAdapter<MainEntryModel> {

    /**
     * 正在拖动的项所在位置，该项在列表中留空（由浮动图像代替），-1 表示没有拖动
     */
    private int hidePosition = -1;

    public DragGridAdapter(Context context, List<MainEntryModel> entries) {
        super(context, entries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are recycled through a ViewHolder tag, so every property below is set on each call
        // and none relies on what the recycled view showed before.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.view_drag_girdview_item, parent, false);
            holder = new ViewHolder();
            holder.deleteImg = (ImageView) convertView.findViewById(R.id.delete_img);
            holder.addImg = (ImageView) convertView.findViewById(R.id.add_img);
            holder.iconImg = (ImageView) convertView.findViewById(R.id.icon_img);
            holder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
            holder.container = convertView.findViewById(R.id.item_container);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MainEntryModel entry = getItems().get(position);
        // 编辑列表中的入口都只能删除；“更多”入口既不能删除也不能添加
        holder.addImg.setVisibility(View.GONE);
        holder.deleteImg.setVisibility(isFixed(position) ? View.GONE : View.VISIBLE);
        holder.iconImg.setImageResource(entry.getIconResId());
        holder.nameView.setText(IdCardUtils.get2lineChineseString(entry.getTitle(), 6));
        holder.container.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        // 被拖动的项留出空位，回收的视图要恢复可见
        convertView.setVisibility(position == hidePosition ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    /**
     * 是否为固定在末尾的“更多”入口
     */
    public boolean isFixed(int position) {
        List<MainEntryModel> entries = getItems();
        // The more entry is recognised by being last and by its title matching main_menu_more; a
        // more entry elsewhere, or a last entry with another title, is not fixed.
        return entries != null && position == entries.size() - 1
                && getContext().getString(R.string.main_menu_more).equals(entries.get(position).getTitle());
    }

    /**
     * 把 from 位置的入口移到 to 位置，其间的入口依次顺移。目标是“更多”入口或越界时不移动。
     * @return 是否移动了
     */
    public boolean reorderItems(int from, int to) {
        List<MainEntryModel> entries = getItems();
        // For example with A, B, C, More, moving 0 to 2 removes A to give B, C, More, then inserts
        // at 2 to give B, C, A, More. Any move from or onto the last More is refused, so it stays
        // at the end.
        if (entries == null || from == to || from < 0 || to < 0
                || from >= entries.size() || to >= entries.size() || isFixed(from) || isFixed(to)) {
            return false;
        }
        MainEntryModel entry = entries.remove(from);
        entries.add(to, entry);
        return true;
    }

    /**
     * 设置拖动中留空的位置，-1 取消
     */
    public void setHidePosition(int position) {
        hidePosition = position;
        // Redraws the whole grid, so the previously hidden cell reappears and the new one is
        // blanked.
        notifyDataSetChanged();
    }

    /**
     * 点击编辑列表中的入口即删除它（“更多”入口除外），并取消全部入口列表中的勾选
     */
    public void onItemClicked(int position) {
        List<MainEntryModel> entries = getItems();
        if (entries == null || position < 0 || position >= entries.size() || isFixed(position)) {
            return;
        }
        MainEntryModel entry = entries.get(position);
        // The cast throws ClassCastException if the adapter was built with any other Context.
        DiyMainEntryActivity activity = (DiyMainEntryActivity) getContext();
        activity.removeEntryChecked(entry);
        activity.removeEntry(entry);
    }

    /**
     * Holds the child views of one cell so findViewById runs only when the cell is inflated.
     */
    private static class ViewHolder {
        private ImageView deleteImg;
        private ImageView addImg;
        private ImageView iconImg;
        private TextView nameView;
        private View container;
    }
}
