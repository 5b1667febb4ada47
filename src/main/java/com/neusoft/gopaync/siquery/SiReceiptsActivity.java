/*
 * Shows a paged list of account transfer receipts for the account id passed in the launching
 * intent, fetched from a remote API. Pulling down reloads page one and pulling up appends the next
 * page. A dropdown under the search bar picks a query type, and its last entry opens a date range
 * picker whose checked dates are sent as yyyyMMdd strings. The chosen filter is kept in the
 * queryType, startDate and endDate fields, which the pull listeners reuse for later loads.
 * onCreate must run initView, initData and initEvent in that order, because the adapter needs the
 * views and the list, and initEvent starts the first load.
 */
package com.neusoft.gopaync.siquery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.DateRangePickerDialog;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.neusoft.gopaync.siquery.adapter.SiQueryReceiptsAdapter;
import com.neusoft.gopaync.siquery.data.SIAccountTransferDTO;
import com.neusoft.gopaync.siquery.data.SiQueryApi;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit.client.Header;

public class SiReceiptsActivity extends SiActivity {

    private ActionBar actionBar;
    /**
     * Built lazily on the first showDropDown call, then reused for every later opening.
     */
    private PopupWindow popupWindow;
    private TextView searchText;
    private FrameLayout frameLayout;
    private PullToRefreshListView refreshListView;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private ListView listView;
    private RelativeLayout emptyView;
    /**
     * Holds the query type labels. A label's position plus one becomes queryType, and the last
     * label stands for a custom date range.
     */
    private ArrayAdapter<String> dropDownAdapter;

    private SiQueryReceiptsAdapter adapter;
    /**
     * Backing list shared with the adapter. loadReceipts clears it for a reload and appends to it
     * for load-more.
     */
    private List<SIAccountTransferDTO> transferList;

    /**
     * Read from the "AID" intent extra. Dropdown choices start a new query only while this is
     * non-null.
     */
    private String accountId;

    // 查询类型
    private String queryType = "1";
    /**
     * Both stay "0" for a preset query type and become yyyyMMdd strings after a custom range is
     * picked.
     */
    private String startDate = "0";
    private String endDate = "0";

    /**
     * Page number last reported by the server. A load-more request asks for this value plus one.
     */
    private int currentPage = 1;

    LoadingDialog2 progressDialog;
    /**
     * Shared by the search text and the surrounding frame, so tapping either opens the dropdown.
     */
    View.OnClickListener searchClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_si_receipts);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        progressDialog = LoadingDialog2.createProgrssDialog(this);

        searchText = (TextView) findViewById(R.id.textViewSearch);
        leftArrow = (ImageView) findViewById(R.id.imageViewSearchLeft);
        rightArrow = (ImageView) findViewById(R.id.imageViewSearchRight);
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);

        refreshListView = (PullToRefreshListView) findViewById(R.id.listViewResult);
        // BOTH turns on the pull-down and pull-up callbacks registered in initEvent.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setScrollingWhileRefreshingEnabled(true);

        // The inner ListView is kept so the empty view can be attached to it after a load.
        listView = refreshListView.getRefreshableView();
        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
    }

    @Override
    protected void initData() {
        // 加载Intent数据
        loadIntentData();

        transferList = new ArrayList<SIAccountTransferDTO>();

        actionBar = ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.activity_si_receipts_title));

        searchClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDropDown();
            }
        };

        String[] items = getResources().getStringArray(R.array.si_query_drop_items);
        dropDownAdapter = new ArrayAdapter<String>(this, R.layout.view_si_query_drop_item, android.R.id.text1, items);
    }

    @Override
    protected void initEvent() {
        searchText.setOnClickListener(searchClickListener);
        frameLayout.setOnClickListener(searchClickListener);

        adapter = new SiQueryReceiptsAdapter(this, transferList);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL
                );

                refreshListView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(getString(R.string.pulltorefresh_last_refresh) + label);

                // Pull-down reloads from page one with the filter currently stored in the fields.
                SiReceiptsActivity.this.loadReceipts(false, queryType, startDate, endDate, accountId);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL
                );

                refreshListView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(getString(R.string.pulltorefresh_last_refresh) + label);

                // Pull-up asks for the page after currentPage with the same filter.
                SiReceiptsActivity.this.loadReceipts(true, queryType, startDate, endDate, accountId);
            }
        });

        // First load, using the default query type "1" and "0" dates.
        loadReceipts(false, queryType, startDate, endDate, accountId);
    }

    /**
     * Requests one page and either replaces or extends transferList. The parameters shadow the
     * fields of the same names, and callers pass the stored filter. For a reload the list is
     * emptied at once, so old rows vanish while the request runs. Example: with currentPage 3, a
     * load-more asks for page 4 and a reload asks for page 1.
     */
    private void loadReceipts(final boolean isLoadMore, String queryType, String startDate, String endDate, String aid) {
        if (!isLoadMore) {
            transferList.clear();
            adapter.notifyDataSetChanged();
        }
        int nextPageNo = 1;
        if (isLoadMore) {
            nextPageNo += currentPage;
        }
        // A fresh cookie store is built for each request and handed to the service builder.
        CookieStore cookieStore = new CookieStore(this);
        // The loading dialog is shown only if it is not already up, so overlapping loads do not
        // stack dialogs.
        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }

        SiQueryApi api = new ServiceBuilder<SiQueryApi>(this, HttpUrlStore.loadBaseHttpUrl(this), SiQueryApi.class)
                .setCookie(cookieStore)
                .create();
        // If no API object can be built, the dialog and the pull indicator are reset here;
        // otherwise the list would stay in its refreshing state.
        if(api == null) {
            if (progressDialog != null && progressDialog.isShow()) {
                progressDialog.hideLoading();
            }
            refreshListView.onRefreshComplete();
            return;
        }
        api.getReceiptsList(queryType, startDate, endDate, aid, String.valueOf(nextPageNo),
                new ApiCallback<PaginationEntity<SIAccountTransferDTO>>(this, new TypeReference<PaginationEntity<SIAccountTransferDTO>>() {
                }) {
                    @Override
                    public void onSuccess(int status, List<Header> headers, PaginationEntity<SIAccountTransferDTO> response) {
                        // A reload clears the list again before adding, so only the rows of this
                        // response remain.
                        if (!isLoadMore) {
                            transferList.clear();
                        }
                        // The server's page number is stored rather than the one requested. The
                        // next load-more therefore asks for one past the page actually returned.
                        currentPage = response.getPageNo();
                        transferList.addAll(response.getList());
                        adapter.notifyDataSetChanged();

                        // The empty placeholder is attached only when no rows are present after
                        // the response.
                        if (transferList.isEmpty()) {
                            listView.setEmptyView(emptyView);
                        }

                        if (progressDialog != null && progressDialog.isShow()) {
                            progressDialog.hideLoading();
                        }

                        refreshListView.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(int errorCode, List<Header> headers, int statusCode, String message, Throwable throwable) {
                        // Only codes from -9 to 9 with a non-empty message are shown to the user.
                        // Every failure message is logged.
                        if (statusCode > -10 && statusCode < 10) {
                            if (StringUtils2.isNotEmpty(message)) {
                                showToast(message);
                            }
                        }

                        Logger.e(SiPaycostActivity.class, message);

                        // On failure the current rows are kept. The placeholder appears only if
                        // the list was already empty.
                        if (transferList.isEmpty()) {
                            listView.setEmptyView(emptyView);
                        }

                        if (progressDialog != null && progressDialog.isShow()) {
                            progressDialog.hideLoading();
                        }

                        refreshListView.onRefreshComplete();
                    }
                });
    }

    /**
     * Opens the query type dropdown under the search bar. It returns without doing anything if the
     * search bar is missing or there are no labels. Because the popup is built once, its size and
     * listeners come from the first call.
     */
    private void showDropDown() {
        // 下拉框
        LinearLayout layoutSearchBar = (LinearLayout) findViewById(R.id.searchBar);
        if (layoutSearchBar == null) {
            return;
        }
        if (dropDownAdapter.getCount() == 0) {
            return;
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(this);
            // The width is fixed at the first measurement. For example, a 720 px bar with two 60
            // px arrows gives a 600 px popup.
            popupWindow.setWidth(layoutSearchBar.getWidth() - leftArrow.getWidth() - rightArrow.getWidth());
            popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.update();
            // A background drawable is set so that the popup can react to outside touches, and a
            // transparent one keeps it invisible.
            popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setAnimationStyle(R.style.AnimationDropDownPop);
            popupWindow.setFocusable(true);
            // Outside touches are consumed and the dismissal is posted 100 ms later. Other events
            // pass through to the popup.
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        // 延迟关闭
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Checks again before dismissing, because an item click may
                                // already have closed the popup during the delay.
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }
                            }
                        }, 100);
                        return true;
                    }
                    return false;
                }

            });
            LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            // This local list shadows the field of the same name and is used only inside the
            // popup.
            ListView listView = new ListView(this);
            listView.setSelector(R.drawable.selector_dropdown_main_blue);
            listView.setBackgroundColor(getResources().getColor(R.color.drop_down_bg));
            listView.setDivider(new ColorDrawable(0xFFDDDDDD));
            listView.setDividerHeight(1);
            listView.setAdapter(dropDownAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int selectedPosition, long id) {
                    // The popup closes before either branch runs, so the date picker does not open
                    // on top of it.
                    popupWindow.dismiss();

                    // 自定义，弹出框
                    if (selectedPosition == dropDownAdapter.getCount() - 1) {
                        new DateRangePickerDialog(SiReceiptsActivity.this, new DateRangePickerDialog.DateRangeListener() {

                            @Override
                            public void pickDateRange(Calendar startDateCal, Calendar endDateCal) {

                                // Rejects an end date more than three years after the start. For
                                // example, a start of 10 March 2015 allows an end up to 10 March
                                // 2018, and 11 March 2018 is refused.
                                Calendar maxToday = (Calendar) startDateCal.clone();
                                maxToday.add(Calendar.YEAR, 3);
                                if (endDateCal.after(maxToday)) {
                                    showToast(R.string.activity_si_query_search_date_error);
                                    return;
                                }

                                // A range that ends before it starts is refused before any query
                                // is sent.
                                if (startDateCal.after(endDateCal)) {
                                    showToast(R.string.activity_si_query_search_date_range_error);
                                    return;
                                }

                                // A start date before 2014 is moved to 1 January 2014 and the
                                // query still runs, unless the end falls before it. The toast
                                // tells the user about the change.
                                if (startDateCal.get(Calendar.YEAR) < 2014) {
                                    startDateCal.set(2014, Calendar.JANUARY, 1);
                                    showToast(R.string.activity_si_query_search_date_2014_error);
                                    if (startDateCal.after(endDateCal)) {
                                        showToast(R.string.activity_si_query_search_date_range_error);
                                        return;
                                    }
                                }

                                String item = getResources().getString(R.string.activity_si_query_search_date_range_label);
                                // Calendar months start at zero, hence the plus one. For example,
                                // 5 March 2016 becomes "2016" + "03" + "05" = "20160305".
                                String startDate = String.format("%04d", startDateCal.get(Calendar.YEAR)) + String.format("%02d", startDateCal.get(Calendar.MONTH) + 1) + String.format("%02d", startDateCal.get(Calendar.DAY_OF_MONTH));
                                String endDate = String.format("%04d", endDateCal.get(Calendar.YEAR)) + String.format("%02d", endDateCal.get(Calendar.MONTH) + 1) + String.format("%02d", endDateCal.get(Calendar.DAY_OF_MONTH));
                                // The two formatted dates fill the placeholders of the range label
                                // shown in the search bar.
                                searchText.setText(MessageFormat.format(item, startDate, endDate));

                                if (accountId != null) {
                                    // The custom entry is the last position, so with four labels
                                    // queryType becomes "4".
                                    SiReceiptsActivity.this.queryType = String.valueOf(selectedPosition + 1);
                                    SiReceiptsActivity.this.startDate = startDate;
                                    SiReceiptsActivity.this.endDate = endDate;
                                    // The local dates passed here hold the same values just stored
                                    // in the fields.
                                    loadReceipts(false, queryType, startDate, endDate, accountId);
                                }
                            }
                        }).show();
                    } else {
                        // A preset choice shows its label and resets both dates to "0", so later
                        // pulls do not send an earlier custom range.
                        searchText.setText(dropDownAdapter.getItem(selectedPosition));

                        if (accountId != null) {
                            SiReceiptsActivity.this.queryType = String.valueOf(selectedPosition + 1);
                            SiReceiptsActivity.this.startDate = "0";
                            SiReceiptsActivity.this.endDate = "0";
                            loadReceipts(false, queryType, startDate, endDate, accountId);
                        }
                    }
                }
            });

            popupWindow.setContentView(listView);
        }
        if (popupWindow != null && !popupWindow.isShowing()) {
            // Anchored under the search text and shifted left by the dropdown padding, so it lines
            // up with the bar rather than with the text.
            popupWindow.showAsDropDown(searchText, -1 * getResources().getDimensionPixelSize(R.dimen.si_query_dropdown_padding), 0);
        }
    }

    /**
     * Reads the account id from the intent extra "AID". A missing or empty id shows a message and
     * finishes the activity. A null intent leaves accountId null without a message.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        accountId = intent.getStringExtra("AID");
        if (accountId == null || "".equals(accountId)) {
            showToast(R.string.activity_si_query_info_no_aid);
            finish();
        }
    }

    /**
     * Exposes the page counter that loadReceipts keeps in step with the server's responses.
     */
    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
