/*
 * Lists the user's favourite products with a thumbnail, name, shop, current price, struck-through
 * market price, and insurance and prescription badges. A tap on a marketable product opens
 * DrugDetailActivity with the product's ids in extras. A long press asks for confirmation and then
 * calls the favourite-delete API through deleteFavorite. An "OK" reply removes that entity from
 * the adapter's list and redraws it. The context field is used by every listener, dialog and
 * request, and each row's holder is cached in its view tag.
 */
package com.neusoft.gopaync.function.favorite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.annotation.NonNull;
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
import com.neusoft.gopaync.function.druglist.data.VProductListFilterEntity;
import com.neusoft.gopaync.function.favorite.info.FavoriteInfo;
import com.neusoft.gopaync.store.drugdetail.DrugDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import retrofit.client.Header;

/**
 * @ClassName: FavoriteProductAdapter
 * @Description:收藏适配器
 */
public class FavoriteProductAdapter extends BaseListAdapter<VProductListFilterEntity> {

    private Context context;

    public FavoriteProductAdapter(Context context, List<VProductListFilterEntity> data) {
        super(context, data);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup groups) {
        ProductViewHolder holder;
        // Views are inflated and looked up only when there is no recycled view. The holder and the
        // strike-through paint flag then stay with the view across reuse.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.view_favor_list_product_item, null);

            holder = new ProductViewHolder();
            holder.fullnameView = (TextView) convertView.findViewById(R.id.product_fullname);
            holder.shopView = (TextView) convertView.findViewById(R.id.product_shop);
            holder.priceView = (TextView) convertView.findViewById(R.id.product_price);
            holder.oldPriceView = (TextView) convertView.findViewById(R.id.product_price_old);
            // setFlags replaces the whole flag set of the old-price paint, so strike-through
            // becomes its only flag.
            holder.oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//中划线
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.edrugstore_imageview_01);
            holder.insuranceIcon = (ImageView) convertView.findViewById(R.id.ico_yb);
            holder.prescriptionIcon = (ImageView) convertView.findViewById(R.id.ico_cf);
            convertView.setTag(holder);
        } else {
            holder = (ProductViewHolder) convertView.getTag();
        }
        // If getItem yields null, the row comes back unchanged, still showing the data and
        // listeners from its last bind.
        final VProductListFilterEntity product = (VProductListFilterEntity) getItem(position);
        if (product == null) {
            return convertView;
        }

        //设置点击跳转药品详细
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Products that are not marketable show a toast instead of opening the detail
                // screen.
                if (product.isMarketable()) {
                    Intent intent = new Intent();
                    // Every extra is passed as a String, so each id is converted with toString. A
                    // null id throws NullPointerException here, at tap time.
                    intent.putExtra("DrugProductID", product.getProductid().toString());// 数据
                    intent.putExtra("DrugMerchantidString", product.getMerchantid().toString());
                    intent.putExtra("DrugBrandName", product.getFacturername());
                    intent.putExtra("DrugStoreName", product.getShortname());
                    intent.putExtra("DrugStoreid", product.getStoreid().toString());
                    intent.setClass(context, DrugDetailActivity.class);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, context.getString(R.string.acc_collect_drug_not_in_market), Toast.LENGTH_LONG).show();
                }
            }
        });


        // HttpUrlStore turns the stored thumbnail path into a full URL. ImageLoader then loads it
        // asynchronously into the recycled ImageView, using the placeholder and error drawables
        // from imageOptions.
        String imageUrl = HttpUrlStore.loadImageHttpUrlString(getContext(), product.getThumbnail());
        ImageLoader.getInstance().displayImage(imageUrl, holder.thumbnailView,imageOptions);

        holder.fullnameView.setText(product.getFullname());
        holder.shopView.setText(product.getShortname());
        holder.priceView.setText(StringUtils2.getBigDecimalStringPrice(product.getCityprice()));
        holder.oldPriceView.setText(StringUtils2.getBigDecimalStringPrice(product.getMarketprice()));
        // Both badges are set to VISIBLE or GONE on every bind, so a reused row never keeps a
        // badge from the product it showed before.
        holder.insuranceIcon.setVisibility(product.isInsurance() ? View.VISIBLE : View.GONE);
        holder.prescriptionIcon.setVisibility(product.isPrescribed() ? View.VISIBLE : View.GONE);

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
                                FavoriteInfo info = new FavoriteInfo();
                                // The member id comes from the LoginModel instance obtained with
                                // the application context, read when the user confirms.
                                info.setMemberid(LoginModel.Instance(context.getApplicationContext()).getUserId());
                                // The merchant id is filled from the product's store id, and the
                                // product id is added so the request names a single product.
                                info.setMerchantid(product.getStoreid().toString());
                                info.setProductid(Long.toString(product.getProductid()));
                                // "product" is the type argument of the delete call;
                                // FavoriteStoreAdapter passes "shop" for stores.
                                deleteFavorite("product", info, product);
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
                // Returning true consumes the long press, so the click listener does not also open
                // the detail screen.
                return true;
            }
        });

        return convertView;
    }


    /**
     * Builds a FavoriteApi against the store base URL on every call, with a CookieStore attached
     * for the session cookies. If the builder returns null, the method returns with no request and
     * no message to the user.
     */
    private void deleteFavorite(String type, FavoriteInfo info, final VProductListFilterEntity entity) {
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
                // Only the exact body "OK" counts as success. Any other body, including null,
                // shows the failure toast and leaves the list unchanged.
                if (("OK").equals(data)) {
                    Toast.makeText(context, "已删除关注", Toast.LENGTH_LONG).show();
                    // remove(Object) drops the first element equal to the captured entity, so the
                    // right item goes even if positions shifted while the dialog was open.
                    getItems().remove(entity);
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(context, "取消关注失败，请稍候再试", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int code, List<Header> paramList, int errorcode, String paramString, Throwable error) {
                // A message is shown only for error codes from -9 to 9 with non-empty text. For
                // example, errorcode 3 with a message shows a toast, while errorcode 12 is only
                // logged.
                if (errorcode > -10 && errorcode < 10 && StringUtils2.isNotEmpty(paramString)) {
                    Toast.makeText(context, paramString, Toast.LENGTH_LONG).show();
                }
                Logger.e(FavoriteActivity.class.getSimpleName(), paramString);
            }
        });
    }

    /**
     * Images are not kept in memory but are cached on disk, and EXIF orientation is applied. The
     * default drawable shows while loading, and the error drawable shows for an empty URI or a
     * failed load.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.drug_image_default) // resource or drawable
            .showImageForEmptyUri(R.drawable.drug_image_error) // resource or drawable
            .showImageOnFail(R.drawable.drug_image_error) // resource or drawable
            .cacheInMemory(false) // 内存缓存
            .cacheOnDisk(true) // 硬盘缓存
            .considerExifParams(true)
            .build();

    private class ProductViewHolder {
        private TextView fullnameView;
        private TextView shopView;
        private TextView priceView;
        private TextView oldPriceView;
        private ImageView thumbnailView;
        private ImageView insuranceIcon;
        private ImageView prescriptionIcon;
    }
}
