/*
 * Backs a list of person identities. A row view is inflated once, its two text views are found
 * once and kept in a holder stored as its tag, and then the row is refilled from the item at each
 * position whenever the view is recycled.
 */
package com.neusoft.si.j2clib.webview.person;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.si.j2clib.AppResources;

import java.util.List;

/**
 * 参保身份选择列表：每行显示姓名和个人编号
 */
public class PersonIdentityAdapter extends BaseAdapter {

    private final List<PersonInfo2> list;
    private final LayoutInflater inflater;

    public PersonIdentityAdapter(List<PersonInfo2> list, Context context) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows no rows instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public PersonInfo2 getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows the row, not the person, if the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only new rows pay for inflation and view lookups; recycled rows reuse the holder from
        // their tag.
        if (convertView == null) {
            convertView = inflater.inflate(AppResources.LayoutIds.j2clib_item_person_identity, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(AppResources.ViewIds.textViewPersonName);
            holder.personNumber = (TextView) convertView.findViewById(AppResources.ViewIds.textViewPersonNumber);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PersonInfo2 person = getItem(position);
        holder.name.setText(person.getName());
        // Without a person number the line is left empty, so no bare prefix or the text null is
        // shown.
        holder.personNumber.setText(person.getPersonNumber() == null ? "" : "个人编号：" + person.getPersonNumber());
        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        TextView personNumber;
    }
}
