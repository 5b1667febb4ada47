/*
 * Lists the user's favourite stores with name, address, insurance and chronic-disease badges,
 * phone number, an optional highlighted delivery time, and delivery type and area. A tap on the
 * row opens StoreMainPageActivity for that store id, and a tap on the phone number opens the
 * dialer. A long press confirms and then calls the delete API with type "shop" through
 * deleteFavorite, which removes the store from the list on an "OK" reply. A null item is shown as
 * a blank row whose phone and order-area listeners do nothing. Row holders are cached in the view
 * tags and reused on recycled views.
 */
package com.neusoft.gopaync.function.favorite;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.favorite.FavoriteActivity;
import com.neusoft.gopaync.favorite.api.FavoriteApi;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.favorite.info.FavoriteInfo;
import com.neusoft.gopaync.function.storelist.data.StoreEntity;
import com.neusoft.gopaync.store.storedetail.StoreMainPageActivity;

import java.util.List;

import retrofit.client.Header;

/**
 * @ClassName: FavoriteStoreAdapter
 * @Description:收藏适配器
 */

public class FavoriteStoreAdapter extends BaseListAdapter<StoreEntity> {

    /**
     * Used for starting the store page, building dialogs, toasts, colour lookup and the delete
     * request.
     */
    private Context context;

    public FavoriteStoreAdapter(Context context, List<StoreEntity> data) {
        super(context, data);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup groups) {
        StoreViewHolder holder;
        if (convertView == null) {

            // Inflation and view lookups happen only for new rows; recycled rows get their holder
            // back from the tag.
            convertView = getInflater().inflate(R.layout.view_favor_list_store_item, null);

            holder = new StoreViewHolder();
            // orderLayout is looked up here but only used in the null-item branch, where its click
            // listener is replaced.
            holder.orderLayout = convertView.findViewById(R.id.order_layout);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_store_name);
            holder.addressView = (TextView) convertView.findViewById(R.id.item_store_address);
            holder.shipTimeView = (TextView) convertView.findViewById(R.id.item_store_shiptime);
            holder.serviceView = (TextView) convertView.findViewById(R.id.item_store_service);
            holder.insuranceIcon = (ImageView) convertView.findViewById(R.id.ico_yb);
            holder.chronicIcon = (ImageView) convertView.findViewById(R.id.ico_mb);
            holder.phoneView = (TextView) convertView.findViewById(R.id.shop_phone_no);
            convertView.setTag(holder);
        } else {
            holder = (StoreViewHolder) convertView.getTag();
        }
        // getItem is cast to StoreEntity; a null result takes the blanking branch below instead of
        // binding.
        final StoreEntity store = (StoreEntity) getItem(position);
        if (store != null) {
            //设置点击进入商店首页
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    // The store page receives the store id as a String extra under "storeid".
                    intent.putExtra("storeid", store.getId().toString());// 数据
                    intent.setClass(context, StoreMainPageActivity.class);
                    context.startActivity(intent);
                }
            });
            //长按取消收藏
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new MaterialDialog.Builder(context)
                            .title(R.string.prompt_alert)
                            .content("您确定要取消关注吗？")
                            .positiveText(R.string.action_confirm)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // For a shop favourite only the member id and the merchant id
                                    // (the store's id) are set, with no product id.
                                    FavoriteInfo info = new FavoriteInfo();
                                    info.setMemberid(LoginModel.Instance(context.getApplicationContext()).getUserId());
                                    info.setMerchantid(store.getId().toString());
                                    deleteFavorite("shop", info, store);
                                    dialog.dismiss();
                                }
                            })
                            .negativeText(R.string.action_cancel)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .cancelable(true)
                            .show();
                    // Returning true consumes the long press, so the row's click listener does not
                    // also open the store page.
                    return true;
                }
            });
            //绑定
            holder.nameView.setText(store.getShortname());
            holder.addressView.setText(store.getAddress());
            //是否医保
            if (store.isIsprovsi() || store.isIscitysi()) {
                holder.insuranceIcon.setVisibility(View.VISIBLE);
            } else {
                holder.insuranceIcon.setVisibility(View.GONE);
            }
            holder.chronicIcon.setVisibility(store.isIschronic() ? View.VISIBLE : View.GONE);
            // The phone field is left blank when the store has no number. The dial listener below
            // is attached either way.
            holder.phoneView.setText(StringUtils2.isNotEmpty(store.getTel()) ? store.getTel() : "");
            holder.phoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only opens the dialer with the number filled in. It places no
                    // call, so it needs no call permission.
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + store.getTel()));
                    getContext().startActivity(intent);
                }
            });
            //如果商店提供约定时间则显示
            if (StringUtils2.isNotEmpty(store.getDeliverytime())) {
                holder.shipTimeView.setVisibility(View.VISIBLE);
                // The span runs from index 1 (just after the leading character) to deliverytime
                // length + 1 (exclusive), so only the delivery time is coloured. For example,
                // "30分钟" becomes "约30分钟送达", and the span covers indices 1 to 4, exactly "30分钟".
                SpannableStringBuilder spBldr = highlightText("约" + store.getDeliverytime() + "送达", 1, store.getDeliverytime().length() + 1, context.getResources().getColor(R.color.main_text_color_red));
                holder.shipTimeView.setText(spBldr);
            } else {
                holder.shipTimeView.setVisibility(View.GONE);
            }

            //描述
            holder.serviceView.setText("【" + store.getDeliverytype() + "】" + store.getDeliveryarea());
        } else {
            // Clears every text and badge so a recycled row shows nothing of the store it last
            // held. The no-op listeners replace any earlier phone or order-area handler.
            holder.insuranceIcon.setVisibility(View.GONE);
            holder.chronicIcon.setVisibility(View.GONE);
            holder.nameView.setText("");
            holder.addressView.setText("");
            holder.shipTimeView.setText("");
            holder.serviceView.setText("");
            holder.phoneView.setText("");
            holder.phoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            holder.orderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
        return convertView;
    }

    /**
     * Colours str from start (inclusive) to end (exclusive). SPAN_EXCLUSIVE_EXCLUSIVE keeps text
     * inserted at either edge uncoloured. An end beyond str's length makes setSpan throw
     * IndexOutOfBoundsException.
     */
    private SpannableStringBuilder highlightText(String str, int start, int end, int color) {
        SpannableStringBuilder spann = new SpannableStringBuilder(str);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        spann.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spann;
    }

    /**
     * Builds a fresh FavoriteApi with a cookie store on each call, and returns silently if none
     * can be created. This mirrors FavoriteProductAdapter, but sends the type given by the caller.
     */
    private void deleteFavorite(String type, FavoriteInfo info, final StoreEntity store) {
        CookieStore cookieStore = new CookieStore(context);
        FavoriteApi api = (FavoriteApi) new ServiceBuilder<>(context,
                HttpUrlStore.loadStoreHttpUrl(context), FavoriteApi.class)
                .setCookie(cookieStore).create();
        if (api == null) {
            return;
        }
        api.favorDelete("delete", type, info, new ApiCallback<String>(context, String.class) {
            @Override
            public void onSuccess(int code, List<Header> paramList, String data) {
                // Only the literal body "OK" removes the store. Any other reply shows a toast and
                // leaves the list as it was.
                if (("OK").equals(data)) {
                    Toast.makeText(context, "已删除关注", Toast.LENGTH_LONG).show();
                    // The captured store object is removed by equality rather than by position,
                    // then notifyDataSetChanged redraws the list.
                    getItems().remove(store);
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(context, "取消关注失败，请稍候再试", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int code, List<Header> paramList, int errorcode, String paramString, Throwable error) {
                // Server messages are shown only for error codes from -9 to 9 with non-empty text;
                // every failure is logged under the FavoriteActivity tag.
                if (errorcode > -10 && errorcode < 10 && StringUtils2.isNotEmpty(paramString)) {
                    Toast.makeText(context, paramString, Toast.LENGTH_LONG).show();
                }
                Logger.e(FavoriteActivity.class.getSimpleName(), paramString);
            }
        });
    }

    /**
     * Holds the row's views so that recycled rows skip findViewById. orderLayout is kept only to
     * reset its listener for null items.
     */
    private class StoreViewHolder {

        private View orderLayout;

        private TextView nameView;
        private TextView addressView;
        private TextView shipTimeView;
        private TextView serviceView;

        private ImageView insuranceIcon;
        private ImageView chronicIcon;

        private TextView phoneView;

    }
}
