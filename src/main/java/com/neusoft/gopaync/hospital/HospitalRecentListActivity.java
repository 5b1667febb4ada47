/*
 * Shows a list for picking a hospital. It has two parts: a recent section for the current account,
 * and below it a paged list of hospitals in the current city, with pull-to-refresh and load-more
 * through the swipe layout. initData reads the extras, builds the adapter over the shared entities
 * list and starts loading. A refresh clears the list and fills the recent section (a type 1 header
 * row plus type 2 rows), then chains into the first page request, which appends a type 3 header
 * row and the page rows. A message with what == 1 sent to the handler returns its "data" entity to
 * the caller and closes the screen.
 */
package com.neusoft.gopaync.hospital;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.hospitallist.HospitalRecentListAdapter;
import com.neusoft.gopaync.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopaync.function.hospitallist.data.HosOrderType;
import com.neusoft.gopaync.function.hospitallist.data.HospitalFilter;
import com.neusoft.gopaync.function.pagination.PaginationEntity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

public class HospitalRecentListActivity extends SiActivity {

    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    private HospitalRecentListAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Shared backing list of the adapter. Both network callbacks change it in place, so the
     * adapter must be notified after every change.
     */
    private List<HisHospitalEntity> entities;
    private Handler handler;
    /**
     * Last page number reported by the server. Load-more asks for the page after it, and a
     * successful page response overwrites it.
     */
    private int pageNo;
    private HosOrderType orderType;
    private HospitalFilter listParams;

    /**
     * Extras from the launching intent. currentAid and openType are required, and currentHosId may
     * be null.
     */
    private String currentAid = null;
    private String currentHosId = null;
    private String openType = null;

    private LoadingDialog2 loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_recent_list);
        // The handler must exist before initData, because initData passes it into the adapter
        // constructor.
        initHandler();
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeLoadView);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        loadingDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        readIntentExtras();
        // finish() in readIntentExtras only schedules closing and does not stop this method. This
        // return keeps a null openType from reaching HosOrderType.valueOf, which would throw.
        if (currentAid == null || openType == null) {
            finish();
            return;
        }
        listParams = new HospitalFilter();
        // openType must exactly match an enum constant name, or valueOf throws
        // IllegalArgumentException.
        orderType = HosOrderType.valueOf(openType);
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, this.getResources().getString(R.string.activity_hospital_select));
        layoutManager = new LinearLayoutManager(this);
        entities = new ArrayList<>();
        if (currentHosId == null) {
            adapter = new HospitalRecentListAdapter(this, entities, handler);
        } else {
            // When currentHosId is given it must be a decimal number; a non-numeric value throws
            // NumberFormatException here.
            adapter = new HospitalRecentListAdapter(this, entities, Long.parseLong(currentHosId), handler);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(false);
        swipeLayout.setRefreshEnabled(true);
        swipeLayout.setLoadMoreEnabled(true);

        // The first load starts before initEvent attaches the swipe listeners.
        loadRecentHospitals();
    }

    @Override
    protected void initEvent() {
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh goes through the recent request, because only that path clears
                // entities before page 1 is added again.
                loadRecentHospitals();
            }
        });

        swipeLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more only appends the next general page and leaves the recent section
                // unchanged.
                loadHospitalPage(true,orderType, listParams);
            }
        });

    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Other message codes, and a message whose "data" is missing, are ignored and the
                // activity stays open.
                if (msg.what==1) {
                    Bundle b = msg.getData();
                    HisHospitalEntity entity = (HisHospitalEntity) b.getSerializable("data");
                    if (entity!=null) {
                        Intent returnedIntent = new Intent();
                        returnedIntent.putExtra("result", entity);
                        setResult(RESULT_OK, returnedIntent);
                        finish();
                    }
                }
            }
        };
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        currentAid = extras.getString("currentAid");
        currentHosId = extras.getString("currentHosId");
        openType = extras.getString("openType");
        // If the intent or its extras are null, the fields stay null and initData does the finish
        // instead.
        if(currentAid == null || openType == null) {
            finish();
        }
    }

    private void loadRecentHospitals() {
        // The recent request carries the cookie store; the page request in loadHospitalPage is
        // built without one.
        CookieStore cookieStore = new CookieStore(this);
        HospitalListActivity.HospitalApi api = new ServiceBuilder<>(this, HttpUrlStore.loadBaseHttpUrl(this),
                HospitalListActivity.HospitalApi.class).setCookie(cookieStore).create();
        // If the service cannot be built, only the refresh spinner is stopped and the list keeps
        // its old rows.
        if(api == null) {
            swipeLayout.setRefreshing(false);
            return;
        }

        // The same dialog is shared with the page request, so it is shown only if not already
        // visible.
        if(loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        api.getRecentHospitalList(openType, currentAid, new ApiCallback<List<HisHospitalEntity>>(this, new TypeReference<List<HisHospitalEntity>>() {
        }){
            @Override
            public void onSuccess(int code, List<Header> headers, List<HisHospitalEntity> entity) {
                swipeLayout.setRefreshing(false);
                // The list is cleared only on success, so a failed refresh leaves the earlier rows
                // in place.
                entities.clear();
                if (entity != null && entity.size() > 0) {
                    // A blank entity with display type 1 acts as the recent-section header. It is
                    // added only when the server returns at least one recent hospital.
                    HisHospitalEntity t = new HisHospitalEntity();
                    t.setDisplayType(1);
                    entities.add(t);
                    for (HisHospitalEntity temp : entity) {
                        temp.setDisplayType(2);
                        entities.add(temp);
                    }
                }
                if(loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // The adapter is notified here for the recent section, and the page callback calls
                // notifyDataSetChanged again once both sections are in entities.
                adapter.notifyDataSetChanged();
                // Always requests page 1 (isLoadingMore false), so the general list follows the
                // recent rows. On failure this chain does not run and the general list is not
                // reloaded.
                loadHospitalPage(false, orderType, listParams);
            }

            @Override
            public void onFailure(int code, List<Header> headers, int messageType, String message, Throwable error) {
                // Only messages whose messageType lies between -9 and 9 and whose text is
                // non-empty are shown as a toast; every failure is logged.
                if(messageType > -10 && messageType < 10 && StringUtils2.isNotEmpty(message)) {
                    Toast.makeText(HospitalRecentListActivity.this, message, Toast.LENGTH_LONG).show();
                }
                Logger.e(HospitalRecentListActivity.class.getSimpleName(), message);
                swipeLayout.setRefreshing(false);
                if(loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    private void loadHospitalPage(final boolean isLoadingMore, HosOrderType orderType, HospitalFilter listParams) {
        // The page index comes from pageNo. A refresh always asks for 1, and a load-more asks for
        // pageNo + 1: for example, after page 2 was received, the next request is for page 3.
        int pageIndex = 1;
        if (isLoadingMore) {
            pageIndex = pageIndex+pageNo;
        }

        HospitalListActivity.HospitalApi api = new ServiceBuilder<>(this, HttpUrlStore.loadBaseHttpUrl(this), HospitalListActivity.HospitalApi.class).create();
        if (api == null) {
            swipeLayout.setRefreshing(false);
            return;
        }

        if(loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // The stored city id must parse as a long, or this throws before any request is sent.
        long cityId = Long.parseLong(CityPrefs.getCityId(this));
        api.getHospitalList(cityId, orderType, listParams, pageIndex, new ApiCallback<PaginationEntity<HisHospitalEntity>>(this, new TypeReference<PaginationEntity<HisHospitalEntity>>() {
        }) {

            @Override
            public void onSuccess(int code, List<Header> headers, PaginationEntity<HisHospitalEntity> entity) {
                // Stops only the spinner that matches the kind of request that started it.
                if (isLoadingMore) {
                    swipeLayout.setLoadingMore(false);
                } else {
                    swipeLayout.setRefreshing(false);
                }
                if (entity != null) {
                    // pageNo advances even when the returned page is empty.
                    pageNo = entity.getPageNo();
                    if (entity.getList().size() > 0) {
                        // The type 3 header row is added only on a first-page load with results,
                        // so later pages append under the same header.
                        if (!isLoadingMore) {
                            HisHospitalEntity t = new HisHospitalEntity();
                            t.setDisplayType(3);
                            entities.add(t);
                        }

                        entities.addAll(entity.getList());
                    }
                }

                adapter.notifyDataSetChanged();

                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int code, List<Header> headers, int messageType, String message, Throwable error) {
                if(messageType > -10 && messageType < 10 && StringUtils2.isNotEmpty(message)) {
                    Toast.makeText(HospitalRecentListActivity.this, message, Toast.LENGTH_LONG).show();
                }
                Logger.e(HospitalRecentListActivity.class, message);
                if (isLoadingMore) {
                    swipeLayout.setLoadingMore(false);
                } else {
                    swipeLayout.setRefreshing(false);
                }
                if(loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }
}
