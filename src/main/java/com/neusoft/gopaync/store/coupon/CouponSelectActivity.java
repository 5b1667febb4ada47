/*
 * Lets the user review coupons handed in by the caller and return the usable ones.
 * readIntentCoupons takes two serialized lists from the extras "couponlistCan" and
 * "couponlistCannot" and writes their sizes into the two tab labels; the tabs set selectedType to
 * 0 or 1, and showCoupons copies the matching list into shownCoupons, the list behind the adapter.
 * No network request is made, so pull-to-refresh only closes its indicator. The confirm button
 * returns RESULT_OK with the adapter's coupon list, while the back key and the action bar back
 * button return RESULT_CANCELED.
 */
package com.neusoft.gopaync.store.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase.OnRefreshListener;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.coupon.CouponSelectAdapter;
import com.neusoft.gopaync.function.coupon.data.CouponCodeEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券选择页面
 * 
 */
public class CouponSelectActivity extends SiActivity {

    private PullToRefreshListView listView;
    private ListView couponListView;
    private RelativeLayout emptyView;
    private RadioGroup statusGroup;
    private RelativeLayout bottomLayout;
    private Button confirmButton;

    private CouponSelectAdapter adapter;
    /**
     * Lists read from the intent; they stay null when an extra is missing.
     */
    private List<CouponCodeEntity> canUseCoupons, cannotUseCoupons;
    /**
     * List shared with the adapter and refilled in place by showCoupons on each tab change.
     */
    private List<CouponCodeEntity> shownCoupons;

    // 0：可用，1：不可用
    private int selectedType = 0;

    /**
     * Created in initData and attached to the radio group in initEvent.
     */
    private RadioGroup.OnCheckedChangeListener checkedListener;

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

        // Bottom bar holding the confirm button; visible only on the usable tab.
        bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
        confirmButton = (Button) findViewById(R.id.buttonConfirm);

    }

    @Override
    protected void initData() {
        // If either list is missing, readIntentCoupons shows an error and calls onBackPressed, but
        // initData and initEvent still run to the end, which is why showCoupons checks the lists
        // for null.
        readIntentCoupons();
        // initialize the ActionBar
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponSelectActivity.this.onBackPressed();
            }
        }, getResources().getString(R.string.activity_coupon_select_title));

        // 分页之切换前处理
        checkedListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 0 selects the usable coupons and 1 the unusable ones; an unknown id falls back
                // to 0.
                switch (checkedId) {
                    case R.id.radioButtonCan:
                        selectedType = 0;
                        break;
                    case R.id.radioButtonCannot:
                        selectedType = 1;
                        break;
                    default:
                        selectedType = 0;
                        break;
                }
                showCoupons(selectedType);
            }
        };

        shownCoupons = new ArrayList<CouponCodeEntity>();

    }

    @Override
    protected void initEvent() {
        // 绑定选项卡切换事件
        statusGroup.setOnCheckedChangeListener(checkedListener);

        // Hidden empty view
        emptyView.setVisibility(View.GONE);

        // Prepare the data which the ListView needs to show
        adapter = new CouponSelectAdapter(this, shownCoupons, true);
        listView.setAdapter(adapter);

        // Set a listener to be invoked when the list should be refreshed.
        listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // With nothing to reload, the indicator is closed after 300 ms through a Handler
                // on the thread that runs onRefresh.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listView != null) {
                            listView.onRefreshComplete();
                        }
                    }
                }, 300);
            }
        });

        confirmButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Confirm acts only on the usable tab, where its bar is visible; it returns what
                // the adapter's getCouponList gives under "couponlistCan", and the cast requires
                // that object to be Serializable.
                if(selectedType == 0){
                    Intent intent = new Intent();
                    intent.putExtra("couponlistCan", (Serializable) adapter.getCouponList());
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        });

        // The usable tab is shown first, since selectedType starts at 0.
        showCoupons(selectedType);
    }

    @Override
    public void onBackPressed() {
        // The result is set before the default back handling finishes the activity, so every back
        // exit, including one from readIntentCoupons, reports RESULT_CANCELED.
        this.setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * 读取intent中传来的优惠券列表数据
     */
    private void readIntentCoupons() {
        Intent intent = getIntent();

        if (intent == null) {
            Toast.makeText(this, getResources().getString(R.string.activity_coupon_select_list_error), Toast.LENGTH_LONG).show();
            onBackPressed();
            return;
        }

        // Unchecked casts: the extras must hold lists of CouponCodeEntity, or a ClassCastException
        // is thrown when they are used.
        canUseCoupons = (List<CouponCodeEntity>) intent.getSerializableExtra("couponlistCan");
        cannotUseCoupons = (List<CouponCodeEntity>) intent.getSerializableExtra("couponlistCannot");
        if (canUseCoupons == null || cannotUseCoupons == null) {
            Toast.makeText(this, getResources().getString(R.string.activity_coupon_select_list_error), Toast.LENGTH_LONG).show();
            onBackPressed();
            return;
        }
        // Writes the two sizes into the tab labels, for example 2 usable and 5 unusable.
        updateTabCounts(canUseCoupons.size(), cannotUseCoupons.size());

    }

    /**
     * 更新选项卡的数量显示
     * 
     * @param canNum 匹配的优惠券数量
     * @param cannotNum 不能匹配的优惠券数目
     */
    private void updateTabCounts(int canNum, int cannotNum) {
        // Each label is a format string that takes the count as text; nothing is written when
        // statusGroup is null.
        if (statusGroup != null) {
            String labelSp = getResources().getString(R.string.activity_coupon_select_can);
            ((RadioButton) statusGroup.findViewById(R.id.radioButtonCan)).setText(String.format(labelSp,
                    Integer.toString(canNum)));

            String labelBd = getResources().getString(R.string.activity_coupon_select_cannot);
            ((RadioButton) statusGroup.findViewById(R.id.radioButtonCannot)).setText(String.format(labelBd,
                    Integer.toString(cannotNum)));
        }
    }

    /**
     * 显示指定类型优惠券
     * 
     * @param couponType 列表类型，0为可用，1为不可用
     */
    private void showCoupons(int couponType) {

        // 清空已经显示的优惠券
        shownCoupons.clear();

        // Type 0 shows the bottom bar and the usable list; any other value hides the bar and shows
        // the unusable list.
        if (couponType == 0) {
            if (bottomLayout != null) {
                bottomLayout.setVisibility(View.VISIBLE);
            }
            if (canUseCoupons != null && !canUseCoupons.isEmpty()) {
                shownCoupons.addAll(canUseCoupons);
            }
        } else {
            if (bottomLayout != null) {
                bottomLayout.setVisibility(View.GONE);
            }
            if (cannotUseCoupons != null && !cannotUseCoupons.isEmpty()) {
                shownCoupons.addAll(cannotUseCoupons);
            }
        }

        // The adapter re-reads shownCoupons, which was cleared and refilled above.
        adapter.notifyDataSetChanged();

        // The empty view is attached only when the selected list has no coupons.
        if (shownCoupons.isEmpty()) {
            couponListView.setEmptyView(emptyView);
        }
        
        // Also closes the refresh indicator after 100 ms, whether or not a pull is in progress.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (listView != null) {
                    listView.onRefreshComplete();
                }
            }
        }, 100);
    }

    /**
     * Returns 0 for the usable tab or 1 for the unusable tab, as set by the tab listener.
     */
    public int getCouponType() {
        return selectedType;
    }
    

}
