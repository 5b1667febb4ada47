/*
 * Shows a paged list of account expense records for the account id passed in the "AID" intent
 * extra, using a pull-to-refresh list and a drop-down filter above it. onCreate runs initView,
 * initData and initEvent in that order; initEvent needs the click listener built in initData, and
 * it creates the adapter that loadExpenses notifies, before starting the first load. Pulling down
 * reloads page one, and pulling up appends the page after currentPage. Choosing a drop-down item
 * stores queryType, startDate and endDate, which every later load reuses. The last drop-down item
 * opens a date-range picker instead of a fixed query.
 */
package com.neusoft.gopaync.siquery;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.neusoft.gopaync.siquery.adapter.SIAccountExpenseAdapter;
import com.neusoft.gopaync.siquery.data.SIAccountExpenseDTO;
import com.neusoft.gopaync.siquery.data.SiQueryApi;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit.client.Header;

public class SiExpensesActivity extends SiActivity {
    private ActionBar actionBar;
    private ImageView leftSearchImage;
    private TextView searchTextView;
    private ImageView rightSearchImage;
    private FrameLayout frameLayout;
    private PullToRefreshListView listView;
    private PopupWindow popupWindow;
    private ArrayAdapter<String> dropDownAdapter;
    private View.OnClickListener searchClickListener;
    private ListView refreshableListView;
    /**
     * Backing list shared with expensesAdapter; loadExpenses clears and fills it in place, so the
     * adapter always sees the same instance.
     */
    private List<SIAccountExpenseDTO> expenses;
    private SIAccountExpenseAdapter expensesAdapter;
    private LoadingDialog2 progressDialog;
    private RelativeLayout emptyLayout;

    /**
     * Sent as the query type; a drop-down choice at position p sets it to p + 1, so "1" matches
     * the first item.
     */
    private String queryType = "1";
    /**
     * "0" is sent for both dates unless a custom range was picked, which stores yyyyMMdd strings
     * here and in endDate.
     */
    private String startDate = "0";
    private String endDate = "0";
    private String aid;
    /**
     * Page number last reported by the server; a pull-up requests currentPage + 1.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_si_expenses);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        progressDialog = LoadingDialog2.createProgrssDialog(this);
        searchTextView = (TextView) this.findViewById(R.id.textViewSearch);
        leftSearchImage = (ImageView) this.findViewById(R.id.imageViewSearchLeft);
        rightSearchImage = (ImageView) this.findViewById(R.id.imageViewSearchRight);
        frameLayout = (FrameLayout) this.findViewById(R.id.frameLayout);

        listView = (PullToRefreshListView) this.findViewById(R.id.listViewResult);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setScrollingWhileRefreshingEnabled(true);

        refreshableListView = listView.getRefreshableView();
        emptyLayout = (RelativeLayout) this.findViewById(R.id.emptyView);
    }

    @Override
    protected void initData() {
        // Reads aid before the list and listeners exist; if it is missing, finish is requested but
        // setup below still runs.
        loadAidFromIntent();

        expenses = new ArrayList<SIAccountExpenseDTO>();
        actionBar = ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.activity_si_expenses_title));

        searchClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropDown();
            }
        };

        // The last entry of this array is treated as the custom date-range option in showDropDown.
        String[] dropItems = getResources().getStringArray(R.array.si_query_drop_items);
        dropDownAdapter = new ArrayAdapter<String>(this, R.layout.view_si_query_drop_item,
                android.R.id.text1, dropItems);
    }

    @Override
    protected void initEvent() {
        searchTextView.setOnClickListener(searchClickListener);
        frameLayout.setOnClickListener(searchClickListener);

        expensesAdapter = new SIAccountExpenseAdapter(this, expenses);
        // The adapter must be set before the first loadExpenses call, which calls
        // notifyDataSetChanged on it.
        listView.setAdapter(expensesAdapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System
                        .currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils
                        .FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                listView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string
                        .pulltorefresh_last_refresh) + label);
                // Pull-down passes false, so the list is cleared and page 1 is requested.
                loadExpenses(false, queryType, startDate, endDate,aid);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System
                        .currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils
                        .FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                listView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string
                        .pulltorefresh_last_refresh) + label);
                // Pull-up passes true, so the next page is appended to the current list.
                loadExpenses(true, queryType, startDate, endDate,aid);
            }
        });

        // Initial load of page 1 with the default filter (type "1", dates "0").
        loadExpenses(false, queryType, startDate, endDate,aid);
    }

    private void loadExpenses(final boolean refresh, String queryType, String startDate, String
            endDate,String aid) {
        // When refresh is false, the visible list is emptied right away so old rows are gone while
        // the first page loads.
        if (!refresh) {
            expenses.clear();//每次刷新之前清空
            expensesAdapter.notifyDataSetChanged();
        }
        int pageNo = 1;
        if (refresh) {
            // For example, with currentPage at 3 a pull-up asks for page 4; currentPage changes
            // only when a reply arrives.
            pageNo = currentPage + 1;

        }
        CookieStore cookieStore = new CookieStore(this);
        if (progressDialog!=null&&!progressDialog.isShow()){
            progressDialog.showLoading(null);
        }
        SiQueryApi ciApi = (SiQueryApi) new ServiceBuilder<>(this, HttpUrlStore.loadBaseHttpUrl(this),
                SiQueryApi.class).setCookie(cookieStore).create();
        // If no API instance is built, the dialog is hidden and the pull-to-refresh animation is
        // ended so the list does not stay in its refreshing state.
        if (ciApi ==null) {
            if (progressDialog!=null&&progressDialog.isShow()){
                progressDialog.hideLoading();
            }
            listView.onRefreshComplete();
            return;
        }
        ciApi.getExpensesList(queryType,startDate, endDate,aid,String.valueOf(pageNo),new ApiCallback<PaginationEntity<SIAccountExpenseDTO>>(this,
                new TypeReference<PaginationEntity<SIAccountExpenseDTO>>() {
                }) {
            @Override
            public void onSuccess(int status, List<Header> headers, PaginationEntity<SIAccountExpenseDTO> data) {
                // Cleared again on reply so that a first-page result replaces the list rather than
                // adding to rows that arrived in between.
                if (!refresh) {
                    expenses.clear();//每次刷新之前清空
                }
                // Takes the page number from the reply instead of the requested one, so the next
                // pull-up follows what the server returned.
                currentPage = data.getPageNo();
                expenses.addAll(data.getList());
                expensesAdapter.notifyDataSetChanged();
                // The empty view is attached only when no rows remain, both here and in onFailure.
                if (expenses.isEmpty()) {
                    refreshableListView.setEmptyView(emptyLayout);
                }
                if (progressDialog!=null&&progressDialog.isShow()){
                    progressDialog.hideLoading();
                }
                // Every path through the callback ends the refresh so the list can be pulled
                // again.
                listView.onRefreshComplete();

            }

            @Override
            public void onFailure(int status, List<Header> headers, int code, String msg, Throwable
                    throwable) {
                // The server message is shown only for codes from -9 to 9 and only when it is
                // non-empty; other failures are only logged.
                if (code>-10&&code<10&&StringUtils2.isNotEmpty(msg)){
                    showToast(msg);
                }
                Logger.e(SiPaycostActivity.class, msg);
                if (expenses.isEmpty()) {
                    refreshableListView.setEmptyView(emptyLayout);
                }
                if (progressDialog!=null&&progressDialog.isShow()){
                    progressDialog.hideLoading();
                }
                listView.onRefreshComplete();

            }
        });
    }

    private void showDropDown() {
        LinearLayout searchBar = (LinearLayout) this.findViewById(R.id.searchBar);
        // Nothing is shown if the layout has no search bar or the drop-down array has no items.
        if (searchBar == null) {
            return;
        }
        if (dropDownAdapter.getCount() == 0) {
            return;
        }
        // The popup and its list are built once and reused; later calls only show it again.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(this);
            // The width is the search bar minus both icons, measured at first use, so the popup
            // spans the text area.
            popupWindow.setWidth(searchBar.getWidth() - leftSearchImage.getWidth() - rightSearchImage.getWidth());
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.update();
            // A transparent background is set so the popup receives outside touches and can be
            // dismissed by them.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setAnimationStyle(R.style.AnimationDropDownPop);
            popupWindow.setFocusable(true);
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // An outside touch is consumed, and the dismissal is posted to run 100 ms
                    // later instead of happening inside the touch callback.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 点击窗口外消失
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

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE);

            ListView dropDownList = new ListView(this);


            dropDownList.setSelector(R.drawable.selector_dropdown_main_blue);
            dropDownList.setBackgroundColor(getResources().getColor(R.color.drop_down_bg));
            dropDownList.setDivider(new ColorDrawable(0xffdddddd));
            dropDownList.setDividerHeight(1);

            dropDownList.setAdapter(dropDownAdapter);
            dropDownList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long
                        id) {
                    popupWindow.dismiss();
                    // Picking an item at position p sets queryType to p + 1; with four items, the
                    // last one (position 3) sends "4" along with the picked dates.
                    if (position == dropDownAdapter.getCount() - 1) {//如果点击的位数最后一个，就进入日期选择
                        new DateRangePickerDialog(SiExpensesActivity.this, new DateRangePickerDialog.DateRangeListener() {
                            @Override
                            public void pickDateRange(Calendar start, Calendar end) {
                                // The three-year limit is checked against the date as picked,
                                // before any adjustment to 2014.
                                Calendar maxEnd = (Calendar) start.clone();
                                maxEnd.add(Calendar.YEAR, 3);
                                // 开始日期和结束日期相差超过三年
                                if (end.after(maxEnd)) {
                                    showToast(R.string.activity_si_query_search_date_error);
                                    return;
                                }
                                // 开始时间晚于结束时间
                                if (start.after(end)) {
                                    showToast(R.string.activity_si_query_search_date_range_error);
                                    return;
                                }
                                // 查询开始日期必须在2014年以后
                                if (start.get(Calendar.YEAR) < 2014) {
                                    // The start date is moved to 1 January 2014 and the order is
                                    // checked again; for example, picking 2013-06-10 to 2013-12-01
                                    // moves the start to 2014-01-01, which is after the end, so
                                    // the range error is shown and nothing loads.
                                    start.set(2014, Calendar.JANUARY, 1);
                                    showToast(R.string.activity_si_query_search_date_2014_error);
                                    if (start.after(end)) {
                                        showToast(R.string.activity_si_query_search_date_range_error);
                                        return;
                                    }
                                }

                                String dateRangeLab = getResources().getString(R.string
                                        .activity_si_query_search_date_range_label);

                                // Builds yyyyMMdd with Calendar's zero-based month plus one; 7
                                // March 2015 becomes "20150307".
                                String startDateStr = String.format("%04d", start.get(Calendar
                                        .YEAR)) + String.format("%02d", start.get(Calendar.MONTH) + 1)
                                        + String.format("%02d", start.get(Calendar.DAY_OF_MONTH));
                                String endDateStr = String.format("%04d", end.get(Calendar.YEAR))
                                        + String.format("%02d", end.get(Calendar.MONTH) + 1) + String.format
                                        ("%02d", end.get(Calendar.DAY_OF_MONTH));
                                searchTextView.setText(MessageFormat.format(dateRangeLab, startDateStr,
                                        endDateStr));
                                // The filter is stored and reloaded only when aid is set;
                                // otherwise only the label changes.
                                if (aid!=null){
                                    queryType = String.valueOf(position+1);
                                    // The qualified names are needed because the callback's own
                                    // start parameter hides the field name startDate here.
                                    SiExpensesActivity.this.startDate = startDateStr;
                                    SiExpensesActivity.this.endDate = endDateStr;
                                    // Passes false so the list is cleared and page 1 of the new
                                    // range is loaded.
                                    loadExpenses(false, queryType, startDate, endDate,aid);
                                }
                            }
                        }).show();
                    } else {
                        searchTextView.setText(dropDownAdapter.getItem(position));
                        if (aid!=null){
                            queryType=String.valueOf(position+1);
                            // A fixed choice resets both dates to "0", dropping any earlier custom
                            // range.
                            startDate="0";
                            endDate="0";
                            loadExpenses(false, queryType, startDate, endDate,aid);
                        }
                    }
                }
            });

            popupWindow.setContentView(dropDownList);
        }

        if (null != popupWindow && !popupWindow.isShowing()) {
            // The horizontal offset is the negative of the dropdown padding, so the popup sits
            // that far to the left of the text view.
            popupWindow.showAsDropDown(searchTextView, getResources().getDimensionPixelSize(R.dimen
                    .si_query_dropdown_padding)
                    * -1, 0);

        }
    }

    private void loadAidFromIntent() {
        Intent mIntent = getIntent();
        if (mIntent == null) return;
        aid=mIntent.getStringExtra("AID");
        // A missing or empty "AID" shows a message and finishes the activity.
        if (aid==null||"".equals(aid)) {
            showToast(R.string.activity_si_query_info_no_aid);
            finish();
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * The value set here only changes the page number the next pull-up requests (this value + 1);
     * it does not reload.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
