/*
 * Lists the user's coupons under three tabs, available, used and expired, with each tab label
 * showing a count and a pull-to-refresh to reload. The selected tab is kept as a status code in
 * couponStatus, which an "initStatus" intent extra can preset; loadCoupons sends that code to the
 * coupon service's getCenterList and replaces the shared coupons list behind the adapter.
 * loadStatusCount fetches the three counts in a separate request and rewrites the tab labels. Both
 * requests go to the base URL with a new CookieStore, and both are started at the end of initEvent
 * and again on each pull.
 */
package com.neusoft.gopaync.store.coupon;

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
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase.OnRefreshListener;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.coupon.CouponListAdapter;
import com.neusoft.gopaync.function.coupon.data.CouponCodeEntity;
import com.neusoft.gopaync.function.coupon.data.StatusRecordNum;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * 优惠券列表页面
 * 
 */
public class CouponCenterActivity extends SiActivity {

    /**
     * Pull-to-refresh wrapper; the empty view goes to its inner couponListView.
     */
    private PullToRefreshListView listView;
    private ListView couponListView;
    private RelativeLayout emptyView;
    private RadioGroup statusGroup;


    private CouponListAdapter adapter;
    private List<CouponCodeEntity> coupons;

    /**
     * Code of the current tab, sent with the list query: "1" available, "2" used, "3" expired.
     */
    private String couponStatus = "1";

    /**
     * Built in initData but attached to the radio group only in initEvent, so checking a button
     * before then starts no load.
     */
    private RadioGroup.OnCheckedChangeListener checkedListener;

    private LoadingDialog2 loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_center);

        // initView must run first, because initData looks up the radio buttons inside statusGroup
        // to preset the tab and write the counts.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        // 查找选项卡
        statusGroup = (RadioGroup) findViewById(R.id.radioGroupCouponList);
        emptyView = (RelativeLayout) findViewById(R.id.emptyView);

        // 查找Pulltorefresh ListView
        listView = (PullToRefreshListView) findViewById(R.id.couponlistListView);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 设置下拉或上拉实际发送或停留设定为：True
        listView.setScrollingWhileRefreshingEnabled(true);
        // 查找 list view objects and buttons
        couponListView = listView.getRefreshableView();

        loadingDialog = LoadingDialog2.createProgrssDialog(this);

    }

    @Override
    protected void initData() {
        // Runs before the tab listener is attached, so presetting the tab here only moves the
        // check mark and sets couponStatus; the list for that tab is loaded at the end of
        // initEvent.
        applyIntentStatus();
        // initialize the ActionBar
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponCenterActivity.this.finish();
            }
        }, getResources().getString(R.string.activity_coupon_center_title));

        // 分页之切换前处理
        checkedListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button to its status code, falling back to "1" for an unknown
                // id; each change reloads the list for the new tab but not the counts.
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
                loadCoupons(couponStatus);
            }
        };

        coupons = new ArrayList<CouponCodeEntity>();

        // The tab labels show zero until the count request answers.
        updateStatusCounts(0, 0, 0);

    }

    @Override
    protected void initEvent() {
        // 绑定选项卡切换事件
        statusGroup.setOnCheckedChangeListener(checkedListener);

        // Hidden empty view
        emptyView.setVisibility(View.GONE);

        // Prepare the data which the ListView needs to show
        adapter = new CouponListAdapter(this, coupons,true);
        // The adapter wraps the coupons list made in initData; later loads change that list in
        // place and notify it.
        listView.setAdapter(adapter);

        // Set a listener to be invoked when the list should be refreshed.
        listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull reloads both the counts and the current tab's list; only the list
                // request's callbacks stop the refresh indicator.
                loadStatusCount();
                loadCoupons(couponStatus);
            }
        });

        // First load of counts and list, for the tab set by the default or by the intent.
        loadStatusCount();
        loadCoupons(couponStatus);
    }

    /**
     * 根据intent设置初始状态
     */
    private void applyIntentStatus() {
        Intent intent = getIntent();

        if (intent == null) {
            return;
        }
        // -1 marks a missing extra and leaves the default "1"; for example, an initStatus of 3
        // sets couponStatus to "3" and checks the Expired button.
        int status = intent.getIntExtra("initStatus", -1);
        if (status != -1) {
            couponStatus = String.valueOf(status);
            switch (status) {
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
     * 更新各状态优惠券的数量显示
     * 
     * @param unUsedNum 可用
     * @param expiredNum 已过期
     * @param usedNum 已使用
     */
    private void updateStatusCounts(int unUsedNum, int expiredNum, int usedNum) {
        // Each label is a format string that takes the count as text, for example 5 unused coupons
        // formatted into the available label; note the parameter order is unused, expired, used.
        if (statusGroup != null) {
            String labelAvailable = getResources().getString(R.string.activity_coupon_center_available);
            ((RadioButton) statusGroup.findViewById(R.id.radioButtonAvailable)).setText(String.format(labelAvailable,
                    Integer.toString(unUsedNum)));

            String labelExpired = getResources().getString(R.string.activity_coupon_center_expired);
            ((RadioButton) statusGroup.findViewById(R.id.radioButtonExpired)).setText(String.format(labelExpired,
                    Integer.toString(expiredNum)));

            String labelUsed = getResources().getString(R.string.activity_coupon_center_used);
            ((RadioButton) statusGroup.findViewById(R.id.radioButtonUsed)).setText(String.format(labelUsed,
                    Integer.toString(usedNum)));
        }
    }

    /**
     * 加载指定状态优惠券的列表
     * 
     * @param couponStatus 优惠券状态
     */
    private void loadCoupons(String couponStatus) {
        // A new cookie store and service are built for each call; the parameter shadows the field,
        // and every caller passes the field.
        CookieStore mCookieStore = new CookieStore(this);

        CouponApi couponService = new ServiceBuilder<CouponApi>(this, HttpUrlStore.loadBaseHttpUrl(this), CouponApi.class)
                .setCookie(mCookieStore).create();
        // Without a service, the pull indicator is stopped and no loading dialog is shown.
        if (couponService == null) {
            listView.onRefreshComplete();
            return;
        }

        // Only this list request uses the loading dialog; it is shown only if not already showing.
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        couponService.getCenterList(couponStatus, new ApiCallback<List<CouponCodeEntity>>(this,
                new TypeReference<List<CouponCodeEntity>>() {
                }) {

            @Override
            public void onSuccess(int statusCode, List<Header> header, final List<CouponCodeEntity> couponList) {
                // A success replaces the whole list; a null response leaves it empty.
                coupons.clear();
                if (couponList != null) {
                    coupons.addAll(couponList);
                }

                adapter.notifyDataSetChanged();

                // The empty view is attached only when no coupons are shown.
                if (coupons.isEmpty()) {
                    couponListView.setEmptyView(emptyView);
                } 
                listView.onRefreshComplete();

                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String responseString, Throwable throwable) {
                // An error code from -9 to 9 with a non-empty message is shown as a toast; the
                // failure is always logged, and the empty view is still attached when the list is
                // empty.
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(responseString)) {
                    Toast.makeText(CouponCenterActivity.this, responseString, Toast.LENGTH_LONG).show();
                }
                Logger.e(CouponCenterActivity.class, responseString);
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

    /**
     * 加载各状态的优惠券的数量
     */
    private void loadStatusCount() {
        // The count request shows no dialog and does not touch the refresh indicator; without a
        // service it silently does nothing.
        CookieStore mCookieStore = new CookieStore(this);

        CouponApi couponService = new ServiceBuilder<CouponApi>(this, HttpUrlStore.loadBaseHttpUrl(this), CouponApi.class)
                .setCookie(mCookieStore).create();
        if (couponService == null) {
            return;
        }

        couponService.getStatusCount(new ApiCallback<StatusRecordNum>(this, new TypeReference<StatusRecordNum>() {
        }) {

            @Override
            public void onSuccess(int statusCode, List<Header> header, final StatusRecordNum record) {

                // A null record, like a failure, leaves the labels with their previous counts.
                if (record != null) {
                    updateStatusCounts(record.getUnUsed(), record.getExpired(), record.getUsed());
                }

            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String responseString, Throwable throwable) {
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(responseString)) {
                    Toast.makeText(CouponCenterActivity.this, responseString, Toast.LENGTH_LONG).show();
                }
                Logger.e(CouponCenterActivity.class, responseString);

            }
        });
    }

    /**
     * Returns the code of the tab now selected, "1", "2" or "3", or the value preset from the
     * intent.
     */
    public String getCouponStatus() {
        return couponStatus;
    }

}
