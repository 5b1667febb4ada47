/*
 * Lists the signed-in user's MedStoreOrderEntity orders in a swipe-to-refresh, load-more
 * RecyclerView, with pages fetched by the host OrderManagementActivity through loadOrderScanList
 * and delivered back by setData(data, isLoadMore). The first onCreateView inflates the layout,
 * looks up views in initViews and then attaches gesture and button handlers in initListeners;
 * later calls return the same cached view. A refresh asks for page 1 and replaces the rows, while
 * load-more asks for the last reported pageNo and appends. Login state picks what the empty area
 * shows: signed out, the rows are cleared, the login label and button appear and swiping is
 * disabled. setData, setUserVisibleHint and setLogout all enforce that state.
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
import com.neusoft.gopaync.home.adapter.HomeOrderScanListAdapter;
import com.neusoft.gopaync.orderscan.data.MedStoreOrderEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫码购药列表
 */
public class OrderScanFragment extends SiFragment {
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView recyclerView;
    private RelativeLayout emptyView;
    private TextView emptyLoginLabel;
    private TextView emptyLabel;
    private TextView emptyNetLabel;
    private Button emptyLoginButton;

    private Context context;
    /**
     * Non-null after the first inflation; it gates both one-time setup in onCreateView and the
     * work in setLogout.
     */
    private View rootView;

    private boolean loading = false;
    /**
     * Last page number reported by the server, starting at 1; it is sent back as-is on load-more,
     * while refresh always asks for page 1.
     */
    private int pageNo = 1;

    // 显示列表
    private LinearLayoutManager layoutManager;
    /**
     * Shares the orderList instance, so rows change only when that list is mutated and
     * notifyDataSetChanged is called.
     */
    private HomeOrderScanListAdapter adapter;

    // 订单数据 列表
    private List<MedStoreOrderEntity> orderList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_order_scan, container, false);

            // 初始化Views
            initViews();

            // 初始化数据
            initData();

            // 初始化监听事件
            initListeners();
        }
        // The cached view may still belong to a container from an earlier onCreateView, and a View
        // can have only one parent; removing it first avoids an IllegalStateException when the
        // caller attaches it again.
        ViewGroup viewGroup = (ViewGroup) this.rootView.getParent();
        if(viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        return this.rootView;
    }

    @Override
    protected void initViews() {
        swipeToLoadLayout = (SwipeToLoadLayout) this.rootView.findViewById(R.id.swipeLoadView);
        recyclerView = (RecyclerView) this.rootView.findViewById(R.id.swipe_target);
        emptyView = (RelativeLayout) this.rootView.findViewById(R.id.emptyView);
        emptyLoginLabel = (TextView) this.rootView.findViewById(R.id.emptyLoginLabel);
        emptyLabel = (TextView) this.rootView.findViewById(R.id.emptyLabel);
        emptyNetLabel = (TextView) this.rootView.findViewById(R.id.emptyNetLabel);
        emptyLoginButton = (Button) this.rootView.findViewById(R.id.emptyLoginButton);

        context = getActivity();
        //设置布局管理器
        layoutManager = new LinearLayoutManager(context);
        //设置适配器
        orderList = new ArrayList<>();
        // The list is created together with the adapter that displays it; until then it is null,
        // which makes setData and setUserVisibleHint ignore calls.
        adapter = new HomeOrderScanListAdapter(context, orderList);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Pages are appended and cleared over time, so the RecyclerView's size is not declared
        // fixed.
        recyclerView.setHasFixedSize(false);

        swipeToLoadLayout.setLoadMoreEnabled(true);
        swipeToLoadLayout.setRefreshEnabled(true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        // Pull-to-refresh asks for page 1 with isLoadMore false, so the result replaces the rows;
        // the cast fails with ClassCastException if the host is not OrderManagementActivity.
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 刷新处理
                ((OrderManagementActivity) getActivity()).loadOrderScanList(false, 1);
            }
        });

        // Load-more passes pageNo unchanged; for example, if the last page received reported 3,
        // the activity is called with (true, 3).
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // 加载更多处理
                ((OrderManagementActivity) getActivity()).loadOrderScanList(true, pageNo);
            }
        });

        emptyLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginModel.Instance(getActivity()).startLoginActivity();
            }
        });
    }

    @Override
    public <T> void setData(T data) {

    }

    /**
     * Handles a page from the activity. Signed in with non-null data: cast to PaginationEntity,
     * clear first only on refresh, append its list, store its page number, then show the empty
     * view if nothing remains. Signed in with null data: rows stay as they were and only the empty
     * view is rechecked. Signed out: rows are cleared and gestures disabled. Finally the refresh
     * or load-more indicator matching isLoadMore is stopped.
     */
    public <T> void setData(T data, boolean isLoadMore) {
        loading = false;
        if (orderList == null) {
            // Views do not exist yet or were released in onDestroy, so the result is ignored and
            // no indicator is touched.
            return;
        }
        if(LoginModel.hasLogin()) {
            // 登录状态
            if(data != null) {
                // 一览表示
                PaginationEntity entity = (PaginationEntity) data;
                // Example: 15 rows plus a refresh returning 5 gives 5 rows; 15 plus a load-more
                // returning 5 gives 20.
                if(!isLoadMore) {
                    orderList.clear();
                }
                if(entity != null) {
                    pageNo = entity.getPageNo();
                    // addAll throws NullPointerException if getList returns null.
                    orderList.addAll(entity.getList());
                }
                if(emptyLoginButton != null) {
                    emptyLoginButton.setVisibility(View.GONE);
                }
                if(emptyLoginLabel != null) {
                    emptyLoginLabel.setVisibility(View.GONE);
                }
                if(emptyLabel != null) {
                    emptyLabel.setVisibility(View.VISIBLE);
                }
                if(emptyNetLabel != null) {
                    emptyNetLabel.setVisibility(View.GONE);
                }
                if(emptyView != null) {
                    // The empty label shows only when the merged list has no rows.
                    if(orderList.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                if(emptyLoginButton != null) {
                    emptyLoginButton.setVisibility(View.GONE);
                }
                if(emptyLoginLabel != null) {
                    emptyLoginLabel.setVisibility(View.GONE);
                }
                if(emptyLabel != null) {
                    emptyLabel.setVisibility(View.VISIBLE);
                }
                if(emptyNetLabel != null) {
                    emptyNetLabel.setVisibility(View.GONE);
                }
                if(emptyView != null) {
                    if(orderList.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
            if(swipeToLoadLayout != null) {
                // Turns both gestures back on, reversing a previous signed-out pass.
                swipeToLoadLayout.setRefreshEnabled(true);
                swipeToLoadLayout.setLoadMoreEnabled(true);
            }
        } else {
            // The list is emptied and the adapter notified before the login prompt appears, so no
            // earlier rows remain behind it.
            orderList.clear();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if(emptyLoginButton != null) {
                emptyLoginButton.setVisibility(View.VISIBLE);
            }
            if(emptyLoginLabel != null) {
                emptyLoginLabel.setVisibility(View.VISIBLE);
            }
            if(emptyLabel != null) {
                emptyLabel.setVisibility(View.GONE);
            }
            if(emptyNetLabel != null) {
                emptyNetLabel.setVisibility(View.GONE);
            }
            if(swipeToLoadLayout != null) {
                swipeToLoadLayout.setRefreshEnabled(false);
                swipeToLoadLayout.setLoadMoreEnabled(false);
            }
            if(emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        if(swipeToLoadLayout != null) {
            // Only the indicator belonging to this request is stopped: the footer after load-more,
            // the header after refresh.
            if(isLoadMore) {
                swipeToLoadLayout.setLoadingMore(false);
            } else {
                swipeToLoadLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(orderList == null) {
            return;
        }
        if(isVisibleToUser) {
            // 从未登录到　登录
            if(LoginModel.hasLogin()) {
                if(emptyLoginButton != null) {
                    emptyLoginButton.setVisibility(View.GONE);
                }
                if(emptyLoginLabel != null) {
                    emptyLoginLabel.setVisibility(View.GONE);
                }
                if(emptyLabel != null) {
                    emptyLabel.setVisibility(View.VISIBLE);
                }
                if(emptyNetLabel != null) {
                    emptyNetLabel.setVisibility(View.GONE);
                }
                if(emptyView != null) {
                    if(orderList.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            } else {
                orderList.clear();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if(emptyLoginButton != null) {
                    emptyLoginButton.setVisibility(View.VISIBLE);
                }
                if(emptyLoginLabel != null) {
                    emptyLoginLabel.setVisibility(View.VISIBLE);
                }
                if(emptyLabel != null) {
                    emptyLabel.setVisibility(View.GONE);
                }
                if(emptyNetLabel != null) {
                    emptyNetLabel.setVisibility(View.GONE);
                }
                if(swipeToLoadLayout != null) {
                    swipeToLoadLayout.setRefreshEnabled(false);
                    swipeToLoadLayout.setLoadMoreEnabled(false);
                }
                if(emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            if(swipeToLoadLayout != null) {
                // Clears both spinners when shown, so a request started earlier no longer appears
                // to be running.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
            }
        }
    }

    /**
     * 退出登录　调用
     */
    public void setLogout() {
        // Does nothing unless the views and list exist; otherwise it switches to the login prompt,
        // disables gestures and removes all rows.
        if(rootView != null && orderList != null) {
            if(emptyLoginButton != null) {
                emptyLoginButton.setVisibility(View.VISIBLE);
            }
            if(emptyLoginLabel != null) {
                emptyLoginLabel.setVisibility(View.VISIBLE);
            }
            if(emptyLabel != null) {
                emptyLabel.setVisibility(View.GONE);
            }
            if(emptyNetLabel != null) {
                emptyNetLabel.setVisibility(View.GONE);
            }
            if(emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
            if(swipeToLoadLayout != null) {
                swipeToLoadLayout.setRefreshEnabled(false);
                swipeToLoadLayout.setLoadMoreEnabled(false);
                swipeToLoadLayout.setRefreshing(false);
            }
            orderList.clear();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the views, adapter and list; with orderList null afterwards, late setData or
        // setUserVisibleHint calls return immediately.
        if(swipeToLoadLayout != null) {
            swipeToLoadLayout = null;
        }
        if(recyclerView != null) {
            recyclerView.removeAllViews();
            recyclerView =null;
        }
        if(emptyView != null) {
            emptyView.removeAllViews();
            emptyView = null;
        }
        if(emptyLoginLabel != null) {
            emptyLoginLabel = null;
        }
        if(emptyLabel != null) {
            emptyLabel.setCompoundDrawables(null, null, null, null);//四个参数表示左上右下
            emptyLabel = null;
        }
        if(emptyNetLabel != null) {
            emptyNetLabel = null;
        }
        if(emptyLoginButton != null) {
            emptyLoginButton = null;
        }
        if(layoutManager != null) {
            layoutManager = null;
        }
        if(adapter != null) {
            adapter = null;
        }
        if(orderList != null) {
            orderList.clear();
            orderList = null;
        }
        super.onDestroy();
        // Only a hint to the runtime to collect garbage; it may do nothing.
        System.gc();
    }
}
