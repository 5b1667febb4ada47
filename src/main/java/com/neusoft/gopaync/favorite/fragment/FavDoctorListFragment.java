/*
 * Shows the favorite doctors returned by FavoriteApi.getDocList in a pull-to-refresh list.
 * onCreateView inflates the layout once and then runs initViews, initData and initAdapter in that
 * order, because the adapter needs the widgets and the shared items list. Each onResume and each
 * pull-down calls loadData. loadData builds a cookie-carrying FavoriteApi client against the base
 * URL and, on success, replaces the contents of items and notifies the adapter. Both callbacks end
 * the refresh indicator, and the empty view is attached only after a load returns no doctors.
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
import com.neusoft.gopaync.favorite.FavoriteActivity;
import com.neusoft.gopaync.favorite.api.FavoriteApi;
import com.neusoft.gopaync.function.doctor.FavoriteDoctorAdapter;
import com.neusoft.gopaync.function.doctor.data.HisDoctorEntity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

public class FavDoctorListFragment extends SiFragment {

    private Activity activity;

    private View rootView;
    private PullToRefreshListView refreshView;
    private ListView listView;
    private FavoriteDoctorAdapter adapter;
    /**
     * The same list object is handed to the adapter, so loads must change it in place rather than
     * replace it.
     */
    private List<HisDoctorEntity> items;
    /**
     * Starts hidden and is given to listView only once a load comes back empty.
     */
    private RelativeLayout emptyView;

    /**
     * Takes no arguments; setData does nothing, so the list is filled only through loadData.
     */
    public static FavDoctorListFragment create() {
        FavDoctorListFragment fragment = new FavDoctorListFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();

        // rootView is kept across view recreation, so a second call reuses the inflated layout,
        // widgets and adapter instead of rebuilding them and resetting items.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_favorite_doctor, container, false);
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
        // Only the pull-down gesture is enabled, which matches the single onRefresh listener set
        // in initAdapter.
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
        // Kept hidden at first so the empty message does not flash before the first response
        // arrives.
        emptyView.setVisibility(View.GONE);
        adapter = new FavoriteDoctorAdapter(activity, items, null);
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
        // Reloads on every resume, so a doctor added or removed on another screen shows up on
        // return.
        loadData();
    }

    private void loadData() {
        CookieStore cookieStore = new CookieStore(activity);
        FavoriteApi api = new ServiceBuilder<FavoriteApi>(activity, HttpUrlStore.loadBaseHttpUrl(activity),
                FavoriteApi.class).setCookie(cookieStore).create();
        // If no client can be built, the refresh indicator is still ended so a pull-down spinner
        // does not stay on screen.
        if(api == null) {
            refreshView.onRefreshComplete();
            return;
        }

        api.getDocList(new ApiCallback<List<HisDoctorEntity>>(activity, new TypeReference<List<HisDoctorEntity>>(){}) {
            @Override
            public void onSuccess(int statusCode, List<Header> headerList, List<HisDoctorEntity> result) {
                // Clearing and then refilling keeps the list the adapter holds; assigning a new
                // list here would leave the adapter showing the old rows.
                items.clear();
                items.addAll(result);
                adapter.notifyDataSetChanged();
                // ListView shows emptyView whenever the adapter has no rows, but it is registered
                // only here, after an empty result.
                if (items.isEmpty()) {
                    listView.setEmptyView(emptyView);
                }
                refreshView.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headerList, int errorCode, String errorMsg, Throwable e) {
                // A toast appears only for codes from -9 to 9 that carry a non-empty message. For
                // example, errorCode 3 with a message is shown, while errorCode 500 is only
                // logged.
                if(errorCode  > -10 && errorCode < 10) {
                    if (StringUtils2.isNotEmpty(errorMsg)) {
                        Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
                    }
                }
                // Errors are logged under FavoriteActivity's simple name as the tag.
                Logger.e(FavoriteActivity.class.getSimpleName(), errorMsg);
                refreshView.onRefreshComplete();
            }
        });
    }
}
