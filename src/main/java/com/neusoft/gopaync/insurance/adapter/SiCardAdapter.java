/*
 * Shows SI cards in the relation row layout, one text line per card. The line is the person-type
 * label joined directly to the card number.
 */
package com.neusoft.gopaync.insurance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.insurance.data.SiCardInfo;

import java.util.List;

public class SiCardAdapter extends BaseListAdapter<SiCardInfo>
{

    public SiCardAdapter(Context ctx, List<SiCardInfo> entities)
    {
        super(ctx, entities);
    }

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
        SiCardInfo entity = getItems().get(position);
        // The label and the number are joined with no separator: type "2" and card "A1" give
        // "机关事业单位职工A1".
        vHolder.nameView.setText(getPersonTypeText(entity.getPerson_type()) + entity.getSicardNo());

        return convertView;
    }


    private class ViewHolder
    {
        private TextView nameView;
    }

    /**
     * Maps "1", "2" and "3" to fixed labels. Any other value, null included, gives "其他", because
     * equals is called on the literal.
     */
    private String getPersonTypeText(String personType)
    {
        String personTypeText = "其他";
        if("1".equals(personType)){
            personTypeText = "企业职工";
        }else if("2".equals(personType)){
            personTypeText = "机关事业单位职工";
        }else if("3".equals(personType)){
            personTypeText = "居民人员";
        }
        return personTypeText;
    }
}
