/*
 * Shows an employed insured person's rights as a pull-down list of income items for the person
 * passed in the starting Intent, with an action-bar button for an instant query. onCreate runs
 * initView, initData and initEvent in order, and initData reads personInfo before initEvent's
 * first loadIncomeList uses its id. loadIncomeList fills itemList, which the adapter shares, and
 * shows the header with the person's details only when items exist. loadOnjobPreview fetches a
 * single ComInterests and opens RightsViewerActivity with it.
 */
package com.neusoft.gopaync.rights;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.neusoft.gopaync.base.util.StringUtils;
import com.neusoft.gopaync.base.util.IdCardUtils;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.rights.adapter.InServiceSiIncomeAdapter;
import com.neusoft.gopaync.rights.data.ComInterests;
import com.neusoft.gopaync.rights.data.InServiceSiIncome;
import com.neusoft.gopaync.rights.data.InServiceSiIncomeItem;
import com.neusoft.gopaync.rights.interests.InterestsService;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * 在职参保人员权益查询
 */
public class RightsOnJobActivity extends SiActivity{

    /**
     * 异步操作的ListView
     */
    private PullToRefreshListView pullListView;
    
    /** 列表View */
    private ListView listView;
    
    /** 无数据显示界面*/
    private RelativeLayout emptyLayout;
    
    /**
     * ListView HeaderView
     */
    private View headerView;
    
    /**
     * ListView FooterView
     */
    private View footerView;
    
    /**
     * 适配器
     */
    private InServiceSiIncomeAdapter adapter;
    
    /**
     * 明细
     */
    private List<InServiceSiIncomeItem> itemList;
    
    /** 个人信息 */
    private PersonInfoEntity personInfo;
    
    /** 加载进度条 */
    private LoadingDialog2 progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_rights_list);
        
        this.initView();
        this.initData();
        this.initEvent();
    }
    
    @Override
    protected void initView() {
        pullListView = (PullToRefreshListView) findViewById(R.id.listView);
        listView = pullListView.getRefreshableView();
        // Only pull-down is enabled; each pull reloads the whole list, with no paging.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullListView.setScrollingWhileRefreshingEnabled(true);
        emptyLayout = (RelativeLayout) findViewById(R.id.emptyView);
        // The header and footer are added before initEvent sets the adapter.
        addHeaderView();
        addFooterView();
        progressDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        // Runs first so personInfo is set before the action-bar button or the first list load
        // reads its id.
        loadPersonInfo();
        
        ActionBarHelper.getTitleBackButtonActionBar(getSupportActionBar(), new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The back button finishes with RESULT_CANCELED for any caller waiting on a
                // result.
                setResult(RESULT_CANCELED);
                finish();
            }
        }, new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                /**
                 * 即时查询
                 */
                loadOnjobPreview();
            }
        }, getResources().getString(R.string.activity_rights_person_preview), getResources().getString(R.string.activity_rights_onjob_title));
        
        // The adapter receives this same instance in initEvent, and loads change it in place.
        itemList = new ArrayList<InServiceSiIncomeItem>();
    }

    @Override
    protected void initEvent() {
        adapter = new InServiceSiIncomeAdapter(this, itemList);
        pullListView.setAdapter(adapter);
        
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉，刷新
                loadIncomeList();
            }            
        });

        loadIncomeList();
    }

    private void loadPersonInfo() {
        Intent intent = getIntent();
        if (null == intent) finish();
        // Reads the PersonInfoEntity extra; its id is the key for both the list query and the
        // instant query.
        personInfo = (PersonInfoEntity) intent.getSerializableExtra("PersonInfoEntity");
    }

    /**
     * 添加ListView HeaderView
     */
    private void addHeaderView() {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        headerView = getLayoutInflater().inflate(R.layout.view_rights_header, pullListView, false);
        headerView.setLayoutParams(params);
        // A click handler that does nothing makes the header clickable, so it takes its own taps
        // without any action.
        headerView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            }
        });
        // The header sits inside a plain LinearLayout, so hiding it with GONE collapses the row
        // while the wrapper stays registered with the ListView.
        LinearLayout wrapLayout = new LinearLayout(this);
        wrapLayout.addView(headerView);
        listView.addHeaderView(wrapLayout);
        // Stays hidden until a load returns at least one item.
        headerView.setVisibility(View.GONE);
    }

    /**
     * 添加ListView FooterView
     */
    private void addFooterView() {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        footerView = getLayoutInflater().inflate(R.layout.view_rights_footer, pullListView, false);
        footerView.setLayoutParams(params);
        footerView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            }
        });
        
        TextView textView = (TextView) footerView.findViewById(R.id.textViewFooter);
        // The footer text is set once here; loadIncomeList keeps the footer GONE in both of its
        // branches.
        textView.setText(getString(R.string.activity_rights_onjob_warmly));
        LinearLayout wrapLayout = new LinearLayout(this);
        wrapLayout.addView(footerView);
        listView.addFooterView(wrapLayout);
        footerView.setVisibility(View.GONE);
    }
    
    /**
     * 在职参保人员权益即时查询
     */
    private void loadOnjobPreview() {
        CookieStore cookieStore = new CookieStore(this);
        InterestsService interestsService = new ServiceBuilder<InterestsService>(this, HttpUrlStore.loadBaseHttpUrl(this), 
                InterestsService.class).setCookie(cookieStore).create();
        // When the service can't be built, nothing happens: no spinner and no message.
        if (null == interestsService) {
            return;
        }
        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }
        interestsService.getOnjob(personInfo.getId(), new ApiCallback<ComInterests>(this, new TypeReference<ComInterests>(){}) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers,
            		ComInterests obj) {
                // The spinner is hidden before the result is checked, so a null body ends the wait
                // without opening anything.
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                //处理数据
                if (null != obj) {
                    // The result goes to RightsViewerActivity as the "ComInterests" extra, the
                    // same key that RightsHistoryActivity uses.
                    Intent intent = new Intent();
                    intent.putExtra("ComInterests", obj);
                    intent.setClass(RightsOnJobActivity.this, RightsViewerActivity.class);
                    startActivity(intent);
                }                
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers,
                    int errCode, String errMsg, Throwable error) {
                // Only error codes from -9 to 9 with a non-empty message produce a short toast;
                // every failure is logged.
                if (errCode > -10 && errCode < 10 && StringUtils.isNotEmpty(errMsg)) {
                    Toast.makeText(RightsOnJobActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                }
                Logger.e(RightsHistoryActivity.class, errMsg);
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }
            
        });
    }

    /**
     * 根据人员ID加载列表数据
     */
    private void loadIncomeList() {
        CookieStore cookieStore = new CookieStore(this);
        InterestsService interestsService = new ServiceBuilder<InterestsService>(this, HttpUrlStore.loadBaseHttpUrl(this), 
                InterestsService.class).setCookie(cookieStore).create();
        if (null == interestsService) {
            // Stops the pull indicator so the list is not left refreshing when the service can't
            // be built.
            pullListView.onRefreshComplete();
            return;
        }
        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }
        interestsService.queryOnjob(personInfo.getId(), 
                new ApiCallback<InServiceSiIncome>(this, new TypeReference<InServiceSiIncome>(){}) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, InServiceSiIncome obj) {
                //处理数据
                if (null != obj) {
                    // A non-null body replaces the list, and a null items list leaves it empty; a
                    // null body keeps the previous items.
                    itemList.clear();
                    if (null != obj.getItems()) itemList.addAll(obj.getItems());
                    // The header text is filled only when there is something to show; the
                    // visibility block below then reveals it.
                    if (!itemList.isEmpty()) bindHeaderView();
                }
                
                adapter.notifyDataSetChanged();             
                pullListView.onRefreshComplete();
                // An empty result hides the header and footer and lets the ListView show
                // emptyLayout; otherwise only the header becomes visible.
                if (itemList.isEmpty()) {
                    headerView.setVisibility(View.GONE);
                    footerView.setVisibility(View.GONE);
                    listView.setEmptyView(emptyLayout);
                } else {
                    headerView.setVisibility(View.VISIBLE);
                    footerView.setVisibility(View.GONE);
                }
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers,
                    int errCode, String errMsg, Throwable error) {
                if (errCode > -10 && errCode < 10 && StringUtils.isNotEmpty(errMsg)) {
                    Toast.makeText(RightsOnJobActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                }
                Logger.e(RightsHistoryActivity.class, errMsg);
                pullListView.onRefreshComplete();
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }
            
        });
    }
    
    /**
     * 绑定ListView HeaderView数据
     */
    private void bindHeaderView() {
        // Returns without changes if the header wasn't built or no person was passed in.
        if (null == headerView || null == personInfo) return;
        //姓名
        TextView textView = (TextView) headerView.findViewById(R.id.textViewName);
        textView.setText(personInfo.getName());
        //编号
        textView = (TextView) headerView.findViewById(R.id.textViewCode);
        textView.setText(personInfo.getPersonNo());
        //身份证号
        String idCard = personInfo.getSiNo();
        // Values of 18 or more characters are masked through IdCardUtils; shorter or null values
        // are shown as they are.
        if (null != idCard && idCard.length() >= 18) {
            idCard = IdCardUtils.getMaskedIdNo(idCard);
            textView = (TextView) headerView.findViewById(R.id.textViewIdCard);
            textView.setText(idCard);
        } else {
            textView = (TextView) headerView.findViewById(R.id.textViewIdCard);
            textView.setText(idCard);
        }
        //默认为“元”
        textView = (TextView) headerView.findViewById(R.id.textViewMoney);
        // The amount unit label is always the fixed text "元".
        textView.setText("元");
    }
}
