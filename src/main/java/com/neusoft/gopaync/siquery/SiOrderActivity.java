/*
 * Loads one receipt by the "id" extra and lists it in a RecyclerView as a head image row, a head
 * title row, one content row per detail item and a foot totals row. initData reads the id,
 * finishing when it is empty, and hands dataList to OrderAdapter; onCreate then calls loadOrder.
 * Its success callback refills that same dataList object and calls notifyDataSetChanged, so rows
 * are changed by clearing and adding rather than by replacing the list. Pull to refresh is turned
 * off, and initEvent sets up no listeners.
 */
package com.neusoft.gopaync.siquery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.siquery.adapter.OrderAdapter;
import com.neusoft.gopaync.siquery.data.SiOrderData;
import com.neusoft.gopaync.siquery.data.SiQueryApi;
import com.neusoft.gopaync.siquery.data.SiReceiptDetailDTO;
import com.neusoft.gopaync.siquery.data.SiReceiptInfoDTO;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * 详细订单界面
 */
public class SiOrderActivity extends SiActivity {

    /**
     * Hosts the RecyclerView; refresh is disabled in initData and no listeners are attached.
     */
    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;
    private OrderAdapter adapter;

    /**
     * The list given to OrderAdapter; loadOrder fills it in display order: head image, head title,
     * content rows, foot.
     */
    private List<SiOrderData> dataList;

    /**
     * Receipt id from the "id" extra; loadOrder sends it to getOrder.
     */
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_si_order);

        initView();
        initData();
        initEvent();

        // Runs after initData so orderId has been read from the intent.
        loadOrder();
    }

    @Override
    protected void initView() {
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeLoadView);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
    }

    @Override
    protected void initData() {

        loadOrderId();

        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, getResources().getString(R.string.activity_si_order_detail_title));

        dataList = new ArrayList<>();

        layoutManager = new LinearLayoutManager(this);

        adapter = new OrderAdapter(this, dataList);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(false);

        // Stops any load-more state, and the next line turns off pull to refresh, so the list only
        // changes through loadOrder.
        swipeLayout.setLoadingMore(false);
        swipeLayout.setRefreshEnabled(false);
    }

    @Override
    protected void initEvent() {

    }

    /**
     * A missing intent leaves orderId null; an empty "id" extra finishes the activity.
     */
    private void loadOrderId() {

        Intent intent = getIntent();
        if (intent == null) {
            return;
        } else {
            orderId = intent.getStringExtra("id");
            if (StringUtils2.isEmpty(orderId)) {
                finish();
                return;
            }
        }
    }

    /**
     * Builds a SiQueryApi on the stored base URL with the cookie store and returns without a
     * request if none is built.
     */
    private void loadOrder() {

        CookieStore mCookieStore = new CookieStore(this);
        ServiceBuilder<SiQueryApi> serviceBuilder = new ServiceBuilder<>(this, HttpUrlStore.loadBaseHttpUrl(this), SiQueryApi.class);
        SiQueryApi service = serviceBuilder.setCookie(mCookieStore).create();
        if (service == null) {
            return;
        }

        service.getOrder(orderId,
                new ApiCallback<SiReceiptInfoDTO>(this,
                        SiReceiptInfoDTO.class) {

                    @Override
                    public void onSuccess(int statusCode, List<Header> headers,
                                          SiReceiptInfoDTO receiptInfoDTO) {
                        // A null receipt leaves the list and the screen unchanged.
                        if (receiptInfoDTO != null) {
                            // Clearing first keeps a repeated load from adding the rows twice.
                            dataList.clear();

                            SiOrderData headImgEntity = new SiOrderData();
                            headImgEntity.setType(SiOrderData.TYPE.HEAD_IMG);
                            dataList.add(headImgEntity);


                            SiOrderData headTitleEntity = new SiOrderData();
                            headTitleEntity.setType(SiOrderData.TYPE.HEAD_TITLE);
                            headTitleEntity.setStoreName(receiptInfoDTO.getStoreName());
                            headTitleEntity.setTime(receiptInfoDTO.getTime());
                            headTitleEntity.setCustomer(receiptInfoDTO.getCustomer());
                            headTitleEntity.setPersonNo(receiptInfoDTO.getPersonNo());
                            headTitleEntity.setNo(receiptInfoDTO.getNo());
                            dataList.add(headTitleEntity);


                            // One content row per detail, e.g. three details give six rows in all:
                            // head image, head title, three content rows and the foot.
                            for (SiReceiptDetailDTO detailDTO : receiptInfoDTO.getDetailList()) {

                                SiOrderData contentEntity = new SiOrderData();
                                contentEntity.setType(SiOrderData.TYPE.CONTENT);
                                contentEntity.setItemName(detailDTO.getItemName());
                                contentEntity.setItemNum(detailDTO.getItemNum());
                                contentEntity.setItemSum(detailDTO.getItemSum());

                                dataList.add(contentEntity);
                            }


                            // The foot row carries the total, paid and own costs and the balance
                            // before and after.
                            SiOrderData footTitleEntity = new SiOrderData();
                            footTitleEntity.setType(SiOrderData.TYPE.FOOT_TITLE);
                            footTitleEntity.setTotalCost(receiptInfoDTO.getTotalCost());
                            footTitleEntity.setPayCost(receiptInfoDTO.getPayCost());
                            footTitleEntity.setOwnCost(receiptInfoDTO.getOwnCost());
                            footTitleEntity.setBalanceBefore(receiptInfoDTO.getBalanceBefore());
                            footTitleEntity.setBalanceAfter(receiptInfoDTO.getBalanceAfter());
                            dataList.add(footTitleEntity);

                            // The adapter is told only after all rows are added, so the whole list
                            // appears in one refresh.
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers,
                                          int errorCode, String message, Throwable e) {

                        // Only error codes from -9 to 9 with a message are shown in a toast; every
                        // failure is logged.
                        if (errorCode > -10 && errorCode < 10
                                && StringUtils2.isNotEmpty(message)) {
                            Toast.makeText(SiOrderActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                        Logger.e(SiOrderActivity.class.getSimpleName(), message);
                    }
                });
    }
}
