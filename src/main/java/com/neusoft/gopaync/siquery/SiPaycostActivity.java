/*
 * Shows a paged list of payment records (SIAccountPayDTO) fetched from a remote API for the id
 * passed in the Intent extra "AID". onCreate runs initView, initData and initEvent in that order;
 * initEvent needs the views and the list built by the first two, and it starts the first load.
 * Pull-down reloads page 1 and pull-up appends the next page, both through loadPayCosts. A pop-up
 * drop-down over the search bar picks a query type, or a date range for its last item. The choice
 * is kept in the queryType, startDate and endDate fields, and every later refresh reuses it.
 */
package com.neusoft.gopaync.siquery;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase.Mode;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase.OnRefreshListener2;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.neusoft.gopaync.siquery.adapter.SIAccountPayAdapter;
import com.neusoft.gopaync.siquery.data.SIAccountPayDTO;
import com.neusoft.gopaync.siquery.data.SiQueryApi;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit.client.Header;

/**
 * 缴费记录 Activity
 */
public class SiPaycostActivity extends SiActivity {

    private ActionBar actionBar;
    private LoadingDialog2 progressDialog;

    private TextView searchText;
    private ImageView searchLeftIcon;
    private ImageView searchRightIcon;
    /**
     * The frame around the search text opens the same drop-down as the text itself.
     */
    private FrameLayout searchFrame;

    /**
     * One listener is shared by searchText and searchFrame, so a tap on either opens the
     * drop-down.
     */
    private OnClickListener searchClickListener;

    private PullToRefreshListView resultList;
    private SIAccountPayAdapter payCostAdapter;
    /**
     * Backing list handed to payCostAdapter in initEvent. loadPayCosts clears and appends to this
     * same instance, so it must not be reassigned or the adapter would show a stale list.
     */
    private List<SIAccountPayDTO> payCostList;

    private ArrayAdapter<String> dropDownAdapter;
    /**
     * Built on the first showDropDown call and reused after that.
     */
    private PopupWindow dropDownWindow;

    /**
     * One-based position of the chosen drop-down item as a string, for example position 0 gives
     * "1". It stays "1" until the user picks something.
     */
    private String queryType = "1";
    /**
     * Stays "0" for ordinary query types; a date-range query replaces this and endDate with
     * yyyyMMdd strings.
     */
    private String startDate = "0";
    private String endDate = "0";
    /**
     * Read from the "AID" Intent extra and sent with every request.
     */
    private String aid;
    /**
     * Page number last reported by the server; a load-more request asks for this plus one.
     */
    private int currentPage = 1;
    /**
     * Inner ListView of resultList, used only to attach the empty view.
     */
    private ListView listView = null;
    private RelativeLayout emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_si_paycost);

        // Views must be found first, because initEvent binds the adapter to resultList.
        initView();

        initData();

        // Runs last because it needs payCostList from initData and starts the first request.
        initEvent();

    }

    /**
     * 初始化控件
     */
    @Override
    protected void initView() {

        progressDialog = LoadingDialog2.createProgrssDialog(this);

        searchText = (TextView) findViewById(R.id.textViewSearch);
        searchLeftIcon = (ImageView) findViewById(R.id.imageViewSearchLeft);
        searchRightIcon = (ImageView) findViewById(R.id.imageViewSearchRight);
        searchFrame = (FrameLayout) findViewById(R.id.frameLayout);

        resultList = (PullToRefreshListView) findViewById(R.id.listViewResult);
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which fetches the next
        // page.
        resultList.setMode(Mode.BOTH);
        resultList.setScrollingWhileRefreshingEnabled(true);
        listView = resultList.getRefreshableView();
        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {

        // 读取Intent中AID
        readIntentAid();

        // Created before initEvent passes it to the adapter.
        payCostList = new ArrayList<SIAccountPayDTO>();
        // 初始化Actionbar
        actionBar = ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(),
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }, getResources().getString(R.string.activity_si_paycost_title));

        // 绑定搜索框事件
        searchClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                showDropDown();
            }
        };

        // 组装 SearchAdapter
        String[] searchData = getResources().getStringArray(R.array.si_query_drop_items);
        // The last item of this array opens the date-range picker; every other item becomes a
        // query type from its position.
        dropDownAdapter = new ArrayAdapter<String>(this, R.layout.view_si_query_drop_item,
                android.R.id.text1, searchData);
    }

    /**
     * 初始化监听器
     */
    @Override
    protected void initEvent() {

        searchText.setOnClickListener(searchClickListener);
        searchFrame.setOnClickListener(searchClickListener);

        // The adapter is created here, after payCostList exists, because loadPayCosts calls
        // notifyDataSetChanged on it.
        payCostAdapter = new SIAccountPayAdapter(this, payCostList);
        resultList.setAdapter(payCostAdapter);

        resultList.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            /**
             * onPullDownToRefresh
             */
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // The current date and time becomes the "last refreshed" label on the pull header.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                resultList.getLoadingLayoutProxy().setLastUpdatedLabel(
                        getString(R.string.pulltorefresh_last_refresh) + label);

                // Pull-down starts again from page 1 and replaces the list, keeping the current
                // query type and dates.
                loadPayCosts(false, queryType, startDate, endDate, aid);

            }

            /**
             * onPullUpToRefresh
             */
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                resultList.getLoadingLayoutProxy().setLastUpdatedLabel(
                        getString(R.string.pulltorefresh_last_refresh) + label);

                // Pull-up asks for page currentPage + 1 and appends the rows it gets.
                loadPayCosts(true, queryType, startDate, endDate, aid);

            }
        });

        // The first load uses the defaults: query type "1" and both dates "0".
        loadPayCosts(false, queryType, startDate, endDate, aid);
    }

    /**
     * 请求缴费记录
     */
    private void loadPayCosts(final boolean loadMore,final String queryType, final String startDate,
            final String endDate, String aid) {

        // For a fresh load the old rows are removed at once, so they don't stay on screen while
        // the request is running.
        if (!loadMore) {
            payCostList.clear();
            payCostAdapter.notifyDataSetChanged();
        }

        // For example, with currentPage 2 a load-more sends "3"; a fresh load always sends "1".
        int pageNo = 1;

        if (loadMore) {
            pageNo = this.currentPage + 1;
        }

        String pageStr = String.valueOf(pageNo);

        CookieStore cookieStore = new CookieStore(this);

        // The dialog is shown only if not already visible, so overlapping loads don't show it
        // twice.
        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }

        // 设置 cookie
        SiQueryApi service = new ServiceBuilder<SiQueryApi>(
                this, HttpUrlStore.loadBaseHttpUrl(this), SiQueryApi.class).setCookie(cookieStore).create();

        // Without a service no request is made; the spinner and the pull indicator are reset so
        // the list doesn't stay stuck in refreshing.
        if (service == null) {
            if (progressDialog != null && progressDialog.isShow()) {
                progressDialog.hideLoading();
            }
            resultList.onRefreshComplete();
            return;
        }

        // The TypeReference gives Jackson the full generic type, so the body is read as a
        // PaginationEntity of SIAccountPayDTO.
        service.getPaycostList(queryType, startDate, endDate, aid, pageStr,
                new ApiCallback<PaginationEntity<SIAccountPayDTO>>(this,
                        new TypeReference<PaginationEntity<SIAccountPayDTO>>() {
                        }) {

                    @Override
                    public void onSuccess(int statusCode, List<Header> headers,
                            PaginationEntity<SIAccountPayDTO> response) {

                        // The list is emptied again when a fresh page arrives, so the response
                        // replaces whatever the list holds at that moment.
                        if (!loadMore) {
                            payCostList.clear();
                        }

                        // The page number comes from the server's response, not from the one
                        // requested, so the next load-more follows what the server returned.
                        currentPage = response.getPageNo();

                        payCostList.addAll(response.getList());

                        payCostAdapter.notifyDataSetChanged();

                        // The empty view is attached only once the list is empty; from then on the
                        // ListView itself shows or hides it as the adapter count changes.
                        if (payCostList.isEmpty()) {
							listView.setEmptyView(emptyView);
                        }

                        if (progressDialog != null && progressDialog.isShow()) {
                            progressDialog.hideLoading();
                        }

                        // stop refresh
                        resultList.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers,
                            int errorCode, String errorMessage, Throwable t) {

                        // Only codes from -9 to 9 with a non-empty message reach the user as a
                        // toast; every failure is logged.
                        if (errorCode > -10 && errorCode < 10
                                && StringUtils2.isNotEmpty(errorMessage)) {
                            showToast(errorMessage);
                        }

                        Logger.e(SiPaycostActivity.class, errorMessage);

                        // On failure the current rows stay; the empty view is attached only if
                        // there are none.
                        if (payCostList.isEmpty()) {
                        	listView.setEmptyView(emptyView);
                        }

                        if (progressDialog != null && progressDialog.isShow()) {
                            progressDialog.hideLoading();
                        }

                        // stop refresh
                        resultList.onRefreshComplete();
                    }
                });
    }

    /**
     * 显示下拉框
     */
    private void showDropDown() {

        // The search bar's width sets the pop-up width; without it nothing is shown.
        LinearLayout searchLayout = (LinearLayout) findViewById(R.id.searchBar);

        if (searchLayout == null)
            return;

        // With no items there is nothing to drop down.
        if (dropDownAdapter.getCount() == 0)
            return;

        // Width and listeners are set only on first creation, so the width reflects the layout
        // sizes at the moment of the first tap.
        if (this.dropDownWindow == null) {
            // 新建 PopviewWindow
            this.dropDownWindow = new PopupWindow(this);

            // 设置宽度
            int popupWidth = searchLayout.getWidth() - searchLeftIcon.getWidth()
                    - searchRightIcon.getWidth();
            // For example, a 720 px bar with two 60 px icons gives a 600 px pop-up.
            dropDownWindow.setWidth(popupWidth);
            // 设置高度
            dropDownWindow.setHeight(LayoutParams.WRAP_CONTENT);
            dropDownWindow.update();

            // 设置背景样式
            dropDownWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Outside touches reach the pop-up as ACTION_OUTSIDE, which the interceptor below
            // handles.
            dropDownWindow.setOutsideTouchable(true);
            dropDownWindow.setAnimationStyle(R.style.AnimationDropDownPop);
            dropDownWindow.setFocusable(true);

            dropDownWindow.setTouchInterceptor(new OnTouchListener() {

                // 点击外部时延迟关闭PopupWindow
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The outside touch is consumed and dismissal is posted 100 ms later; the
                    // runnable checks again that the window is still showing, since an item click
                    // may already have closed it.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        Handler mHandler = new Handler();
                        Runnable mRunnable = new Runnable() {

                            @Override
                            public void run() {
                                if (null != dropDownWindow && dropDownWindow.isShowing()) {
                                    dropDownWindow.dismiss();
                                }
                            }
                        };
                        mHandler.postDelayed(mRunnable, 100);

                        return true;
                    }
                    return false;

                }
            });

            // This local ListView shadows the field and is only the pop-up's content.
            ListView listView = new ListView(this);
            listView.setSelector(R.drawable.selector_dropdown_main_blue);
            listView.setBackgroundColor(getResources().getColor(R.color.drop_down_bg));
            listView.setDivider(new ColorDrawable(0xFFDDDDDD));
            listView.setDividerHeight(1);
            listView.setAdapter(dropDownAdapter);
            listView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position,
                        long id) {

                    // 关闭下拉框
                    dropDownWindow.dismiss();
                    // 最后一项，显示日期选择器
                    if (position == dropDownAdapter.getCount() - 1) {
                        // 显示日期选择器
                        new DateRangePickerDialog(SiPaycostActivity.this,
                                new DateRangePickerDialog.DateRangeListener() {

                                    // Start and end come from the dialog and are checked before
                                    // any query is sent.
                                    @Override
                                    public void pickDateRange(Calendar startDate, Calendar endDate) {

                                        // 日期间隔验证
                                        Calendar cal = (Calendar) startDate.clone();
                                        // Three-year limit: a start of 2015-03-10 allows an end up
                                        // to 2018-03-10, and 2018-03-11 is refused.
                                        cal.add(Calendar.YEAR, 3);

                                        if (endDate.after(cal)) {
                                            showToast(R.string.activity_si_query_search_date_error);
                                        } else if (startDate.after(endDate)) {
                                            showToast(R.string.activity_si_query_search_date_range_error);
                                        } else {

                                            // A start date before 2014 is moved to 1 January 2014
                                            // and the user is told. The end date is left as
                                            // picked; one before the new start is refused.
                                            if (startDate.get(Calendar.YEAR) < 2014) {
                                                startDate.set(2014, 0, 1);
                                                showToast(R.string.activity_si_query_search_date_2014_error);
                                                if (startDate.after(endDate)) {
                                                    showToast(R.string.activity_si_query_search_date_range_error);
                                                    // Returning here leaves the search label and the
                                                    // query fields as they were.
                                                    return;
                                                }
                                            }
                                            // The label is a MessageFormat pattern filled with the
                                            // two formatted dates.
                                            String dateRange = getResources()
                                                    .getString(
                                                            R.string.activity_si_query_search_date_range_label);

                                            // Calendar months start at 0, hence the +1; 1 January
                                            // 2014 becomes "20140101".
                                            String startDateStr = String.format("%04d",
                                                    startDate.get(Calendar.YEAR))
                                                    + String.format("%02d",
                                                            startDate.get(Calendar.MONTH) + 1)
                                                    + String.format("%02d",
                                                            startDate.get(Calendar.DAY_OF_MONTH));

                                            String endDateStr = String.format("%04d",
                                                    endDate.get(Calendar.YEAR))
                                                    + String.format("%02d",
                                                            endDate.get(Calendar.MONTH) + 1)
                                                    + String.format("%02d",
                                                            endDate.get(Calendar.DAY_OF_MONTH));

                                            searchText.setText(MessageFormat.format(dateRange,
                                                    startDateStr, endDateStr));

                                            // Without an aid only the label changes and no request
                                            // is sent.
                                            if (aid != null) {

                                                // 最后一项，发起日期中查询，刷新页面
                                                queryType = String.valueOf(position + 1);
                                                // The fields are named with the class prefix because
                                                // the parameters shadow them. Storing the range here
                                                // lets pull refreshes reuse it. queryType is the
                                                // last position plus one, so with four items it is
                                                // "4".
                                                SiPaycostActivity.this.startDate = startDateStr;
                                                SiPaycostActivity.this.endDate = endDateStr;

                                                loadPayCosts(false,queryType, SiPaycostActivity.this.startDate,
                                                        SiPaycostActivity.this.endDate, aid);

                                            }
                                        }
                                    }
                                }).show();
                    } else {
                        // An ordinary item shows its own text in the search bar.
                        searchText.setText(dropDownAdapter.getItem(position));
                        if (aid != null) {

                            // 重新发起查询，刷新页面
                            queryType = String.valueOf(position + 1);
                            // 普通搜索查询条件设置
                            startDate = "0";
                            // The dates are reset to "0" so an earlier date range is not sent with
                            // an ordinary query type.
                            endDate = "0";
                            loadPayCosts(false,queryType, startDate, endDate, aid);
                        }
                    }
                }
            });

            // The list is set as the pop-up content only once, together with the rest of the
            // setup.
            dropDownWindow.setContentView(listView);
        }

        // 显示PopupWindow，显示在输入框的下方
        if (dropDownWindow != null && !dropDownWindow.isShowing()) {
            // Anchored below searchText and shifted left by the padding dimension so it lines up
            // with the search bar.
            dropDownWindow.showAsDropDown(searchText,
                    -getResources().getDimensionPixelSize(R.dimen.si_query_dropdown_padding), 0);
        }
    }

    /**
     * 检查并读取 Intent
     */
    private void readIntentAid() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // A missing extra yields null, which is handled the same way as an empty value.
        aid = intent.getStringExtra("AID");
        // With no usable id the user is told and the activity is asked to finish.
        if (aid == null || "".equals(aid)) {
            showToast(R.string.activity_si_query_info_no_aid);
            finish();
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Changing this moves the base page for the next pull-up load.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

}
