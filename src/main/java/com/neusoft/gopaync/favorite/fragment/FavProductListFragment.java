/*
 * Shows the favorite products, fetched one page at a time with FavoriteApi.getProductList, in a
 * pull-to-refresh list. onCreateView inflates the layout once and runs initViews, initData and
 * initAdapter in that order, since the adapter wraps the items list and the refresh widget.
 * Resuming the fragment or pulling down calls loadPage(false), which asks for page 1. Pulling up
 * calls loadPage(true), which asks for pageNo + 1. Each successful response replaces the contents
 * of items with that page's list. Unlike the doctor and hospital lists, requests go to the store
 * URL from HttpUrlStore.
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
import com.neusoft.gopaync.function.druglist.data.VProductListFilterEntity;
import com.neusoft.gopaync.function.favorite.FavoriteProductAdapter;
import com.neusoft.gopaync.function.pagination.PaginationEntity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

public class FavProductListFragment extends SiFragment {

    private Activity activity;

    private View rootView;
    private PullToRefreshListView refreshView;
    private ListView listView;
    private FavoriteProductAdapter adapter;
    /**
     * Backing list given to FavoriteProductAdapter; it is refilled in place so the adapter's
     * reference stays valid.
     */
    private List<VProductListFilterEntity> items;
    private RelativeLayout emptyView;
    /**
     * Base value for the next page: a pull-up requests pageNo + 1, which is page 2 while this
     * holds its starting value of 1.
     */
    private int pageNo = 1;

    /**
     * No arguments are taken; setData is empty, so products arrive only through loadPage.
     */
    public static FavProductListFragment create() {
        FavProductListFragment fragment = new FavProductListFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();

        // Reuses the already inflated layout on later calls, keeping the adapter and rows instead
        // of inflating again and resetting items.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_favorite_product, container, false);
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
        // Only the pull-down gesture is enabled on the widget, although the listener set in
        // initAdapter also handles pull-up.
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
        // Hidden until a page comes back empty, so nothing reads as empty while the first request
        // is in flight.
        emptyView.setVisibility(View.GONE);
        adapter = new FavoriteProductAdapter(activity, items);
        refreshView.setAdapter(adapter);
        // OnRefreshListener2 reports the pull-down and pull-up gestures separately. Both handlers
        // stamp the last-updated label, then differ only in the nextPage flag they pass to
        // loadPage.
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // The handler builds an abbreviated date-and-time string for now and puts it after the
            // localized prefix as the last-updated label. It uses
            // FavProductListFragment.this.refreshView because the callback parameter has the same
            // name as the field.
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
                FavProductListFragment.this.refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        getString(R.string.pulltorefresh_last_refresh) + label);

                // false makes loadPage request page 1, restarting the list from the top.
                loadPage(false);
            }

            // Same label update as the pull-down handler, followed by a request for the page after
            // pageNo.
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
                FavProductListFragment.this.refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        getString(R.string.pulltorefresh_last_refresh) + label);

                loadPage(true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume reloads from page 1, so a product unfavorited elsewhere disappears on
        // return.
        loadPage(false);
    }

    private void loadPage(boolean nextPage) {
        // Worked case: a pull-up gives 1 + 1 = 2 and sends "2", while a refresh or resume
        // overwrites it with 1.
        int pageno = pageNo + 1;

        if(!nextPage) pageno = 1;

        CookieStore cookieStore = new CookieStore(activity);
        // Built fresh on each call with the saved cookies and the store URL; if it cannot be
        // created, the indicator is closed and nothing is requested.
        FavoriteApi api = new ServiceBuilder<FavoriteApi>(activity, HttpUrlStore.loadStoreHttpUrl(activity),
                FavoriteApi.class).setCookie(cookieStore).create();
        if(api == null) {
            refreshView.onRefreshComplete();
            return;
        }

        // The page number travels as a path segment, so page 1 is sent as
        // /favor/list/product/1.do.
        api.getProductList(Integer.toString(pageno), new ApiCallback<PaginationEntity<VProductListFilterEntity>>(activity, new TypeReference<PaginationEntity<VProductListFilterEntity>>(){}) {
            @Override
            public void onSuccess(int statusCode, List<Header> headerList, PaginationEntity<VProductListFilterEntity> result) {
                // The returned page replaces the current rows rather than being appended, so after
                // a pull-up only that page's products are listed.
                items.clear();
                items.addAll(result.getList());
                adapter.notifyDataSetChanged();
                // Once an empty page arrives, emptyView is registered, and ListView shows it while
                // the adapter has no rows.
                if (items.isEmpty()) {
                    listView.setEmptyView(emptyView);
                }
                refreshView.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headerList, int errorCode, String errorMsg, Throwable e) {
                // Only error codes from -9 to 9 with a non-empty message are toasted; for example,
                // 7 with text is shown, while 503 is only logged.
                if(errorCode  > -10 && errorCode < 10) {
                    if (StringUtils2.isNotEmpty(errorMsg)) {
                        Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
                    }
                }
                // Both outcomes close the refresh indicator after logging under FavoriteActivity's
                // simple name.
                Logger.e(FavoriteActivity.class.getSimpleName(), errorMsg);
                refreshView.onRefreshComplete();
            }
        });
    }

}
