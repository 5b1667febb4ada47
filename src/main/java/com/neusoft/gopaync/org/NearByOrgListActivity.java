/*
 * Shows a list of nearby institutions passed in by the launching intent and returns the chosen one
 * to the caller as the "result" extra. parseIntent reads the search context (location, page, type,
 * keyword) and the initial list. When the intent flags a search, pulling up loads the next page
 * through the map activity's search API and appends it to the same list. The adapter is given the
 * Handler: a message with what 1 carrying a Serializable institution under "data" sets RESULT_OK
 * with that institution and finishes.
 */
package com.neusoft.gopaync.org;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.ui.activity.v4.SiFragmentActivity;
import com.neusoft.gopaync.doctor.fragment.DoctorTitleListFragment;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.neusoft.gopaync.org.adapter.OrgListAdapter;
import com.neusoft.gopaync.org.data.InstitutionDTO;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

public class NearByOrgListActivity extends SiFragmentActivity {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SwipeToLoadLayout swipeLayout;
    private OrgListAdapter adapter;
    private Handler handler;

    /**
     * A single list shared with the adapter; loadOrgs changes it in place and then notifies, so it
     * must not be replaced after the adapter is built.
     */
    private ArrayList<InstitutionDTO> orgList;

    /**
     * True only when the launcher set "isSearch"; it turns on load-more in the layout and decides
     * whether initEvent attaches the listener.
     */
    private boolean isSearch;
    private LatLng location;
    /**
     * The last page loaded: parseIntent seeds it from the intent, and each non-empty response
     * replaces it, so the next load-more asks for this value plus one.
     */
    private int currentPage = 1;// 页码
    /**
     * These defaults are overwritten in parseIntent, where a missing extra yields null.
     */
    private String orgType = "全部";
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialises the map SDK, whose LatLng type holds the location, before the layout is
        // inflated.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_org_nearby_list);
        // The handler is created first because initData passes it to the adapter.
        initHandler();
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeLoadView);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
    }

    @Override
    protected void initData() {
        // Parsing runs first so orgList and isSearch are known before the adapter is built and
        // load-more is configured.
        parseIntent();
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NearByOrgListActivity.this.onBackPressed();
            }
        }, getString(R.string.activity_org_nearby_list_title));
        // Falls back to an empty list when the intent gave none, so the adapter never gets null.
        if (null == orgList)
            orgList = new ArrayList<InstitutionDTO>();
        layoutManager = new LinearLayoutManager(this);
        adapter = new OrgListAdapter(this, orgList, handler);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(false);
        swipeLayout.setLoadingMore(false);
        // Pull-to-refresh is always off; load-more is on only for searches.
        swipeLayout.setRefreshEnabled(false);
        swipeLayout.setLoadMoreEnabled(isSearch);
    }

    @Override
    protected void initEvent() {
        if (isSearch) {
            swipeLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadOrgs(true);
                }
            });
        }
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A message with what 1 is the only one handled; one without a "data" institution
                // is ignored.
                if (msg.what == 1) {
                    InstitutionDTO org = (InstitutionDTO) msg.getData().getSerializable("data");
                    if (org != null) {
                        Intent intent = new Intent();
                        intent.putExtra("result", org);
                        setResult(RESULT_OK, intent);
                        NearByOrgListActivity.this.finish();
                    }
                }
            }
        };
    }

    /**
     * 处理意图，获取数据
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (null == intent) return;
        Bundle bundle = intent.getExtras();
        isSearch = bundle.getBoolean("isSearch", false);
        location = (LatLng) bundle.getParcelable("location");
        currentPage = bundle.getInt("currentPage", 1);
        orgType = bundle.getString("orgtype");
        keyword = bundle.getString("keyword");
        // The first page of results arrives with the intent; this activity only loads pages after
        // it.
        orgList = (ArrayList<InstitutionDTO>) intent.getSerializableExtra("list");
        if (null == orgList || orgList.size() == 0) {
            this.finish();
        }
    }

    private void loadOrgs(final boolean isLoadMore) {
        // Example: with page 1 showing, load-more requests page 2; a call that is not a load-more
        // always asks for page 1.
        int pageNo = 1;
        if (isLoadMore) {
            pageNo = currentPage + 1;
        }
        NearByOrgMapActivity.NearByOrgApi api = new ServiceBuilder<NearByOrgMapActivity.NearByOrgApi>(this, HttpUrlStore.loadBaseHttpUrl(this), NearByOrgMapActivity.NearByOrgApi.class).create();
        if (null == api) return;
        // Without a location no request is sent, and the loading indicator is never started.
        if (null == location) return;
        // Coordinates are sent as "longitude,latitude", longitude first.
        String localStr = location.longitude + "," + location.latitude;
        swipeLayout.setLoadingMore(true);
        api.search(CityPrefs.getCityId(this), localStr, orgType, pageNo, keyword, new ApiCallback<PaginationEntity<InstitutionDTO>>(this, new TypeReference<PaginationEntity<InstitutionDTO>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PaginationEntity<InstitutionDTO> paginationEntity) {
                // A null or empty page leaves the list untouched; only a non-empty page clears it
                // (on a fresh load) or is appended to it.
                if (null != paginationEntity && paginationEntity.getList().size() > 0) {
                    if (!isLoadMore) {
                        orgList.clear();
                    }
                    // Takes the page number from the response rather than the one requested.
                    currentPage = paginationEntity.getPageNo();
                    orgList.addAll(paginationEntity.getList());
                    adapter.notifyDataSetChanged();
                }
                // The loading indicator is cleared on success and on failure alike, so another
                // pull can start.
                swipeLayout.setLoadingMore(false);
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable error) {
                // Only error codes from -9 to 9 that come with a message are shown to the user;
                // every failure is logged.
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMessage)) {
                    Toast.makeText(NearByOrgListActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
                Logger.e(DoctorTitleListFragment.class, errorMessage);
                swipeLayout.setLoadingMore(false);
            }
        });
    }
}
