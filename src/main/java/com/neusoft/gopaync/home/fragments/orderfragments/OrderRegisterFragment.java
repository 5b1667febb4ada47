/*
 * Shows the signed-in user's HisRegisterEntity orders in a pull-to-refresh, load-more list whose
 * pages are fetched by the host OrderManagementActivity and handed back through setData(data,
 * isLoadMore). onCreateView inflates the layout and runs initViews and then initListeners only
 * once, caching the view for later calls; initViews must come first because initListeners uses the
 * views it looks up. Swipe gestures ask the activity for page 1 on refresh or for the stored
 * pageNo on load-more. setData then replaces or appends rows, updates pageNo and stops the
 * matching indicator. Login state drives the empty view: when signed out the list is cleared, a
 * login prompt is shown and both gestures are disabled, a state that setData, setUserVisibleHint
 * and setLogout each reapply.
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
import com.neusoft.gopaync.appoint.data.HisRegisterEntity;
import com.neusoft.gopaync.core.ui.activity.v4.SiFragment;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.neusoft.gopaync.home.OrderManagementActivity;
import com.neusoft.gopaync.home.adapter.HomeOrderRegisterListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约挂号列表
 */
public class OrderRegisterFragment extends SiFragment {
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView recyclerView;
    private RelativeLayout emptyView;
    private TextView emptyLoginLabel;
    private TextView emptyLabel;
    private TextView emptyNetLabel;
    private Button emptyLoginButton;

    private Context context;
    /**
     * Cached inflated view; once set, later onCreateView calls skip setup, and setLogout treats it
     * as proof that the views exist.
     */
    private View rootView;

    private boolean loading = false;
    /**
     * Page number from the last PaginationEntity received, starting at 1; load-more passes it to
     * the activity unchanged, and refresh ignores it.
     */
    private int pageNo = 1;

    // 显示列表
    private LinearLayoutManager layoutManager;
    /**
     * Wraps the same orderList instance, so changing that list and then calling
     * notifyDataSetChanged is how the rows on screen get updated.
     */
    private HomeOrderRegisterListAdapter adapter;

    // 订单数据 列表
    private List<HisRegisterEntity> orderList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_order_reg, container, false);

            // 初始化Views
            initViews();

            // 初始化数据
            initData();

            // 初始化监听事件
            initListeners();
        }
        // A reused view can still be attached to an earlier container, and Android lets a View
        // have only one parent, so it is detached here before being returned; adding it again
        // while attached would throw IllegalStateException.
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
        // orderList stays null until this line runs, and setData and setUserVisibleHint return
        // early on null, so results that arrive before the view is built are dropped.
        adapter = new HomeOrderRegisterListAdapter(context, orderList);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The item count changes as pages are appended or the list is cleared, so the RecyclerView
        // is not told that its size is fixed.
        recyclerView.setHasFixedSize(false);

        swipeToLoadLayout.setLoadMoreEnabled(true);
        swipeToLoadLayout.setRefreshEnabled(true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        // Refresh requests page 1 with isLoadMore false, so its result replaces the list; the cast
        // assumes the host is OrderManagementActivity, and any other host throws
        // ClassCastException.
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 刷新处理
                ((OrderManagementActivity) getActivity()).loadOrderRegList(false, 1);
            }
        });

        // Load-more resends the page number stored by the last setData; for example, after a
        // result reporting page 2 this calls loadOrderRegList(true, 2).
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // 加载更多处理
                ((OrderManagementActivity) getActivity()).loadOrderRegList(true, pageNo);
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
     * Receives a fetched page. When signed in with non-null data, it casts to PaginationEntity,
     * clears the rows on refresh or keeps them on load-more, appends the entity's list and records
     * its page number; null data leaves the rows untouched and only rechecks the empty view. When
     * signed out, it clears the rows and disables both gestures. Once past the null check, it ends
     * by stopping the indicator for this request type.
     */
    public <T> void setData(T data, boolean isLoadMore) {
        loading = false;
        if (orderList == null) {
            return;
        }
        if(LoginModel.hasLogin()) {
            // 登录状态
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
            if(data != null) {
                // 一览表示
                PaginationEntity entity = (PaginationEntity) data;
                // Example: with 20 rows shown, a refresh returning 10 leaves 10, while a load-more
                // returning 10 leaves 30.
                if(!isLoadMore) {
                    orderList.clear();
                }
                if(entity != null) {
                    pageNo = entity.getPageNo();
                    // A null list from getList would make addAll throw NullPointerException.
                    orderList.addAll(entity.getList());
                }
                if(emptyView != null) {
                    // The empty view covers the list only when no rows remain after the merge.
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
            // Re-enables both gestures, undoing what a signed-out pass turned off.
            if(swipeToLoadLayout != null) {
                swipeToLoadLayout.setRefreshEnabled(true);
                swipeToLoadLayout.setLoadMoreEnabled(true);
            }
        } else {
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
            // Rows loaded for the previous session are dropped, so none stay visible while signed
            // out.
            orderList.clear();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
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
            // Stops only the indicator that started this request: the load-more footer for
            // load-more, otherwise the refresh header.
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
                orderList.clear();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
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
                // Both indicators are stopped here, so a request still in flight no longer shows a
                // spinner once the tab is shown.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
            }
        }
    }

    /**
     * 退出登录　调用
     */
    public void setLogout() {
        // Acts only when rootView and orderList are both set, so before onCreateView or after
        // onDestroy the call does nothing; otherwise it applies the signed-out state and empties
        // the list.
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
        // Drops references to the views, adapter and list; because orderList is null afterwards,
        // later setData or setUserVisibleHint calls stop at their null check.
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
        // This only requests a collection, and the runtime may ignore it.
        System.gc();
    }
}
