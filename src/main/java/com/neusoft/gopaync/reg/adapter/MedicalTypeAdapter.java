/*
 * Binds a list of MdicalTypeEntity items to rows that each hold one button labelled with the
 * entity's name. A tap is not handled here: it is reported to the Handler given at construction as
 * a Message whose what is the tapped row's position, and the Handler's owner maps that index back
 * to its own list.
 */
package com.neusoft.gopaync.reg.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.reg.data.MdicalTypeEntity;

import java.util.List;

public class MedicalTypeAdapter extends BaseListAdapter<MdicalTypeEntity> {
    private LayoutInflater inflater;
    private Handler handler;

    public MedicalTypeAdapter(Context context, Handler paramHandler, List<MdicalTypeEntity> list) {
        super(context, list);
        this.inflater = LayoutInflater.from(context);
        this.handler = paramHandler;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a new row is inflated and its button cached in a holder stored as the
        // view tag, while a reused row gets its holder back from the tag, so findViewById runs
        // once per row.
        MedicalTypeViewHolder holder = null;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.view_bottomup_dialog_pay_type_list_item, null);
            holder = new MedicalTypeViewHolder();
            holder.button = (Button) convertView.findViewById(R.id.button);
            convertView.setTag(holder);
        } else {
            holder = (MedicalTypeViewHolder) convertView.getTag();
        }
        holder.button.setText(getItems().get(position).getMdicaltype_name());
        // A new listener is set on every bind so that a recycled button reports the position it
        // now shows, not the one it was first built for.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = position;
                handler.sendMessage(msg);
            }
        });
        return convertView;
    }

    public static class MedicalTypeViewHolder {
        public Button button;
    }
}
