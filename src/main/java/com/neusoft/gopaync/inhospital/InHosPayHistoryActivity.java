/*
 * Lists the prepayment history of one hospital stay, identified by the "hosid" and "inHosNo"
 * extras, with pull-to-refresh to reload it. Both the initial load in initEvent and every refresh
 * go through loadHistory. loadHistory calls getPayHistory and refills prePayList in place; the
 * adapter shares that list. onCreate must run initView before initData and initEvent, because
 * those use the list view and the list set up before them.
 */
package com.neusoft.gopaync.inhospital;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.inhospital.adapter.PrePayAdapter;
import com.neusoft.gopaync.inhospital.api.InHospitalApi;
import com.neusoft.gopaync.inhospital.data.PrePay;
import com.neusoft.gopaync.inhospital.data.QueryInPrePayResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

public class InHosPayHistoryActivity extends SiActivity {

    private PullToRefreshListView pullRefreshListView;
    /**
     * The inner list of pullRefreshListView, used to attach the empty view.
     */
    private ListView listView;
    private RelativeLayout emptyView;

    /**
     * hosId and inHosNo are read from the intent and passed to every history request.
     */
    private String hosId;
    private String inHosNo;

    private PrePayAdapter adapter;
    /**
     * The same instance is given to the adapter, so a reload clears and refills it rather than
     * assigning a new list.
     */
    private List<PrePay> prePayList;

    private LoadingDialog2 progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inhos_history);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        pullRefreshListView = (PullToRefreshListView) findViewById(R.id.hisListView);
        listView = pullRefreshListView.getRefreshableView();
        // Only pull-down refresh is enabled, since the whole history comes back in one call.
        pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullRefreshListView.setScrollingWhileRefreshingEnabled(true);
        emptyView = (RelativeLayout) findViewById(R.id.emptyView);

        progressDialog = LoadingDialog2.createProgrssDialog(InHosPayHistoryActivity.this);
    }

    @Override
    protected void initData() {
        loadIntentExtras();

        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.activity_inhos_history_title));

        // Must exist before initEvent creates the adapter around it.
        prePayList = new ArrayList<>();
    }

    @Override
    protected void initEvent() {
        adapter = new PrePayAdapter(this, prePayList);
        pullRefreshListView.setAdapter(adapter);
        pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadHistory();
            }
        });

        // Initial load when the screen opens.
        loadHistory();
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

    private void loadHistory() {

        // A new service, carrying the stored cookies, is built for each load.
        CookieStore cookieStore = new CookieStore(this);
        InHospitalApi api = new ServiceBuilder<InHospitalApi>(this,
                HttpUrlStore.loadBaseHttpUrl(this), InHospitalApi.class).setCookie(cookieStore)
                .create();
        // If the service can't be created, the refresh spinner is stopped so it doesn't keep
        // spinning.
        if (api == null) {
            pullRefreshListView.onRefreshComplete();
            return;
        }

        // Checking isShow first prevents a second dialog when loads overlap.
        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }

        api.getPayHistory(hosId, inHosNo, new ApiCallback<QueryInPrePayResponse>(this,
                QueryInPrePayResponse.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headerList,
                                  QueryInPrePayResponse response) {
                // Clearing before adding keeps entries from an earlier load from being duplicated;
                // a null response leaves the list empty.
                prePayList.clear();
                if (response != null) {
                    prePayList.addAll(response.getListPrePayList());
                }

                adapter.notifyDataSetChanged();
                pullRefreshListView.onRefreshComplete();
                if (prePayList.isEmpty()) {
                    // Once the adapter is empty, the list displays emptyView in its place.
                    listView.setEmptyView(emptyView);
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
                    Toast.makeText(InHosPayHistoryActivity.this, msg, Toast.LENGTH_LONG).show();
                }

                Logger.e(InHosPayHistoryActivity.class.getSimpleName(), msg);
                // On failure the list is left as it was, so the last successful history stays
                // visible.
                pullRefreshListView.onRefreshComplete();

                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }
        });
    }

}
