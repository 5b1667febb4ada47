/*
 * Read-only promotion row: it inflates view_promotion_item, fills in title and content, then
 * limits the content to one line. init runs these steps in that order, since both binding and
 * styling need the text views found by initView.
 */
package com.neusoft.gopaync.store.promotion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopaync.R;

/**
 * 促销信息自定义View整体
 */
public class PromotionItemView extends RelativeLayout {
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

    /**
     * 构造函数
     *
     * @param context
     * @param title
     * @param content
     */
    public PromotionItemView(Context context, String title, String content) {
        super(context);
        this.context = context;
        this.title = title;
        this.content = content;
        // The texts are stored before init because bindData reads them.
        init();
    }

    /**
     * 初期化
     */
    private void init() {
        initView();
        bindData();
        initContentStyle();
    }

    /**
     * 初期化VIEW
     */
    @SuppressLint("InflateParams")
    private void initView() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the XML root layout params are dropped and addView gives the
        // child default RelativeLayout params.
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
        contentView.setText(content);
    }

    /**
     * 促销信息内容TextView的样式
     */
    private void initContentStyle() {
        // Text that does not fit is cut to a single line ending in an ellipsis, so long content
        // does not add lines to the row.
        contentView.setSingleLine();
        contentView.setEllipsize(TextUtils.TruncateAt.END);
    }

}
