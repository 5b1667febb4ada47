/*
 * Displays clinic payment orders as a list with pull-to-refresh and load-more, plus empty-state
 * panels for the logged-out and no-data cases. The fragment never fetches on its own. Refresh and
 * load-more gestures ask OrderManagementActivity.loadOrderClinicList, and the result comes back
 * through setData(t, loadMore). That method updates dataList and the panels and stops the matching
 * indicator. setUserVisibleHint and setLogout apply the same login-dependent panel state without
 * new data. The root view is inflated once and reused across view recreations, and onDestroy drops
 * every view reference and clears the list.
 */
package com.neusoft.gopaync.home.fragments.orderfragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.ui.activity.v4.SiFragment;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.neusoft.gopaync.home.OrderManagementActivity;
import com.neusoft.gopaync.home.adapter.HomeOrderClinicListAdapter;
import com.neusoft.gopaync.paycost.clinic.data.HisBalanceInfoEntity;

import java.util.ArrayList;
import java.util.List;

public class OrderClinicPaymentFragment extends SiFragment {

    private View rootView;
    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    /**
     * Panel shown over the list when there is nothing to display. Its labels switch between the
     * login prompt and the no-data text.
     */
    private RelativeLayout emptyView;
    private TextView emptyLoginLabel;
    private TextView emptyLabel;
    private TextView emptyNetLabel;
    private Button emptyLoginButton;

    private Context context;

    private LinearLayoutManager layoutManager;
    private HomeOrderClinicListAdapter adapter;

    //分页数据相关
    private boolean loading = false;
    /**
     * Set from the page number in the last response and passed as-is to the activity on load-more;
     * a refresh always asks for page 1.
     */
    private int pageNo = 1;
    /**
     * Backing list shared with the adapter and created in initViews. A null value means the views
     * were never built or onDestroy has run, and the public methods then return early.
     */
    private List<HisBalanceInfoEntity> dataList;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates and wires the views only on the first call; later calls reuse rootView with its
        // rows, state and listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_order_clinic, container, false);

            initViews();
            initData();
            initListeners();
        }
        // A reused root can still be attached to an earlier container. It must be detached first,
        // because Android throws IllegalStateException when a view that already has a parent is
        // added again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    protected void initViews() {
        swipeLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.swipeLoadView);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.swipe_target);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.emptyView);
        emptyLoginLabel = (TextView) rootView.findViewById(R.id.emptyLoginLabel);
        emptyLabel = (TextView) rootView.findViewById(R.id.emptyLabel);
        emptyNetLabel = (TextView) rootView.findViewById(R.id.emptyNetLabel);
        emptyLoginButton = (Button) rootView.findViewById(R.id.emptyLoginButton);

        // The adapter is given dataList itself, and every later method mutates that same list in
        // place before notifying it.
        context = getActivity();
        layoutManager = new LinearLayoutManager(context);
        dataList = new ArrayList<HisBalanceInfoEntity>();
        adapter = new HomeOrderClinicListAdapter(context, dataList);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(false);

        swipeLayout.setLoadMoreEnabled(true);
        swipeLayout.setRefreshEnabled(true);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The host must be OrderManagementActivity. A refresh reloads page 1 with loadMore
                // false, so setData replaces the list.
                OrderManagementActivity activity = (OrderManagementActivity) getActivity();
                activity.loadOrderClinicList(false, 1);
            }
        });
        swipeLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                OrderManagementActivity activity = (OrderManagementActivity) getActivity();
                // Load-more sends the stored pageNo with loadMore true, so the answer is appended.
                activity.loadOrderClinicList(true, pageNo);
            }
        });
        emptyLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginModel.Instance(getActivity()).startLoginActivity();
            }
        });
    }

    /**
     * The one-argument form from the base class is left empty; results arrive through the
     * two-argument form below.
     */
    @Override
    public <T> void setData(T t) {

    }

    /**
     * Three outcomes. Logged out: the list is cleared, the login prompt shows, and swipe gestures
     * are disabled. Logged in with data: the list is replaced, or appended to when loadMore.
     * Logged in with null data: the current list is kept. In every case once the view exists, the
     * indicator matching the request kind is stopped at the end.
     */
    public <T> void setData(T t, boolean loadMore) {
        loading = false;

        // When dataList is null, before initViews or after onDestroy, nothing is updated.
        if (dataList == null) {
            return;
        }

        // Any data passed while logged out is discarded, and both gestures stay off until a later
        // logged-in result turns them back on.
        if (!LoginModel.hasLogin()) {
            dataList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (emptyLoginButton != null) {
                emptyLoginButton.setVisibility(View.VISIBLE);
            }
            if (emptyLoginLabel != null) {
                emptyLoginLabel.setVisibility(View.VISIBLE);
            }
            if (emptyLabel != null) {
                emptyLabel.setVisibility(View.GONE);
            }
            if (emptyNetLabel != null) {
                emptyNetLabel.setVisibility(View.GONE);
            }
            if (swipeLayout != null) {
                swipeLayout.setRefreshEnabled(false);
                swipeLayout.setLoadMoreEnabled(false);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }

        } else {
            if (t != null) {
                // The unchecked cast requires callers to pass a PaginationEntity of
                // HisBalanceInfoEntity; any other type throws ClassCastException here.
                PaginationEntity<HisBalanceInfoEntity> paginationEntity =
                        (PaginationEntity<HisBalanceInfoEntity>) t;
                // Clearing only on refresh makes load-more append. With 10 rows shown and a second
                // page of 10, the list grows to 20; a refresh returning 10 leaves 10.
                if (!loadMore) {
                    dataList.clear();
                }
                if (paginationEntity != null) {
                    // pageNo follows whatever the response reports, so the next load-more sends
                    // that number back.
                    pageNo = paginationEntity.getPageNo();
                    dataList.addAll(paginationEntity.getList());
                }
                if (emptyLoginButton != null) {
                    emptyLoginButton.setVisibility(View.GONE);
                }
                if (emptyLoginLabel != null) {
                    emptyLoginLabel.setVisibility(View.GONE);
                }
                if (emptyLabel != null) {
                    emptyLabel.setVisibility(View.VISIBLE);
                }
                if (emptyNetLabel != null) {
                    emptyNetLabel.setVisibility(View.GONE);
                }
                // The panel, with the no-data label, shows only when the list ends up empty. An
                // empty first page shows it, while an empty load-more page after earlier rows
                // keeps it hidden.
                if (emptyView != null) {
                    if (dataList.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Null data while logged in keeps the existing rows, and the panel depends on
                // whether that old list was empty.
                if (emptyLoginButton != null) {
                    emptyLoginButton.setVisibility(View.GONE);
                }
                if (emptyLoginLabel != null) {
                    emptyLoginLabel.setVisibility(View.GONE);
                }
                if (emptyLabel != null) {
                    emptyLabel.setVisibility(View.VISIBLE);
                }
                if (emptyNetLabel != null) {
                    emptyNetLabel.setVisibility(View.GONE);
                }
                if (emptyView != null) {
                    if (dataList.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
            if (swipeLayout != null) {
                swipeLayout.setRefreshEnabled(true);
                swipeLayout.setLoadMoreEnabled(true);
            }
        }

        // loadMore must match the request that started the load. Otherwise the other indicator is
        // stopped and the running one keeps spinning.
        if (swipeLayout != null) {
            if (loadMore) {
                swipeLayout.setLoadingMore(false);
            } else {
                swipeLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Each time the tab becomes visible, the panels are recomputed from the login state and
     * current rows without fetching. Both indicators are stopped at the end, since visibility is
     * not tied to one request.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (dataList == null) {
            return;
        }
        if (isVisibleToUser) {
            // Same logged-out handling as setData, including clearing rows loaded earlier.
            if (!LoginModel.hasLogin()) {
                dataList.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (emptyLoginButton != null) {
                    emptyLoginButton.setVisibility(View.VISIBLE);
                }
                if (emptyLoginLabel != null) {
                    emptyLoginLabel.setVisibility(View.VISIBLE);
                }
                if (emptyLabel != null) {
                    emptyLabel.setVisibility(View.GONE);
                }
                if (emptyNetLabel != null) {
                    emptyNetLabel.setVisibility(View.GONE);
                }
                if (swipeLayout != null) {
                    swipeLayout.setRefreshEnabled(false);
                    swipeLayout.setLoadMoreEnabled(false);
                }
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }

            } else {
                if (emptyLoginButton != null) {
                    emptyLoginButton.setVisibility(View.GONE);
                }
                if (emptyLoginLabel != null) {
                    emptyLoginLabel.setVisibility(View.GONE);
                }
                if (emptyLabel != null) {
                    emptyLabel.setVisibility(View.VISIBLE);
                }
                if (emptyNetLabel != null) {
                    emptyNetLabel.setVisibility(View.GONE);
                }
                if (emptyView != null) {
                    if (dataList.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
            if (swipeLayout != null) {
                swipeLayout.setRefreshing(false);
                swipeLayout.setLoadingMore(false);
            }
        }
    }

    /**
     * Shows the logged-out state unconditionally, without consulting LoginModel. Before the first
     * onCreateView or after onDestroy it returns at once.
     */
    public void setLogout() {
        if (rootView == null || dataList == null) {
            return;
        }
        if (emptyLoginButton != null) {
            emptyLoginButton.setVisibility(View.VISIBLE);
        }
        if (emptyLoginLabel != null) {
            emptyLoginLabel.setVisibility(View.VISIBLE);
        }
        if (emptyLabel != null) {
            emptyLabel.setVisibility(View.GONE);
        }
        if (emptyNetLabel != null) {
            emptyNetLabel.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
        if (swipeLayout != null) {
            swipeLayout.setRefreshEnabled(false);
            swipeLayout.setLoadMoreEnabled(false);
            swipeLayout.setRefreshing(false);
        }

        dataList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Releases every view, adapter and list reference and empties dataList. Later setData,
     * setUserVisibleHint or setLogout calls then hit their null checks and return.
     */
    @Override
    public void onDestroy() {
        if (swipeLayout != null) {
            swipeLayout = null;
        }
        if (recyclerView != null) {
            recyclerView.removeAllViews();
            recyclerView = null;
        }
        if (emptyView != null) {
            emptyView.removeAllViews();
            emptyView = null;
        }
        if (emptyLoginLabel != null) {
            emptyLoginLabel = null;
        }
        if (emptyLabel != null) {
            emptyLabel.setCompoundDrawables(null, null, null, null);
            emptyLabel = null;
        }
        if (emptyNetLabel != null) {
            emptyNetLabel = null;
        }
        if (emptyLoginButton != null) {
            emptyLoginButton = null;
        }

        if (layoutManager != null) {
            layoutManager = null;
        }
        if (adapter != null) {
            adapter = null;
        }
        if (dataList != null) {
            dataList.clear();
            dataList = null;
        }

        super.onDestroy();

        System.gc();
    }
}
