/*
 * Feeds a ListView with cart items grouped into runs by store, and draws the first item of each
 * run with a store header above it. buildStoreSections scans the item list into header positions
 * and per-item section indexes, and getItemViewType uses the result to choose the header layout
 * (type 0) or the plain item layout (type 1), so notifyDataSetChangedAll must run after the list
 * changes. getView binds the store bar and its handlers, then passes every row to
 * bindItemViewHolder for the shared item part. Each item has two selection flags, isSelected while
 * the activity is in edit mode and isCheck otherwise, and toggles report back to the
 * DrugCartActivity through updateTotalPrice and setSelectAll.
 */
package com.neusoft.gopaync.function.drugcart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.coupon.GetCouponsActivity;
import com.neusoft.gopaync.function.drugcart.data.CartProductListItem;
import com.neusoft.gopaync.global.Constants;
import com.neusoft.gopaync.store.drugcart.DrugCartActivity;
import com.neusoft.gopaync.store.drugdetail.DrugDetailActivity;
import com.neusoft.gopaync.store.promotion.data.ProductPromotionData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrugCartAdapter extends BaseListAdapter<CartProductListItem> {

    private Context context;

    /**
     * Private copy of the promotions, searched by product id on each bind to build the promotion
     * tags.
     */
    private List<ProductPromotionData> promotionList;

    private boolean promotionEnabled;

    private DisplayImageOptions imageOptions;

    private DrugCartActivity activity;

    /**
     * True only for 450 ms after updateDeleteButtons; rows rebound in that window near the visible
     * range animate their delete button instead of switching it at once.
     */
    private boolean deleteButtonsShown = false;

    /**
     * List positions where a new store run begins, rebuilt by buildStoreSections.
     */
    private List<Integer> storeHeaderPositions;

    /**
     * Section index for every position; for store ids A, A, B it holds 0, 0, 1 while the header
     * positions are 0 and 2.
     */
    private List<Integer> itemSectionIndexes;

    /**
     * Maps a store id to the position of its header row; for A, A, B it is {A=0, B=2}, and
     * getItemViewType tests positions against its values.
     */
    private Map<String,Integer> storeIndexMap;

    public DrugCartAdapter(Context context, List<CartProductListItem> cartlists, List<ProductPromotionData> pplist,
                           boolean promotionEnabled, DrugCartActivity activity) {
        // The sections are built here, so getItemViewType already has data before the first
        // getView.
        super(context, cartlists);
        this.context = context;
        // Shows a default drawable while loading and an error drawable for an empty URI or a
        // failed load, caching on disk but not in memory.
        this.imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.drug_image_default)
                .showImageForEmptyUri(R.drawable.drug_image_error).showImageOnFail(R.drawable.drug_image_error)
                .cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).build();
        this.promotionList = new ArrayList<ProductPromotionData>();
        this.promotionList.addAll(pplist);
        this.promotionEnabled = promotionEnabled;
        this.activity = activity;
        this.storeHeaderPositions = new ArrayList<Integer>();
        this.storeIndexMap = new HashMap<String,Integer>();
        this.itemSectionIndexes = new ArrayList<Integer>();
        buildStoreSections();
    }

    /**
     * Sections are rebuilt before the notify because the ListView asks getItemViewType while
     * redrawing, and select-all is recomputed afterwards from the new list.
     */
    public void notifyDataSetChangedAll() {
        buildStoreSections();
        super.notifyDataSetChanged();
        updateAllListChecked();
    }

    /**
     * A new section opens wherever the store id differs, ignoring case, from the previous item's,
     * so only adjacent items of one store share a section.
     */
    private void buildStoreSections() {
        this.storeHeaderPositions.clear();
        this.storeIndexMap.clear();
        this.itemSectionIndexes.clear();
        // An empty or null list leaves all three tables empty, so every position is typed as a
        // plain item.
        if (this.getItems() == null || this.getItems().size() == 0) {
            return;
        }

        // The starting value makes the first item open section 0 for any store id other than this
        // value.
        String currentStoreId = "unique";
        int section = -1;
        int size = this.getItems().size();
        for (int i=0; i<size; i++) {
            String storeId = this.getItems().get(i).getStoreid();
            if (!storeId.equalsIgnoreCase(currentStoreId)) {
                section++;
                this.storeHeaderPositions.add(i);
                this.storeIndexMap.put(storeId,i);
                this.itemSectionIndexes.add(section);
                currentStoreId = storeId;
            } else {
                this.itemSectionIndexes.add(section);
            }
        }

        return;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the ListView recycle header rows and plain rows separately, so the getTag
        // casts in getView always meet the matching holder class.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // containsValue scans every map value, so each call costs one check per store.
        if (this.storeIndexMap.containsValue(position)) {
            return 0;
        }
        return 1;
    }

    /**
     * Only the promotion tags change, so a plain notify is enough and the store sections are left
     * as they are.
     */
    public void setPromotionList(List<ProductPromotionData> pplist) {
        this.promotionList.clear();
        this.promotionList.addAll(pplist);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the row id.
        return i;
    }

    /**
     * The header layout also holds the views of its store's first item, so this holder extends
     * ItemViewHolder and is bound by the same bindItemViewHolder code.
     */
    private class HeaderViewHolder extends ItemViewHolder {

        private RelativeLayout headerLayout;

        private TextView storeNameText;

        private TextView couponText;

        private ImageView headerCheckBox;

        private RelativeLayout itemLayout;
    }

    protected class ItemViewHolder {
        protected LinearLayout promotionLayout;

        protected ImageView checkBox;

        protected ImageView drugImage;

        protected TextView nameText;

        protected TextView priceText;

        protected TextView oldPriceText;

        protected AddAndSubView addAndSubView;

        protected TextView deleteText;

        protected TextView lastBlankText;

        protected MaskView maskView;
    }

    /**
     * Opens the product detail screen with the item's product, merchant, brand and store passed as
     * extras, the product id converted to a String.
     */
    private void openDrugDetail(CartProductListItem item) {
        Intent intent = new Intent();
        intent.putExtra("DrugFromCart", true);
        intent.putExtra("DrugProductID", String.valueOf(item.getProductid()));
        intent.putExtra("DrugMerchantidString", item.getMerchantid());
        intent.putExtra("DrugBrandName", item.getBrandname());
        intent.putExtra("DrugStoreName", item.getStorename());
        intent.putExtra("DrugStoreid",item.getStoreid());
        intent.setClass(this.getContext(), DrugDetailActivity.class);
        this.getContext().startActivity(intent);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        int viewType = getItemViewType(position);
        HeaderViewHolder headerViewHolder = null;
        ItemViewHolder itemViewHolder = null;
        // A new view and holder are made only when nothing is recycled; otherwise the holder
        // stored in the tag is reused.
        if (convertView == null) {

            if (viewType == 0) {
                convertView = getInflater().inflate(R.layout.view_drugcart_header, null);
                headerViewHolder = new HeaderViewHolder();
                headerViewHolder.headerLayout = (RelativeLayout) convertView.findViewById(R.id.drugHeaderLayout);
                headerViewHolder.storeNameText = (TextView) convertView.findViewById(R.id.textViewDrugcartHeader);
                headerViewHolder.couponText = (TextView) convertView.findViewById(R.id.textViewCoupon);
                headerViewHolder.headerCheckBox = (ImageView) convertView.findViewById(R.id.imageViewSelectHeader);
                headerViewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.drugItemLayout);
                headerViewHolder.promotionLayout = (LinearLayout) convertView.findViewById(R.id.promotionLayout);

                headerViewHolder.checkBox = (ImageView) convertView.findViewById(R.id.imageViewCheckbox);
                headerViewHolder.drugImage = (ImageView) convertView.findViewById(R.id.imageViewDrugItem);
                headerViewHolder.nameText = (TextView) convertView.findViewById(R.id.textViewDrugItemName);
                headerViewHolder.priceText = (TextView) convertView.findViewById(R.id.textViewDrugItemPrice);
                headerViewHolder.oldPriceText = (TextView) convertView.findViewById(R.id.textViewDrugItemPriceOld);
                headerViewHolder.addAndSubView = (AddAndSubView) convertView.findViewById(R.id.addAndSubView);
                headerViewHolder.deleteText = (TextView) convertView.findViewById(R.id.textViewDelete);
                headerViewHolder.lastBlankText = (TextView) convertView.findViewById(R.id.lastBlank);
                headerViewHolder.maskView = (MaskView) convertView.findViewById(R.id.maskView);

                convertView.setTag(headerViewHolder);
            } else {
                convertView = getInflater().inflate(R.layout.view_drugcart_item, null);
                ItemViewHolder holder = new ItemViewHolder();
                holder.promotionLayout = (LinearLayout) convertView.findViewById(R.id.promotionLayout);
                holder.checkBox = (ImageView) convertView.findViewById(R.id.imageViewCheckbox);
                holder.drugImage = (ImageView) convertView.findViewById(R.id.imageViewDrugItem);
                holder.nameText = (TextView) convertView.findViewById(R.id.textViewDrugItemName);
                holder.priceText = (TextView) convertView.findViewById(R.id.textViewDrugItemPrice);
                holder.oldPriceText = (TextView) convertView.findViewById(R.id.textViewDrugItemPriceOld);
                holder.addAndSubView = (AddAndSubView) convertView.findViewById(R.id.addAndSubView);
                holder.deleteText = (TextView) convertView.findViewById(R.id.textViewDelete);
                holder.lastBlankText = (TextView) convertView.findViewById(R.id.lastBlank);
                holder.maskView = (MaskView) convertView.findViewById(R.id.maskView);

                convertView.setTag(holder);
                itemViewHolder = holder;

            }
        } else {
            if (viewType == 0) {
                headerViewHolder = (HeaderViewHolder) convertView.getTag();
            } else {
                itemViewHolder = (ItemViewHolder) convertView.getTag();
            }
        }

        final CartProductListItem item = getItems().get(position);
        final boolean abled = item.isAbled();
        if (viewType == 0) {
            headerViewHolder.storeNameText.setText(item.getStorename());
            headerViewHolder.storeNameText.setTag(item.getStoreid());

            // The header's enabled state follows the abled flag of the store's first item, unless
            // edit mode enables it regardless.
            headerViewHolder.headerCheckBox.setEnabled(abled || activity.isEditMode());
            headerViewHolder.headerCheckBox.setClickable(abled || activity.isEditMode());
            // Outside edit mode a disabled header is drawn unselected; otherwise it is selected
            // only when isStoreAllChecked finds every counted item of the store marked.
            if (!abled && !activity.isEditMode()) {
                headerViewHolder.headerCheckBox.setSelected(false);
            } else {
                headerViewHolder.headerCheckBox.setSelected(isStoreAllChecked(item.getStoreid()));
            }

            headerViewHolder.headerCheckBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(abled || activity.isEditMode()){

                        // The new state is the opposite of what the checkbox shows now, and
                        // selectStoreItems applies it to all eligible items of the store.
                        boolean currentSelect = !v.isSelected();

                        // In edit mode only the row drawing changes, so a redraw suffices; in
                        // normal mode the changed store items go to the activity so it can
                        // recompute the total.
                        if (activity.isEditMode()) {
                            selectStoreItems(item.getStoreid(), currentSelect);
                            notifyDataSetChanged();// update UI
                        } else {
                            List<CartProductListItem> storeItemsList = selectStoreItems(item.getStoreid(), currentSelect);

                            activity.updateTotalPrice(Constants.CartOperationType.update, storeItemsList);
                        }

                        // Clearing one store can only clear select-all, but setting one needs a
                        // full recount because other stores may still be unmarked.
                        if(!currentSelect){//item select is false,make All select to false
                            activity.setSelectAll(false);
                        }else{
                            updateAllListChecked();
                        }
                    }
                }
            });

            // The coupon link is hidden in edit mode, and its click acts only for an abled item
            // outside edit mode.
            headerViewHolder.couponText.setVisibility(activity.isEditMode()?View.GONE:View.VISIBLE);
            headerViewHolder.couponText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (abled && !activity.isEditMode()) {
                        Intent intent = new Intent();
                        intent.setClass(context, GetCouponsActivity.class);
                        intent.putExtra("storeid", item.getStoreid());
                        context.startActivity(intent);
                    }
                }
            });
            headerViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击非编辑模式跳转到该药的详情页面
                    if (abled && !activity.isEditMode()) {
                        openDrugDetail(item);
                    }
                }
            });

            // A long press offers deletion of the first item and returns false, so the long click
            // is reported as not handled.
            headerViewHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (abled && !activity.isEditMode()) {
                        confirmDelete(item);
                    }
                    return false;
                }

            });

            // Lets the shared binding below fill the item part of the header row.
            itemViewHolder = headerViewHolder;

        } else {
            // For plain rows the whole row is the click target, opening details only for abled
            // items outside edit mode.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(abled && !activity.isEditMode()){
                        openDrugDetail(item);
                    }
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if(abled && !activity.isEditMode()){
                        confirmDelete(item);
                    }
                    return false;
                }

            });

        }
        bindItemViewHolder(itemViewHolder, item, position);

        return convertView;
    }

    /**
     * A null item leaves the recycled views as they were.
     */
    private void bindItemViewHolder(ItemViewHolder holder,final CartProductListItem item, final int position) {
        if(item != null){


            holder.checkBox.setEnabled(item.isAbled() || activity.isEditMode());
            holder.checkBox.setClickable(item.isAbled() || activity.isEditMode());
            holder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Edit mode flips isSelected and normal mode flips isCheck, so each mode keeps
                    // its own marks when the user switches between them.
                    if(item.isAbled() || activity.isEditMode()){
                        boolean currentSelect;

                        if(activity.isEditMode()){
                            currentSelect = !item.isSelected();
                            item.setSelected(currentSelect);
                        }else{
                            currentSelect = !item.isCheck();
                            item.setCheck(currentSelect);
                        }

                        if(!currentSelect){//item select is false,make All select to false
                            activity.setSelectAll(false);
                        }else{
                            updateAllListChecked();
                        }
                        // The activity gets the item and its position after every toggle so the
                        // total is recomputed.
                        activity.updateTotalPrice(Constants.CartOperationType.update, item, position);
                    }
                }
            });

            // The checkbox shows the flag of the current mode, except that a disabled item outside
            // edit mode always shows unselected.
            if(!item.isAbled() && !activity.isEditMode()){
                holder.checkBox.setSelected(false);
            }else{
                if(activity.isEditMode()){
                    holder.checkBox.setSelected(item.isSelected());
                }else{
                    holder.checkBox.setSelected(item.isCheck());
                }
            }


            // Titles come joined by "&", so "A&B" becomes two tags; with none, the layout is
            // emptied so a recycled row keeps no old tags.
            String promotiontitles = findPromotionTitles(item.getProductid());

            if(!promotiontitles.isEmpty()){
                layoutPromotionTags(holder.promotionLayout, promotiontitles.split("&"));
            } else if (holder.promotionLayout != null) {
                holder.promotionLayout.removeAllViews();
            }

            ImageLoader
                    .getInstance()
                    .displayImage(HttpUrlStore.loadImageHttpUrlString(context, item.getThumbnail()), holder.drugImage, imageOptions);

            holder.nameText.setText(item.getFullname());

            holder.priceText.setText(StringUtils2.getBigDecimalStringPrice(item.getCityprice()));

            // the old price is only shown, struck through, when it is higher than the current price
            BigDecimal oldcityPrice = item.getOldcityprice();
            // BigDecimal.compareTo ignores scale, so an old price of 10.0 against 10.00 gives 0
            // and stays hidden, while 12.00 against 10.00 gives 1 and is shown.
            if(oldcityPrice != null && item.getCityprice() != null && item.getOldcityprice().compareTo(item.getCityprice()) == 1){
                holder.oldPriceText.setVisibility(View.VISIBLE);
                holder.oldPriceText.setText(StringUtils2.getBigDecimalStringPrice(item.getOldcityprice()));
                holder.oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//添加删除线
            } else {
                holder.oldPriceText.setVisibility(View.GONE);
            }

            // The listener is detached while the recycled view is given this item's count, so any
            // change notice from setNum cannot reach the listener of the row it showed before.
            holder.addAndSubView.setOnNumChangeListener(null);
            holder.addAndSubView.setParamsForDrugcart();
            holder.addAndSubView.setNum(item.getQuantity());
            holder.addAndSubView.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {

                @Override
                public void onNumChange(View view, int num) {
                    // Count changes are stored and sent to the activity only for abled items.
                    if(item.isAbled()){
                        item.setQuantity(num);
                        activity.updateTotalPrice(Constants.CartOperationType.update, item, position);
                    }
                }
            });

            // slide-in / slide-out animations for the delete button
            Animation anim_in = AnimationUtils.loadAnimation(context,
                    R.anim.anim_in_cart_del);
            anim_in.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    holder.deleteText.setVisibility(View.VISIBLE);
                    holder.deleteText.invalidate();
                }
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationStart(Animation animation) {}
            });
            Animation anim_out = AnimationUtils.loadAnimation(context,
                    R.anim.anim_out_cart_del);
            anim_out.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    holder.deleteText.setVisibility(View.GONE);
                    holder.deleteText.invalidate();
                }
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationStart(Animation animation) {}
            });

            // Only rows within one position of the visible range animate; with rows 3 to 8
            // visible, positions 2 to 9 slide the delete button in or out, and the rest switch at
            // once.
            if (activity.isEditMode()) {
                if (deleteButtonsShown && position >= activity.getFirstVisiablePosition() - 1 && position <= activity.getLastVisiablePosition() + 1) {
                    holder.deleteText.clearAnimation();
                    holder.deleteText.setVisibility(View.VISIBLE);
                    holder.deleteText.startAnimation(anim_in);
                } else {
                    holder.deleteText.setVisibility(View.VISIBLE);//use for update deleteText.
                }
            } else {
                if (deleteButtonsShown && position >= activity.getFirstVisiablePosition() - 1 && position <= activity.getLastVisiablePosition() + 1) {
                    holder.deleteText.clearAnimation();
                    holder.deleteText.startAnimation(anim_out);
                } else {
                    holder.deleteText.setVisibility(View.GONE);//use for update deleteText.
                }
            }

            holder.deleteText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes the item at the position captured when this row was bound, from the
                    // adapter list only, then rebuilds sections and select-all.
                    getItems().remove(position);
                    notifyDataSetChangedAll();
                }
            });

            // The blank spacer is shown only under the last row of the list.
            holder.lastBlankText.setVisibility(position == getItems().size() - 1 ? View.VISIBLE : View.GONE);

            // The mask covers disabled items outside edit mode and is hidden whenever editing.
            holder.maskView.setVisibility(item.isAbled() || activity.isEditMode() ? View.GONE : View.VISIBLE);
        }

    }

    /**
     * Returns the titles of the first promotion whose product id matches, or an empty string when
     * none matches or there are no promotions.
     */
    private String findPromotionTitles(int productId) {
        if(promotionList == null || promotionList.isEmpty()) {
            return "";
        }

        ProductPromotionData data;
        String tag = "";

        for (int i = 0, len = promotionList.size(); i < len; i++) {
            data = promotionList.get(i);

            if (data.getProductId().intValue() == productId) {
                tag = data.getPromotionTitles();
                break;
            }
        }

        return tag;
    }

    private TextView createPromotionTag(String str) {
        // getDimension returns pixels and setTextSize takes scaled units, so dividing by density
        // converts; 24 px at density 2 gives a size of 12.
        float scale = context.getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins and padding are set in raw pixels, not density units.
        params.leftMargin = 5;
        params.rightMargin = 5;
        params.topMargin = 2;
        params.bottomMargin = 2;

        TextView tag = new TextView(context);
        tag.setText(str);
        tag.setLayoutParams(params);
        tag.setPadding(5, 0, 5, 0);
        tag.setBackgroundResource(R.drawable.bkg_title_promotion);
        tag.setTextSize(context.getResources().getDimension(R.dimen.font_size_s) / scale);
        tag.setTextColor(context.getResources().getColor(R.color.white));
        tag.setGravity(Gravity.CENTER);

        return tag;
    }

    @SuppressLint("RtlHardcoded")
	private LinearLayout createRowLayout(LinearLayout.LayoutParams params) {
        LinearLayout l = new LinearLayout(context);
        l.setLayoutParams(params);
        l.setGravity(Gravity.LEFT);
        return l;
    }

    // lays the tags out in rows no wider than half the screen
    private void layoutPromotionTags(LinearLayout lLayout, String[] tags) {
        if (lLayout != null) {
            lLayout.removeAllViews();
        }

        LinearLayout.LayoutParams MATCH_PARENT = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout _pLL = null;
        float _x = 0;
        // Half the display width in pixels; the context must be an Activity for this cast.
        int maxX = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth()/2;
        for (String str : tags) {
            TextView tag = createPromotionTag(str);
            // Each tag counts as its measured text width plus 20; with a limit of 540 and tags of
            // 200 width, two fit (440) and the third (660) opens a new row, where the count
            // restarts at 220.
            _x += tag.getPaint().measureText(str) + 20;
            // The first tag always opens a row, and a tag wider than the limit still gets a row of
            // its own.
            if (_pLL == null || (_x > maxX)) {
                _pLL = createRowLayout(MATCH_PARENT);
                lLayout.addView(_pLL);
                _x = tag.getPaint().measureText(str) + 20;
            }

            _pLL.addView(tag);
        }

    }

    /**
     * Sets the current mode's flag on the store's items that are abled or in edit mode and returns
     * all of them, changed or not; returns null if the adapter has no list.
     */
    private List<CartProductListItem> selectStoreItems(String storeid, boolean check) {
        List<CartProductListItem> storeItemsList = new ArrayList<CartProductListItem>();

        if (getItems() != null) {
            for (int i = 0, seze = getItems().size(); i < seze; i++) {
                CartProductListItem item = getItems().get(i);
                //only select current store items,and item need to be abled or edit mode
                if (storeid.equalsIgnoreCase(item.getStoreid()) && (item.isAbled() || activity.isEditMode())) {
                    if (activity.isEditMode()) {
                        if(item.isSelected() != check){
                            item.setSelected(check);
                        }
                    } else {
                        if(item.isCheck() != check){
                            item.setCheck(check);
                        }
                    }
                    storeItemsList.add(item);
                }
            }
            return storeItemsList;
        }
        return null;
    }

    /**
     * Counts every item of the store in edit mode, but only abled items in normal mode, matching
     * the items selectStoreItems changes. A store with no counted items yields true.
     */
    private boolean isStoreAllChecked(String storeid) {
        boolean isAllSelect = true;

        if (getItems() != null) {
            for(CartProductListItem item : getItems()){
                if(storeid.equalsIgnoreCase(item.getStoreid())){
                    if(activity.isEditMode()){
                        isAllSelect = isAllSelect && item.isSelected();
                    }else if(item.isAbled()){
                        isAllSelect &= item.isCheck();
                    }
                }
            }
        }

        return isAllSelect;
    }

    /**
     * Select-all is set only when the list has at least one counted item (any item in edit mode,
     * an abled item otherwise) and every counted item is selected or checked.
     */
    public void updateAllListChecked() {
        // In normal mode, an abled checked item plus a disabled unchecked one gives true, since
        // the disabled item is not counted.
        boolean isOnlyModeSelect = true;
        boolean isSelectAll = false;

        if(getItems() != null && getItems().size() > 0){
            for (CartProductListItem item : getItems()) {
                if(activity.isEditMode()){
                    isOnlyModeSelect = isOnlyModeSelect && item.isSelected();
                    isSelectAll = true;
                }else{
                    //cart not editMode select all
                    if(item.isAbled()){
                        isOnlyModeSelect = isOnlyModeSelect && item.isCheck();
                        isSelectAll = true;
                    }
                }
            }
        }

        activity.setSelectAll(isSelectAll && isOnlyModeSelect);
    }

    /**
     * The dialog cannot be dismissed by back or outside taps; confirming passes the item to the
     * activity's delete operation, and cancel only closes it.
     */
    private void confirmDelete(final CartProductListItem item) {
        new MaterialDialog.Builder(context)
                .title(R.string.prompt_alert)
                .content(
                        String.format(context.getResources().getString(R.string.fragment_drugcart_sure_to_delete), item.getName()))
                .positiveText(R.string.action_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        activity.operDrugcartlist(Constants.CartOperationType.delete, item);

                        dialog.dismiss();
                    }

                })
                .negativeText(R.string.action_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).cancelable(false).show();

    }

    /**
     * Sets the flag and redraws so visible rows animate their delete buttons, then clears it 450
     * ms later through a Handler, which needs a Looper on the calling thread such as the UI
     * thread.
     */
    public void updateDeleteButtons() {
        deleteButtonsShown = true;
        this.notifyDataSetChanged();
        final Handler handler = new Handler();

        Runnable r = new Runnable() {

            @Override
            public void run() {
                deleteButtonsShown = false;
            }
        };

        handler.postDelayed(r, 450);
    }

}
