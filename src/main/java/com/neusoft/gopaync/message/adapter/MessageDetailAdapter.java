/*
 * Lists message records as cards in a RecyclerView and opens a linked page when an enabled card is
 * tapped. getItemViewType turns each record's numeric type (0 text, 1 news, 2 alert), together
 * with its image, content, link and enable flag, into an ITEM_TYPE ordinal. onCreateViewHolder
 * inflates the layout and holder for that ordinal, and onBindViewHolder switches on the numeric
 * type again to pick a bind method, so both choices must stay in step for the casts to hold. The
 * bind methods fill text, dates and images through one Volley image loader, and set or clear the
 * tap listener. That listener calls openDetail, which starts a web view for a valid URL or an
 * in-app screen chosen by a page code.
 */
package com.neusoft.gopaync.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.appoint.AppointmentDetailActivity;
import com.neusoft.gopaync.base.util.DateUtils2;
import com.neusoft.gopaync.base.util.JsonUtils;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.function.doctor.data.ImageCache;
import com.neusoft.gopaync.message.data.MessageCategoryDto;
import com.neusoft.gopaync.navview.WebViewActivity;
import com.neusoft.gopaync.orderscan.OrderScanActivity;
import com.neusoft.gopaync.paycost.clinic.ClinicPaymentDetailActivity;
import com.neusoft.gopaync.paycost.clinic.ClinicPaymentListActivity;
import com.neusoft.gopaync.siquery.SiFlexibleActivity;
import com.neusoft.gopaync.siquery.SiOrderActivity;
import com.neusoft.gopaync.siquery.SiPaycostActivity;
import com.neusoft.gopaync.siquery.SiQueryActivity;
import com.neusoft.gopaync.siquery.SiReceiptsActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * message detail view
 */
public class MessageDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is kept by reference, so later changes to it show once the adapter is
     * notified; a null list counts as empty in getItemCount.
     */
    private List<MessageCategoryDto> items;
    private final LayoutInflater inflater;
    private Context context;
    /**
     * A new Volley queue is made for each adapter in the constructor; the image loader sends every
     * card image request through it and caches the results in ImageCache.
     */
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    /**
     * message item type
     */
    public static enum ITEM_TYPE {
        ITEM_TYPE_TEXT,
        ITEM_TYPE_NEWS,
        ITEM_TYPE_NEWS_DISABLED,
        ITEM_TYPE_NEWS_TEXT_DISABLED,
        ITEM_TYPE_NEWS_TEXT,
        ITEM_TYPE_NEWS_IMAGE,
        ITEM_TYPE_NEWS_IMAGE_DISABLED,
        ITEM_TYPE_ALERT,
        ITEM_TYPE_ALERT_DISABLED,
        ITEM_TYPE_NEWS_NOMORE,
    }

    public MessageDetailAdapter(Context context, List<MessageCategoryDto> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        requestQueue = Volley.newRequestQueue(context);
        imageLoader = new ImageLoader(requestQueue, new ImageCache());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The ordinal mostly chooses a layout; all seven news layouts share NewsViewHolder, which
        // tolerates views that a layout lacks.
        if (viewType == ITEM_TYPE.ITEM_TYPE_NEWS.ordinal()) {
            View view = inflater.from(parent.getContext()).inflate(R.layout.view_message_detail_card_news, parent, false);
            return new NewsViewHolder(view);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_NEWS_DISABLED.ordinal()) {
            View view = inflater.from(parent.getContext()).inflate(R.layout.view_message_detail_card_news_disabled, parent, false);
            return new NewsViewHolder(view);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_NEWS_TEXT_DISABLED.ordinal()) {
            View view = inflater.from(parent.getContext()).inflate(R.layout.view_message_detail_card_news_text_disabled, parent, false);
            return new NewsViewHolder(view);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_NEWS_TEXT.ordinal()) {
            View view = inflater.from(parent.getContext()).inflate(R.layout.view_message_detail_card_news_text, parent, false);
            return new NewsViewHolder(view);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_NEWS_IMAGE.ordinal()) {
            View view = inflater.from(parent.getContext()).inflate(R.layout.view_message_detail_card_news_image, parent, false);
            return new NewsViewHolder(view);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_NEWS_IMAGE_DISABLED.ordinal()) {
            View view = inflater.from(parent.getContext()).inflate(R.layout.view_message_detail_card_news_image_disabled, parent, false);
            return new NewsViewHolder(view);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_NEWS_NOMORE.ordinal()) {
            View view = inflater.from(parent.getContext()).inflate(R.layout.view_message_detail_card_news_nomore, parent, false);
            return new NewsViewHolder(view);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_ALERT.ordinal()) {
            View view = inflater.from(parent.getContext()).inflate(R.layout.view_message_detail_card_alert, parent, false);
            return new AlertViewHolder(view);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_ALERT_DISABLED.ordinal()) {
            View view = inflater.from(parent.getContext()).inflate(R.layout.view_message_detail_card_alert_disabled, parent, false);
            return new AlertViewHolder(view);
        } else {
            View view = inflater.from(parent.getContext()).inflate(R.layout.view_message_detail_card_text, parent, false);
            return new TextViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        MessageCategoryDto item = items.get(position);
        final Integer type = item.getType();

        // The casts hold because getItemViewType maps type 0 only to TEXT, 1 only to NEWS variants
        // and 2 only to ALERT variants. A record with a null type or any other number got the text
        // layout there and is left unbound here.
        if (type != null) {
            switch (type) {
                case 0:
                    bindTextViewHolder((TextViewHolder) viewholder, item);
                    break;
                case 1:
                    bindNewsViewHolder((NewsViewHolder) viewholder, item);
                    break;
                case 2:
                    bindAlertViewHolder((AlertViewHolder) viewholder, item);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        MessageCategoryDto item = items.get(position);
        // Stays the default for a null type and for any number without a case below.
        ITEM_TYPE type = ITEM_TYPE.ITEM_TYPE_TEXT;

        if(item.getType() != null) {
            switch (item.getType()) {
                case 0 :// 文字
                    type = ITEM_TYPE.ITEM_TYPE_TEXT;
                    break;
                case 1://新闻
                    // News without an image uses a text card. News with an image but no content
                    // uses an image-only card. Each is split by the enable flag.
                    if (StringUtils2.isEmpty(item.getImgUrl())) {
                        // 文字混排
                        type = (item.getEnable()) ?
                                ITEM_TYPE.ITEM_TYPE_NEWS_TEXT :
                                ITEM_TYPE.ITEM_TYPE_NEWS_TEXT_DISABLED;
                    } else {
                        if (StringUtils2.isEmpty(item.getContent())) {
                            // 图片
                            type = (item.getEnable()) ?
                                    ITEM_TYPE.ITEM_TYPE_NEWS_IMAGE :
                                    ITEM_TYPE.ITEM_TYPE_NEWS_IMAGE_DISABLED;
                        } else {
                            // news
                            if (item.getEnable()) {
                                if (StringUtils2.isEmpty(item.getLinkUrl())) {
                                    // 不能点击
                                    type = ITEM_TYPE.ITEM_TYPE_NEWS_NOMORE;
                                } else {
                                    // 能点击
                                    type = ITEM_TYPE.ITEM_TYPE_NEWS;
                                }
                            } else {
                                // disabled
                                type = ITEM_TYPE.ITEM_TYPE_NEWS_DISABLED;
                            }
                        }
                    }
                    break;
                case 2: //通知
                    type = (item.getEnable()) ?
                            ITEM_TYPE.ITEM_TYPE_ALERT :
                            ITEM_TYPE.ITEM_TYPE_ALERT_DISABLED;
                    break;
            }
        }

        return type.ordinal();
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    private void bindTextViewHolder(TextViewHolder holder, final MessageCategoryDto content) {
        // The send date is formatted with DATE_FORMAT, and the content is parsed as HTML so its
        // markup shows as styled text.
        holder.timeView.setText(DateUtils2.getStringByFormat(content.getSendDate(), DateUtils2.DATE_FORMAT));
        holder.textView.setText(Html.fromHtml(content.getContent()));
    }

    private void bindNewsViewHolder(NewsViewHolder holder, final MessageCategoryDto content) {
        // coverImage is null for layouts with no cover view, because findViewById returns null for
        // an absent id; the loader shows pic_backguound1 while loading and on error.
        if (holder.coverImage != null && StringUtils2.isNotEmpty(content.getImgUrl())) {
            imageLoader.get(content.getImgUrl(), ImageLoader.getImageListener(holder.coverImage,
                    R.drawable.pic_backguound1,
                    R.drawable.pic_backguound1));
        }

        // Any enabled record with a link gets a listener, whichever news layout it uses. The else
        // branch removes a listener that a recycled holder may still carry from an earlier item.
        if (content.getEnable() && StringUtils2.isNotEmpty(content.getLinkUrl())) {
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail(content);
                }
            });
        } else {
            holder.rootLayout.setOnClickListener(null);
        }

        holder.titleView.setText(content.getTitle());
        holder.timeView.setText(DateUtils2.getStringByFormat(content.getSendDate(), DateUtils2.DATE_FORMAT));

        // Only layouts that have a description view show the content; image-only cards skip it.
        if (holder.descriptionView != null) {
            holder.descriptionView.setText(Html.fromHtml(content.getContent()));
        }
    }

    private void bindAlertViewHolder(AlertViewHolder holder, final MessageCategoryDto content) {
        // Alert images fall back to pic_backguound2 while loading or on error; a record without an
        // image URL loads nothing.
        if (holder.thumbImage != null && StringUtils2.isNotEmpty(content.getImgUrl())) {
            imageLoader.get(content.getImgUrl(), ImageLoader.getImageListener(holder.thumbImage, R.drawable.pic_backguound2, R.drawable.pic_backguound2));
        }

        holder.titleView.setText(content.getTitle());
        // Unlike thumbImage, thumbText and the other alert views are used without a null check, so
        // both alert layouts must contain them.
        holder.thumbText.setText(Html.fromHtml(content.getContent()));
        holder.timeText.setText(DateUtils2.getStringByFormat(content.getSendDate(), DateUtils2.DATE_FORMAT));

        // As with news cards, the listener is set only for enabled records with a link, and it is
        // cleared otherwise because holders are reused.
        if (content.getEnable() && StringUtils2.isNotEmpty(content.getLinkUrl())) {
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail(content);
                }
            });
        } else {
            holder.rootLayout.setOnClickListener(null);
        }
    }

    /**
     * go to detail page
     *
     * a valid url opens in the web view, otherwise linkUrl is a page code
     * and params is a json object with the page arguments, such as
     *
     * {
     *     "hisRegistId":"123"
     * }
     *
     * {
     *     "hisBalanceId":"123"
     * }
     *
     * {
     *     "personId":"AID",
     *     "receiptId":"receiptid"
     * }
     *
     * {
     *     "scanId":"123"
     * }
     */
    private void openDetail(final MessageCategoryDto content) {
        Intent intent = new Intent();

        // URLUtil.isValidUrl accepts strings that begin with a recognised scheme such as http or
        // https; such a link opens in WebViewActivity through the HOME_PAGE extra.
        if (URLUtil.isValidUrl(content.getLinkUrl())) {
            // http path
            intent.setClass(context, WebViewActivity.class);
            intent.putExtra("HOME_PAGE", content.getLinkUrl());
            context.startActivity(intent);
        } else {
            // APP 内路径
            Map<String, String> param = null;

            try {

                // params is decoded only when present. Without it, param stays null, so any code
                // below that reads a key throws, and the catch turns that into the error toast.
                if (content.getParams() != null) {
                    param = JsonUtils.decode(content.getParams(), HashMap.class);
                }

                // linkUrl is non-empty here, since only records with a link get a click listener,
                // and codes not listed start nothing. Example: code "12" with params
                // {"hisBalanceId":"123"} opens ClinicPaymentDetailActivity with id "123"; code
                // "14" opens the same screen the same way.
                switch (content.getLinkUrl()) {
                    case "11":
                        // 门诊挂号详情页面
                        intent.setClass(context, AppointmentDetailActivity.class);
                        intent.putExtra("id", param.get("hisRegistId"));
                        context.startActivity(intent);
                        break;
                    case "12":
                        // 门诊缴费单页面
                        intent.setClass(context, ClinicPaymentDetailActivity.class);
                        intent.putExtra("id", param.get("hisBalanceId"));
                        context.startActivity(intent);
                        break;
                    case "13":
                        // 门诊缴费页面
                        intent.setClass(context, ClinicPaymentListActivity.class);
                        context.startActivity(intent);
                        break;
                    case "14":
                        // 缴费成功页面
                        intent.setClass(context, ClinicPaymentDetailActivity.class);
                        intent.putExtra("id", param.get("hisBalanceId"));
                        context.startActivity(intent);
                        break;
                    case "21":
                        // 自助挂号
                        break;
                    case "22":
                        // 刷卡挂号、
                        intent.setClass(context, OrderScanActivity.class);
                        intent.putExtra("id", param.get("scanId"));
                        context.startActivity(intent);
                        break;
                    case "23":
                        // 自助挂号页面
                        break;
                    case "51":
                        // 收据退款
                        intent.setClass(context, SiQueryActivity.class);
                        intent.putExtra("AID", param.get("personId"));
                        context.startActivity(intent);
                        break;
                    case "52":
                        // 结算单列表
                        intent.setClass(context, SiReceiptsActivity.class);
                        intent.putExtra("AID", param.get("personId"));
                        context.startActivity(intent);
                        break;
                    case "53":
                        // 处方明细；结算单详情（门规总览页面）
                        intent.setClass(context, SiOrderActivity.class);
                        intent.putExtra("id", param.get("receiptId"));
                        context.startActivity(intent);
                        break;
                    case "54":
                        // 门诊结算选择
                        intent.setClass(context, SiPaycostActivity.class);
                        intent.putExtra("AID", param.get("personId"));
                        context.startActivity(intent);
                        break;
                    case "55":
                        // 门规门诊
                        intent.setClass(context, SiFlexibleActivity.class);
                        intent.putExtra("AID", param.get("personId"));
                        context.startActivity(intent);
                        break;
                }

            } catch (Exception e) {
                // Any failure here, such as unparsable params, a missing map or a failed activity
                // start, ends with a generic error toast instead of a crash.
                e.printStackTrace();

                // invalid params or jump page
                Toast.makeText(context, R.string.error_unknown, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Holds the text card's views; each lookup gives null if the inflated layout lacks that id.
     */
    public static class TextViewHolder extends RecyclerView.ViewHolder {
        private CardView rootLayout;
        private TextView timeView;
        private TextView textView;

        public TextViewHolder(View view) {
            super(view);

            rootLayout = (CardView) view.findViewById(R.id.layoutRoot);
            timeView = (TextView) view.findViewById(R.id.textViewTextTime);
            textView = (TextView) view.findViewById(R.id.textViewText);
        }
    }

    /**
     * Shared by all news layouts. Views missing from a layout stay null, which is why
     * bindNewsViewHolder checks coverImage and descriptionView; the title, time and root views are
     * used unchecked and must exist in every news layout.
     */
    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        private CardView rootLayout;
        private TextView titleView;
        private TextView timeView;
        private ImageView coverImage;
        private TextView descriptionView;
        private ImageView lineImage;
        private TextView moreText;
        private ImageView moreImage;

        public NewsViewHolder(View view) {
            super(view);

            rootLayout = (CardView) view.findViewById(R.id.layoutRoot);
            titleView = (TextView) view.findViewById(R.id.textViewTitle);
            timeView = (TextView) view.findViewById(R.id.textViewTime);
            coverImage = (ImageView) view.findViewById(R.id.imgaeViewCover);
            descriptionView = (TextView) view.findViewById(R.id.textViewDescription);
            lineImage = (ImageView) view.findViewById(R.id.imageViewLine);
            moreText = (TextView) view.findViewById(R.id.textViewMore);
            moreImage = (ImageView) view.findViewById(R.id.imageViewMore);
        }
    }

    /**
     * Used by both alert layouts; bindAlertViewHolder checks only thumbImage for null.
     */
    public static class AlertViewHolder extends RecyclerView.ViewHolder {
        private CardView rootLayout;
        private TextView titleView;
        private ImageView lineImage;
        private ImageView thumbImage;
        private TextView thumbText;
        private TextView timeText;

        public AlertViewHolder(View view) {
            super(view);

            rootLayout = (CardView) view.findViewById(R.id.layoutRoot);
            titleView = (TextView) view.findViewById(R.id.textViewTitle);
            lineImage = (ImageView) view.findViewById(R.id.imageViewLine);
            thumbImage = (ImageView) view.findViewById(R.id.imageViewThumb);
            thumbText = (TextView) view.findViewById(R.id.textViewThumb);
            timeText = (TextView) view.findViewById(R.id.textViewTimeRight);
        }
    }
}
