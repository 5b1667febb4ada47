/*
 * Shows the insured persons linked to the current session in a pull-to-refresh list and lets the
 * user add one or open one. The list comes from InsuranceApi.getList, sent with the session
 * cookies, on every resume and every pull. A separate request, made once per creation, fetches the
 * maximum number of persons into limitedNum, and openAddInsurance checks it before opening the add
 * screen. Tapping an entry runs EcardRouterTask first, then opens either the base-info editor or
 * the auth screen depending on isAuth. Both requests share one loading dialog and the list
 * instance the adapter was built with.
 */
package com.neusoft.gopaync.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.ecard.flow.EcardRouterTask;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.insurance.adapter.InsuranceQrListAdapter;
import com.neusoft.gopaync.insurance.api.InsuranceApi;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * 电子卡管理展示
 */
public class InsuranceQrListActivity extends SiActivity {
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Inner list taken from the pull-to-refresh wrapper; the adapter and refresh listener are set
     * on the wrapper, not on this view.
     */
    private ListView listView;
    private InsuranceQrListAdapter adapter;
    /**
     * Same instance handed to the adapter in initEvent, so callbacks clear and refill it in place
     * rather than reassigning it.
     */
    private List<PersonInfoEntity> personList;
    // 缺省view
    private RelativeLayout emptyView;
    private ImageView emptyLogo;
    private TextView emptyLabel;
    private TextView emptyNetLabel;

    /**
     * Shared by both requests; each checks isShow so that starting them together does not show it
     * twice.
     */
    private LoadingDialog2 progressDialog;
    /**
     * Zero disables the check in openAddInsurance; it stays 0 until the limit request succeeds,
     * and falls back to 0 on failure, null or a negative value.
     */
    private int limitedNum = 0;//参保人列表限制总数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_management);
        // Order matters: initEvent needs the wrapper view from initView and the list created in
        // initData.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.insuranceListView);
        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
        emptyLogo = (ImageView) findViewById(R.id.emptyLogo);
        emptyLabel = (TextView) findViewById(R.id.emptyLabel);
        emptyNetLabel = (TextView) findViewById(R.id.emptyNetLabel);

        listView = pullToRefreshListView.getRefreshableView();
        // Only pull-down refresh is enabled; there is no pull-up to load more.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setScrollingWhileRefreshingEnabled(true);
        progressDialog = LoadingDialog2.createProgrssDialog(this);
        // Hidden until a successful load returns no persons.
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        // Builds a title bar whose back action leaves the screen and whose second action opens the
        // add-person flow.
        ActionBarHelper.getTitleBackButtonActionBar(getSupportActionBar(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAddInsurance();
                    }
                }, getResources().getString(R.string.insurance_new),
                getResources().getString(R.string.activity_scanpay_ecard));
        personList = new ArrayList<PersonInfoEntity>();
    }

    @Override
    protected void initEvent() {
        adapter = new InsuranceQrListAdapter(this, personList);
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                loadPersonList();
            }
        });
        // The limit is loaded only here, while the person list reloads on each onResume, including
        // the first one right after onCreate.
        loadInsuranceMaxNum();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here means edits made in the screens this activity opens show up on return.
        loadPersonList();
    }

    private void loadInsuranceMaxNum() {
        ServiceBuilder<InsuranceApi> request = new ServiceBuilder<InsuranceApi>(
                this, HttpUrlStore.loadBaseHttpUrl(this), InsuranceApi.class);
        InsuranceApi api = request.create();
        // When no API proxy can be built, the refresh spinner is stopped and no request is made.
        if (api == null) {
            pullToRefreshListView.onRefreshComplete();
            return;
        }

        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }

        api.getInsuranceMaxNum(new ApiCallback<Integer>(InsuranceQrListActivity.this, new TypeReference<Integer>() {
        }) {
            @Override
            public void onSuccess(int arg0, List<Header> arg1,
                                  Integer insuranceMaxNumEntity) {
                // A reply of 5 sets the limit to 5; null or -1 gives 0, which means no limit.
                if (insuranceMaxNumEntity != null && insuranceMaxNumEntity >= 0)
                    limitedNum = insuranceMaxNumEntity;
                else
                    limitedNum = 0;
                // The adapter is refreshed once the limit changes.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int arg0, List<Header> arg1, int errCode, String error, Throwable err) {
                limitedNum = 0;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 获取参保人列表信息
     */
    private void loadPersonList() {
        // Unlike the limit request, the list request carries the stored cookies.
        CookieStore cookies = new CookieStore(this);
        ServiceBuilder<InsuranceApi> request = new ServiceBuilder<InsuranceApi>(
                this, HttpUrlStore.loadBaseHttpUrl(this), InsuranceApi.class).setCookie(cookies);
        InsuranceApi api = request.create();
        if (api == null) {
            pullToRefreshListView.onRefreshComplete();
            return;
        }

        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }

        api.getList(new ApiCallback<List<PersonInfoEntity>>(InsuranceQrListActivity.this, new TypeReference<List<PersonInfoEntity>>() {
        }) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<PersonInfoEntity> list) {
                // A null reply keeps the previous entries; an empty list clears them.
                if (list != null) {
                    personList.clear();
                    personList.addAll(list);
                }

                adapter.notifyDataSetChanged();
                pullToRefreshListView.onRefreshComplete();

                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }

                // The empty state is configured only when no persons remain; a later non-empty
                // load does not clear it.
                if (personList.size() == 0) {
                    emptyNetLabel.setVisibility(View.GONE);
                    emptyLogo.setVisibility(View.VISIBLE);
                    emptyLabel.setVisibility(View.VISIBLE);
                    emptyLogo.setImageResource(R.drawable.pic_jtcy);
                    emptyLabel.setText("未查询到电子社保卡");
                    pullToRefreshListView.setEmptyView(emptyView);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers,
                                  int errCode, String error, Throwable responseString) {
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }

                // Only error codes from -9 to 9 that carry a non-empty message are shown to the
                // user; every failure is logged.
                if (errCode > -10 && errCode < 10 && StringUtils2.isNotEmpty(error)) {
                    Toast.makeText(InsuranceQrListActivity.this, error,
                            Toast.LENGTH_LONG).show();
                }
                Logger.e(InsuranceQrListActivity.class, error);
                pullToRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * 添加参保人
     */
    private void openAddInsurance() {
        // With a limit of 3 and 3 persons listed, a toast is shown and the add screen does not
        // open; with a limit of 0 adding is always allowed.
        if (limitedNum > 0 && personList.size() >= limitedNum) {
            Toast.makeText(InsuranceQrListActivity.this, getString(R.string.insurance_add_limited), Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent();
        // The operation type tells InsuranceBaseInfoActivity to open in add mode.
        intent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
        intent.setClass(this, InsuranceBaseInfoActivity.class);
        startActivity(intent);
    }

    /**
     * 选择参保人事件
     */
    public void selectInsurance(final PersonInfoEntity personInfo, int index) {
        // The chosen screen opens only from onRouted, after EcardRouterTask has finished its
        // routing.
        EcardRouterTask ecardRouter = new EcardRouterTask(this, personInfo) {

            @Override
            protected void onRouted() {
                // Authenticated persons go to the base-info editor in update mode; others go to
                // the auth screen with editing allowed.
                if (personInfo.isAuth()) {
                    Intent next = new Intent();
                    next.setClass(InsuranceQrListActivity.this, InsuranceBaseInfoActivity.class);
                    next.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.update);
                    next.putExtra("PersonInfoEntity", personInfo);
                    InsuranceQrListActivity.this.startActivity(next);
                } else {
                    Intent next = new Intent();
                    next.setClass(InsuranceQrListActivity.this, InsuranceAuthInfoActivity.class);
                    next.putExtra("ReadOnly", false);
                    next.putExtra("personInfoEntity", personInfo);
                    InsuranceQrListActivity.this.startActivity(next);
                }
            }
        };
        ecardRouter.startRouter();
    }

    /**
     * Returns the current limit, which reads 0 until the limit request succeeds.
     */
    public int getLimitedNum() {
        return limitedNum;
    }
}
