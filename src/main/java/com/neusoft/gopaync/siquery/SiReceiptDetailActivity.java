/*
 * Shows the details of one SIAccountTransferDTO received as an intent extra: a header with change
 * type, formatted date and amount sum, then the DTO's BelongTimeContent rows in a pull-to-refresh
 * list. onCreate runs initView, then initData, which reads the extra and fills the header, then
 * initEvent, which binds the adapter and fills the list. Without the extra the activity finishes
 * itself and skips the list setup.
 */
package com.neusoft.gopaync.siquery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.DateUtils2;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.siquery.adapter.BelongTimeAdapter;
import com.neusoft.gopaync.siquery.data.BelongTimeContent;
import com.neusoft.gopaync.siquery.data.SIAccountTransferDTO;

import java.util.ArrayList;
import java.util.List;

public class SiReceiptDetailActivity extends SiActivity {

    private RelativeLayout titleLayout;
    private TextView titleView;
    private TextView dateView;
    private TextView valueView;
    private PullToRefreshListView refreshListView;
    private ListView contentListView;
    private BelongTimeAdapter adapter;
    private SIAccountTransferDTO transferDto;
    /**
     * The same list object is handed to the adapter, so refreshList changes its contents in place
     * instead of replacing the field.
     */
    private List<BelongTimeContent> belongTimeContents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_detail);

        initView();
        initData();
        // A missing DTO has already called finish() in readIntentData; returning here keeps
        // initEvent from reading the null DTO.
        if (transferDto == null) {
            return;
        }
        initEvent();
    }

    @Override
    protected void initView() {
        titleView = (TextView) this.findViewById(R.id.textViewTitle);
        dateView = (TextView) this.findViewById(R.id.textViewDate);
        valueView = (TextView) this.findViewById(R.id.textViewVaule);
        titleLayout = (RelativeLayout) this.findViewById(R.id.layoutTitle);
        refreshListView = (PullToRefreshListView) this
                .findViewById(R.id.contentListView);
        contentListView = refreshListView.getRefreshableView();
        // Only pulling down from the top starts a refresh.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
    }

    @Override
    protected void initData() {
        readIntentData();
        if (transferDto == null) {
            return;
        }
        //设置返回键处理事件
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.activity_si_receipt_detail_title));

        belongTimeContents = new ArrayList<>();

        titleView.setText(transferDto.getChangeType());
        dateView.setText(formatDate(transferDto.getChangeTime()));
        valueView.setText(transferDto.getChangeAmountSum());
    }

    @Override
    protected void initEvent() {
        adapter = new BelongTimeAdapter(this, belongTimeContents);
        refreshListView.setAdapter(adapter);
        refreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                refreshListView.onRefreshComplete();
                            }
                        }, 200);
                    }
                });

        refreshList();
    }

    private void readIntentData() {
        Intent intent = this.getIntent();
        if (intent == null) {
            this.finish();
            return;
        }
        transferDto = (SIAccountTransferDTO) intent
                .getSerializableExtra("SIAccountTransferDTO");
        if (transferDto == null) {
            this.finish();
        }
    }

    /**
     * Copies the DTO's rows into the adapter's list and redraws; with no rows both the list header
     * and the list itself are hidden.
     */
    private void refreshList() {
        belongTimeContents.clear();
        belongTimeContents.addAll(transferDto.getBelongTimeContents());
        adapter.notifyDataSetChanged();

        if (belongTimeContents.isEmpty()) {
            titleLayout.setVisibility(View.GONE);
            refreshListView.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            refreshListView.setVisibility(View.VISIBLE);
        }

        refreshListView.onRefreshComplete();
    }

    /**
     * Parses an eight-digit yyyyMMdd string and returns it in DateUtils2.DISPLAY_FORMAT.
     */
    private String formatDate(String time) {
        return DateUtils2.getStringByFormat(DateUtils2.getDateByFormat(time, "yyyyMMdd"),
                DateUtils2.DISPLAY_FORMAT);
    }
}
