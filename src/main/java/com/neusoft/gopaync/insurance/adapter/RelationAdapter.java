/*
 * Shows a list of relation names, one text view per string, reusing each row's holder through the
 * view tag.
 */
package com.neusoft.gopaync.insurance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;

import java.util.List;

public class RelationAdapter extends BaseListAdapter<String>
{



    public RelationAdapter(Context ctx, List<String> entities)
    {
        super(ctx, entities);
    }

    /**
     * Inflates the row only when no recycled view is given. Otherwise it takes the holder from the
     * tag, then sets the string at position as the text.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder vHolder = null;
        if (convertView == null)
        {
            convertView = getInflater().inflate(R.layout.view_relation_item, null);
            vHolder = new ViewHolder();
            vHolder.nameView = (TextView) convertView.findViewById(R.id.textViewName);
            convertView.setTag(vHolder);
        }
        else
        {
            vHolder = (ViewHolder) convertView.getTag();
        }

        String relation = getItems().get(position);
        vHolder.nameView.setText(relation);

        return convertView;
    }


    private class ViewHolder
    {

        private TextView nameView;
    }
}
