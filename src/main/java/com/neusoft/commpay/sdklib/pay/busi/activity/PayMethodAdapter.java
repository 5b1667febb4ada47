/*
 * Turns each CommPayMethodsDTO.PayChannel into one checkbox row for a pay-method list. getView
 * reuses rows through a ViewHolder. It picks a left icon from the channel's method id, adds a
 * check selector on the right, and copies the item's checked state and method name onto the
 * CheckBox. Items come from BaseListAdapter through getItems.
 */
package com.neusoft.commpay.sdklib.pay.busi.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.commpay.sdklib.ResourceIds;
import com.neusoft.commpay.sdklib.base.display.DisplayUtil;
import com.neusoft.commpay.sdklib.pay.busi.bean.CommPayMethodsDTO;

import java.util.List;

public class PayMethodAdapter extends BaseListAdapter<CommPayMethodsDTO.PayChannel> {
    /**
     * 创建PayMethodAdapter列表适配器实例
     *
     * @param context Context
     */
    public PayMethodAdapter(Context context) {
        super(context);

    }

    /**
     * 创建PayMethodAdapter列表适配器实例
     *
     * @param context Context
     * @param items   List<CommPayMethodsDTO.PayChannel>
     */
    public PayMethodAdapter(Context context, List<CommPayMethodsDTO.PayChannel> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when no recycled view is given; the holder is stored as the
        // view's tag, so later calls skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getInflater().inflate(ResourceIds.layout.layout_chanels_item, null);
            holder.checkBox =(CheckBox)convertView .findViewById(ResourceIds.id.chb_chanel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommPayMethodsDTO.PayChannel venItem = getItems().get(position);
        // A channel with a null method id skips all binding, and the view is returned as it was
        // inflated or recycled.
        if (venItem.getChannel().getMethodId() != null) {
            int resourceId = 0;
            // Method ids "1" to "6" map to drawables; "3", "5" and "6" share the unionpay icon,
            // and any other id leaves resourceId at 0.
            switch (venItem.getChannel().getMethodId()) {
                case "1":
                    resourceId = ResourceIds.drawable.tenpay;
                    break;
                case "2":
                    resourceId = ResourceIds.drawable.alipay;
                    break;
                case "3":
                    resourceId = ResourceIds.drawable.unionpay;
                    break;
                case "4":
                    resourceId = ResourceIds.drawable.tpapay;
                    break;
                case "5":
                    resourceId = ResourceIds.drawable.unionpay;
                    break;
                case "6":
                    resourceId = ResourceIds.drawable.unionpay;
                    break;
                default:
                    break;
            }
            // Any exception thrown while loading drawables or binding the row is caught here and
            // ignored.
            try{
            Drawable drawableLeft = ContextCompat.getDrawable(getContext(), resourceId);
            Drawable drawableRight = ContextCompat.getDrawable(getContext(), ResourceIds.drawable.chanels_check_selector);
            // setCompoundDrawables draws each drawable at its current bounds, so the bounds are
            // set first: a 29dp square on the left and a 15dp square on the right, converted
            // through DisplayUtil.dip2px.
            drawableLeft.setBounds(0, 0, DisplayUtil.dip2px(getContext(), 29), DisplayUtil.dip2px(getContext(), 29));
            drawableRight.setBounds(0, 0, DisplayUtil.dip2px(getContext(), 15), DisplayUtil.dip2px(getContext(), 15));
            holder.checkBox.setCompoundDrawables(drawableLeft, null, drawableRight, null);
            // Both states are set explicitly, because a recycled CheckBox keeps the state of the
            // row it last showed.
            if(venItem.isChecked()){
                holder.checkBox.setChecked(true);
            }else{
                holder.checkBox.setChecked(false);
            }
            holder.checkBox.setText(venItem.getChannel().getMethodNameCn());
            }catch(Exception ex){

            }
        }

        return convertView;
    }

    /**
     * Caches the row's CheckBox so it is looked up once per inflated view.
     */
    private static class ViewHolder {
        CheckBox checkBox;
    }
}
