/*
 * Binds a list of MedicalinsPayItem entries to rows of a list view. Each row shows a name, a
 * detail line and two images, with the text fields chosen by the item's type string. Items of type
 * "医保卡" show name and ID number. Items of type "银联卡" show bank name and card type.
 */
package com.neusoft.commpay.sdklib.medicalinspay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.commpay.sdklib.R;
import com.neusoft.commpay.sdklib.medicalinspay.bean.MedicalinsPayItem;

import java.util.List;

/**
 * 医保卡/银联卡列表适配器
 */
public class InsCardListAdapter extends BaseAdapter {

    /**
     * The list passed in is kept by reference, so changes to it appear after notifyDataSetChanged;
     * it must not be null because getCount reads its size.
     */
    public List<MedicalinsPayItem> items;

    private Context context;

    /**
     * 有参构造方法，itemList为数据集合
     */
    public InsCardListAdapter(Context context, List<MedicalinsPayItem> itemList) {
        this.items = itemList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the row id, so ids are not stable across list changes.
        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated for every call; the view argument is not used.
        View v = inflater.inflate(R.layout.medicalins_pay_bankcards, null);
        ViewHolder hold = new ViewHolder();
        hold.nameText = (TextView) v.findViewById(R.id.item_medicalins_pay_bankname);
        hold.detailText = (TextView) v.findViewById(R.id.item_medicalins_pay_cardtype);
        hold.resImage = (ImageView) v.findViewById(R.id.item_medicalins_pay_drawableres);
        hold.iconImage = (ImageView) v.findViewById(R.id.item_medicalins_pay_drawableicon);


        MedicalinsPayItem entity = items.get(pos);
        // getType must be non-null; a type matching neither string leaves the row as the layout
        // defines it.
        if (items.get(pos).getType().equals("医保卡")){
            hold.nameText.setText(entity.getName());
            hold.detailText.setText(entity.getIdNumber());
            hold.resImage.setImageResource(entity.getDrawableRes());
            hold.iconImage.setImageResource(entity.getDrawableIcon());
        } else if (items.get(pos).getType().equals("银联卡")) {
            hold.nameText.setText(entity.getBankName());
            hold.detailText.setText(entity.getCardType());
            hold.resImage.setImageResource(entity.getDrawableRes());
            hold.iconImage.setImageResource(entity.getDrawableIcon());
        }

        return v;
    }

    /**
     * Holds the four views found in one row while it is filled in.
     */
    static class ViewHolder {
        public ImageView resImage;
        public ImageView iconImage;
        public TextView nameText;
        public TextView detailText;
    }
}
