/*
 * Turns a list of Address items into list rows, reusing recycled row views through a ViewHolder
 * kept in each view's tag. Every row shows the gray map icon, the name and the detail. The row at
 * position 0 is then restyled as the current entry, with a different icon and a "[当前]" prefix
 * styled by text_red_style.
 */
package com.neusoft.gopaync.address.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.address.data.Address;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;

import java.util.List;

/**
 * 地址列表Adapter
 */
public class AddressAdapter extends BaseListAdapter<Address>{

    public AddressAdapter(Context context, List<Address> data) {
        super(context, data);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A new row is inflated and its three child views are looked up once, then stored in the
        // tag; a recycled row gets them back from its tag instead.
        if (view == null) {

            view = getInflater().inflate(R.layout.view_address_list_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView)view.findViewById(R.id.address_icon);
            holder.nameText = (TextView)view.findViewById(R.id.address_name);
            holder.detailText = (TextView)view.findViewById(R.id.address_detail);

            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        Address item = (Address) getItem(i);

        // Every row is first reset to the gray icon and plain name, because a recycled view may
        // still carry the position-0 icon and prefix.
        holder.icon.setImageResource(R.drawable.ico_address_map_gray);
        holder.nameText.setText(item.getName());
        holder.detailText.setText(item.getDetail());

        if (i == 0){
            holder.icon.setImageResource(R.drawable.ico_address_map);
            SpannableString ss = new SpannableString("[当前]" + item.getName());
            // The prefix "[当前]" is four characters long, so the span from 0 to 4 styles only the
            // prefix and leaves the name itself unstyled.
            ss.setSpan(new TextAppearanceSpan(getContext(), R.style.text_red_style), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.nameText.setText(ss, TextView.BufferType.SPANNABLE);
        }
        return view;
    }

    private class ViewHolder {
        private ImageView icon;
        private TextView nameText;
        private TextView detailText;
    }
}
