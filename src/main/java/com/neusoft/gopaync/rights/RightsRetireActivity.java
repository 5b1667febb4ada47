/*
 * Shows an insured person's retirement income records in a pull-to-refresh list, with a drop-down
 * that picks the query category and a title-bar action that fetches a rights document and opens it
 * in RightsViewerActivity. onCreate runs initView, initData and initEvent in that order. The
 * views, header and footer come first, then the person info, action bar and drop-down adapter,
 * then the list adapter, the refresh listener, the first query and a tips dialog. queryCode,
 * queryOffset and queryLimit are shared state: the drop-down rewrites them, and both
 * queryRetireIncome and requestComInterests send them. Both requests build a cookie-carrying
 * InterestsService and share one progressDialog.
 */
package com.neusoft.gopaync.rights;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.neusoft.gopaync.rights.adapter.RetireSiIncomeAdapter;
import com.neusoft.gopaync.rights.data.ComInterests;
import com.neusoft.gopaync.rights.data.RetireSiIncome;
import com.neusoft.gopaync.rights.data.RetireSiIncomeItem;
import com.neusoft.gopaync.rights.interests.InterestsService;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

public class RightsRetireActivity extends SiActivity {

    private TextView searchText;
    private ImageView searchLeftImage;
    private ImageView searchRightImage;
    /**
     * Second tap target for the drop-down; it shares dropDownClickListener with searchText, so
     * both open the same popup.
     */
    private FrameLayout dropDownContainer;

    private PullToRefreshListView refreshListView;
    /**
     * Inner ListView of refreshListView; the header, footer and empty view are attached to this
     * list, not to the pull-to-refresh wrapper.
     */
    private ListView contentListView;
    private RelativeLayout emptyView;

    /**
     * Backing list handed to the adapter in initEvent; queries clear and refill it in place and
     * then call notifyDataSetChanged, so the adapter keeps seeing the same instance.
     */
    private List<RetireSiIncomeItem> items;
    private RetireSiIncomeAdapter adapter;

    /**
     * Header and footer start hidden and are toggled per query result, while their wrappers stay
     * attached to the list.
     */
    private View headerView;
    private View footerView;

    private View.OnClickListener dropDownClickListener;
    /**
     * Built lazily on the first showDropDown and reused afterwards, so its width is measured only
     * once.
     */
    private PopupWindow dropDownWindow;
    private ArrayAdapter<String> dropDownAdapter;

    private PersonInfoEntity personInfo;
    /**
     * Shared by both requests; every show and hide first checks isShow, so a second overlapping
     * request neither shows it twice nor hides it twice.
     */
    private LoadingDialog2 progressDialog;

    /**
     * 下拉框选项序号，从1开始
     */
    private String queryCode = "1";
    /**
     * The shown code only ever sends "0" for offset and limit, and the drop-down resets both to
     * "0" whenever the category changes.
     */
    private String queryOffset = "0";
    private String queryLimit = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must provide every id looked up in initView and showDropDown, including
        // searchBar.
        setContentView(R.layout.activity_rights_list_retire);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        searchText = (TextView) findViewById(R.id.textViewSearch);
        searchLeftImage = (ImageView) findViewById(R.id.imageViewSearchLeft);
        searchRightImage = (ImageView) findViewById(R.id.imageViewSearchRight);
        dropDownContainer = (FrameLayout) findViewById(R.id.frameLayout);

        refreshListView = (PullToRefreshListView) findViewById(R.id.listView);
        // Header, footer and empty view need this inner list, so it must be assigned before
        // setupHeader and setupFooter run.
        contentListView = refreshListView.getRefreshableView();

        // Only a pull from the top triggers a refresh; there is no pull-from-end paging.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setScrollingWhileRefreshingEnabled(true);

        emptyView = (RelativeLayout) findViewById(R.id.emptyView);

        // Header and footer are added here, before initEvent calls setAdapter, because older
        // ListView versions reject addHeaderView after an adapter is set.
        setupHeader();
        setupFooter();

        progressDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData() {

        // 获取参保人信息
        readPersonInfoFromIntent();

        // Back button cancels and finishes; the second button requests the rights document for the
        // current query parameters.
        ActionBarHelper.getTitleBackButtonActionBar(getSupportActionBar(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RightsRetireActivity.this.setResult(RESULT_CANCELED);
                        RightsRetireActivity.this.finish();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the fields at click time, so the document matches whatever
                        // category the drop-down last selected.
                        requestComInterests(queryCode, queryOffset, queryLimit);
                    }
                },
                getResources().getString(R.string.activity_rights_person_preview),
                getResources().getString(R.string.activity_rights_retire_title));

        // Must exist before initEvent builds the adapter around it.
        items = new ArrayList<>();

        //下拉框
        dropDownClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropDown();
            }
        };

        // Drop-down position maps to the query code as position + 1; searchText shows titles[0] to
        // match the default queryCode "1". The array must be non-empty or titles[0] throws.
        String[] titles = getResources().getStringArray(R.array.right_retire_drop_items);
        dropDownAdapter = new ArrayAdapter<>(this, R.layout.view_si_query_drop_item,
                android.R.id.text1, titles);
        searchText.setText(titles[0]);
    }

    @Override
    protected void initEvent() {

        searchText.setOnClickListener(dropDownClickListener);
        dropDownContainer.setOnClickListener(dropDownClickListener);

        // Adapter wraps the items list created in initData, which is why initData runs first.
        adapter = new RetireSiIncomeAdapter(this, items);
        refreshListView.setAdapter(adapter);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // A pull-to-refresh repeats the query with the current parameters and does
                        // not reset them.
                        queryRetireIncome(queryCode, queryOffset, queryLimit);
                    }
                });

        // Initial load; the non-cancelable tips dialog opens over the list while the request is
        // still running.
        queryRetireIncome(queryCode, queryOffset, queryLimit);

        showTipsDialog();
    }

    // 获取参保人信息
    private void readPersonInfoFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }

        // Read under the key "PersonInfoEntity"; both network requests call personInfo.getId(), so
        // a missing extra leaves them without an id.
        personInfo = (PersonInfoEntity) intent.getSerializableExtra("PersonInfoEntity");
    }

    private void setupHeader() {
        // 设置headerView
        AbsListView.LayoutParams headerLayoutParams =
                new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        // Inflated against refreshListView for layout params but not attached. It is wrapped in a
        // LinearLayout below, and that wrapper is the list's header row, so toggling headerView's
        // visibility hides its content without removing the row.
        headerView = getLayoutInflater().inflate(R.layout.view_rights_header, refreshListView, false);
        headerView.setLayoutParams(headerLayoutParams);
        // An empty listener makes the header clickable, so taps are consumed here rather than
        // reaching the list.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //  屏蔽点击操作事件
            }
        });

        LinearLayout headerListLayout = new LinearLayout(this);
        headerListLayout.addView(headerView);

        contentListView.addHeaderView(headerListLayout);

        // Hidden until a query returns at least one item.
        headerView.setVisibility(View.GONE);
    }

    private void setupFooter() {
        // 设置footerView
        AbsListView.LayoutParams footerLayoutParams =
                new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        // Same wrap-and-hide pattern as the header; the footer text is fixed once here.
        footerView = getLayoutInflater().inflate(R.layout.view_rights_footer, refreshListView, false);
        footerView.setLayoutParams(footerLayoutParams);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //  屏蔽点击操作事件
            }
        });
        TextView textViewFooter = (TextView) footerView.findViewById(R.id.textViewFooter);
        textViewFooter.setText(getString(R.string.activity_rights_retire_warmly));

        LinearLayout footerListLayout = new LinearLayout(this);
        footerListLayout.addView(footerView);

        contentListView.addFooterView(footerListLayout);

        // Both result branches of queryRetireIncome set the footer to GONE.
        footerView.setVisibility(View.GONE);

    }

    /**
     * Fetches the ComInterests document description for this person and parameters. On a non-null
     * success it starts RightsViewerActivity with the result under "ComInterests", the key that
     * activity reads back; a null result only hides the loading dialog.
     */
    private void requestComInterests(String code, String offset, String limit) {
        CookieStore cookieStore = new CookieStore(this);

        ServiceBuilder serviceBuilder = new ServiceBuilder(this,
                HttpUrlStore.loadBaseHttpUrl(this), InterestsService.class);

        InterestsService service =
                (InterestsService) serviceBuilder.setCookie(cookieStore).create();

        // With no service, nothing is shown and the call ends silently.
        if (service == null) {
            return;
        }

        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }

        service.getRetire(personInfo.getId(), code, offset, limit, new ApiCallback<ComInterests>(this,
                new TypeReference<ComInterests>() {
                }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, ComInterests comInterests) {
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }

                if (comInterests != null) {
                    Intent intent = new Intent();
                    intent.putExtra("ComInterests", comInterests);
                    intent.setClass(RightsRetireActivity.this, RightsViewerActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable localThrowable) {
                // Only error codes from -9 to 9 with a non-empty message are toasted; for example
                // 5 is shown, while 10 or -10 are only logged.
                if (errorCode > -10 && errorCode < 10) {
                    if (StringUtils2.isNotEmpty(errorMessage)) {
                        Toast.makeText(RightsRetireActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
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
     * Loads the income records for the person and category. On success it replaces the contents of
     * items and switches between the header and the empty view. Every path ends the refresh
     * indicator and hides the loading dialog.
     */
    private void queryRetireIncome(String code, String offset, String limit) {
        CookieStore cookieStore = new CookieStore(this);

        ServiceBuilder serviceBuilder = new ServiceBuilder(this,
                HttpUrlStore.loadBaseHttpUrl(this), InterestsService.class);

        InterestsService service =
                (InterestsService) serviceBuilder.setCookie(cookieStore).create();

        if (service == null) {
            // Ends the pull-to-refresh animation even though no request was sent; otherwise the
            // indicator would keep spinning.
            refreshListView.onRefreshComplete();
            return;
        }

        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }

        service.queryRetire(
                personInfo.getId(), code, offset, limit, new ApiCallback<RetireSiIncome>(this,
                new TypeReference<RetireSiIncome>() {
                }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, RetireSiIncome result) {

                // A null result leaves the old items in place, but the list is still notified and
                // the visibility is still recomputed below.
                if (result != null) {
                    items.clear();

                    if (result.getItems() != null) {
                        items.addAll(result.getItems());
                    }

                    // Header text is filled only when there is something to show; an empty result
                    // keeps the header hidden instead.
                    if (!items.isEmpty()) {
                        fillHeaderInfo();
                    }

                }

                adapter.notifyDataSetChanged();
                refreshListView.onRefreshComplete();

                if (items.isEmpty()) {
                    headerView.setVisibility(View.GONE);
                    footerView.setVisibility(View.GONE);
                    // The empty view is set only on an empty result.
                    contentListView.setEmptyView(emptyView);
                } else {
                    headerView.setVisibility(View.VISIBLE);
                    footerView.setVisibility(View.GONE);
                }

                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable localThrowable) {
                if (errorCode > -10 && errorCode < 10) {
                    if (StringUtils2.isNotEmpty(errorMessage)) {
                        Toast.makeText(RightsRetireActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }

                Logger.e(RightsHistoryActivity.class, errorMessage);

                // Failure also ends the refresh animation, so a failed pull does not hang.
                refreshListView.onRefreshComplete();
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }
        });
    }

    /**
     * Fills the header from personInfo. A SiNo of 18 or more characters is masked through
     * IdCardUtils, while a shorter one, for example 15 characters, is shown as is. The money field
     * gets a fixed unit label.
     */
    private void fillHeaderInfo() {
        if (headerView != null && personInfo != null) {
            TextView nameText = (TextView) headerView.findViewById(R.id.textViewName);
            nameText.setText(personInfo.getName());
            TextView codeText = (TextView) headerView.findViewById(R.id.textViewCode);
            codeText.setText(personInfo.getPersonNo());

            String idNo = personInfo.getSiNo();
            if (idNo != null && idNo.length() >= 18) {
                String safeIdCard = IdCardUtils.getMaskedIdNo(idNo);
                TextView idCardText = (TextView) headerView.findViewById(R.id.textViewIdCard);
                idCardText.setText(safeIdCard);
            } else {
                TextView idCardText = (TextView) headerView.findViewById(R.id.textViewIdCard);
                idCardText.setText(idNo);
            }

            TextView moneyText = (TextView) headerView.findViewById(R.id.textViewMoney);
            moneyText.setText("元/月");
        }

    }

    /**
     * Opens the category popup under searchText. It returns early without a searchBar or with no
     * options, and builds the window only on the first call.
     */
    private void showDropDown() {
        final LinearLayout searchBar = (LinearLayout) findViewById(R.id.searchBar);
        if (searchBar == null) {
            return;
        }

        if (dropDownAdapter.getCount() == 0) {
            return;
        }

        if (dropDownWindow == null) {
            dropDownWindow = new PopupWindow(this);
            // Width is the search bar minus both side icons; for example a 1080 px bar with two 96
            // px icons gives 888 px.
            dropDownWindow.setWidth(searchBar.getWidth() - searchLeftImage.getWidth() - searchRightImage.getWidth());
            dropDownWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);


            dropDownWindow.update();

            dropDownWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dropDownWindow.setOutsideTouchable(true);
            dropDownWindow.setAnimationStyle(R.style.AnimationDropDownPop);
            dropDownWindow.setFocusable(true);
            // A touch outside the popup is consumed, and the popup is dismissed 100 ms later if it
            // is still showing; any other touch passes through.
            dropDownWindow.setTouchInterceptor(new View.OnTouchListener() {

                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (dropDownWindow != null && dropDownWindow.isShowing()) {
                                    dropDownWindow.dismiss();
                                }
                            }
                        }, 100);

                        return true;
                    }
                    return false;
                }
            });

            ListView dropDownListView = new ListView(this);
            dropDownListView.setSelector(R.drawable.selector_dropdown_main_blue);
            dropDownListView.setBackgroundColor(getResources().getColor(R.color.drop_down_bg));
            dropDownListView.setDivider(new ColorDrawable(0xffdddddd));
            dropDownListView.setDividerHeight(1);
            dropDownListView.setAdapter(dropDownAdapter);
            dropDownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Dismisses before updating the label and re-querying, so the popup is gone
                    // when the loading dialog appears.
                    dropDownWindow.dismiss();
                    searchText.setText(dropDownAdapter.getItem(position));

                    if (personInfo != null) {

                        // Position 0 becomes code "1" and position 2 becomes "3"; offset and limit
                        // reset to "0". Without personInfo, only the label changes.
                        queryCode = String.valueOf(position + 1);
                        queryOffset = "0";
                        queryLimit = "0";

                        queryRetireIncome(queryCode, queryOffset, queryLimit);
                    }
                }
            });

            dropDownWindow.setContentView(dropDownListView);

        }

        if (dropDownWindow != null && !dropDownWindow.isShowing()) {
            // Negative drop-down padding shifts the popup left so it lines up with the search
            // text.
            int xOffset = getResources().getDimensionPixelSize(R.dimen.si_query_dropdown_padding) * -1;
            dropDownWindow.showAsDropDown(searchText, xOffset, 0);
        }
    }

    /**
     * cancelable(false) means only the confirm button closes this notice.
     */
    private void showTipsDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.prompt_alert)
                .content(getResources().getString(R.string.activity_rights_retire_tips))
                .positiveText(R.string.action_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .show();
    }
}
