/*
 * Displays the favorite stores, requested page by page through FavoriteApi.getShopList, inside a
 * pull-to-refresh list. The layout is inflated once, then initViews, initData and initAdapter run
 * in that order, so the adapter can wrap the items list and attach to the widget. onResume and the
 * pull-down gesture call loadPage(false), which requests page 1. The pull-up gesture calls
 * loadPage(true), which requests pageNo + 1. A successful response swaps that page's stores into
 * items and refreshes the adapter. Requests use the store URL and the saved cookies.
 */
package com.neusoft.gopaync.favorite.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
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
import com.neusoft.gopaync.function.favorite.FavoriteStoreAdapter;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.neusoft.gopaync.function.storelist.data.StoreEntity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

public class FavStoreListFragment extends SiFragment {

    private Activity activity;

    private View rootView;
    private PullToRefreshListView refreshView;
    private ListView listView;
    private FavoriteStoreAdapter adapter;
    /**
     * List object held by FavoriteStoreAdapter; it is cleared and refilled rather than reassigned
     * so the adapter keeps showing it.
     */
    private List<StoreEntity> items;
    /**
     * Becomes the list's empty view only after a page comes back with no stores.
     */
    private RelativeLayout emptyView;
    /**
     * Next-page base: a pull-up sends pageNo + 1, which is 2 while the field keeps its starting
     * value of 1.
     */
    private int pageNo = 1;

    /**
     * Parameterless factory; because setData is empty, the stores come only from loadPage.
     */
    public static FavStoreListFragment create() {
        FavStoreListFragment fragment = new FavStoreListFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();

        // A cached rootView means the layout, adapter and current rows survive the fragment's view
        // being destroyed and recreated.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_favorite_store, container, false);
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
        // The widget allows only pulling from the top, even though the listener set in initAdapter
        // has a pull-up handler too.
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
        // Kept hidden so the empty message cannot appear before the first page has been fetched.
        emptyView.setVisibility(View.GONE);
        adapter = new FavoriteStoreAdapter(activity, items);
        refreshView.setAdapter(adapter);
        // Uses the two-gesture listener; each handler updates the last-refreshed label and then
        // calls loadPage with its own nextPage value.
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // The label is the current date and time in abbreviated form, after the localized
            // prefix. The field is reached through FavStoreListFragment.this because the callback
            // parameter shadows refreshView.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                String label = DateUtils.formatDateTime(
                        activity,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                FavStoreListFragment.this.refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        getString(R.string.pulltorefresh_last_refresh) + label);

                // A pull-down always restarts at page 1.
                loadPage(false);
            }

            // Same label update as for a pull-down, then a request for the page following pageNo.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                String label = DateUtils.formatDateTime(
                        activity,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                FavStoreListFragment.this.refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        getString(R.string.pulltorefresh_last_refresh) + label);

                loadPage(true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loading page 1 on each resume keeps the list current after stores are favorited or
        // removed elsewhere.
        loadPage(false);
    }

    private void loadPage(boolean nextPage) {
        // Example: a pull-up yields 1 + 1 = 2 and sends "2"; with nextPage false the value is
        // replaced by 1.
        int pageno = pageNo + 1;

        if(!nextPage) pageno = 1;

        CookieStore cookieStore = new CookieStore(activity);
        // A new client is made per call from the cookie store and the store URL; a null result
        // closes the indicator and skips the request.
        FavoriteApi api = new ServiceBuilder<FavoriteApi>(activity, HttpUrlStore.loadStoreHttpUrl(activity),
                FavoriteApi.class).setCookie(cookieStore).create();
        if(api == null) {
            refreshView.onRefreshComplete();
            return;
        }

        // The page number is sent as a path segment, for example /favor/list/shop/2.do for a
        // pull-up.
        api.getShopList(Integer.toString(pageno), new ApiCallback<PaginationEntity<StoreEntity>>(activity, new TypeReference<PaginationEntity<StoreEntity>>(){}) {
            @Override
            public void onSuccess(int statusCode, List<Header> headerList, PaginationEntity<StoreEntity> result) {
                // Each page replaces the earlier rows instead of being added below them, and the
                // list object stays the one the adapter holds.
                items.clear();
                items.addAll(result.getList());
                adapter.notifyDataSetChanged();
                // emptyView is registered only after an empty page; from then on ListView shows it
                // whenever the adapter has no rows.
                if (items.isEmpty()) {
                    listView.setEmptyView(emptyView);
                }
                refreshView.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headerList, int errorCode, String errorMsg, Throwable e) {
                // A toast is shown only for codes -9 through 9 that have message text; errorCode 0
                // with a message is shown, while 404 is only logged.
                if(errorCode  > -10 && errorCode < 10) {
                    if (StringUtils2.isNotEmpty(errorMsg)) {
                        Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
                    }
                }
                // The error is logged with FavoriteActivity's simple name as the tag before the
                // refresh indicator is closed.
                Logger.e(FavoriteActivity.class.getSimpleName(), errorMsg);
                refreshView.onRefreshComplete();
            }
        });
    }

}
