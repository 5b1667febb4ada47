/*
 * Lists the user's coupons in one of three states picked by a radio group, with a pull-to-refresh
 * list and a count on each tab. onCreate runs initView, initData and initEvent in that order:
 * views are found first, then the starting state and listeners are prepared, then listeners are
 * attached and the first load starts. couponStatus holds the state code sent to the server ("1"
 * available, "2" used, "3" expired) and is shared by the radio listener, the refresh listener and
 * the loaders. loadCoupons replaces the contents of the coupons list the adapter shows, while
 * loadStatusCounts rewrites the three tab labels.
 */
package com.neusoft.gopaync.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.neusoft.gopaync.function.coupon.CouponListAdapter;
import com.neusoft.gopaync.function.coupon.data.CouponCodeEntity;
import com.neusoft.gopaync.function.coupon.data.StatusRecordNum;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

public class CouponCenterActivity extends SiActivity {
    private RadioGroup statusGroup;
    private PullToRefreshListView listView;
    private RelativeLayout emptyView;
    private ListView couponListView;
    private RadioGroup.OnCheckedChangeListener statusListener;
    private CouponListAdapter couponAdapter;
    private List<CouponCodeEntity> coupons;
    private LoadingDialog2 loadingDialog;

    /**
     * Defaults to available; applyInitStatus or the radio listener can change it.
     */
    private String couponStatus = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_center);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        statusGroup = (RadioGroup) findViewById(R.id.radioGroupCouponList);
        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
        listView = (PullToRefreshListView) findViewById(R.id.couponlistListView);
        // Only a pull down from the top triggers a refresh, and the list can still scroll while a
        // refresh runs.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setScrollingWhileRefreshingEnabled(true);
        couponListView = listView.getRefreshableView();
        loadingDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        // Runs before initEvent attaches statusListener, so checking a button here starts no load;
        // the first load happens once, at the end of initEvent.
        applyInitStatus();
        ActionBarHelper.getTitleAndBackActionBar(this.getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponCenterActivity.this.finish();
            }
        }, this.getResources().getString(R.string.activity_coupon_center_title));
        statusListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Maps the checked button to its state code; any other id falls back to "1".
                switch (checkedId) {
                    case R.id.radioButtonAvailable:
                        couponStatus = "1";
                        break;
                    case R.id.radioButtonUsed:
                        couponStatus = "2";
                        break;
                    case R.id.radioButtonExpired:
                        couponStatus = "3";
                        break;
                    default:
                        couponStatus = "1";
                        break;
                }
                // A tab change reloads only the list; the counts reload at start and on each pull.
                CouponCenterActivity.this.loadCoupons(couponStatus);
            }
        };

        // Handed to the adapter in initEvent; loadCoupons later changes only its contents, so the
        // adapter keeps showing this same list object.
        coupons = new ArrayList<CouponCodeEntity>();
        // Shows zero counts until loadStatusCounts gets an answer.
        updateTabLabels(0, 0, 0);
    }

    @Override
    protected void initEvent() {
        statusGroup.setOnCheckedChangeListener(statusListener);
        // Stays hidden until a load finds no coupons and installs it as the list's empty view.
        emptyView.setVisibility(View.GONE);
        couponAdapter = new CouponListAdapter(this, coupons, true);
        listView.setAdapter(couponAdapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull reloads both the counts and the list, but only loadCoupons stops the
                // refresh indicator.
                CouponCenterActivity.this.loadStatusCounts();
                CouponCenterActivity.this.loadCoupons(couponStatus);
            }
        });
        this.loadStatusCounts();
        this.loadCoupons(couponStatus);
    }

    private void applyInitStatus() {
        Intent intent = this.getIntent();
        // With no intent or no initStatus extra (read as -1), the default state and checked button
        // stay as they are.
        if (intent == null) {
            return;
        }
        int initStatus = intent.getIntExtra("initStatus", -1);
        if (initStatus != -1) {
            couponStatus = String.valueOf(initStatus);
            // Checks the button that matches the code: for example, initStatus 2 sets couponStatus
            // to "2" and checks Used.
            switch (initStatus) {
                case 1:
                    ((RadioButton) statusGroup.findViewById(R.id.radioButtonAvailable)).setChecked(true);
                    break;
                case 2:
                    ((RadioButton) statusGroup.findViewById(R.id.radioButtonUsed)).setChecked(true);
                    break;
                case 3:
                    ((RadioButton) statusGroup.findViewById(R.id.radioButtonExpired)).setChecked(true);
                    break;
                default:
                    ((RadioButton) statusGroup.findViewById(R.id.radioButtonAvailable)).setChecked(true);
                    break;
            }
        }
    }

    /**
     * Each label is a format string from resources filled with the count as text, e.g. an
     * unUsedCount of 3 is inserted as "3" into the available label.
     */
    private void updateTabLabels(int unUsedCount, int expiredCount, int usedCount) {
        // Skips the update if called before initView has found the group.
        if (statusGroup != null) {
            ((RadioButton) statusGroup.findViewById(R.id.radioButtonAvailable)).setText(String.format(this.getResources().getString(R.string.activity_coupon_center_available), Integer.toString(unUsedCount)));
            ((RadioButton) statusGroup.findViewById(R.id.radioButtonExpired)).setText(String.format(this.getResources().getString(R.string.activity_coupon_center_expired), Integer.toString(expiredCount)));
            ((RadioButton) statusGroup.findViewById(R.id.radioButtonUsed)).setText(String.format(this.getResources().getString(R.string.activity_coupon_center_used), Integer.toString(usedCount)));
        }
    }

    private void loadCoupons(String status) {
        // A new cookie store and a new service are built on every call.
        CookieStore cookieStore = new CookieStore(this);
        CouponService carFeeService = new ServiceBuilder<>(this,
                HttpUrlStore.loadStoreHttpUrl(this), CouponService.class).
                setCookie(cookieStore).
                create();
        // If no service can be built, the refresh indicator is still stopped so the list does not
        // stay in the refreshing state; no dialog has been shown at this point.
        if (carFeeService == null) {
            listView.onRefreshComplete();
            return;
        }
        // Shows the loading dialog only if it is not already showing.
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        carFeeService.getCenterList(status, new ApiCallback<List<CouponCodeEntity>>(this,
                new TypeReference<List<CouponCodeEntity>>() {
                }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<CouponCodeEntity> coponCodes) {
                // The list is replaced, not appended to: old entries are cleared first, and a null
                // body leaves the list empty.
                coupons.clear();
                if(coponCodes != null) {
                    coupons.addAll(coponCodes);
                }
                couponAdapter.notifyDataSetChanged();
                // The empty view is attached only when the result has no coupons.
                if (coupons.isEmpty()) {
                    couponListView.setEmptyView(emptyView);
                }
                // Success and failure both stop the refresh indicator and close the dialog, so
                // neither outcome leaves the dialog open.
                listView.onRefreshComplete();
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errMsg, Throwable e) {
                // A toast appears only for error codes from -9 to 9 that carry a non-empty
                // message; every failure is logged.
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errMsg)) {
                    Toast.makeText(CouponCenterActivity.this, errMsg, Toast.LENGTH_LONG).show();
                }
                Logger.e(CouponCenterActivity.class, errMsg);
                // Keeps the coupons from the last successful load; the empty view is attached only
                // if there are none.
                if (coupons.isEmpty()) {
                    couponListView.setEmptyView(emptyView);
                }
                listView.onRefreshComplete();
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });

    }

    private void loadStatusCounts() {
        CookieStore cookieStore = new CookieStore(this);
        CouponService carFeeService = new ServiceBuilder<>(this,
                HttpUrlStore.loadStoreHttpUrl(this), CouponService.class).
                setCookie(cookieStore).
                create();
        // Unlike loadCoupons, this returns without further steps, since this call shows no dialog
        // and does not stop the refresh indicator.
        if (carFeeService == null) {
            return;
        }
        carFeeService.getStatusCount(new ApiCallback<StatusRecordNum>(this,
                new TypeReference<StatusRecordNum>() {
                }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, StatusRecordNum statusRecordNum) {
                // A null body leaves the previous labels in place.
                if (statusRecordNum != null) {
                    // Arguments go in the order unused, expired, used, matching the parameters of
                    // updateTabLabels.
                    updateTabLabels(statusRecordNum.getUnUsed(),
                            statusRecordNum.getExpired(),
                            statusRecordNum.getUsed());
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errMsg, Throwable e) {
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errMsg)) {
                    Toast.makeText(CouponCenterActivity.this, errMsg, Toast.LENGTH_LONG).show();
                }
                Logger.e(CouponCenterActivity.class, errMsg);
            }
        });
    }

    /**
     * Returns the current state code, which is "1" unless something has changed it.
     */
    public String getCouponStatus() {
        return this.couponStatus;
    }
}
