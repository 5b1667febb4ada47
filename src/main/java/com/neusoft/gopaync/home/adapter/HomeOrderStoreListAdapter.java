/*
 * Binds the home screen's pharmacy order cards in a RecyclerView and starts the follow-up actions
 * from them. onBindViewHolder fills each card from an OrderResponseData, summarises its first
 * item, and loads the thumbnail through a Volley ImageLoader owned by this adapter. It also shows
 * the pay and buy-again buttons according to order status. Tapping the card opens
 * OrderDetailActivity. Pay goes straight to PayOnlineStoreActivity for ordinary orders, and
 * fetches insurance data first for chronic ones, meaning orders where both getGyr and getSicard
 * are non-null. Buy-again asks the store service to re-add the items and opens the drug cart on an
 * "OK" reply.
 */
package com.neusoft.gopaync.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.BMapManager;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.function.doctor.data.ImageCache;
import com.neusoft.gopaync.function.order.OrderListAdapter;
import com.neusoft.gopaync.function.order.data.OrderItemEntity;
import com.neusoft.gopaync.function.order.data.OrderResponseData;
import com.neusoft.gopaync.insurance.api.InsuranceApi;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.store.drugcart.DrugCartActivity;
import com.neusoft.gopaync.store.order.OrderDetailActivity;
import com.neusoft.gopaync.store.order.OrderListActivity;
import com.neusoft.gopaync.store.pay.PayOnlineStoreActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * 功能：首页药店订单列表适配器
 */
public class HomeOrderStoreListAdapter extends RecyclerView.Adapter<HomeOrderStoreListAdapter.ViewHolder> {
    private Context context;
    private final LayoutInflater inflater;
    private List<OrderResponseData> orderList;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    public HomeOrderStoreListAdapter(Context context, List<OrderResponseData> orderList) {
        this.context = context;
        this.orderList = orderList;
        inflater = LayoutInflater.from(context);
        // Each adapter builds its own request queue, and the image loader below sends all
        // thumbnail requests through it.
        requestQueue = Volley.newRequestQueue(context);
        imageLoader = new ImageLoader(requestQueue, new ImageCache());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_home_order_store_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final OrderResponseData order = orderList.get(position);
        // The flag is captured for the pay click and decides whether insurance data must be
        // fetched before the payment screen opens.
        final boolean isChronic = (order.getGyr() != null && order.getSicard() != null);

        holder.statusView.setText(order.getOrderstatusStr(BMapManager.getContext()));
        holder.titleView.setText(order.getStorename());

        // 显示药品信息摘要
        List<OrderItemEntity> ois = order.getList();
        String title = order.getStorename();
        String img = "";
        String desp = "";
        // The card title falls back to the first item's store name when the order's own name is
        // empty. The description is the first item's full name, with a count suffix when there are
        // more items. For example, three items whose first is named X give "X 等3项", and a single
        // item gives just its name. An empty or null list leaves the title as the order name and
        // the description empty.
        if (ois != null && ois.size() > 0) {
            OrderItemEntity oi = ois.get(0);
            if (StringUtils2.isEmpty(title))
                title = oi.getStorename();
            img = oi.getThumbnail();
            // The "" + concatenation turns a null full name into the text "null", which is
            // non-empty, so the count suffix is still appended in that case.
            desp = "" + oi.getFullname();
            String subMsg = " 等" + ois.size() + "项";
            if (ois.size() > 1 && desp.length() > 0)
                desp += subMsg;
        }

        // Overwrites the store name set a few lines above with the possibly substituted title.
        holder.titleView.setText(title);
        holder.timeView.setText(order.getCreatedateStr());
        holder.totalView.setText(StringUtils2.getBigDecimalStringPrice(order.getAllprice()));

        // 药品描述
        holder.descriptionView.setText(desp);

        // 药品图片
        if (holder.imageContainer != null) {
            // The holder may have shown another order before; cancelling its pending request keeps
            // a late image for that order from landing on this card. Clearing the field records
            // that nothing is in flight.
            holder.imageContainer.cancelRequest();
            holder.imageContainer = null;
        }
        // The default drawable goes on first, so an order with no thumbnail, or one still loading,
        // never keeps the previous card's picture.
        holder.picView.setImageResource(R.drawable.drug_image_default);
        if (StringUtils2.isNotEmpty(img)) {
            // 获取缩略图或原始图
            String url = HttpUrlStore.loadImageHttpUrlString(context, img);
            // 图片加载器
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.picView, R.drawable.drug_image_default, R.drawable.drug_image_error);
            // The returned container is kept so that the next bind of this holder can cancel it.
            // The listener shows the default image while loading and the error image if the load
            // fails.
            holder.imageContainer = imageLoader.get(url, listener);
        }

        // 取消订单
        holder.cancelButton.setVisibility(View.GONE);

        // 支付
        if (order.getShowstatus() == 1) {
            holder.payButton.setVisibility(View.VISIBLE);
        } else {
            holder.payButton.setVisibility(View.GONE);
        }
        // Listeners are set on every bind, including on hidden buttons, so a recycled holder
        // always acts on the order it currently displays.
        holder.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payOrder(order, isChronic);
            }
        });

        // 再次购买
        if (order.getGyr() != null && order.getSicard() != null) {
            // This test matches isChronic: chronic orders show buy-again only when showstatus is
            // 4, and all other orders always show it.
            if (order.getShowstatus() == 4) {
                holder.againButton.setVisibility(View.VISIBLE);
            } else {
                holder.againButton.setVisibility(View.GONE);
            }
        } else {
            holder.againButton.setVisibility(View.VISIBLE);
        }
        holder.againButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyAgain(order);
            }
        });

        // 打开详情
        OrderDetailClickListener clickListener = new OrderDetailClickListener(order);
        // A new listener per bind carries this card's order into the detail screen.
        holder.cardRoot.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no positions are bound.
        return (orderList == null) ? 0 : orderList.size();
    }

    /**
     * 监听打开订单详情
     */
    private class OrderDetailClickListener implements View.OnClickListener {
        private OrderResponseData order;

        public OrderDetailClickListener(OrderResponseData order) {
            this.order = order;
        }

        @Override
        synchronized public void onClick(View v) {
            // 看订单详情，无论有没有查看权限
            Intent intent = new Intent(context,
                    OrderDetailActivity.class);
            intent.setFlags(0x10000000);
            // The whole order object travels as an extra under "data_order_detail" for the detail
            // screen to read.
            intent.putExtra("data_order_detail", order);
            context.startActivity(intent);
        }
    }

    /**
     * 再次购买
     */
    private void buyAgain(final OrderResponseData order) {
        // 调用再次购买接口
        requestBuyAgain(order);
    }

    /**
     * 请求再次购买订单中的药品
     *
     * @param order
     */
    private void requestBuyAgain(final OrderResponseData order) {
        // Each call builds a fresh CookieStore and service against the store base URL. If the
        // builder returns null, the request is dropped without any message.
        CookieStore cookieStore = new CookieStore(
                context);
        OrderListActivity.OrderService service = new ServiceBuilder<OrderListActivity.OrderService>(
                context, HttpUrlStore.loadStoreHttpUrl(context),
                OrderListActivity.OrderService.class).setCookie(
                cookieStore).create();
        if (service == null)
            return;
        service.buyNormal(order.getOrderid().toString(),
                new ApiCallback<String>(context, String.class) {
                    @Override
                    public void onSuccess(int status, List<Header> headers, String body) {
                        // 判断接口是否调用成功
                        boolean isSuccess = "OK".equals(body);
                        if (isSuccess) {
                            // 打开购物车
                            Intent intent = new Intent();
                            intent.setClass(context,
                                    DrugCartActivity.class);
                            context.startActivity(intent);
                        } else {
                            Toast.makeText(context,
                                    context.getString(
                                            R.string.activity_orderlist_buyagain_error),
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(int status, List<Header> headers, int errorCode,
                                          String content, Throwable error) {
                        // 异常消息处理
                        if (errorCode > -10 && errorCode < 10) {
                            if (StringUtils2.isNotEmpty(content)) {
                                Toast.makeText(context, content,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        Logger.e(OrderListAdapter.class, content);
                    }
                });
    }

    /**
     * 支付订单
     *
     * @param order
     */
    private void payOrder(OrderResponseData order, boolean isChronic) {
        // Only the ordinary-order branch uses this list; the chronic path builds its own list
        // after the insurance reply arrives.
        List<OrderResponseData> orderDataList = new ArrayList<OrderResponseData>();//必须是arraylist类型
        orderDataList.add(order);

        // 慢病
        if (isChronic) {
            // Payment for a chronic order waits for the insurance record fetched with
            // getMgwsicard; payWithInsurance then opens the payment screen itself.
            payWithInsurance(order, isChronic);

            // 普通订单
        } else {
            Intent intent = new Intent();
            Bundle data = new Bundle();
            // The payment screen gets the chronic flag and a one-order list. The cast to
            // Serializable holds because the list is an ArrayList.
            data.putBoolean("isChronic", isChronic);
            data.putSerializable("OrderResponseDataList", (Serializable) orderDataList);
            intent.putExtras(data);
            intent.setClass(context, PayOnlineStoreActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * 获取医保信息
     *
     * @param order
     * @param isChronic
     */
    private void payWithInsurance(final OrderResponseData order, final boolean isChronic) {

        CookieStore cookieStore = new CookieStore(
                context);
        InsuranceApi service = new ServiceBuilder<InsuranceApi>(
                context, HttpUrlStore.loadStoreHttpUrl(context),
                InsuranceApi.class).setCookie(cookieStore)
                .create();
        // A null service ends the call silently, so the pay tap then has no visible effect.
        if (service == null)
            return;

        service.getInsurance(order.getMgwsicard(),
                new ApiCallback<PersonInfoEntity>(context,
                        PersonInfoEntity.class) {
                    @Override
                    public void onSuccess(int status, List<Header> headers, PersonInfoEntity body) {

                        // Only a non-null insurance reply starts payment; a null body leaves the
                        // user on this screen with no message.
                        if (body != null) {

                            List<OrderResponseData> orderDataList = new ArrayList<OrderResponseData>();//必须是arraylist类型
                            orderDataList.add(order);

                            Intent intent = new Intent();
                            Bundle data = new Bundle();
                            // The insurance record is added under "sicard", next to the same two
                            // extras an ordinary order gets.
                            data.putSerializable("sicard", body);  //对象保存
                            data.putBoolean("isChronic", isChronic);
                            data.putSerializable("OrderResponseDataList", (Serializable) orderDataList);
                            intent.putExtras(data);
                            intent.setClass(context, PayOnlineStoreActivity.class);
                            context.startActivity(intent);
                        }

                    }

                    @Override
                    public void onFailure(int status, List<Header> headers, int errorCode,
                                          String content, Throwable error) {
                        // 异常消息处理
                        if (errorCode > -10 && errorCode < 10) {
                            if (StringUtils2.isNotEmpty(content)) {
                                Toast.makeText(context, content,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        Logger.e(HomeOrderStoreListAdapter.class.getSimpleName(),
                                content);
                    }
                });

    }

    /**
     * Finds each card view once, when the holder is created, so binding only has to set values.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView timeView;
        private TextView statusView;
        private ImageView picView;
        private TextView descriptionView;
        private TextView totalView;
        private Button cancelButton;
        private Button payButton;
        private Button againButton;
        private ImageView doneImage;
        private CardView cardRoot;
        /**
         * Handle to the thumbnail request last started for this holder, or null; onBindViewHolder
         * cancels it before starting a new one.
         */
        private ImageLoader.ImageContainer imageContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            cardRoot = (CardView) itemView.findViewById(R.id.layoutRoot);
            titleView = (TextView) itemView.findViewById(R.id.textViewTitle);
            timeView = (TextView) itemView.findViewById(R.id.textViewTime);
            statusView = (TextView) itemView.findViewById(R.id.textViewStatus);
            picView = (ImageView) itemView.findViewById(R.id.imageViewPic);
            descriptionView = (TextView) itemView.findViewById(R.id.textViewDescription);
            totalView = (TextView) itemView.findViewById(R.id.textViewTotal);
            cancelButton = (Button) itemView.findViewById(R.id.buttonCancel);
            payButton = (Button) itemView.findViewById(R.id.buttonPay);
            againButton = (Button) itemView.findViewById(R.id.buttonAgain);
            doneImage = (ImageView) itemView.findViewById(R.id.imageViewDone);
        }
    }
}
