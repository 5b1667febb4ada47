/*
 * Renders each StoreEntity as a detailed list row and opens StoreMainPageActivity for the tapped
 * store with its id in the "storeid" extra. Rows are recycled through a ViewHolder kept in the
 * view's tag, and every field is rewritten on each bind so recycled rows never keep old values.
 * The name's maximum width is worked out from the visible window width, minus fixed padding and
 * one icon width for each icon shown. Tapping the phone text starts the dialer, and a delivery
 * time, when present, is shown in red. The context must be an Activity, because getWindowWidth
 * casts it to one.
 */
package com.neusoft.gopaync.store.storedetail.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.function.storelist.data.StoreEntity;
import com.neusoft.gopaync.store.storedetail.StoreMainPageActivity;

import java.util.List;

/**
 * 附近药店VIEW
 */
public class StoreListAdapter extends BaseListAdapter<StoreEntity> {

    /**
     * Used for resources, for starting the dialer and for the window width; the cast in
     * getWindowWidth requires an Activity.
     */
    private Context context;

    /**
     * 是否使用完整模式
     */
    private boolean fullMode;

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated and its views looked up once; a recycled row gets the same holder
        // back from its tag.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.view_store_detaillist_item, null);

            viewHolder = new ViewHolder();

            viewHolder.nameView = (TextView) convertView.findViewById(R.id.textViewName);
            viewHolder.ybIcon = (ImageView) convertView.findViewById(R.id.ico_yb);
            viewHolder.mbIcon = (ImageView) convertView.findViewById(R.id.ico_mb);

            viewHolder.addressView = (TextView) convertView.findViewById(R.id.textViewAddress);
            viewHolder.distanceView = (TextView) convertView.findViewById(R.id.textViewDistance);
            viewHolder.phoneView = (TextView) convertView.findViewById(R.id.textViewPhone);

            viewHolder.shipTimeView = (TextView) convertView.findViewById(R.id.textViewShiptime);

            viewHolder.serviceView = (TextView) convertView.findViewById(R.id.textViewService);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final StoreEntity storeEntity = getItems().get(position);


        // 药店名最大宽度
        int paddingRight = 8;
        // getDimension returns pixels. Example: a width of 1080 with a padding dimension of 12
        // gives 1080 - 8 - 48 = 1024; with both icons shown and an icon width of 40, the limit
        // drops to 944.
        int nameWidth = getWindowWidth() - paddingRight - (int)(context.getResources().getDimension(R.dimen.store_detaillist_padding_h) * 4);

        // 药店名
        viewHolder.nameView.setText(storeEntity.getShortname());
        // ico_yb is shown when either isIsprovsi or isIscitysi is true, and its width is taken off
        // the name limit.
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
        // Set after both icon checks, so each bind recomputes the limit for that row's own icons.
        viewHolder.nameView.setMaxWidth(nameWidth);
        // 地址
        viewHolder.addressView.setText(storeEntity.getAddress());

        // 距离
        viewHolder.distanceView.setText(storeEntity.getDistance());
        // A null distance is replaced by the distance_unknow text, overriding the setText just
        // above.
        if(storeEntity.getDistance() != null){
            viewHolder.distanceView.setText(storeEntity.getDistance());
        }else{
            viewHolder.distanceView.setText(context.getResources().getString(R.string.distance_unknow));
        }

        // 电话
        final String phone = storeEntity.getTel();
        viewHolder.phoneView.setText(phone);
        viewHolder.phoneView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                Intent data = new Intent(Intent.ACTION_DIAL, Uri.parse("" + phone));
                context.startActivity(data);

            }
        });

        // The delivery-time line is shown only when getDeliverytime() is non-empty; the red span
        // starts at index 0 and runs for the delivery time's own length within storetip.
        if(StringUtils2.isNotEmpty(storeEntity.getDeliverytime())){
            viewHolder.shipTimeView.setVisibility(View.VISIBLE);
            SpannableStringBuilder stringBuilder = null;
            String storetip = "" + storeEntity.getDeliverytime() + "";

            stringBuilder = buildColoredText(storetip, 0,storeEntity.getDeliverytime().length(), context.getResources().getColor(R.color.main_text_color_red));

            viewHolder.shipTimeView.setText(stringBuilder);
        }else{
            // Hidden explicitly so a recycled row does not keep showing the previous store's
            // delivery time.
            viewHolder.shipTimeView.setVisibility(View.GONE);
        }

        // 服务范围
        viewHolder.serviceView.setText("" + storeEntity.getDeliverytype() + "" + storeEntity.getDeliveryarea());

        // listView事件绑定
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(getContext(), StoreMainPageActivity.class);
                // getId() must be non-null, or toString() throws here when the row is tapped.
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
        // Returns the right edge of the visible display frame in pixels, used as the available
        // width.
        int statusBarHeight = frame.right;
        return statusBarHeight;
    }

    public StoreListAdapter(Context context, List<StoreEntity> items,
                            boolean fullmode) {
        // fullMode is only stored here and is not read in getView.
        super(context, items);
        this.context = context;
        this.fullMode = fullmode;
    }

    /**
     * Caches the row's view lookups so binding does not call findViewById each time.
     */
    private class ViewHolder {
        private TextView nameView;
        private ImageView ybIcon;
        private ImageView mbIcon;
        private TextView distanceView;
        private TextView addressView;
        private TextView phoneView;
        private TextView serviceView;
        private TextView shipTimeView;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids are not stable when the list changes.
        return position;
    }

    private SpannableStringBuilder buildColoredText(String text, int start,
                                                    int end, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // With SPAN_EXCLUSIVE_EXCLUSIVE, text later inserted at either edge is not colored; for
        // example, start 0 and end 5 color only the first five characters.
        builder.setSpan(new ForegroundColorSpan(color), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
