/*
 * Shows the store-order list inside a pull-to-refresh and load-more layout, with an empty-state
 * panel that switches between a login prompt and a no-data label depending on
 * LoginModel.hasLogin(). The fragment does not fetch data itself: its swipe listeners ask the host
 * OrderManagementActivity for a page. The activity is expected to pass the result back through
 * setData(object, loadMoreEnable), which replaces or extends orderList, stores the returned page
 * number and stops the matching spinner. orderList is the same list instance the adapter displays,
 * so each change to it is followed by notifyDataSetChanged. setUserVisibleHint and setLogout apply
 * the same login-dependent visibility rules when the page becomes visible or the user logs out.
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
import com.neusoft.gopaync.function.order.data.OrderResponseData;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.neusoft.gopaync.home.OrderManagementActivity;
import com.neusoft.gopaync.home.adapter.HomeOrderStoreListAdapter;

import java.util.ArrayList;
import java.util.List;

public class OrderStoreFragment extends SiFragment {
	/**
	 * 是否正在与服务器通信
	 */
	private boolean isRequesting = false;
	/**
	 * 根View
	 */
	private View rootView;
	/**
	 * 列表框
	 */
	private RecyclerView recyclerView;
	/**
	 * 无数据时显示
	 */
	private RelativeLayout emptyView;
	/**
	 * Children of emptyView: the login label and button show only when logged out, emptyLabel only
	 * when logged in, and every branch shown here hides emptyNetLabel.
	 */
	private TextView emptyLoginLabel;
	private TextView emptyLabel;
	private TextView emptyNetLabel;
	/**
	 * 登录按钮
	 */
	private Button emptyLoginButton;
	/**
	 * 线性布局管理器
	 */
	private LinearLayoutManager layoutManager;
	
	/**
	 * 列表控件的适配器
	 */
	private HomeOrderStoreListAdapter adapter;
	/**
	 * 视图上下文
	 */
	private Context context;
	/**
	 * 列表数据源
	 */
	private List<OrderResponseData> orderList;

	/**
	 * 上拉下拉控件
	 */
	private SwipeToLoadLayout swipeLoadLayout;
	/**
	 * 过滤字段
	 */
	private String filterKey = "0";
	/**
	 * 过滤字段值
	 */
	private String filterValue = "0";
	/**
	 * 当前页码
	 */
	private int pageNo = 1;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// rootView is cached, so inflation, view setup and listener registration run once per
		// fragment instance, and later onCreateView calls reuse the same view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_home_order_store, container, false);
			initViews();
			initData();
			initListeners();
		}
		// A cached view can still be attached to its previous container, and adding a view that
		// already has a parent throws IllegalStateException, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	protected void initViews() {
		//获取布局控件（上下拉，列表，无数据，登录）
		swipeLoadLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.swipeLoadView);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.swipe_target);
		emptyView = (RelativeLayout) rootView.findViewById(R.id.emptyView);
		emptyLoginLabel = (TextView) rootView.findViewById(R.id.emptyLoginLabel);
		emptyLabel = (TextView) rootView.findViewById(R.id.emptyLabel);
		emptyNetLabel = (TextView) rootView.findViewById(R.id.emptyNetLabel);
		emptyLoginButton = (Button) rootView.findViewById(R.id.emptyLoginButton);

		//实例化布局管理器
		context = this.getActivity();
		// context is the host activity, so initViews must run after the fragment is attached.
		layoutManager = new LinearLayoutManager(context);
		//实例化列表数据源
		orderList = new ArrayList<OrderResponseData>();
		//实例化列表适配器
		adapter = new HomeOrderStoreListAdapter(context, orderList);
		//设置布局管理器给列表控件
		recyclerView.setLayoutManager(layoutManager);
		//设置适配器给列表控件
		recyclerView.setAdapter(adapter);
		recyclerView.setHasFixedSize(false);

		//表示支持加载更多
		swipeLoadLayout.setLoadMoreEnabled(true);
		//设置支持下拉刷新
		swipeLoadLayout.setRefreshEnabled(true);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initListeners() {
		swipeLoadLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The cast assumes the host is OrderManagementActivity; any other host throws
				// ClassCastException here.
				OrderManagementActivity activity = (OrderManagementActivity) getActivity();
				// Refresh always asks for page 1 and passes false, so setData clears the list
				// before adding the new page.
				activity.loadOrderStoreList(false, 1, filterKey, filterValue);
			}
		});
		swipeLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				OrderManagementActivity activity = (OrderManagementActivity) getActivity();
				// Passes the page number that setData last read from a response, or 1 if no
				// response has arrived yet; the activity decides which page that maps to.
				activity.loadOrderStoreList(true, pageNo, filterKey, filterValue);
			}
		});
		//"登录"按钮的监听处理
		emptyLoginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				//通过LoginModel类开始登录
				LoginModel.Instance(getActivity()).startLoginActivity();
			}
		});
	}

	/**
	 * 设置加载界面显示的数据
	 */
	public <T> void setData(T object, boolean loadMoreEnable) {
		
		// The flag is reset before the view check, so a result that arrives before onCreateView
		// still clears it and is then dropped.
		isRequesting = false;
		if (rootView == null) {
			return;
		}

		//判断是否登录
		if (LoginModel.hasLogin()) {
			if (object != null) {
				// The caller must pass a PaginationEntity of OrderResponseData here, because the
				// cast is unchecked.
				PaginationEntity<OrderResponseData> data = (PaginationEntity<OrderResponseData>) object;
				//当且仅当是刷新数据时清空
				if (!loadMoreEnable) {
					// A refresh replaces the list and a load-more appends to it: with 10 items
					// shown, a refresh returning 10 leaves 10, while a load-more returning 10
					// gives 20.
					orderList.clear();
				}

				if (data != null) {
					// The server's page number becomes the value that the next load-more request
					// sends.
					pageNo = data.getPageNo();
					orderList.addAll(data.getList());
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
				// 判断空视图是否显示状态
				if (emptyView != null) {
					// The empty panel depends on the whole list, so an empty load-more page after
					// earlier pages keeps the list visible.
					if (orderList.isEmpty()) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
					}
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				//表示服务器与本地正常通信
			} else {
				// A null result keeps the current list and only refreshes the panel, which shows
				// emptyLabel if nothing was loaded before.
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
				// 判断空视图是否显示状态
				if (emptyView != null) {
					if (orderList.isEmpty()) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
					}
				}
				//表示服务器与本地通信失败
			}
			if (swipeLoadLayout != null) {
				//表示支持下拉刷新
				swipeLoadLayout.setRefreshEnabled(true);
				//表示支持上拉加载
				swipeLoadLayout.setLoadMoreEnabled(true);
			}
			//显示未登录状态下的视图
		} else {
			// When logged out, the list is cleared and both gestures are disabled, so no fetch can
			// start until setData sees a login again.
			orderList.clear();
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

			if (swipeLoadLayout != null) {
				//表示不可以下拉刷新
				swipeLoadLayout.setRefreshEnabled(false);
				//表示不可以上拉加载
				swipeLoadLayout.setLoadMoreEnabled(false);
			}
			if (emptyView != null) {
				emptyView.setVisibility(View.VISIBLE);
			}
		}

		// Runs in every login state and stops only the spinner that matches the request type.
		if (swipeLoadLayout != null) {
			if (loadMoreEnable) {
				//加载完成
				swipeLoadLayout.setLoadingMore(false);
			} else {
				//刷新完成
				swipeLoadLayout.setRefreshing(false);
			}
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> void setData(T object) {

	}

	/**
	 * 在创建了Fragment对象后，他的可见状态为不可见，当他被显示的时候则可见状态为可见并且调用此方法，一般出现在用ViewPager包 里面的Fragment
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// 列表数据源未初始化时不处理
		if (orderList == null) {
			return;
		}
		if (isVisibleToUser) {
			// This branch does not re-enable the gestures; setData turns them back on with the
			// next logged-in result.
			if (LoginModel.hasLogin()) {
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
				// 判断空视图是否显示状态
				if (emptyView != null) {
					if (orderList.isEmpty()) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
					}
				}
			} else {
				orderList.clear();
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

				if (swipeLoadLayout != null) {
					//表示不可以下拉刷新
					swipeLoadLayout.setRefreshEnabled(false);
					//表示不可以上拉加载
					swipeLoadLayout.setLoadMoreEnabled(false);
				}
				if (emptyView != null) {
					emptyView.setVisibility(View.VISIBLE);
				}
			}

			// Both spinners are stopped, whichever one was running.
			if (swipeLoadLayout != null) {
				swipeLoadLayout.setRefreshing(false);
				swipeLoadLayout.setLoadingMore(false);
			}
		}
	}
	
	/**
	 * 用户登出方法，用于Logout事件发生
	 */
	public void setLogout() {
		// Puts the fragment in the same logged-out state as setData, and also stops the refresh
		// spinner.
		if (orderList == null) {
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

		if (swipeLoadLayout != null) {
			swipeLoadLayout.setRefreshEnabled(false);
			swipeLoadLayout.setLoadMoreEnabled(false);
			swipeLoadLayout.setRefreshing(false);
		}
		orderList.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Drops the view and adapter references and nulls orderList, so setUserVisibleHint and
	 * setLogout return early after this.
	 */
	@Override
	public void onDestroy() {
		if (swipeLoadLayout != null) {
			swipeLoadLayout = null;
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
		if (orderList != null) {
			orderList.clear();
			orderList = null;
		}
		super.onDestroy();
		System.gc();
	}
}
