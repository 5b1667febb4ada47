/*
 * Renders an insurance order as a RecyclerView list of mixed rows: a header image, a title block
 * with store, time and customer details, drug lines, and a footer of totals and balances.
 * getItemViewType turns each item's TYPE into its enum ordinal. onCreateViewHolder maps that
 * ordinal back to one of four holder classes, and onBindViewHolder switches on the same TYPE to
 * cast the holder and fill it. These three methods must agree on the mapping, because a mismatch
 * would make a cast in onBindViewHolder fail.
 */
package com.neusoft.gopaync.siquery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.DateUtils2;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.siquery.data.SiOrderData;

import java.util.List;

/**
 * 医保订单列表适配器
 */
public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    private Context context;
    private List<SiOrderData> items;

    public OrderAdapter(Context context, List<SiOrderData> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * 获取RecyclerView的每个cell的ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // viewType is the ordinal from getItemViewType, so an item of type CONTENT arrives as
        // CONTENT.ordinal() and matches the third branch.
        if (viewType == SiOrderData.TYPE.HEAD_IMG.ordinal()) {
            // LayoutInflater.from is static, so this inflates with the parent's context. Passing
            // parent with attachToRoot false gives the row the RecyclerView's layout params and
            // leaves attaching it to the RecyclerView.
            View headImg = inflater.from(parent.getContext()).inflate(R.layout.view_siquery_order_item_headimg, parent, false);
            holder = new HeadImgViewHolder(headImg);
        } else if (viewType == SiOrderData.TYPE.HEAD_TITLE.ordinal()) {
            View head = inflater.from(parent.getContext()).inflate(R.layout.view_siquery_order_item_title, parent, false);
            holder = new TitleViewHolder(head);
        } else if (viewType == SiOrderData.TYPE.CONTENT.ordinal()) {
            View content = inflater.from(parent.getContext()).inflate(R.layout.view_siquery_order_item_content, parent, false);
            holder = new ContentHolder(content);
        } else if (viewType == SiOrderData.TYPE.FOOT_TITLE.ordinal()) {
            View foot = inflater.from(parent.getContext()).inflate(R.layout.view_siquery_order_item_footer, parent, false);
            holder = new FootHolder(foot);
        } else {
            // 其他类型按内容项处理
            View view = inflater.from(parent.getContext()).inflate(R.layout.view_siquery_order_item_content, parent, false);
            // Any other type still gets a content layout, so creation never returns null.
            // onBindViewHolder binds only the four known types, so such a row keeps its layout's
            // default text.
            holder = new ContentHolder(view);
        }
        return holder;
    }

    /**
     * RecyclerView的每个cell具体赋值
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder passed in was built from this item's own type ordinal, so each cast below
        // matches the holder class created for that type.
        SiOrderData item = items.get(position);
        SiOrderData.TYPE type = item.getType();
        // An item with no type is left unbound.
        if (type != null) {
            switch (type) {
                case HEAD_IMG:
                    bindHeadImgHolder((HeadImgViewHolder) holder, item);
                    break;
                case HEAD_TITLE:
                    bindTitleHolder((TitleViewHolder) holder, item);
                    break;
                case CONTENT:
                    bindContentHolder((ContentHolder) holder, item);
                    break;
                case FOOT_TITLE:
                    bindFootHolder((FootHolder) holder, item);
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        SiOrderData item = items.get(position);
        // The ordinal of the item's TYPE (the enum's first constant yields 0) is the viewType
        // handed to onCreateViewHolder. The type must be non-null here.
        return item.getType().ordinal();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, giving zero rows.
        return items == null ? 0 : items.size();
    }

    // 头部的imgType
    public static class HeadImgViewHolder extends RecyclerView.ViewHolder {
        public HeadImgViewHolder(View view) {
            super(view);
        }
    }

    private void bindHeadImgHolder(HeadImgViewHolder holder, SiOrderData item) {
        // 头部图片无需绑定数据
    }

    // 头部的TitleType
    public static class TitleViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rootLayout;
        private TextView storeView;//门店名称
        private TextView timeView;//时间
        private TextView customerView;//顾客姓名
        private TextView personNoView;//人员编号
        private TextView noView;//编号

        public TitleViewHolder(View view) {
            super(view);
            rootLayout = (RelativeLayout) view.findViewById(R.id.layoutRoot);
            storeView = (TextView) view.findViewById(R.id.textViewStore);
            timeView = (TextView) view.findViewById(R.id.textViewTime);
            customerView = (TextView) view.findViewById(R.id.textViewCustomer);
            personNoView = (TextView) view.findViewById(R.id.textViewPersonNo);
            noView = (TextView) view.findViewById(R.id.textViewNo);
        }
    }

    /**
     * Store, customer, person number and order number are copied straight from the item; only the
     * time needs formatting.
     */
    private void bindTitleHolder(TitleViewHolder holder, SiOrderData item) {
        holder.storeView.setText(item.getStoreName());
        // Formats the order time with DateUtils2's default pattern before display.
        String time = DateUtils2.getStringByFormat(item.getTime(), DateUtils2.DEFAULT_FORMAT);
        holder.timeView.setText(time);
        holder.customerView.setText(item.getCustomer());
        holder.personNoView.setText(item.getPersonNo());
        holder.noView.setText(item.getNo());
    }

    // 内容的ContentType
    public static class ContentHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rootLayout;
        private TextView drugLabelView;//药品标签
        private TextView drugPriceView;//药品价格
        private TextView drugNumView;//药品数量

        public ContentHolder(View view) {
            super(view);
            rootLayout = (RelativeLayout) view.findViewById(R.id.layoutRoot);
            drugLabelView = (TextView) view.findViewById(R.id.textViewDrugLabel);
            drugPriceView = (TextView) view.findViewById(R.id.textViewDrugPrice);
            drugNumView = (TextView) view.findViewById(R.id.textViewDrugNum);
        }
    }

    private void bindContentHolder(ContentHolder holder, SiOrderData item) {
        holder.drugLabelView.setText(item.getItemName());
        // The quantity is prefixed with x, so a count of 3 shows as x3; the item number must be
        // non-null for toString.
        holder.drugNumView.setText("x" + item.getItemNum().toString());
        // The line amount goes through the shared price formatter.
        holder.drugPriceView.setText(StringUtils2.getBigDecimalStringPrice(item.getItemSum()));
    }

    // 尾部的FootType
    public static class FootHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rootLayout;
        private TextView totalView;//总计
        private TextView payView;//支付
        private TextView ownView;//自费
        private TextView balanceBeforeView;//支付前余额
        private TextView balanceAfterView;//支付后余额

        public FootHolder(View view) {
            super(view);
            rootLayout = (RelativeLayout) view.findViewById(R.id.layoutRoot);
            totalView = (TextView) view.findViewById(R.id.textViewTotal);
            payView = (TextView) view.findViewById(R.id.textViewPay);
            ownView = (TextView) view.findViewById(R.id.textViewOwn);
            balanceBeforeView = (TextView) view.findViewById(R.id.textViewBalanceBefore);
            balanceAfterView = (TextView) view.findViewById(R.id.textViewBalanceAfter);
        }
    }

    private void bindFootHolder(FootHolder holder, SiOrderData item) {
        // All five footer figures use the same price formatter, so totals and balances share one
        // format.
        holder.totalView.setText(StringUtils2.getBigDecimalStringPrice(item.getTotalCost()));
        holder.payView.setText(StringUtils2.getBigDecimalStringPrice(item.getPayCost()));
        holder.ownView.setText(StringUtils2.getBigDecimalStringPrice(item.getOwnCost()));
        holder.balanceBeforeView.setText(StringUtils2.getBigDecimalStringPrice(item.getBalanceBefore()));
        holder.balanceAfterView.setText(StringUtils2.getBigDecimalStringPrice(item.getBalanceAfter()));
    }
}
