/*
 * Shows the in-hospital fee items charged on one selected day of a hospital stay, identified by
 * the "hosid" and "inHosNo" extras, with a header row, a footer total and an empty view. The day
 * starts at today and can be changed with the up and down arrows or a date picker, and
 * pull-to-refresh reloads the same day; all of these paths end in loadDetails. loadDetails asks
 * for the whole day in one request. Its callback refills the feeDetails list that the adapter
 * shares, recomputes the total and shows or hides the header and footer. onCreate must call
 * initView before initData and initEvent, because both use the views that initView looks up.
 */
package com.neusoft.gopaync.inhospital;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.DatePickerDialog;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.DateUtils2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.inhospital.adapter.InFeeDetailAdapter;
import com.neusoft.gopaync.inhospital.api.InHospitalApi;
import com.neusoft.gopaync.inhospital.data.InFeeDetail;
import com.neusoft.gopaync.inhospital.data.QueryInHosDetailRequest;
import com.neusoft.gopaync.inhospital.data.QueryInHosDetailResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import retrofit.client.Header;

public class InHosPayDetailActivity extends SiActivity {

    /**
     * Clicking this moves currentDate back one day and reloads.
     */
    private TextView upTextView;
    private TextView dateTextView;
    /**
     * Clicking this moves currentDate forward one day and reloads.
     */
    private TextView downTextView;
    private PullToRefreshListView pullRefreshListView;
    /**
     * The list inside pullRefreshListView; the header wrapper and the empty view are attached to
     * this list, not to the pull-to-refresh wrapper.
     */
    private ListView listView;
    private RelativeLayout emptyView;
    /**
     * Inflated in initHeader and kept GONE until a load returns at least one row.
     */
    private View headerView;
    /**
     * Holds totalTextView; shown only when there are rows, so an old total is never left on
     * screen.
     */
    private RelativeLayout footerView;
    private TextView totalTextView;

    /**
     * hosId and inHosNo come from the intent and are sent with every request.
     */
    private String hosId;
    private String inHosNo;

    private InFeeDetailAdapter adapter;
    /**
     * The same list object is handed to the adapter in initEvent, so reloads must clear and refill
     * it, never replace it.
     */
    private List<InFeeDetail> feeDetails;

    /**
     * The selected day in DateUtils2.DEFAULT_DATE_FORMAT; the date label and the request's time
     * range are both derived from it.
     */
    private String currentDate;

    /**
     * A new dialog is created each time showDatePicker runs.
     */
    private Dialog datePickerDialog;
    /**
     * Shown when a request starts and hidden in both the success and failure callbacks.
     */
    private LoadingDialog2 progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inhos_detail);

        // Order matters: initData writes to dateTextView, and initEvent needs feeDetails from
        // initData.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        upTextView = (TextView) findViewById(R.id.textViewUp);
        dateTextView = (TextView) findViewById(R.id.textViewDate);
        downTextView = (TextView) findViewById(R.id.textViewDown);
        pullRefreshListView = (PullToRefreshListView) findViewById(R.id.detailListView);
        listView = pullRefreshListView.getRefreshableView();
        // Only pull-down refresh is enabled; there is no load-more, since each request asks for a
        // single page.
        pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullRefreshListView.setScrollingWhileRefreshingEnabled(true);
        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
        footerView = (RelativeLayout) findViewById(R.id.footer);
        totalTextView = (TextView) findViewById(R.id.textViewTotal);

        // Must come after listView is assigned, because initHeader adds the header to it.
        initHeader();

        progressDialog = LoadingDialog2.createProgrssDialog(InHosPayDetailActivity.this);
    }

    @Override
    protected void initData() {
        loadIntentExtras();

        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.activity_inhos_detail_title));

        // Created before initEvent passes it to the adapter.
        feeDetails = new ArrayList<>();

        // Defaults to today; the label shows only the month and day.
        currentDate = DateUtils2.getCurrentDate(DateUtils2.DEFAULT_DATE_FORMAT);
        dateTextView.setText(DateUtils2.getStringByFormat(currentDate, "MM月dd日"));
    }

    @Override
    protected void initEvent() {
        // The adapter reads feeDetails directly, so notifyDataSetChanged after a refill is enough
        // to redraw it.
        adapter = new InFeeDetailAdapter(this, feeDetails);
        pullRefreshListView.setAdapter(adapter);
        pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadDetails();
            }
        });

        upTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Shift by one calendar day, refresh the label, then fetch that day's items.
                currentDate = DateUtils2.getStringByOffset(currentDate, DateUtils2.DEFAULT_DATE_FORMAT,
                        Calendar.DATE, -1);
                dateTextView.setText(DateUtils2.getStringByFormat(currentDate, "MM月dd日"));
                loadDetails();
            }
        });
        downTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                currentDate = DateUtils2.getStringByOffset(currentDate, DateUtils2.DEFAULT_DATE_FORMAT,
                        Calendar.DATE, 1);
                dateTextView.setText(DateUtils2.getStringByFormat(currentDate, "MM月dd日"));
                loadDetails();
            }
        });
        dateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showDatePicker();
            }
        });

        // First load, for today.
        loadDetails();
    }

    private void loadIntentExtras() {
        Intent localIntent = getIntent();
        // With no intent, the ids stay null.
        if (localIntent == null) {
            return;
        }

        hosId = localIntent.getStringExtra("hosid");
        inHosNo = localIntent.getStringExtra("inHosNo");

        // Either id missing closes the screen.
        if (hosId == null || inHosNo == null) {
            finish();
        }
    }

    private void initHeader() {
        // List headers need AbsListView.LayoutParams rather than plain ViewGroup params.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Passing the parent with attachToRoot false lets the layout's root attributes resolve
        // without adding the view to the list.
        headerView = getLayoutInflater().inflate(R.layout.view_inhos_detail_header,
                pullRefreshListView, false);
        headerView.setLayoutParams(layoutParams);
        // An empty listener makes the header clickable, so taps on it are handled here and do
        // nothing.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do nothing
            }
        });

        // Wrapping the header in a container lets setting GONE on headerView collapse the space
        // inside the list, without removing the header.
        LinearLayout layout = new LinearLayout(this);
        layout.addView(headerView);
        listView.addHeaderView(layout);

        headerView.setVisibility(View.GONE);
    }

    private void loadDetails() {
        CookieStore cookieStore = new CookieStore(this);
        InHospitalApi api = new ServiceBuilder<InHospitalApi>(this,
                HttpUrlStore.loadBaseHttpUrl(this), InHospitalApi.class).setCookie(cookieStore)
                .create();
        if (api == null) {
            pullRefreshListView.onRefreshComplete();
            return;
        }

        // The request wants a compact yyyyMMdd date.
        String currentDateString = DateUtils2.getStringByFormat(currentDate, "yyyyMMdd");

        QueryInHosDetailRequest request = new QueryInHosDetailRequest();
        request.setInHosNo(inHosNo);
        // Adding 000000 and 235959 makes the range cover the whole selected day, down to the
        // second.
        request.setStartDate(currentDateString + "000000");
        request.setEndDate(currentDateString + "235959");
        // A single page of up to 999 items; rows past that count are not requested.
        request.setPageNo("1");
        request.setPageSize("999");
        request.setHosId(hosId);

        // Checking isShow first keeps overlapping loads from opening the dialog twice.
        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }

        api.getCostDetail(request, new ApiCallback<QueryInHosDetailResponse>(this,
                new TypeReference<QueryInHosDetailResponse>() {
                }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headerList,
                                  QueryInHosDetailResponse response) {
                // Clearing first drops the previous day's rows; a null response or null list
                // leaves the list empty.
                feeDetails.clear();
                if (response != null && response.getListInFeeDetail() != null) {
                    feeDetails.addAll(response.getListInFeeDetail());
                }
                // The total is only recomputed when there are rows; with none, the footer is
                // hidden instead.
                if (!feeDetails.isEmpty()) {
                    updateTotal();
                }

                adapter.notifyDataSetChanged();
                pullRefreshListView.onRefreshComplete();
                if (feeDetails.isEmpty()) {
                    headerView.setVisibility(View.GONE);
                    footerView.setVisibility(View.GONE);
                    // Once the adapter is empty, the list displays emptyView in its place.
                    listView.setEmptyView(emptyView);
                } else {
                    headerView.setVisibility(View.VISIBLE);
                    footerView.setVisibility(View.VISIBLE);
                }

                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headerList, int errorCode,
                                  String msg, Throwable e) {
                // Only error codes from -9 to 9 with a non-empty message are shown to the user;
                // every failure is logged.
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(msg)) {
                    Toast.makeText(InHosPayDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                }

                Logger.e(InHosPayDetailActivity.class, msg);
                // A failure also empties the list, so rows from the previously loaded day are not
                // shown under the new date.
                feeDetails.clear();
                adapter.notifyDataSetChanged();
                headerView.setVisibility(View.GONE);
                footerView.setVisibility(View.GONE);
                listView.setEmptyView(emptyView);
                pullRefreshListView.onRefreshComplete();

                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }
        });
    }

    private void updateTotal() {
        if (feeDetails == null || totalTextView == null) {
            return;
        }

        // Each item's getTotCost value is summed as a BigDecimal, so decimal amounts add exactly;
        // for example 12.50 and 3.25 give 15.75.
        BigDecimal sum = BigDecimal.ZERO;
        for (InFeeDetail detail : feeDetails) {
            sum = sum.add(new BigDecimal(detail.getTotCost()));
        }

        totalTextView.setText(StringUtils2.getBigDecimalStringPrice(sum));
    }

    private void showDatePicker() {
        // If currentDate fails to parse, the error is only logged and the picker opens on the
        // current time.
        Calendar calendar = new GregorianCalendar();
        try {
            Date date = DateUtils2.getDateByFormat(currentDate, DateUtils2.DEFAULT_DATE_FORMAT);
            calendar.setTime(date);
        } catch (Exception e) {
            Logger.e(InHosPayDetailActivity.class, e.getMessage());
        }

        datePickerDialog = new DatePickerDialog(InHosPayDetailActivity.this, calendar,
                new DatePickerDialog.DateRangeListener() {
                    @Override
                    public void pickDateRange(Calendar calendar) {
                        // The picked day replaces currentDate, updates the label and triggers a
                        // reload, the same as the arrows.
                        currentDate = DateUtils2.getStringByFormat(calendar.getTime(),
                                DateUtils2.DEFAULT_DATE_FORMAT);
                        dateTextView.setText(DateUtils2.getStringByFormat(currentDate, "MM月dd日"));
                        loadDetails();
                    }
                });

        // The dialog's layout must contain textViewReadme; its text is set before the dialog is
        // shown.
        TextView readme = (TextView) datePickerDialog.findViewById(R.id.textViewReadme);
        readme.setText(getResources().getString(R.string.activity_inhos_detail_select));

        datePickerDialog.show();
    }

}
