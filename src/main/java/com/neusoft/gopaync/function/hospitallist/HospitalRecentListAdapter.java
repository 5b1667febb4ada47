/*
 * Feeds a RecyclerView with one list that mixes section titles and hospitals, told apart by each
 * entity's displayType. A value of 1 is the recent title, 2 a recently registered hospital, 3 the
 * all-hospitals title, and any other value an ordinary hospital. Every row uses the same card
 * layout, and onBindViewHolder sets its colours, text, clickability and a selected tick. A tap on
 * a clickable card is passed to the caller's Handler as a Message.
 */
package com.neusoft.gopaync.function.hospitallist;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.function.hospitallist.data.HisHospitalEntity;

import java.util.List;

/**
 * Hospital Recent List Adapter.
 */
public class HospitalRecentListAdapter extends RecyclerView.Adapter<HospitalRecentListAdapter.ViewHolder> {

    /**
     * getItemViewType returns these constants' ordinals, so their order fixes the numbers: recent
     * title 0, recent 1, all title 2, all 3.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_RECENT_TITLE,
        ITEM_TYPE_RECENT,
        ITEM_TYPE_ALL_TITLE,
        ITEM_TYPE_ALL,
    }

    private Context context;
    private List<HisHospitalEntity> hospitals;
    private final LayoutInflater inflater;
    /**
     * Id of the hospital to mark with the tick; null, as set by the three-argument constructor,
     * marks none.
     */
    private Long selectedId = null;
    /**
     * Receives every tap; onItemClick sends to it directly, so it must be non-null before any card
     * is tapped.
     */
    private Handler handler;

    public HospitalRecentListAdapter(Context context, List<HisHospitalEntity> hospitals, Long id, Handler handler) {
        this.context = context;
        this.hospitals = hospitals;
        inflater = LayoutInflater.from(context);
        selectedId = id;
        this.handler = handler;
    }

    public HospitalRecentListAdapter(Context context, List<HisHospitalEntity> hospitals, Handler handler) {
        this.context = context;
        this.hospitals = hospitals;
        inflater = LayoutInflater.from(context);
        selectedId = null;
        this.handler = handler;
    }

    @Override
    public HospitalRecentListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the card the RecyclerView's
        // layout params and leaves attaching the view to the RecyclerView.
        View v = inflater.from(parent.getContext()).inflate(R.layout.view_hospital_recent_list_item, parent, false);
        HospitalRecentListAdapter.ViewHolder vh = new HospitalRecentListAdapter.ViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(HospitalRecentListAdapter.ViewHolder holder, final int position) {
        final HisHospitalEntity entity = hospitals.get(position);
        // Every branch sets background, text colour, tick visibility and clickability, because a
        // recycled holder may still carry the look of a different row type.
        switch (entity.getDisplayType()) {
            case 1: // 最近挂号
                holder.cardView.setBackgroundColor(context.getResources().getColor(R.color.main_bg_color_gray));
                holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
                holder.selectedIcon.setVisibility(View.INVISIBLE);
                holder.nameText.setText(R.string.activity_hospital_list_recent_item_title);
                holder.cardView.setClickable(false);
                break;
            case 2: // 最近挂号医院
                holder.cardView.setBackgroundColor(context.getResources().getColor(R.color.white));
                holder.nameText.setTextColor(context.getResources().getColor(R.color.main_text_color));
                holder.nameText.setText(entity.getName());
                holder.selectedIcon.setVisibility(View.INVISIBLE);
                holder.cardView.setClickable(true);
                break;
            case 3: // 全部医院
                holder.cardView.setBackgroundColor(context.getResources().getColor(R.color.main_bg_color_gray));
                holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
                holder.selectedIcon.setVisibility(View.INVISIBLE);
                holder.nameText.setText(R.string.activity_hospital_list_title_default);
                holder.cardView.setClickable(false);
                break;
            default: // 所有医院
                holder.cardView.setBackgroundColor(context.getResources().getColor(R.color.white));
                holder.nameText.setTextColor(context.getResources().getColor(R.color.main_text_color));
                // Only default rows can show the tick, and only when selectedId is set and equals
                // this entity's id; with selectedId 7, the hospital with id 7 shows the tick and
                // all others stay invisible.
                if (selectedId == null || !entity.getId().equals(selectedId)) {
                    holder.selectedIcon.setVisibility(View.INVISIBLE);
                }
                else {
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                }
                holder.nameText.setText(entity.getName());
                holder.cardView.setClickable(true);
                break;
        }

        // Setting a listener makes the card clickable, so the state chosen above is put back and
        // the two title rows stay untappable.
        boolean clickable = holder.cardView.isClickable();
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(entity);
            }
        });
        holder.cardView.setClickable(clickable);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a displayType of 3 maps to ITEM_TYPE_ALL_TITLE and view type 2, while 0 or 5
        // falls to the default and gives view type 3.
        HisHospitalEntity entity = hospitals.get(position);
        int viewType;
        ITEM_TYPE invoiceId;
        switch (entity.getDisplayType()) {
            case 1: // 最近挂号标题
                invoiceId = ITEM_TYPE.ITEM_TYPE_RECENT_TITLE;
                break;
            case 2: // 最近挂号医院
                invoiceId = ITEM_TYPE.ITEM_TYPE_RECENT;
                break;
            case 3: // 全部医院标题
                invoiceId = ITEM_TYPE.ITEM_TYPE_ALL_TITLE;
                break;
            default: // 全部医院
                invoiceId = ITEM_TYPE.ITEM_TYPE_ALL;
                break;
        }
        viewType = invoiceId.ordinal();

        return viewType;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no bind is attempted on it.
        return hospitals == null ? 0 : hospitals.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private ImageView selectedIcon;
        private TextView nameText;

        public ViewHolder(View v) {
            super(v);
            cardView = (CardView) v.findViewById(R.id.layoutRoot);
            selectedIcon = (ImageView) v.findViewById(R.id.hospital_selected);
            nameText = (TextView) v.findViewById(R.id.hospital_name);
        }
    }

    /**
     * Wraps the tapped hospital in a Bundle under key data, in a message whose what is 1, so the
     * receiving Handler finds the hospital there.
     */
    private void onItemClick(HisHospitalEntity hospital) {
        Message msg = new Message();
        Bundle bundle =new Bundle();
        bundle.putSerializable("data", hospital);
        msg.setData(bundle);
        msg.what = 1;
        handler.sendMessage(msg);
    }
}
