/*
 * Shows a person's rights consumption records in a pull-to-refresh list, filtered by a period
 * chosen from a drop-down of preset options or a custom date range. The person comes from the
 * launching intent, and its id goes with every request. The current filter lives in selectedType,
 * startDate and endDate. Those fields are reused by pull-to-refresh, by drop-down selections and
 * by the action bar's second button, which opens RightsViewerActivity with detailed consumption
 * data. Each network call builds its own InterestsService, shows the shared loading dialog and
 * hides it in both success and failure callbacks.
 */
package com.neusoft.gopaync.rights;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.DateRangePickerDialog;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.IdCardUtils;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.rights.adapter.PersonRightsAdapter;
import com.neusoft.gopaync.rights.data.ComInterests;
import com.neusoft.gopaync.rights.data.PersonRights;
import com.neusoft.gopaync.rights.data.PersonRightsItem;
import com.neusoft.gopaync.rights.interests.InterestsService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit.client.Header;

/**
 * 个人权益消费 界面
 */
public class RightsConsumeActivity extends SiActivity {

    private TextView searchText;
    private ImageView searchLeftIcon;
    private ImageView searchRightIcon;
    private FrameLayout searchFrame;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private RelativeLayout emptyLayout;
    private PopupWindow dropDownPopup;
    private ArrayAdapter<String> dropDownAdapter;
    private PersonRightsAdapter consumeAdapter;
    /**
     * Backing list that consumeAdapter holds; loadConsumeList clears and refills this same
     * instance in place, so it must not be replaced after initEvent creates the adapter.
     */
    private List<PersonRightsItem> items;
    /**
     * Person read from the intent; its id is sent with every query and its fields fill the list
     * header.
     */
    private PersonInfoEntity personInfo;
    private View headerView;
    private View footerView;
    private View.OnClickListener dropDownClickListener;
    /**
     * Index of the chosen drop-down item, kept as a string because it is passed as the query type;
     * "0" matches the first item, which initData shows as the initial label.
     */
    private String selectedType = "0";// 默认选中第一项
    /**
     * Start of a custom range as yyyyMMdd, or "0" when a preset item is selected.
     */
    private String startDate = "0";
    /**
     * End of a custom range as yyyyMMdd, or "0" when a preset item is selected; reset together
     * with startDate.
     */
    private String endDate = "0";

    private LoadingDialog2 progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The three steps depend on this order: initView finds the views, initData needs
        // searchText and creates items and the click listener, and initEvent builds the adapter
        // from items and fires the first query.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rights_list_consume);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        searchText = (TextView) this.findViewById(R.id.textViewSearch);
        searchLeftIcon = (ImageView) this.findViewById(R.id.imageViewSearchLeft);
        searchRightIcon = (ImageView) this.findViewById(R.id.imageViewSearchRight);
        searchFrame = (FrameLayout) this.findViewById(R.id.frameLayout);
        refreshListView = (PullToRefreshListView) this.findViewById(R.id.listView);
        // The header and footer are added to this inner ListView, not to the pull-to-refresh
        // wrapper.
        listView = refreshListView.getRefreshableView();
        // Only pulling down from the top triggers a refresh; there is no pull-up paging.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        emptyLayout = (RelativeLayout) findViewById(R.id.emptyView);

        // Both must run after listView is assigned, because they add their containers to it.
        setupHeader();
        setupFooter();

        // 加载Dialog
        progressDialog = LoadingDialog2.createProgrssDialog(this);

    }

    @Override
    protected void initData() {
        loadPersonFromIntent();

        // The first listener cancels and closes the screen; the second fetches detailed
        // consumption for the current filter and opens the viewer.
        ActionBarHelper.getTitleBackButtonActionBar(getSupportActionBar(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RightsConsumeActivity.this.setResult(RESULT_CANCELED);
                        RightsConsumeActivity.this.finish();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestConsume(selectedType, startDate, endDate);
                    }
                },getResources().getString(R.string.activity_rights_person_preview),
                getResources().getString(R.string.activity_rights_consume_title));

        items = new ArrayList<PersonRightsItem>();
        dropDownClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showDropDown();
            }
        };

        // The last entry of this array is treated by showDropDown as the custom date range option;
        // every other entry is a preset whose index becomes the query type.
        String[] dataItems = getResources().getStringArray(R.array.right_consume_drop_items);
        dropDownAdapter = new ArrayAdapter<String>(this, R.layout.view_si_query_drop_item,
                android.R.id.text1, dataItems);
        searchText.setText(dataItems[0]);
    }

    @Override
    protected void initEvent() {
        // 下拉选择查询日期范围
        searchText.setOnClickListener(dropDownClickListener);
        searchFrame.setOnClickListener(dropDownClickListener);

        // 消费记录列表
        consumeAdapter = new PersonRightsAdapter(this, items);
        // The adapter is set on the wrapper, which passes it to the inner ListView, where it
        // appears after the header container.
        refreshListView.setAdapter(consumeAdapter);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshView) {
                // Stamps the pull header with the time this refresh started, then reloads using
                // the filter currently stored in the fields.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.pulltorefresh_last_refresh) + label);

                loadConsumeList(selectedType, startDate, endDate);
            }
        });

        // Initial load with the default filter ("0", "0", "0").
        loadConsumeList(selectedType, startDate, endDate);

        showTipsDialog();
    }

    /**
     * 显示提醒Dialog
     */
    private void showTipsDialog(){
        // Non-cancelable, so the user must tap confirm; the dialog runs alongside the first list
        // query started just before it.
        new MaterialDialog.Builder(RightsConsumeActivity.this).title(R.string.prompt_alert)
                .content(getResources().getString(R.string.activity_rights_consume_tips))
                .positiveText(R.string.action_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).cancelable(false).show();
    }

    /**
     * 获取传入人员数据
     */
    private void loadPersonFromIntent() {
        Intent intent = this.getIntent();
        if (intent == null) {
            finish();
        }
        // personInfo.getId() is dereferenced in both request methods, so this extra is required by
        // every query.
        personInfo = (PersonInfoEntity) intent.getSerializableExtra("PersonInfoEntity");
    }

    /**
     * 加载listView的Header页面
     */
    private void setupHeader() {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        // Inflated with the list as parent but not attached, so its layout params are read; they
        // are then replaced with list-compatible AbsListView params.
        headerView = getLayoutInflater().inflate(R.layout.view_rights_header, refreshListView, false);
        headerView.setLayoutParams(params);
        // An empty click listener makes the header clickable, so taps on it are consumed here
        // rather than handled as a list row click.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The header sits inside a plain container that stays in the list permanently; toggling
        // only headerView's visibility hides or shows it without removing list header views.
        LinearLayout container = new LinearLayout(this);
        container.addView(headerView);
        listView.addHeaderView(container);
        // Hidden until a query returns at least one record.
        headerView.setVisibility(View.GONE);
    }

    /**
     * 加载listView的Footer页面
     */
    private void setupFooter() {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        footerView = getLayoutInflater().inflate(R.layout.view_rights_footer, refreshListView, false);
        footerView.setLayoutParams(params);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        TextView textViewFooter = (TextView) footerView.findViewById(R.id.textViewFooter);
        // The footer text is fixed here; loadConsumeList keeps the footer GONE in both of its
        // branches.
        textViewFooter.setText(getString(R.string.activity_rights_consume_warmly));

        // Same container approach as the header, so visibility can be toggled without changing the
        // list's footer views.
        LinearLayout container = new LinearLayout(this);
        container.addView(footerView);
        listView.addFooterView(container);
        footerView.setVisibility(View.GONE);
    }

    /**
     * 请求消费详细信息
     * @param type
     * @param startDate
     * @param endDate
     */
    private void requestConsume(String type, String startDate, String endDate) {
        // The cookie store is attached to the service so the request carries the stored session.
        CookieStore cookieStore = new CookieStore(this);
        InterestsService interestsService = new ServiceBuilder<InterestsService>(this, HttpUrlStore.loadBaseHttpUrl(this),
                InterestsService.class).setCookie(cookieStore).create();
        // If no service can be built, the method returns before showing the loading dialog, so
        // nothing is left to dismiss.
        if (interestsService == null) {
            return;
        }

        // show progress
        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }
        // The type, startDate and endDate here are the parameters; at the call site they are the
        // current filter fields.
        interestsService.getConsume(type, personInfo.getId(), startDate, endDate, new ApiCallback<ComInterests>(this,
                new TypeReference<ComInterests>() {
                }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, final ComInterests entity) {
                // dismiss progress
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }

                // A null body opens nothing; the dialog has already been hidden above.
                if (entity != null) {
                    Intent intent = new Intent();
                    // The whole ComInterests entity is passed as a serializable extra under the
                    // key "ComInterests" for RightsViewerActivity.
                    intent.putExtra("ComInterests", entity);
                    intent.setClass(RightsConsumeActivity.this, RightsViewerActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, final String errorMessage, final Throwable failureCause) {
                // A toast appears only when errorCode is between -9 and 9 and a message exists;
                // other codes are logged only.
                if (errorCode > -10 && errorCode < 10) {
                    if (StringUtils2.isNotEmpty(errorMessage)) {
                        Toast.makeText(RightsConsumeActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }
                Logger.e(RightsHistoryActivity.class, errorMessage);

                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }
        });

    }

    /**
     * 获取消费列表
     * @param type
     * @param startDate
     * @param endDate
     */
    private void loadConsumeList(String type, String startDate, String endDate) {
        // Builds a fresh service per call, the same way as requestConsume.
        CookieStore cookieStore = new CookieStore(this);
        InterestsService interestsService = new ServiceBuilder<InterestsService>(this, HttpUrlStore.loadBaseHttpUrl(this),
                InterestsService.class).setCookie(cookieStore).create();
        // The pull indicator is still completed on this path, so a pull-to-refresh never stays
        // spinning when no service is available.
        if (interestsService == null) {
            refreshListView.onRefreshComplete();
            return;
        }

        // show progress
        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }

        interestsService.queryConsume(type, personInfo.getId(), startDate, endDate, new ApiCallback<PersonRights>(this,
                new TypeReference<PersonRights>() {
                }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, final PersonRights entity) {
                // Cleared before the null checks, so an empty or null response removes the old
                // rows instead of leaving stale data.
                items.clear();
                if (entity != null && entity.getItems() != null) {
                    items.addAll(entity.getItems());
                }

                if (!items.isEmpty()) {
                    // The header is filled only when there are records; for an empty result it is
                    // hidden below instead.
                    fillHeader();
                }
                consumeAdapter.notifyDataSetChanged();

                refreshListView.onRefreshComplete();

                // For an empty result both extras are hidden and emptyLayout becomes the list's
                // empty view. With records, the header is shown and the footer stays hidden.
                if (items.isEmpty()) {
                    headerView.setVisibility(View.GONE);
                    footerView.setVisibility(View.GONE);
                    // 设置listView的emptyView
                    listView.setEmptyView(emptyLayout);
                } else {
                    headerView.setVisibility(View.VISIBLE);
                    footerView.setVisibility(View.GONE);
                }

                // dismiss progress
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, final String errorMessage, final Throwable failureCause) {
                // Same error handling as requestConsume, plus ending the refresh animation so
                // another pull can start.
                if (errorCode > -10 && errorCode < 10) {
                    if (StringUtils2.isNotEmpty(errorMessage)) {
                        Toast.makeText(RightsConsumeActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }
                Logger.e(RightsHistoryActivity.class, errorMessage);
                refreshListView.onRefreshComplete();

                // dismiss progress
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }
        });

    }

    /**
     * 填充消费人员信息
     */
    private void fillHeader() {
        // Both are checked because this can be called when the intent supplied no person.
        if (headerView != null && personInfo != null) {
            TextView textViewName = (TextView) headerView.findViewById(R.id.textViewName);
            textViewName.setText(personInfo.getName());

            TextView textViewCode = (TextView) headerView.findViewById(R.id.textViewCode);
            textViewCode.setText(personInfo.getPersonNo());

            String idCard = personInfo.getSiNo();
            // Numbers with 18 or more characters are masked by IdCardUtils. Shorter values,
            // including null, are shown unchanged in the same view.
            if (idCard != null && idCard.length()>=18){
                // 隐藏部分身份证号码
                idCard = IdCardUtils.getMaskedIdNo(idCard);
                TextView textViewIdCard = (TextView) headerView.findViewById(R.id.textViewIdCard);
                textViewIdCard.setText(idCard);
            }else{
                TextView textViewIdCard = (TextView) headerView.findViewById(R.id.textViewIdCard);
                textViewIdCard.setText(idCard);
            }

            // 单位为元
            TextView textViewMoney = (TextView) headerView.findViewById(R.id.textViewMoney);
            // The money field only gets the unit label; no amount is set here.
            textViewMoney.setText("元");
        }
    }

    /**
     * 显示 选择查询日期范围的下拉菜单
     */
    private void showDropDown() {
        // Both the search bar and a non-empty item list are required; the bar's width sizes the
        // popup.
        LinearLayout queryBar = (LinearLayout) findViewById(R.id.searchBar);
        if (queryBar == null) {
            return;
        }

        if (dropDownAdapter.getCount() == 0) {
            return;
        }

        // The popup is built once and reused, so its width comes from the first time it opens. For
        // example, a 1080 px bar with two 96 px icons gives 1080 - 96 - 96 = 888 px.
        if (dropDownPopup == null) {
            dropDownPopup = new PopupWindow(this);
            dropDownPopup.setWidth(queryBar.getWidth() - searchLeftIcon.getWidth() - searchRightIcon.getWidth());
            dropDownPopup.setHeight(AbsListView.LayoutParams.WRAP_CONTENT);
            dropDownPopup.update();
            // A transparent background together with outside-touchable lets the popup receive
            // ACTION_OUTSIDE events for taps outside it.
            dropDownPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            dropDownPopup.setOutsideTouchable(true);
            dropDownPopup.setAnimationStyle(R.style.AnimationDropDownPop);
            dropDownPopup.setFocusable(true);

            dropDownPopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View touchView, MotionEvent motionView) {
                    // Outside taps are consumed, and dismissal is posted 100 ms later. The
                    // runnable re-checks isShowing because the popup may already have closed by
                    // then.
                    if (motionView.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (dropDownPopup != null && dropDownPopup.isShowing()) {
                                    dropDownPopup.dismiss();
                                }
                            }
                        }, 100);
                        return true;
                    }
                    return false;
                }

            });

            ListView dropDownList = new ListView(this);
            dropDownList.setSelector(R.drawable.selector_dropdown_main_blue);
            dropDownList.setBackgroundColor(getResources().getColor(R.color.drop_down_bg));
            dropDownList.setDivider(new ColorDrawable(0xffdddddd));
            dropDownList.setDividerHeight(1);
            dropDownList.setAdapter(dropDownAdapter);
            dropDownList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Closed first, so a picker dialog or a reload is not shown over an open
                    // drop-down.
                    dropDownPopup.dismiss();
                    // Only the last item opens the custom range picker; with four items, position
                    // 3 does this and positions 0 to 2 are presets.
                    if (position == dropDownAdapter.getCount() - 1) {
                        new DateRangePickerDialog(RightsConsumeActivity.this, -1, new DateRangePickerDialog.DateRangeListener() {
                            @Override
                            public void pickDateRange(Calendar start, Calendar end) {
                                // Cloned so adding a year does not change start. A range longer
                                // than one year is rejected before the order check; for example,
                                // 2018-01-10 to 2019-01-11 fails here.
                                Calendar startCheck = (Calendar) start.clone();
                                startCheck.add(Calendar.YEAR, 1);
                                if (end.after(startCheck)){
                                    showToast(R.string.activity_rights_consume_error2);
                                    return;
                                }

                                if (start.after(end)) {
                                    showToast(R.string.activity_si_query_search_date_range_error);
                                    return;
                                }
                                // Starts before 2017 are moved forward with a warning instead of
                                // being rejected. Calendar months are zero-based, so set(2017, 1,
                                // 1) means 1 February 2017; a picked 2016-05-10 becomes
                                // "20170201".
                                if (start.get(Calendar.YEAR) < 2017) {
                                    start.set(2017, 1, 1);
                                    showToast(R.string.activity_rights_consume_error);
                                }

                                // 成功重置查询条件,日期
                                String dateFormat = getResources().getString(R.string.activity_si_query_search_date_range_label);
                                // Builds yyyyMMdd with zero padding and adds 1 to the zero-based
                                // month; 5 March 2018 becomes "20180305".
                                String fromDate = String.format("%04d", start.get(Calendar.YEAR))
                                        + String.format("%02d", start.get(Calendar.MONTH) + 1)
                                        + String.format("%02d", start.get(Calendar.DAY_OF_MONTH));
                                String endDate = String.format("%04d", end.get(Calendar.YEAR))
                                        + String.format("%02d", end.get(Calendar.MONTH) + 1)
                                        + String.format("%02d", end.get(Calendar.DAY_OF_MONTH));
                                // The two compact dates are passed as arguments 0 and 1 of the
                                // pattern from resources.
                                searchText.setText(MessageFormat.format(dateFormat, fromDate, endDate));

                                // The filter fields change only when a person is present, so the
                                // stored filter and the last query stay in step.
                                if (personInfo != null) {
                                    // For the custom range, selectedType is the last index, which
                                    // tells the server to use the explicit dates.
                                    selectedType = String.valueOf(position);
                                    // The qualified names are needed because the local endDate
                                    // shadows the field of the same name.
                                    RightsConsumeActivity.this.startDate = fromDate;
                                    RightsConsumeActivity.this.endDate = endDate;
                                    loadConsumeList(selectedType, RightsConsumeActivity.this.startDate, RightsConsumeActivity.this.endDate);
                                }
                            }
                        }).show();
                    } else {
                        // Preset items show their own text and clear both dates back to "0".
                        searchText.setText(dropDownAdapter.getItem(position));

                        if (personInfo != null) {
                            selectedType = String.valueOf(position);
                            startDate = "0";
                            endDate = "0";
                            loadConsumeList(selectedType, startDate, endDate);
                        }
                    }
                }
            });

            dropDownPopup.setContentView(dropDownList);
        }
        if (dropDownPopup != null && !dropDownPopup.isShowing()) {
            // The negative horizontal offset moves the popup left by the dropdown padding
            // dimension, so it lines up under the search field rather than starting at its padded
            // edge.
            dropDownPopup.showAsDropDown(searchText,
                    -1 * getResources().getDimensionPixelSize(R.dimen.si_query_dropdown_padding), 0);
        }
    }


}
