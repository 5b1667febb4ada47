/*
 * Backs the sticky-header grid where a user picks home entries. getView shows each MainEntryModel
 * with a delete badge when it is checked and an add badge when it is not. getHeaderView and
 * getHeaderId supply each position's group header. Tapping a cell flips the entry's checked flag
 * and mirrors the change into the hosting DiyMainEntryActivity through removeEntry or addEntry, so
 * the adapter and the activity's edit list share the same model objects. The context must be that
 * activity, because every click casts it, and after each change the whole grid is redrawn so the
 * badges follow the flags.
 */
package com.neusoft.gopaync.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.ui.stickyheadergridview.StickyHeaderAdapter;
import com.neusoft.gopaync.base.util.IdCardUtils;
import com.neusoft.gopaync.home.DiyMainEntryActivity;
import com.neusoft.gopaync.home.data.MainEntryModel;

import java.util.List;

/**
 * 功能：个人化入口选择列表适配器
 */
public class DiyEntryGridAdapter extends BaseAdapter implements
        StickyHeaderAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Entries shown in order; a position indexes straight into this list, and clicks change the
     * entries' checked flags in place.
     */
    private List<MainEntryModel> entries;

    public DiyEntryGridAdapter(Context context, List<MainEntryModel> entries) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = null;
        // A recycled view already carries its ItemViewHolder as its tag, so the view lookups by id
        // run only once per inflated cell.
        if (convertView == null) {
            holder = new ItemViewHolder();

            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.view_drag_girdview_item, parent, false);

            // UI
            holder.deleteImg = (ImageView) convertView.findViewById(R.id.delete_img);
            holder.addImg = (ImageView) convertView.findViewById(R.id.add_img);
            holder.iconImg = (ImageView) convertView.findViewById(R.id.icon_img);
            holder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
            holder.container = convertView.findViewById(R.id.item_container);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        // 设置数据
        final MainEntryModel entry = entries.get(position);
        // Checked entries show only the delete badge and other entries only the add badge, so
        // exactly one of the two is visible after every bind.
        if (entry.isChecked()) {
            holder.deleteImg.setVisibility(View.VISIBLE);
            holder.addImg.setVisibility(View.GONE);
        } else {
            holder.deleteImg.setVisibility(View.GONE);
            holder.addImg.setVisibility(View.VISIBLE);
        }

        // 图标和标题
        holder.iconImg.setImageResource(entry.getIconResId());
        holder.nameView.setText(IdCardUtils.get2lineChineseString(entry.getTitle(), 6));
        holder.container.setBackgroundColor(context.getResources().getColor(R.color.gray_background));

        // A new listener is set on every bind because a recycled view would otherwise keep a
        // listener tied to an earlier position's entry.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cap is checked against the activity's edit list, not this adapter's list:
                // with 16 entries already chosen, a further tap shows the error and returns before
                // the flag or the list changes.
                if (entry.isChecked()) {
                    entry.setChecked(false);
                    ((DiyMainEntryActivity) context).removeEntry(entry);
                } else {
                    // 需要判断是否超过16个图标
                    List<MainEntryModel> newEntryList = ((DiyMainEntryActivity) context).getEditEntryList();
                    // 过界
                    if (newEntryList.size() >= 16) {
                        // 弹出错误提示
                        Toast.makeText(context, context.getString(R.string.activity_diy_entry_err_full),
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    entry.setChecked(true);
                    ((DiyMainEntryActivity) context).addEntry(entry);
                }
                // Rebinding every cell makes the tapped cell swap its badge; without this the flag
                // would change but the cell would keep showing the old badge.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    @Override
    public View getHeaderView(final int position, View convertView, final ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.view_diy_total_list_header, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.textViewHeader);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // The header text is read from the entry at this position, and getHeaderId below reads the
        // same entry's id.
        holder.titleView.setText(entries.get(position).getDomains());
        return convertView;
    }

    @Override
    public long getHeaderId(final int position) {
        return entries.get(position).getHeaderId();
    }

    private static class ItemViewHolder {
        private ImageView deleteImg;
        private ImageView addImg;
        private ImageView iconImg;
        private TextView nameView;
        private View container;
    }

    private static class HeaderViewHolder {
        private TextView titleView;
    }
}
