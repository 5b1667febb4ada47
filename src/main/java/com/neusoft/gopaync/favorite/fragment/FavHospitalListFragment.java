/*
 * Lists the favorite hospitals returned by FavoriteApi.getHosList inside a pull-to-refresh view.
 * The layout is inflated once in onCreateView, followed by initViews, initData and initAdapter;
 * that order matters because initAdapter uses the widgets found by initViews and the list made by
 * initData. loadData runs on every onResume and on every pull-down. It creates a FavoriteApi
 * client with the stored cookies and the base URL, then swaps the returned hospitals into the
 * shared items list. Success and failure both close the refresh indicator.
 */
package com.neusoft.gopaync.favorite.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.v4.SiFragment;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.favorite.FavoriteListActivity;
import com.neusoft.gopaync.favorite.api.FavoriteApi;
import com.neusoft.gopaync.function.hospitallist.HospitalListAdapter;
import com.neusoft.gopaync.function.hospitallist.data.HisHospitalEntity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

public class FavHospitalListFragment extends SiFragment {

    private Activity activity;

    private View rootView;
    private PullToRefreshListView refreshView;
    private ListView listView;
    private HospitalListAdapter adapter;
    /**
     * Shared by reference with HospitalListAdapter, so every update is done with clear and addAll
     * on this same object.
     */
    private List<HisHospitalEntity> items;
    /**
     * Hidden until a load returns no hospitals, at which point it becomes the list's empty view.
     */
    private RelativeLayout emptyView;

    /**
     * Plain factory with no arguments; setData is empty, so the content comes only from the server
     * call in loadData.
     */
    public static FavHospitalListFragment create() {
        FavHospitalListFragment fragment = new FavHospitalListFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();

        // The inflated layout is cached in rootView, so returning to this fragment keeps the
        // existing adapter and rows instead of inflating and resetting them.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_favorite_hospital, container, false);
            initViews();
            initData();
            initAdapter();
        }
        // if rootView is on screen, remove it.
        // if not, "The specified child already has a parent. You must call removeView() on the child's parent first." will be thrown.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if(parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public <T> void setData(T info) {

    }

    /**
     * 初始化
     */
    @Override
    protected void initViews() {
        refreshView = (PullToRefreshListView) rootView.findViewById(R.id.listView);
        listView = refreshView.getRefreshableView();
        // Restricts the gesture to pulling down from the top, the only direction the single-method
        // listener below handles.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshView.setScrollingWhileRefreshingEnabled(true);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.emptyView);
    }

    @Override
    protected void initData() {
        items = new ArrayList<>();
    }

    @Override
    protected void initAdapter() {
        // Hidden before any data has loaded so the empty message is not shown during the first
        // request.
        emptyView.setVisibility(View.GONE);
        // The adapter is built on items, which is why initData must run before this method.
        adapter = new HospitalListAdapter(activity, items, HospitalListAdapter.ClickType.Hospital, true);
        refreshView.setAdapter(adapter);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches again on each resume, so the favorites are current after the user comes back to
        // this tab.
        loadData();
    }

    private void loadData() {
        CookieStore cookieStore = new CookieStore(activity);
        FavoriteApi api = new ServiceBuilder<FavoriteApi>(activity, HttpUrlStore.loadBaseHttpUrl(activity),
                FavoriteApi.class).setCookie(cookieStore).create();
        // When the service builder returns null, the refresh indicator is stopped anyway so the
        // list does not keep spinning.
        if(api == null) {
            refreshView.onRefreshComplete();
            return;
        }

        api.getHosList(new ApiCallback<List<HisHospitalEntity>>(activity, new TypeReference<List<HisHospitalEntity>>(){}) {
            @Override
            public void onSuccess(int statusCode, List<Header> headerList, List<HisHospitalEntity> result) {
                // The full server list replaces the current contents; the list object itself stays
                // the same, so the adapter keeps seeing it.
                items.clear();
                items.addAll(result);
                adapter.notifyDataSetChanged();
                // setEmptyView is called only after an empty result; from then on ListView shows
                // emptyView whenever the adapter has no rows.
                if (items.isEmpty()) {
                    listView.setEmptyView(emptyView);
                }
                refreshView.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headerList, int errorCode, String errorMsg, Throwable e) {
                // Messages are toasted only when errorCode lies between -9 and 9 inclusive and the
                // text is non-empty; errorCode -2 with a message is shown, while errorCode 401 is
                // only written to the log.
                if(errorCode  > -10 && errorCode < 10) {
                    if (StringUtils2.isNotEmpty(errorMsg)) {
                        Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
                    }
                }
                // The log tag is FavoriteListActivity's simple name.
                Logger.e(FavoriteListActivity.class.getSimpleName(), errorMsg);
                refreshView.onRefreshComplete();
            }
        });
    }
}
