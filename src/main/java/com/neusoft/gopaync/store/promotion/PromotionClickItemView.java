/*
 * Custom row that shows one promotion's title and content from view_promotion_item and passes taps
 * to an optional listener. The constructor stores the texts and the listener, then runs init. init
 * inflates the layout, sets the texts and attaches the listener, in that order.
 */
package com.neusoft.gopaync.store.promotion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopaync.R;

/**
 * 促销信息自定义View整体
 */
public class PromotionClickItemView extends RelativeLayout {
    private Context context;

    private View itemView;
    private LayoutInflater inflater;

    //促销信息标题
    private TextView titleView;

    //促销信息内容
    private TextView contentView;

    //促销信息标题文本
    private String title;

    //促销信息内容文本
    private String content;

    //促销信息单击事件
    private OnClickListener clickListener;

    /**
     * 构造函数
     *
     * @param context
     * @param title
     * @param content
     */
    public PromotionClickItemView(Context context, String title, String content, OnClickListener clickListener) {
        // The fields are set before init because every init step reads them.
        super(context);
        this.context = context;
        this.title = title;
        this.content = content;
        this.clickListener = clickListener;
        init();
    }

    /**
     * 初期化
     */
    private void init() {
        initView();
        bindData();
        initClickListener();
    }

    /**
     * 初期化VIEW
     */
    @SuppressLint("InflateParams")
    private void initView() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the item's XML root layout params are dropped; addView then
        // places it in this RelativeLayout with default params.
        itemView = inflater.inflate(R.layout.view_promotion_item, null);
        if (itemView != null) {
            titleView = (TextView) itemView.findViewById(R.id.textViewTitle);
            contentView = (TextView) itemView.findViewById(R.id.textViewContent);

            addView(itemView);
        }
    }

    /**
     * 绑定数据
     */
    private void bindData() {
        titleView.setText(title);
        // Content is not limited to one line here, so long text wraps onto more lines.
        contentView.setText(content);
    }

    /**
     * 添加单击事件
     */
    private void initClickListener() {
        // A null listener leaves the row without a click handler. The listener is set on the
        // inflated child, not on this layout, so the child is what receives the taps.
        if (clickListener != null) {
            itemView.setOnClickListener(clickListener);
        }
    }
}
