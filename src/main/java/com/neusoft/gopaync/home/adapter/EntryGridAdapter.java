/*
 * Binds a list of MainEntryModel entries to grid cells inflated from
 * view_home_entry_gridview_item, and keeps each cell's child views in a holder stored in the
 * cell's tag so recycled cells skip the lookups. getView writes the title and subtitle into the
 * cell and puts the entry's drawable into one of two image views, chosen by the useIconView flag.
 * A click calls HomeActivity.executeFunc with the entry's event type, event content and title. The
 * click handler casts the context to HomeActivity, so the adapter must be built with that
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
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.home.data.MainEntryModel;

import java.util.List;

public class EntryGridAdapter extends BaseAdapter {

	private Context context = null;
	private LayoutInflater inflater = null;
	private List<MainEntryModel> entries = null;
	
	// 显示类型
	private boolean useIconView = true;
	
	public EntryGridAdapter(Context context, List<MainEntryModel> entries) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.entries = entries;
	}

	public EntryGridAdapter(Context context, List<MainEntryModel> entries, boolean useIconView) {
		this(context, entries);
		this.useIconView = useIconView;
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
		// The id is the position itself, so it is stable only while the list order does not
		// change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EntryViewHolder holder = null;
		if (convertView == null) {
			// The cell is inflated against the grid so its XML layout params apply, but
			// attachToRoot is false because the grid adds the returned view itself.
			convertView = inflater.inflate(R.layout.view_home_entry_gridview_item, parent, false);
			holder = new EntryViewHolder();
			
			holder.titleView = (TextView) convertView.findViewById(R.id.textViewTitle);
			holder.subtitleView = (TextView) convertView.findViewById(R.id.textViewDesp);
			holder.iconView = (ImageView) convertView.findViewById(R.id.imageViewIcon);
			holder.backgroundView = (ImageView) convertView.findViewById(R.id.imageViewBg);
			holder.dividerView = (ImageView) convertView.findViewById(R.id.lineRight);
			
			// Storing the holder in the tag is what lets the else branch recover the child views
			// of a recycled cell.
			convertView.setTag(holder);
		} else {
			holder = (EntryViewHolder) convertView.getTag();
		}
		
		// Declared final because the click listener created below captures it.
		final MainEntryModel entry = entries.get(position);
		
		// Only entries with a non-empty title get text, an image and a click handler. For other
		// entries the row's text, images and click handler are cleared.
		if (StringUtils2.isNotEmpty(entry.getTitle())) {
			
			holder.titleView.setText(entry.getTitle());
			holder.subtitleView.setText(entry.getSubtitle());
			
			if (useIconView) {
				holder.iconView.setImageResource(entry.getIconResId());
				holder.iconView.setVisibility(View.VISIBLE);
				holder.backgroundView.setVisibility(View.GONE);
			} else {
				holder.backgroundView.setImageResource(entry.getIconResId());
				holder.backgroundView.setVisibility(View.VISIBLE);
				holder.iconView.setVisibility(View.GONE);
			}
			// Even positions show the right divider and odd ones hide it. For example, positions 0
			// and 2 show it while 1 and 3 do not. INVISIBLE keeps the divider's space in the
			// layout, unlike GONE.
			holder.dividerView.setVisibility(position % 2 == 0 ? View.VISIBLE : View.INVISIBLE);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((HomeActivity) context).executeFunc(entry.getEventType(), entry.getEventContent(), entry.getTitle());
				}
			});
		} else {
			// The reset is needed because convertView may be a recycled cell that still shows
			// another entry's text, images and click handler.
			holder.titleView.setText("");
			holder.subtitleView.setText("");
			holder.iconView.setImageDrawable(null);
			holder.backgroundView.setImageDrawable(null);
			convertView.setOnClickListener(null);
		}
		return convertView;
	}

	// 视图内部类
	class EntryViewHolder {
		private TextView titleView;
		private TextView subtitleView;
		private ImageView iconView;
		private ImageView backgroundView;
		private ImageView dividerView;
	}
}
