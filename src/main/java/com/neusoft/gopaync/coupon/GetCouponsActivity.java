/*
 * Lists one merchant's coupons, fetched by the store id from the Intent extra "storeid", and lets
 * the user claim those whose status is 1. onCreate wires the views and then calls loadCoupons; a
 * pull-down refresh calls it again. loadCoupons and claimCoupon each build a CouponService through
 * ServiceBuilder with a CookieStore, pointed at the store URL. Their callbacks update the shared
 * coupons list behind the adapter and close the refresh indicator. An item click sends a status-1
 * coupon to claimCoupon, whose success marks that entry in place and whose failure reloads the
 * whole list.
 */
package com.neusoft.gopaync.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.coupon.CouponGetAdapter;
import com.neusoft.gopaync.function.coupon.data.CouponEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * 商家优惠券领取页面.
 */
public class GetCouponsActivity extends SiActivity {
    // 商户的ID
    private String storeId;

    // 优惠券列表
    private PullToRefreshListView refreshListView;
    /**
     * The inner ListView, used for the empty view and the image-pausing scroll listener.
     */
    private ListView listView;
    // 优惠券为空时要显示的布局
    private TextView emptyTextView;
    /**
     * Shared with couponAdapter; loadCoupons replaces its contents and claimCoupon edits entries
     * in it.
     */
    private List<CouponEntity> coupons;
    private CouponGetAdapter couponAdapter;

    /**
     * Shown only while a claim request is in progress.
     */
    private LoadingDialog2 progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_getcoupons);

        initView();
        initData();
        initEvent();
        // Runs last, so the adapter, listView and emptyTextView already exist when the callback
        // arrives.
        loadCoupons();
    }

    @Override
    protected void initView() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.couponsListView);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        listView = refreshListView.getRefreshableView();
        emptyTextView = (TextView) findViewById(R.id.textViewCouponslistEmpty);

        progressDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        // storeId must be set before loadCoupons sends it as the path parameter.
        loadStoreIdFromIntent();
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }, getResources().getString(R.string.activity_coupon_getcoupons_title));

        // Created before initEvent hands it to the adapter.
        coupons = new ArrayList<CouponEntity>();

    }

    @Override
    protected void initEvent() {
        emptyTextView.setVisibility(View.GONE);
        couponAdapter = new CouponGetAdapter(this, coupons);
        refreshListView.setAdapter(couponAdapter);

        // Only pull-down is enabled by the mode set in initView, so the pull-up callback is left
        // empty.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Builds an abbreviated date-and-time stamp that is shown as the last-updated
                // label under the refresh indicator.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        getString(R.string.pulltorefresh_last_refresh) + label);
                loadCoupons();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 不执行任何动作
            }
        });
        // Universal Image Loader pauses loading while the list scrolls and while it flings.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true,
                true));

        // The listener is a field initializer, so it is already assigned when onCreate reaches
        // this line.
        refreshListView.setOnItemClickListener(onItemClickListener);
    }

    private void loadStoreIdFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            setResult(RESULT_CANCELED);
            finish();
        }
        storeId = intent.getStringExtra("storeid");
        // A missing or empty store id cancels the screen.
        if (StringUtils2.isEmpty(storeId)) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void loadCoupons() {
        // A new cookie store and service are built for each request.
        CookieStore cookieStore = new CookieStore(this);

        CouponService service = new ServiceBuilder<CouponService>(this,
                HttpUrlStore.loadStoreHttpUrl(this), CouponService.class).setCookie(cookieStore).create();
        // Without a service there is no request, so the refresh indicator is just closed.
        if (service == null) {
            refreshListView.onRefreshComplete();
            return;
        }

        service.getMerchantCoupon(storeId, new ApiCallback<List<CouponEntity>>(this,
                new TypeReference<List<CouponEntity>>() {
                }) {

            @Override
            public void onSuccess(int code, List<Header> headers, List<CouponEntity> entities) {
                // A null body keeps the current entries. Otherwise the contents are replaced in
                // place so the adapter still holds the same list.
                if (entities != null) {
                    coupons.clear();
                    coupons.addAll(entities);
                }

                couponAdapter.notifyDataSetChanged();

                if (coupons.isEmpty()) {
                    // Once set, the empty text shows whenever the adapter has no rows.
                    listView.setEmptyView(emptyTextView);
                }
                refreshListView.onRefreshComplete();

            }

            @Override
            public void onFailure(int code, List<Header> headers, int errorType, String message,
                    Throwable error) {

                // A toast appears only when errorType is between -9 and 9 and the message is
                // non-empty; for example, errorType 12 is only logged.
                if (errorType > -10 && errorType < 10 && StringUtils2.isNotEmpty(message)) {
                    Toast.makeText(GetCouponsActivity.this, message, Toast.LENGTH_LONG).show();
                }
                Logger.e(GetCouponsActivity.class, message);

                refreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * Claims one coupon by id and updates its row on success.
     */
    private void claimCoupon(final Long couponid) {
        CookieStore cookieStore = new CookieStore(this);

        CouponService service = new ServiceBuilder<CouponService>(this,
                HttpUrlStore.loadStoreHttpUrl(this), CouponService.class).setCookie(cookieStore).create();
        if (service == null) {
            refreshListView.onRefreshComplete();
            return;
        }
        // Avoids opening the dialog a second time if it is already showing.
        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }
        service.bindCoupon(couponid, new ApiCallback<Boolean>(this,
                new TypeReference<Boolean>() {
                }) {

            @Override
            public void onSuccess(int code, List<Header> headers, Boolean result) {
                // Only a true result changes the list; false or null still closes the dialog and
                // refresh indicator.
                if (result != null && result.booleanValue()) {

                    // Walks the rows through the adapter and stops at the first id match. For
                    // example, claiming the coupon at index 3 sets its status to 2 and leaves the
                    // other rows untouched.
                    int len = coupons.size();
                    for (int i = 0; i < len; i++) {
                        CouponEntity entity = (CouponEntity) couponAdapter.getItem(i);
                        if (couponid.equals(entity.getId())) {
                            entity.setStatus(2);
                            coupons.set(i, entity);
                            break;
                        }
                    }
                }

                couponAdapter.notifyDataSetChanged();
                refreshListView.onRefreshComplete();
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                // This toast appears only when the result is true.
                if (result != null && result.booleanValue()) {
                    Toast.makeText(GetCouponsActivity.this,
                            R.string.activity_coupon_getcoupons_success, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int code, List<Header> headers, int errorType, String message,
                    Throwable error) {

                if (errorType > -10 && errorType < 10 && StringUtils2.isNotEmpty(message)) {
                    Toast.makeText(GetCouponsActivity.this, message, Toast.LENGTH_LONG).show();
                }
                refreshListView.onRefreshComplete();
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                Logger.e(GetCouponsActivity.class, message);
                // After a failed claim the whole list is fetched again, so the rows match the
                // server.
                loadCoupons();
            }
        });
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The click position is shifted down by one before indexing the adapter, so clicked
            // position 1 reads coupons index 0.
            CouponEntity coupon = (CouponEntity) couponAdapter.getItem(position - 1);

            // Only status 1 starts a claim. A successful claim sets the status to 2, so later taps
            // on that row fall to the default case and do nothing.
            switch (coupon.getStatus()) {
                case 1:
                    claimCoupon(coupon.getId());
                    break;

                default:
                    break;
            }

        }
    };
}
