/*
 * Shows two coupon lists handed over by the caller as serialized Intent extras ("couponlistCan"
 * and "couponlistCannot"), lets the user switch between them with a radio group, and on confirm
 * returns a list to the caller. onCreate runs initView, initData and initEvent in that order:
 * views are bound first, then the extras are read and the tab listener and shared displayedCoupons
 * list are built, and finally the adapter is bound to that list. showCouponList refills
 * displayedCoupons from one source list and notifies the adapter. couponType records the visible
 * tab, and the confirm button acts only while it is 0.
 */
package com.neusoft.gopaync.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.coupon.CouponSelectAdapter;
import com.neusoft.gopaync.function.coupon.data.CouponCodeEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// 这里使用startActivityForResult的方法进入，确认时返回可用优惠券列表
public class CouponSelectActivity extends SiActivity {
    // 优惠券列表选择按钮
    private RadioGroup radioGroup;
    /**
     * The pull-to-refresh wrapper; its inner ListView is kept separately in listView for
     * setEmptyView.
     */
    private PullToRefreshListView couponListView;

    // 空白页
    private RelativeLayout emptyView;

    private ListView listView;

    // 确认按钮外层布局
    private RelativeLayout bottomLayout;
    // 确认按钮
    private Button confirmButton;

    /**
     * Built in initData but attached to radioGroup only in initEvent, so tab changes do nothing
     * until then.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener;

    // 优惠券列表
    private CouponSelectAdapter couponAdapter;
    // 可用优惠券列表
    private List<CouponCodeEntity> canUseCoupons;
    // 不可用优惠券列表
    private List<CouponCodeEntity> cannotUseCoupons;
    // 带显示的优惠券列表
    private List<CouponCodeEntity> displayedCoupons;

    // 当前显示的列表类型： 0:可用优惠券列表 1:不可用优惠券列表
    private int couponType = 0;

    /**
     * initView must run before initData because loadIntentData writes the tab labels through
     * radioGroup; initEvent needs the listener and displayedCoupons that initData creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coupon_select);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        radioGroup = (RadioGroup) findViewById(R.id.radioGroupCouponList);
        emptyView = (RelativeLayout) findViewById(R.id.emptyView);

        // 使用可以添加到AdapterView之后调用setAdapter()方法的PullToRefreshAdapterViewBase派生类！
        couponListView = (PullToRefreshListView) findViewById(R.id.couponlistListView);

        // Only pulling down from the top of the list starts the refresh gesture.
        couponListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        couponListView.setScrollingWhileRefreshingEnabled(true);

        listView = couponListView.getRefreshableView();

        bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
        confirmButton = (Button) findViewById(R.id.buttonConfirm);
    }

    @Override
    protected void initData() {
        // Runs after initView, so updateTabCounts finds a non-null radioGroup and can set the tab
        // labels.
        loadIntentData();

        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.activity_coupon_select_title));

        // 可用优惠券/不可用优惠券筛选按钮点击卡片
        checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

            // Maps the checked button to couponType 0 or 1; any other id falls back to 0. The list
            // is then rebuilt for that tab.
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioButtonCan:
                        couponType = 0;
                        break;
                    case R.id.radioButtonCannot:
                        couponType = 1;
                        break;

                    default:
                        couponType = 0;
                        break;
                }

                showCouponList(couponType);
            }
        };

        // 初始化优惠券列表数据
        displayedCoupons = new ArrayList<CouponCodeEntity>();
    }

    @Override
    protected void initEvent() {
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);

        emptyView.setVisibility(View.GONE);

        // The adapter holds the same displayedCoupons instance that showCouponList clears and
        // refills. Assigning a new list to the field would leave the adapter showing the old one.
        couponAdapter = new CouponSelectAdapter(this, displayedCoupons, true);
        couponListView.setAdapter(couponAdapter);

        couponListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            // Nothing is reloaded here; the indicator is simply closed 300 ms later.
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // 作为占位符，仅仅为了对界面上PulltoRefreshListView下拉刷新UI进度表示处理
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (couponListView != null) {
                            couponListView.onRefreshComplete();
                        }
                    }
                }, 300);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the usable-coupon tab returns a result. On tab 1 the button's layout is
                // hidden and clicks are ignored.
                if (couponType == 0) {
                    Intent retIntent = new Intent();
                    // The list is cast to Serializable for putExtra and sent back under the same
                    // key the caller used for the usable list.
                    retIntent.putExtra("couponlistCan", (Serializable) couponAdapter.getCouponList());
                    setResult(Activity.RESULT_OK, retIntent);
                    finish();
                }
            }
        });

        // Fills the list for the starting tab, which is 0 (usable coupons).
        showCouponList(couponType);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller sees
        // RESULT_CANCELED on back presses and on the error paths in loadIntentData.
        setResult(Activity.RESULT_CANCELED);

        super.onBackPressed();
    }

    private void loadIntentData() {
        // 活动启动时启动的消息
        Intent intent = getIntent();
        if (intent == null) {
            Toast.makeText(CouponSelectActivity.this,
                    getResources().getString(R.string.activity_coupon_select_list_error),
                    Toast.LENGTH_LONG).show();

            // 返回前个界面
            onBackPressed();
        }

        // These are unchecked casts of the serialized extras. A missing key gives null and leads
        // to the error branch below.
        canUseCoupons = (List<CouponCodeEntity>) intent.getSerializableExtra("couponlistCan");
        cannotUseCoupons = (List<CouponCodeEntity>) intent.getSerializableExtra("couponlistCannot");

        if (canUseCoupons == null || cannotUseCoupons == null) {
            Toast.makeText(CouponSelectActivity.this,
                    getResources().getString(R.string.activity_coupon_select_list_error),
                    Toast.LENGTH_LONG).show();

            // 返回前个界面
            onBackPressed();
            return;
        }

        // For example, 3 usable and 0 unusable coupons put "3" and "0" into the two tab label
        // formats.
        updateTabCounts(canUseCoupons.size(), cannotUseCoupons.size());
    }

    /**
     * Fills each tab's format string with its count as text. Nothing is written when radioGroup is
     * null.
     */
    private void updateTabCounts(final int canCount, final int cannotCount) {
        if (radioGroup != null) {
            RadioButton tmpButtonCan =
                    (RadioButton) radioGroup.findViewById(R.id.radioButtonCan);
            tmpButtonCan.setText(String.format(
                    getResources().getString(R.string.activity_coupon_select_can),
                    Integer.toString(canCount)));

            RadioButton tmpButtonCannot =
                    (RadioButton) radioGroup.findViewById(R.id.radioButtonCannot);
            tmpButtonCannot.setText(String.format(getResources().getString(
                    R.string.activity_coupon_select_cannot), Integer.toString(cannotCount)));
        }
    }

    /**
     * Clears the shared list and then copies in one source list. For example, type 1 with two
     * unusable coupons hides the confirm layout and shows 2 rows; a null or empty source leaves
     * the list empty.
     */
    private void showCouponList(final int type) {
        displayedCoupons.clear();
        if (type == 0) {
            // 显示“确认”按钮
            if (bottomLayout != null) {
                bottomLayout.setVisibility(View.VISIBLE);
            }

            // 载入可用优惠券列表
            if (canUseCoupons != null && !canUseCoupons.isEmpty()) {
                displayedCoupons.addAll(canUseCoupons);
            }
        } else {
            // 隐藏“确认”按钮
            if (bottomLayout != null) {
                bottomLayout.setVisibility(View.GONE);
            }

            // 載入不可用优惠券列表
            if (cannotUseCoupons != null && !cannotUseCoupons.isEmpty()) {
                displayedCoupons.addAll(cannotUseCoupons);
            }
        }
        // The adapter's data was changed in place, so it must be told to redraw.
        couponAdapter.notifyDataSetChanged();

        // 显示空白布局
        if (displayedCoupons.isEmpty()) {
            // Once set, the ListView shows emptyView whenever the adapter has no rows, including
            // after later tab switches.
            listView.setEmptyView(emptyView);
        }

        // 作为占位符，仅仅为了对界面上PulltoRefreshListView下拉刷新UI进度表示处理
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (couponListView != null) {
                    couponListView.onRefreshComplete();
                }
            }
        }, 100);
    }

    /**
     * Returns the visible tab: 0 for usable coupons, 1 for unusable ones.
     */
    public int getCouponType() {
        return couponType;
    }
}
