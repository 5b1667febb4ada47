/*
 * Shows order items as fixed-width tiles sized to fit a row. Each getView call inflates a new tile
 * through createItemView. The tile's width is a share of the window width chosen by how many items
 * the adapter holds. The tile shows the item's thumbnail, loaded through the shared Universal
 * Image Loader instance, and its name with the quantity. When the three-argument constructor
 * enabled it, the tile also shows the price. The OrderItemEntity is stored as the tile's tag.
 */
package com.neusoft.gopaync.store.drugdetail.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.util.ScreenUtils2;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.function.order.data.OrderItemEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderDrugAdapter extends BaseListAdapter {

    /**
     * Set only by the three-argument constructor, so the two-argument constructor leaves it false
     * and getView never touches the price views.
     */
    private boolean showPrice;
    /**
     * The default drug image shows while loading, and the error image shows for an empty URI or a
     * failed load; images are cached on disk but not in memory.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.drug_image_default) // resource or
                    // drawable
            .showImageForEmptyUri(R.drawable.drug_image_error) // resource or
                    // drawable
            .showImageOnFail(R.drawable.drug_image_error) // resource or
                    // drawable
            .cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
            .build();

    public OrderDrugAdapter(Context context, List list) {
        super(context, list);
    }

    public OrderDrugAdapter(Context context, List list, boolean showPrice) {
        super(context, list);
        this.showPrice = showPrice;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The recycled view passed in is overwritten, so every call inflates a new tile; a count
        // of 0 or 1 selects the single-item layout.
        view = createItemView(getCount() <= 1);

        OrderItemEntity orderItem = (OrderItemEntity) getItem(position);

        // image
        ImageView drugImage = (ImageView) view.findViewById(R.id.drug_image);
        // The entity holds only a thumbnail reference, which HttpUrlStore turns into a full URL
        // before the loader fetches it into the ImageView.
        String imageUrl = HttpUrlStore.loadImageHttpUrlString(getContext(),
                orderItem.getThumbnail());
        ImageLoader.getInstance().displayImage(imageUrl, drugImage,
                imageOptions);

        // name
        TextView tv_name = (TextView) view.findViewById(R.id.drug_name);
        // For example, fullname "Aspirin" with quantity 2 displays "Aspirin X2".
        tv_name.setText(orderItem.getFullname() + " X" + orderItem.getQuantity());

        // price
        if (showPrice) {
            // The price layout is made visible only in this branch, and the price text is
            // formatted from the entity's price by StringUtils2.
            view.findViewById(R.id.price_layout).setVisibility(View.VISIBLE);
            TextView tv_price = (TextView) view.findViewById(R.id.textViewDrugPrice);
            tv_price.setText(StringUtils2.getBigDecimalStringPrice(orderItem
                    .getPrice()));
        }

        // tag
        view.setTag(orderItem);

        return view;
    }

    /**
     * Width follows the adapter's item count; with a 1080-pixel window, 1 item gives 1080, 2 items
     * give 540, and 3 or more give 360. The width is applied only when the context is an Activity,
     * because ScreenUtils2 needs one.
     */
    private View createItemView(boolean singleInCurrentRow) {
        View view;
        if (singleInCurrentRow) {
            view = getInflater().inflate(
                    R.layout.view_favor_list_order_drug_item, null);
            if (Activity.class.isInstance(this.getContext())) {
                LayoutParams params = view.getLayoutParams();
                // The tile is inflated with no parent, so it may carry no layout params;
                // WRAP_CONTENT params are created so the width can still be set.
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                }
                params.width = ScreenUtils2
                        .getWindowWidth((Activity) this.getContext()) / 1;
                view.setLayoutParams(params);
            }
        } else {
            view = getInflater().inflate(
                    R.layout.view_favor_list_order_drugs_item, null);
            if (Activity.class.isInstance(this.getContext())) {
                LayoutParams params = view.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                }
                // Exactly two items share the row at half width each; any larger count falls
                // through to thirds.
                if (2 == this.getCount()) {
                    params.width = ScreenUtils2
                            .getWindowWidth((Activity) this.getContext()) / 2;
                } else {
                    params.width = ScreenUtils2
                            .getWindowWidth((Activity) this.getContext()) / 3;
                }
                view.setLayoutParams(params);
            }
        }
        return view;
    }
}
