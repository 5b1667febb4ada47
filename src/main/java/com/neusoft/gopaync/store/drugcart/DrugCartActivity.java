/*
 * Shows the signed-in user's drug cart, fetched from the store server, and lets the user check
 * items for checkout or switch to an edit mode to delete them. cartItems and promotionList are
 * created once in initData and handed to DrugCartAdapter in initEvent, so every later clear/addAll
 * on them is what the adapter draws. Outside edit mode each check change is sent to the server at
 * once through updateTotalPrice and the operDrugcartlist methods. In edit mode changes stay in the
 * local list until edit mode is left from the action bar, when uploadCartList sends the whole
 * remaining list. Loading a cart triggers a separate promotion query, and settling asks the server
 * for an order preview and opens OrderSetupActivity with it.
 */
package com.neusoft.gopaync.store.drugcart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.DateUtils2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.NetworkUtils;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.core.util.PrefUtils;
import com.neusoft.gopaync.function.account.LoginCallback;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.drugcart.CartNeedLoginView;
import com.neusoft.gopaync.function.drugcart.DrugCartAdapter;
import com.neusoft.gopaync.function.drugcart.data.CartItemData;
import com.neusoft.gopaync.function.drugcart.data.CartProductListItem;
import com.neusoft.gopaync.function.drugcart.data.CartViewData;
import com.neusoft.gopaync.function.drugcart.data.UserCartListResponseData;
import com.neusoft.gopaync.global.Constants;
import com.neusoft.gopaync.store.order.OrderSetupActivity;
import com.neusoft.gopaync.store.promotion.PromotionApi;
import com.neusoft.gopaync.store.promotion.data.ProductPromotionData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import retrofit.client.Header;

/**
 * 展示并操作药车
 */
public class DrugCartActivity extends SiActivity{

	private ActionBar actionBar;
	
	private View.OnClickListener editClickListener;
	/**
	 * Selects which flag the shared item list uses: selected (delete) while true, check (settle)
	 * while false; it also decides whether changes go to the server immediately or wait for
	 * upload.
	 */
	private boolean editMode = false;	//编辑模式
	
	private PullToRefreshListView pullRefreshListView;	//上下拉刷新listview扩展
	private ListView listView;	//列表
	private DrugCartAdapter cartAdapter;
	
	private RelativeLayout emptyView;	//无数据时
	private RelativeLayout totalPriceLayout; // 总金额布局
	private TextView totalPriceView;
	private TextView selectAllView;
	private Button settleButton;
	private Button grabButton;
	private Button rightButton;
	private CartNeedLoginView needLoginView;
	
	/**
	 * The same instance is given to the adapter, so it must never be reassigned; it is only
	 * cleared and refilled in place.
	 */
	private List<CartProductListItem> cartItems;	//药车数据
	private List<ProductPromotionData> promotionList;
	
	private LoadingDialog2 progressDialog;

	// 登录后重新加载药车
	private LoginCallback loginCallback = new LoginCallback() {
		@Override
		public void execute() {
			loadCartList();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drugcart);
		initView();
		// initData must run before initEvent, because the adapter built there takes the lists that
		// initData creates.
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		pullRefreshListView = (PullToRefreshListView) findViewById(R.id.drugcartListView);
		listView = pullRefreshListView.getRefreshableView();
		pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullRefreshListView.setScrollingWhileRefreshingEnabled(true);

		emptyView = (RelativeLayout) findViewById(R.id.emptyView);
		totalPriceLayout = (RelativeLayout) findViewById(R.id.layoutTotalPrice);
		totalPriceView = (TextView) findViewById(R.id.textViewTotalPrice);

		selectAllView = (TextView) findViewById(R.id.textViewSelectAll);
		settleButton = (Button) findViewById(R.id.buttonSettle);
		grabButton = (Button) findViewById(R.id.buttonGrab);
		
		needLoginView = (CartNeedLoginView) findViewById(R.id.cartNeedLoginView);

		progressDialog = LoadingDialog2.createProgrssDialog(this);
	}

	@Override
	protected void initData() {
		// 编辑监听事件
		editClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Entering edit mode is ignored when the cart is empty, but leaving it is always
				// allowed. Passing true makes leaving edit mode upload the local list instead of
				// reloading it.
				if(editMode == false && cartItems.isEmpty() == true) {
					return;
				} else {
					editMode = !editMode;
					onEditModeChanged(true);
				}
			}
		};
		// 左侧返回button
		View.OnClickListener leftBackListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		};
		// 设置actionbar
		actionBar = ActionBarHelper.getCartEditActionBar(getSupportActionBar(), editClickListener, leftBackListener, 
				getResources().getString(R.string.actionbar_drugcart_edit), getResources().getString(R.string.actionbar_drugcart));
		rightButton = (Button)actionBar.getCustomView().findViewById(R.id.buttonRight);
		
		// 按钮文字
		rightButton.setText(editMode ? getString(R.string.actionbar_drugcart_complete) 
				: getString(R.string.actionbar_drugcart_edit));

		// 初始化药车数据
		cartItems = new ArrayList<>();

		// 初始化促销数据
		promotionList = new ArrayList<>();

		// 全选样式
		selectAllView.setSelected(false);

		// 抢购隐藏
		grabButton.setVisibility(View.GONE);
	}

	@Override
	protected void initEvent() {
		// The adapter gets this activity as well, so it can call back into updateTotalPrice,
		// setSelectAll and the other public methods below.
		cartAdapter = new DrugCartAdapter(this, cartItems, promotionList, true, this);
		pullRefreshListView.setAdapter(cartAdapter);
		
		// 刷新
		pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A reload would clear cartItems and drop local edits that have not been uploaded
				// yet, so in edit mode the pull only ends the refresh after a short delay.
				if(editMode == true) {
					//编辑模式下不允许下拉刷新
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							pullRefreshListView.onRefreshComplete();
						}
					}, 100);
				} else {
					loadCartList();
				}
			}
		});

		// 全选
		selectAllView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new state is the inverse of the view's own selected state, so the button
				// acts as a toggle.
				boolean select = !selectAllView.isSelected();
				setSelectAll(select);
				setAllItemsChecked(select);
			}
		});

		// 结算
		settleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选择判断
				if(checkSelection() == true) {
					return;
				}

				// In edit mode the same button deletes, locally only; the server sees the removal
				// when edit mode is left and uploadCartList sends what remains.
				if(editMode == true) {
					// 删除
					Iterator<CartProductListItem> iterator = cartItems.iterator();
					while(iterator.hasNext()) {
						CartProductListItem productItem = iterator.next();
						if(productItem.isSelected()) {
							iterator.remove();
						}
					}
					cartAdapter.notifyDataSetChangedAll();
				} else {
					//判断网络是否可用
					boolean networkResult = NetworkUtils.isOpenNetwork(DrugCartActivity.this);
					if(!networkResult) {
						Toast.makeText(DrugCartActivity.this, getResources().getString(R.string.error_network_error), Toast.LENGTH_LONG).show();
						return;
					}else{
						// 结算
						settleCart();
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// 更新登录状态
		updateLoginState();
	}

	/**
	 * 更新登录状态
	 */
	private void updateLoginState() {
		// This runs on every resume, so the cart is reloaded each time the screen returns while
		// the user is logged in and not in edit mode.
		if(LoginModel.hasLogin()) {
			//不需要登录
			if(needLoginView != null) {
				needLoginView.setVisibility(View.GONE);
			}
			
			if(rightButton != null) {
				rightButton.setVisibility(View.VISIBLE);
			}
			
			//更新数据
			if(editMode == false) {
				loadCartList();
			}
		} else {
			//需要登录
			if(needLoginView != null) {
				needLoginView.setVisibility(View.VISIBLE);
			}
			
			if(rightButton != null) {
				rightButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 获取数据
	 */
	private void loadCartList() {
		// Guards every caller, including pull-to-refresh and the delayed reload after edit mode,
		// against querying without a session.
		if(!LoginModel.hasLogin()) {
			return;
		}

		Logger.d(DrugCartActivity.class.getSimpleName(), "getDrugcartlist()");
		CookieStore cookieStore = new CookieStore(DrugCartActivity.this);

		ServiceBuilder<CartApi> api = new ServiceBuilder<CartApi>(DrugCartActivity.this, 
				HttpUrlStore.loadStoreHttpUrl(DrugCartActivity.this), CartApi.class).setCookie(cookieStore);

		final CartApi cartApi = api.create();
		// If no service can be built the refresh indicator is still ended, so the list does not
		// stay stuck in its refreshing state; no dialog was shown yet, so none is hidden.
		if(cartApi == null) {
			pullRefreshListView.onRefreshComplete();
			return;
		}

		showLD();
		cartApi.getList(CityPrefs.getCityId(DrugCartActivity.this), 
				new ApiCallback<UserCartListResponseData>(DrugCartActivity.this, UserCartListResponseData.class) {

			@Override
			public void onSuccess(int statusCode, List<Header> headers, UserCartListResponseData responseData) {
				Date updateDate = responseData != null ? responseData.getUpdateDate() : null;

				// 读取并保存最后更新时间
				getLastUpdateDate();
				// The list is cleared before the response is examined, so a null response or null
				// list leaves the cart empty rather than showing stale items.
				cartItems.clear();
				if (responseData != null) {
					// The update time is stored only when a response body exists.
					saveLastUpdateDate(updateDate);
				}

				if (responseData == null || responseData.getList() == null) {
					//无数据
					cartAdapter.notifyDataSetChangedAll();
					listView.setEmptyView(emptyView);
				} else {
					cartItems.addAll(responseData.getList());
					// 进行数据排序
					sortCartItems();
					
					// 加载促销
					loadPromotions();

					// 刷新数据
					cartAdapter.notifyDataSetChangedAll();
					if (cartItems.isEmpty() == true) {
						listView.setEmptyView(emptyView);
					}
				}

				// 显示总金额
				showTotalPrice(responseData != null ? responseData.getTotalPrice() : null);

				pullRefreshListView.onRefreshComplete();
				hideLD();
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable throwable) {
				// 错误码在业务范围内且有提示信息时显示
				if(errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(msg)) {
					Toast.makeText(DrugCartActivity.this, msg, Toast.LENGTH_LONG).show();
				}
				Logger.e(DrugCartActivity.class.getSimpleName(), msg);

				pullRefreshListView.onRefreshComplete();
				hideLD();
			}
		});
	}
	
	/**
	 * 操作药车,更新单条数据
	 * @param operation
	 * @param item
	 */
	public void operDrugcartlist(final Constants.CartOperationType operation, CartProductListItem item) {
		Logger.d(DrugCartActivity.class.getSimpleName(), "operDrugcartlist(), operate = " + operation.toString());
		CookieStore cookieStore = new CookieStore(DrugCartActivity.this);

		ServiceBuilder<CartApi> api = new ServiceBuilder<CartApi>(DrugCartActivity.this, 
				HttpUrlStore.loadStoreHttpUrl(DrugCartActivity.this), CartApi.class).setCookie(cookieStore);

		final CartApi cartApi = api.create();
		if(cartApi == null) {
			pullRefreshListView.onRefreshComplete();
			return;
		}
		
		showLD();
		cartApi.operList(operation, CityPrefs.getCityId(DrugCartActivity.this),
				new CartItemData(item), new ApiCallback<UserCartListResponseData>(DrugCartActivity.this, UserCartListResponseData.class) {
			
			@Override
			public void onSuccess(int statusCode, List<Header> headers, UserCartListResponseData responseData) {
				// A delete changes which rows exist, so the whole list is reloaded; other
				// operations only change amounts, so just the server's new total is shown.
				if(operation.equals(Constants.CartOperationType.delete)) {
					loadCartList();
				}else {
					// 显示总金额
					showTotalPrice(responseData.getTotalPrice());
				}

				cartAdapter.notifyDataSetChanged();

				pullRefreshListView.onRefreshComplete();
				hideLD();
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable throwable) {
				// 错误码在业务范围内且有提示信息时显示
				if(errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(msg)) {
					Toast.makeText(DrugCartActivity.this, msg, Toast.LENGTH_LONG).show();
				}
				Logger.e(DrugCartActivity.class.getSimpleName(), msg);

				pullRefreshListView.onRefreshComplete();
				hideLD();
			}
		});
	}
	
	/**
	 * 批量操作药车
	 * @param operation
	 * @param list
	 */
	public void operDrugcartlistBatch(final Constants.CartOperationType operation, List<CartProductListItem> list) {
		Logger.d(DrugCartActivity.class.getSimpleName(), "operDrugcartlistBatch(), operate = " + operation.toString());
		CookieStore cookieStore = new CookieStore(DrugCartActivity.this);

		ServiceBuilder<CartApi> api = new ServiceBuilder<CartApi>(DrugCartActivity.this, 
				HttpUrlStore.loadStoreHttpUrl(DrugCartActivity.this), CartApi.class).setCookie(cookieStore);

		final CartApi cartApi = api.create();
		if(cartApi == null) {
			pullRefreshListView.onRefreshComplete();
			return;
		}
       
		showLD();
		List<CartItemData> uploadDatas = new ArrayList<CartItemData>();
		for(CartProductListItem item : list) {
			// Only items whose isAbled() is true are sent; disabled items are skipped. An empty
			// result list is still sent.
			if(item.isAbled()) {
				uploadDatas.add(new CartItemData(item));
			}
		}
		
		cartApi.operListBatch(operation, CityPrefs.getCityId(DrugCartActivity.this), uploadDatas,
				new ApiCallback<UserCartListResponseData>(DrugCartActivity.this, UserCartListResponseData.class) {

			@Override
			public void onSuccess(int statusCode, List<Header> headers, UserCartListResponseData responseData) {
				if(operation.equals(Constants.CartOperationType.delete)) {
					loadCartList();
				}else {
					// 显示总金额
					showTotalPrice(responseData.getTotalPrice());
				}

				cartAdapter.notifyDataSetChangedAll();

				pullRefreshListView.onRefreshComplete();
				hideLD();
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable throwable) {
				// 错误码在业务范围内且有提示信息时显示
				if(errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(msg)) {
					Toast.makeText(DrugCartActivity.this, msg, Toast.LENGTH_LONG).show();
				}
				Logger.e(DrugCartActivity.class.getSimpleName(), msg);

				pullRefreshListView.onRefreshComplete();
				hideLD();
			}
		});
	}
	
    /**
     * 更新本地的数据到服务器
     */
    private void uploadCartList() {
    	CookieStore cookieStore = new CookieStore(DrugCartActivity.this);
		ServiceBuilder<CartApi> api = new ServiceBuilder<CartApi>(DrugCartActivity.this, 
				HttpUrlStore.loadStoreHttpUrl(DrugCartActivity.this), CartApi.class).setCookie(cookieStore);
		
		final CartApi cartApi = api.create();
		if(cartApi == null) {
			pullRefreshListView.onRefreshComplete();
			return;
		}
		
		showLD();
		List<CartItemData> list = new ArrayList<CartItemData>();
		// Unlike the batch operation, every local item is uploaded, disabled ones included, so the
		// server receives the cart exactly as edited.
		for(CartProductListItem item : cartItems) {
			list.add(new CartItemData(item));
		}
		
		cartApi.uploadList(CityPrefs.getCityId(this), list, new ApiCallback<UserCartListResponseData>(DrugCartActivity.this, UserCartListResponseData.class) {
			
			@Override
			public void onSuccess(int statusCode, List<Header> headers, UserCartListResponseData responseData) {
				// A missing body or list keeps the current local items rather than clearing them.
				if (responseData == null || responseData.getList() == null) {
					// 无数据
				} else {
					cartItems.clear();
					cartItems.addAll(responseData.getList());
					// 进行数据排序
					sortCartItems();
					
					// 加载促销
					loadPromotions();
					
					// 刷新数据
					cartAdapter.notifyDataSetChangedAll();
					if (cartItems.isEmpty() == true) {
						listView.setEmptyView(emptyView);
					}
				}

				if (responseData != null) {
					// 显示总金额
					showTotalPrice(responseData.getTotalPrice());
					// 保存最后更新时间
					saveLastUpdateDate(responseData.getUpdateDate());
				}

				pullRefreshListView.onRefreshComplete();
				hideLD();
			}
			
			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable throwable) {
				// 错误码在业务范围内且有提示信息时显示
				if(errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(msg)) {
					Toast.makeText(DrugCartActivity.this, msg, Toast.LENGTH_LONG).show();
				}
				Logger.e(DrugCartActivity.class.getSimpleName(), msg);

				pullRefreshListView.onRefreshComplete();
				hideLD();
			}
		});
    }

	/**
	 * 加载促销活动
	 */
	private void loadPromotions() {
		// 如果药车为空就不查询了
		if(cartItems.isEmpty() == true) {
			return;
		}

		// Builds a comma-separated id list from enabled items only; e.g. enabled ids 12 and 30
		// with a disabled 7 between them give "12,30". If no item is enabled, an empty string is
		// still sent.
		String productIds = "";

		for(CartProductListItem cartItem : cartItems) {
			// 可用的产品才添加药品编码
			if(cartItem.isAbled() == true) {
				if(productIds.equals("") == false) {
					productIds += ",";
				}
				productIds += String.valueOf(cartItem.getProductid());
			}
		}

		CookieStore cookieStore = new CookieStore(DrugCartActivity.this);

		ServiceBuilder<PromotionApi> api = new ServiceBuilder<PromotionApi>(DrugCartActivity.this, 
				HttpUrlStore.loadStoreHttpUrl(DrugCartActivity.this), PromotionApi.class).setCookie(cookieStore);

		final PromotionApi promotionApi = api.create();
		if(promotionApi == null) {
			pullRefreshListView.onRefreshComplete();
			return;
		}
		
		// This request shows no loading dialog and does not hide one, so it does not interfere
		// with the cart request that started it.
		promotionApi.getInfoForCart(productIds, new ApiCallback<List<ProductPromotionData>>(DrugCartActivity.this, 
				new TypeReference<List<ProductPromotionData>>() {}) {
			
			@Override
			public void onSuccess(int statusCode, List<Header> headers,
					List<ProductPromotionData> responseData) {
				
				// A null body keeps the previous promotions; otherwise the shared list is replaced
				// in place and the adapter is given the same data.
				if(responseData != null) {
					promotionList.clear();
					promotionList.addAll(responseData);
					cartAdapter.setPromotionList(responseData);
				}
			}
			
			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable throwable) {
				// 错误码在业务范围内且有提示信息时显示
				if(errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(msg)) {
					Toast.makeText(DrugCartActivity.this, msg, Toast.LENGTH_LONG).show();
				}
				Logger.e(DrugCartActivity.class.getSimpleName(), msg);
			}
		});
	}

	/**
	 * 结算
	 */
	private void settleCart() {
		CookieStore cookieStore = new CookieStore(DrugCartActivity.this);

		ServiceBuilder<CartApi> api = new ServiceBuilder<CartApi>(DrugCartActivity.this, 
				HttpUrlStore.loadStoreHttpUrl(DrugCartActivity.this), CartApi.class).setCookie(cookieStore);

		final CartApi cartApi = api.create();
		if(cartApi == null) {
			pullRefreshListView.onRefreshComplete();
			return;
		}
		
		showLD();
		// Only the city id is sent, so the preview reflects the cart as stored on the server; in
		// settle mode check changes reach it through updateTotalPrice before this point.
		cartApi.viewCartData(CityPrefs.getCityId(DrugCartActivity.this), new ApiCallback<CartViewData>(DrugCartActivity.this, CartViewData.class) {
			
			@Override
			public void onSuccess(int statusCode, List<Header> headers, CartViewData cartViewData) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The preview travels as a Serializable extra, so the key "CartViewData" must
				// match the one used to read it back.
				bundle.putSerializable("CartViewData", cartViewData);
				intent.putExtras(bundle);
				intent.setClass(DrugCartActivity.this, OrderSetupActivity.class);
				
				startActivity(intent);
				pullRefreshListView.onRefreshComplete();
				hideLD();
			}
			
			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable throwable) {
				// 错误码在业务范围内且有提示信息时显示
				if(errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(msg)) {
					Toast.makeText(DrugCartActivity.this, msg, Toast.LENGTH_LONG).show();
				}
				Logger.e(DrugCartActivity.class.getSimpleName(), msg);

				pullRefreshListView.onRefreshComplete();
				hideLD();
			}
		});
	}

	/**
	 * Reads the value saveLastUpdateDate writes under the same preference key and format; when
	 * nothing is stored it falls back to a fixed default string.
	 */
	private Date getLastUpdateDate() {
		String lastUpdateStr = PrefUtils.getSharePrefStr(DrugCartActivity.this, "DrugcartLastUpdate");
		if(lastUpdateStr != null) {
			return DateUtils2.getDateByFormat(lastUpdateStr, DateUtils2.dateFormat);
		} else {
			return DateUtils2.getDateByFormat("2015-01-01 00:00:00", DateUtils2.dateFormat);
		}
	}

	/**
	 * Uses DateUtils2.dateFormat, the format getLastUpdateDate parses, so a stored value can be
	 * read back.
	 */
	private void saveLastUpdateDate(Date date) {
		PrefUtils.setSharePref(DrugCartActivity.this, "DrugcartLastUpdate", 
				DateUtils2.getStringByFormat(date, DateUtils2.dateFormat));
	}
	
	// ---------------------------------------------------------------------------------
	// 更新总金额
	private void showTotalPrice(BigDecimal totalPrice) {
		if(totalPriceView != null) {
			// An empty cart always shows zero, even if the server reports a different total.
			if(cartItems != null && cartItems.isEmpty() == false) {
				totalPriceView.setText(StringUtils2.getBigDecimalStringPrice(totalPrice));
			} else {
				totalPriceView.setText(StringUtils2.getBigDecimalStringPrice(new BigDecimal(0)));
			}

			totalPriceView.invalidate();
		}
	}

	/**
	 * 全选或全不选
	 */
	private void setAllItemsChecked(boolean check) {
		if(cartItems != null && cartItems.isEmpty() == false) {
			for(CartProductListItem cartItem : cartItems) {
				// In settle mode disabled items are skipped; in edit mode every item is marked, so
				// disabled items can be selected for deletion too.
				if (!cartItem.isAbled() && !editMode) { // 可用的产品才能结算和编辑删除
					continue;
				}
				
				if(editMode == true) {
					// 编辑模式
					cartItem.setSelected(check);
				} else {
					// 结算模式
					cartItem.setCheck(check);
				}
			}

			// 更新数据
			updateTotalPrice(Constants.CartOperationType.update, cartItems);
		}
	}

	// 对药车数据进行排序，按药房id和药品id从小到大排列
	private void sortCartItems() {
		// Sorts in place so the adapter sees the new order through the shared list.
		Collections.sort(cartItems, new CartItemComparator());
	}

	private class CartItemComparator implements Comparator<CartProductListItem> {
		@Override
		public int compare(CartProductListItem lhs, CartProductListItem rhs) {
			// Store ids are compared as strings, so order is lexicographic: "S10" sorts before
			// "S2" because '1' < '2'. Items in the same store then go by product id, e.g. ids 8
			// and 3 give 8 - 3 = 5, so 3 comes first.
			String lhsStoreId = lhs.getStoreid();
			String rhsStoreId = rhs.getStoreid();
			if(lhsStoreId != null && rhsStoreId != null) {
				int result = lhsStoreId.compareTo(rhsStoreId);
				if(result == 0) {
					int lhsId = lhs.getProductid();
					int rhsId = rhs.getProductid();
					result = lhsId - rhsId;
					return result;
				}
				return result;
			}
			// When either store id is null the two items count as equal and keep their relative
			// order, since Collections.sort is stable.
			return 0;
		}
	}

	// ---------------------------------------------------------------------------------
	
	/**
	 * 选择判断
	 * @return 是否没有选择
	 */
	private boolean checkSelection() {
		// 药车数据判断
		if(cartItems != null && cartItems.size() == 0) {
			Toast.makeText(DrugCartActivity.this, getResources().getString(R.string.fragment_drugcart_empty_error), Toast.LENGTH_LONG).show();
			return true;
		}

		// 找到要操作的数据
		boolean result = false;
		for(CartProductListItem item : cartItems) {
			if(editMode == true) {
				// 编辑模式，使用selected
				if(item.isSelected()) {
					result = true;
					break;
				}			
			} else {
				// 结算模式
				if(item.isAbled() == true && item.isCheck() == true) {
					result = true;
					break;
				}
			}
		}

		if(result == false) {
			Toast.makeText(DrugCartActivity.this, getResources().getString(R.string.fragment_drugcart_select_empty_error), Toast.LENGTH_LONG).show();
			return true;
		}

		return false;
	}

	/**
	 * 编辑模式变化，回调
	 */
	private void onEditModeChanged(final boolean fromEdit) {
		// fromEdit is true when the action bar button toggled the mode and false when setEditMode
		// was called.
		if(editMode == true) {
			// 编辑模式
			clearSelection();

			if(cartAdapter != null) {
				cartAdapter.updateDeleteButtons();
			}
			if(rightButton != null) {
				rightButton.setText(getString(R.string.actionbar_drugcart_complete));
			}
			if(settleButton != null) {
				settleButton.setText(getString(R.string.fragment_drugcart_delete_all));
			}
			if(totalPriceLayout != null) {
				// The same call serves both directions, because animateTotalPriceLayout reads
				// editMode to decide whether to show or hide the total.
				animateTotalPriceLayout();
			}
		} else {
			// 普通模式
			if(cartAdapter != null) {
				cartAdapter.updateDeleteButtons();
			}

			if(rightButton != null) {
				rightButton.setText(getString(R.string.actionbar_drugcart_edit));
			}

			if(settleButton != null) {
				settleButton.setText(getString(R.string.fragment_drugcart_settle));
			}

			if(totalPriceLayout != null) {
				animateTotalPriceLayout();
			}

			// After leaving edit mode the cart is synced after a 300 ms delay: local edits are
			// uploaded when the action bar ended the mode, otherwise the server copy is reloaded.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if(fromEdit) {
						// 上传数据
						uploadCartList();
					}else {
						loadCartList();
					}
				}
			}, 300);
		}
	}

	private void animateTotalPriceLayout() {
		// 加载动画
		Animation animIn = AnimationUtils.loadAnimation(DrugCartActivity.this, R.anim.anim_in_cart_price);
		animIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// 动画结束时显示自己
				totalPriceLayout.setVisibility(View.VISIBLE);
				totalPriceLayout.invalidate();
			}
		});

		// Both animations are loaded on every call, but only one is started below according to
		// editMode.
		Animation animOut = AnimationUtils.loadAnimation(DrugCartActivity.this, R.anim.anim_out_cart_price);
		animOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// 动画结束时隐藏自己
				totalPriceLayout.setVisibility(View.GONE);
				totalPriceLayout.invalidate();
			}
		});

		if(editMode == false) {
			// 显示金额块
			totalPriceLayout.clearAnimation();
			totalPriceLayout.setVisibility(View.VISIBLE);
			totalPriceLayout.startAnimation(animIn);
		} else {
			// 隐藏金额块
			totalPriceLayout.clearAnimation();
			totalPriceLayout.startAnimation(animOut);
		}
	}

	/**
	 * 清空选择
	 */
	private void clearSelection() {
		if(cartItems != null) {
			for(CartProductListItem cartItem : cartItems) {
				// Only the delete flag is cleared; the check flags used for settling are
				// untouched.
				cartItem.setSelected(false);
			}
			// 全选false
			setSelectAll(false);
		}
	}

	/**
	 * 数据条数变更携带变更数据
	 */
	public void updateTotalPrice(final Constants.CartOperationType operation, CartProductListItem item, int position) {
		// Outside edit mode the single change is sent to the server at once. In edit mode the item
		// replaces the entry at position locally, so position must be a valid index into
		// cartItems, and the change only reaches the server on upload.
		if(editMode == false) {
			// 操作药车
			operDrugcartlist(operation, item);
		} else {
			// 编辑模式
			cartItems.set(position, item);
			cartAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The list variant: batch server update outside edit mode, redraw only in edit mode.
	 */
	public void updateTotalPrice(final Constants.CartOperationType operation, List<CartProductListItem> list) {
		if(editMode == false) {
			operDrugcartlistBatch(operation, list);
		} else {
			// 编辑模式
			cartAdapter.notifyDataSetChanged();
		}
	}

	// ---------------------------------------------------------------------------------------------------------------------

	public int getFirstVisiablePosition() {
		// Returns 0 before initView has found the list.
		if(listView != null) {
			return listView.getFirstVisiblePosition();
		} else {
			return 0;
		}
	}

	public int getLastVisiablePosition() {
		if(listView != null) {
			return listView.getLastVisiblePosition();
		} else {
			return 0;
		}
	}

	public void setSelectAll(boolean selected) {
		selectAllView.setSelected(selected);
	}

	/**
	 * Leaving edit mode this way passes false, so the server copy is reloaded instead of uploading
	 * local edits.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		onEditModeChanged(false);
	}

	public boolean isEditMode() {
		return editMode;
	}

	// --------------------------------------------------------------------------------------------------------------------
	public void showLD() {
		// isShow prevents showing twice. Overlapping requests share one dialog, so the first to
		// finish hides it.
		if(progressDialog != null && progressDialog.isShow() == false) {
			progressDialog.showLoading(null);
		}
	}

	public void hideLD() {
		if(progressDialog != null && progressDialog.isShow() == true) {
			progressDialog.hideLoading();
		}
	}
	
	// ------------------------------------------------------------------------------------------
}
