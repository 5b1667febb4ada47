/*
 * Shows one page of a shared entry list in a grid. Every adapter position is shifted by page *
 * pageSize, so several adapters built on the same list with different page numbers each show their
 * own slice. Cells come from view_home_menu_gridview_item and reuse a holder kept in the view tag.
 * A tapped entry with a title is passed to HomeActivity.executeFunc, so the context must be that
 * activity.
 */
package com.neusoft.gopaync.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.IdCardUtils;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.home.data.MainEntryModel;

import java.util.List;

public class MenuGridAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater inflater = null;
	private List<MainEntryModel> entries = null;
	/**
	 * Page numbers start at zero. The count formula assumes page * pageSize does not exceed
	 * entries.size().
	 */
	private int page;
	private int pageSize;

	public MenuGridAdapter(Context context, List<MainEntryModel> entries,
			int page, int pageSize) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.entries = entries;
		this.page = page;
		this.pageSize = pageSize;
	}

	@Override
	public int getCount() {
		// A full page returns pageSize, and the last page returns whatever is left. For example,
		// with 14 entries and pageSize 8, page 0 gets 8 because 8 <= 14, and page 1 gets 14 - 8 =
		// 6 because 16 > 14.
		return (page + 1) * pageSize <= entries.size() ? 
				pageSize : (entries.size() - page * pageSize);
	}

	@Override
	public Object getItem(int position) {
		// Converts the page-local position into an index in the shared list. For example, position
		// 2 on page 1 with pageSize 8 reads entry 10.
		return entries.get(position + page * pageSize);
	}

	@Override
	public long getItemId(int position) {
		// Returns the absolute list index, so ids stay unique across pages.
		return position + page * pageSize;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.view_home_menu_gridview_item, parent,
					false);
			holder = new MenuViewHolder();

			holder.titleView = (TextView) convertView
					.findViewById(R.id.textViewTitle);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.imageViewIcon);
			convertView.setTag(holder);

		} else {
			holder = (MenuViewHolder) convertView.getTag();
		}

		int index = position + page * pageSize;
		final MainEntryModel entry = entries.get(index);
		if (StringUtils2.isNotEmpty(entry.getTitle())) {
			holder.titleView.setText(IdCardUtils.get2lineChineseString(entry.getTitle(),
					6));
			holder.iconView.setImageResource(entry.getIconResId());
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((HomeActivity) context).executeFunc(
							entry.getEventType(), entry.getEventContent(),
							entry.getTitle());
				}
			});
		} else {
			// Clears a recycled cell so an untitled entry does not keep the previous entry's text,
			// icon or click handler.
			holder.titleView.setText("");
			holder.iconView.setImageDrawable(null);
			convertView.setOnClickListener(null);
		}

		return convertView;
	}

	class MenuViewHolder {
		public TextView titleView;
		public ImageView iconView;
	}

}
