/*
 * Renders each StoreEntity as a compact list row showing name, icons, address, distance and
 * service line, with no phone or delivery time. Tapping a row opens StoreMainPageActivity with the
 * store's id in the "storeid" extra. Rows are recycled through a ViewHolder stored in the view
 * tag, and the name width is limited using the same window-width-minus-padding-and-icons
 * calculation as the detailed adapter. The context must be an Activity for the window-width cast.
 */
package com.neusoft.gopaync.store.storedetail.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.function.storelist.data.StoreEntity;
import com.neusoft.gopaync.store.storedetail.StoreMainPageActivity;

import java.util.List;

/**
 * 附近药店VIEW简洁模式
 */
public class StoreListLiteAdapter extends BaseListAdapter<StoreEntity> {

    /**
     * Supplies resources and the window width; it must be an Activity because getWindowWidth casts
     * it.
     */
    private Context context;

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Inflates the lite row layout only for new rows; recycled rows reuse the holder from
        // their tag.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.view_store_detaillist_lite_item, null);

            viewHolder = new ViewHolder();

            viewHolder.nameView = (TextView) convertView.findViewById(R.id.textViewName);
            viewHolder.ybIcon = (ImageView) convertView.findViewById(R.id.ico_yb);
            viewHolder.mbIcon = (ImageView) convertView.findViewById(R.id.ico_mb);
            viewHolder.addressView = (TextView) convertView.findViewById(R.id.textViewAddress);
            viewHolder.distanceView = (TextView) convertView.findViewById(R.id.textViewDistance);
            viewHolder.serviceView = (TextView) convertView.findViewById(R.id.textViewService);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final StoreEntity storeEntity = getItems().get(position);

        // 药店名最大宽度
        int paddingRight = 8;
        // Pixels throughout. Example: a width of 720 with a padding dimension of 10 gives 720 - 8
        // - 40 = 672, and each visible icon then subtracts the icon width.
        int nameWidth = getWindowWidth() - paddingRight - (int)(context.getResources().getDimension(R.dimen.store_detaillist_padding_h) * 4);

        // 药店名
        viewHolder.nameView.setText(storeEntity.getShortname());
        // ico_yb shows when either isIsprovsi or isIscitysi is true, and ico_mb when isIschronic
        // is true; each visible icon narrows the name.
        if(storeEntity.isIsprovsi() || storeEntity.isIscitysi()){
            viewHolder.ybIcon.setVisibility(View.VISIBLE);
            nameWidth = nameWidth - (int)(context.getResources().getDimension(R.dimen.storedrugsell_icon_width));
        }else{
            viewHolder.ybIcon.setVisibility(View.GONE);
        }

        if(storeEntity.isIschronic()){
            viewHolder.mbIcon.setVisibility(View.VISIBLE);
            nameWidth = nameWidth - (int)(context.getResources().getDimension(R.dimen.storedrugsell_icon_width));
        }else{
            viewHolder.mbIcon.setVisibility(View.GONE);
        }
        // Applied after both checks, so every bind recomputes the width for that row's icons.
        viewHolder.nameView.setMaxWidth(nameWidth);
        // 地址
        viewHolder.addressView.setText(storeEntity.getAddress());

        // 距离
        viewHolder.distanceView.setText(storeEntity.getDistance());
        // A null distance shows the distance_unknow text instead.
        if(storeEntity.getDistance() != null){
            viewHolder.distanceView.setText(storeEntity.getDistance());
        }else{
            viewHolder.distanceView.setText(context.getResources().getString(R.string.distance_unknow));
        }
        // 服务范围
        viewHolder.serviceView.setText("" + storeEntity.getDeliverytype() + "" + storeEntity.getDeliveryarea());

        // listView事件绑定
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(getContext(), StoreMainPageActivity.class);
                // getId() must be non-null when the row is tapped.
                intent.putExtra("storeid", storeEntity.getId().toString());
                getContext().startActivity(intent);
            }

        });

        return convertView;
    }
    /**
     * 取得窗体宽度
     *
     * @return
     */
    private int getWindowWidth() {
        Rect frame = new Rect();
        ((Activity) this.context).getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);
        // The right edge of the visible frame serves as the window width.
        int statusBarHeight = frame.right;
        return statusBarHeight;
    }

    public StoreListLiteAdapter(Context context, List<StoreEntity> items) {
        super(context, items);
        this.context = context;
    }

    /**
     * Holds only the six views this compact layout uses.
     */
    private class ViewHolder {
        private TextView nameView;
        private ImageView ybIcon;
        private ImageView mbIcon;
        private TextView distanceView;
        private TextView addressView;
        private TextView serviceView;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever rows are inserted or removed.
        return position;
    }
}
