/*
 * Shows a pageable, pull-to-refresh list of stores near a located or chosen address, narrowed by a
 * search keyword, a distance radius and a second flag named yb. onCreate wires views, data and
 * listeners in that order, and onResume then starts locating. A found address, or one returned
 * from the address management screen, writes its coordinates into the shared filterData and
 * reloads the list. Each reload or next-page request goes through loadStores, which copies the
 * keyword into filterData, posts it through StoreListService and merges the result into storeList
 * behind storeAdapter. Non-empty keywords are kept as a comma-separated history in preferences and
 * offered as suggestions when the search box is emptied.
 */
package com.neusoft.gopaync.store.storelist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.github.ybq.android.spinkit.SpinKitView;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.address.AddressManagementActivity;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase.Mode;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase.OnRefreshListener2;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.core.util.PrefUtils;
import com.neusoft.gopaync.function.account.LoginCallback;
import com.neusoft.gopaync.function.account.LoginManager;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.address.AddressLoader2;
import com.neusoft.gopaync.function.address.data.AddressEntity;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.neusoft.gopaync.function.storelist.data.StoreEntity;
import com.neusoft.gopaync.function.storelist.data.StoreFilterData;
import com.neusoft.gopaync.store.storedetail.adapter.StoreListAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public class StoreDetailListActivity extends SiActivity{

	private AutoCompleteTextView searchInput;			//搜索关键词输入
	
	private ImageView clearSearchButton;				//清除关键词

	private RadioButton radiusButton;					//筛选距离
	
	private RadioButton filterButton;					//筛选条件
	
	private Drawable arrowBlueDrawable;					//筛选图标[蓝]
	
	private Drawable arrowGrayDrawable;					//筛选图标[灰]
	
	private PullToRefreshListView storeRefreshList;		//可下拉刷新的列表
	
	private TextView emptyView;							//空布局

	private ListView listView;							//列表
	
	private RelativeLayout addressLayout;				//地址布局
	
	private TextView addressText;						//地址内容
	
	private ImageView addressIcon;						//地址图标
	
	private ImageView refreshIcon;						//刷新图标
	
	private SpinKitView loadingView;
	
	private AddressLoader2 addressHelper;				//地址帮助类
	
	private StoreListAdapter storeAdapter;				//门店列表适配器
	
	private List<StoreEntity> storeList;				//门店列表
	
	private ArrayAdapter<String> historyAdapter;		//搜索历史适配器

	private PopupWindow radiusPopup;					//距离弹窗
	
	private PopupWindow filterPopup;					//筛选弹窗
	
	private LoadingDialog2 progressDialog;				//加载动画
	
	/**
	 * Last address shown. Its aid is sent as the CurrentAid extra when opening address management,
	 * and it is reset to null when location fails.
	 */
	private AddressEntity selectedAddress = null;		//地址
	
	/**
	 * Page number last reported by the server, not counted locally. A load-more asks for pageNo +
	 * 1, and a failed or empty response leaves it unchanged, so the same page is requested again
	 * next time.
	 */
	private int pageNo = 1;								//当前页数
	
	/**
	 * Single request body shared by all filters: the address sets lat/lng, the radius popup sets
	 * radius, the second popup sets yb, and loadStores sets name. Each request therefore sends the
	 * combined current choices.
	 */
	private StoreFilterData filterData = new StoreFilterData();
	
	/**
	 * Set only when the action bar search button is tapped, so typing alone never changes the
	 * query. A trimmed empty string clears the name filter on the next load.
	 */
	private String keyword = null;						//搜索关键字
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_detail_list);
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		radiusButton = (RadioButton) findViewById(R.id.radioButtonRadius);
		filterButton = (RadioButton) findViewById(R.id.radioButtonFilter);
		emptyView = (TextView) findViewById(R.id.textViewStorelistEmpty);
		storeRefreshList = (PullToRefreshListView) findViewById(R.id.storeListView);
		// BOTH enables pull-down, which reloads page one, and pull-up, which fetches the next
		// page; the listener in initEvent handles both.
		storeRefreshList.setMode(Mode.BOTH);
		storeRefreshList.setScrollingWhileRefreshingEnabled(true);
		listView = storeRefreshList.getRefreshableView();
		addressLayout = (RelativeLayout) findViewById(R.id.layoutAddress);
		addressText = (TextView) findViewById(R.id.textViewAddress);
		addressIcon = (ImageView) findViewById(R.id.imageViewAddress);
		refreshIcon = (ImageView) findViewById(R.id.imageViewRefresh);
		loadingView = (SpinKitView) findViewById(R.id.skLoading);
		
		// The first listener is the back action and the second runs the search. searchInput is
		// assigned only after this call returns, hence the null check inside the search listener.
		ActionBar actionBar = ActionBarHelper.getStoreSearchActionBar(getSupportActionBar(), new OnClickListener() {	
			@Override
			public void onClick(View v) {
				// 后退一步
				StoreDetailListActivity.this.onBackPressed();
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(searchInput == null){
					return; 
				}
				
				// 在点击检索按钮（ActionBar左侧的图标按钮）时，隐藏掉软键盘
				StoreDetailListActivity.this.hideSoftKeyboard();
				
				// The keyword is only captured here. loadStores moves it into filterData and saves
				// it to history.
				keyword = searchInput.getText().toString().trim();
				
				reloadStores();
			}
		});
		
		searchInput = (AutoCompleteTextView) actionBar.getCustomView().findViewById(R.id.autoCompleteTextViewSearch);
		clearSearchButton = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewSearchClear);
		arrowBlueDrawable = getResources().getDrawable(R.drawable.arrow_tabblue_dn);
		arrowGrayDrawable = getResources().getDrawable(R.drawable.arrow_tabgray_dn);
		// Bounds must be set because setCompoundDrawables, used by the filter popup, draws each
		// drawable with the bounds it already has.
		arrowBlueDrawable.setBounds(0, 0, arrowBlueDrawable.getMinimumWidth(), arrowBlueDrawable.getMinimumHeight());
		arrowGrayDrawable.setBounds(0, 0, arrowGrayDrawable.getMinimumWidth(), arrowGrayDrawable.getMinimumHeight());
		progressDialog = LoadingDialog2.createProgrssDialog(StoreDetailListActivity.this);
	}

	@Override
	protected void initData() {
		storeList = new ArrayList<StoreEntity>();
		
		// 实例化定位获取帮助类，其中有定位成功和定位失败以后的回调事件处理
		addressHelper = new AddressLoader2(StoreDetailListActivity.this) {
			
			@Override
			protected void onAddressNotFound() {
				selectedAddress = null;
				// 定位失败
				if (addressText != null) {
					loadingView.setVisibility(View.INVISIBLE);
					addressIcon.setVisibility(View.INVISIBLE);
					refreshIcon.setVisibility(View.VISIBLE);
					addressText.setText(R.string.address_location_fail);
				}
			}
			
			@Override
			protected void onAddressFound(AddressEntity address) {
				showAddress(address);
			}
		};
		
		radiusButton.setText(getResources().getString(R.string.activity_store_detaillist_sort_all_default));
		
	}

	@Override
	protected void initEvent() {
		
		// The empty view stays hidden until a load finishes with no stores; loadStores attaches it
		// to the list at that point.
		emptyView.setVisibility(View.GONE);
		storeAdapter = new StoreListAdapter(StoreDetailListActivity.this, storeList, true);
		storeRefreshList.setAdapter(storeAdapter);
		
		addressLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 登录验证
				LoginManager.run(StoreDetailListActivity.this, new LoginCallback() {
					@Override
					public void execute() {
						Intent intent = new Intent();
						intent.putExtra("CurrentAid", selectedAddress != null ? selectedAddress.getAid() : null);
						intent.putExtra("showLoc", true);
						intent.setClass(StoreDetailListActivity.this, AddressManagementActivity.class);
						startActivityForResult(intent, 0);
					}
				});
			}
		});
		
		refreshIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 显示：定位中
				if (addressText != null) {
					// Shows the locating state before calling getData; the overrides set up in
					// initData replace it with the address or the retry icon.
					loadingView.setVisibility(View.VISIBLE);
					addressIcon.setVisibility(View.INVISIBLE);
					refreshIcon.setVisibility(View.INVISIBLE);
					addressText.setText(R.string.address_location_searching);
				}
				addressHelper.getData();
			}
		});
		
		// 监听检索输入框
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the box, including through the clear button, rebuilds the suggestions
				// from saved history without rerunning the search.
				if(s.toString().isEmpty()){
					showSearchHistory();
					clearSearchButton.setVisibility(View.GONE);
				}else{
					clearSearchButton.setVisibility(View.VISIBLE);
				}
			}
		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		
		});
		
		//清除搜索框文字
		clearSearchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, which hides this button and reloads
				// the suggestions.
				searchInput.setText("");
			}
		});
		
		storeRefreshList.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新（重新加载第一页）
				reloadStores();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 加载更多（加载下一页数据）
				loadStores(true);
				
			}
		});
		
		radiusButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showRadiusPopup();
			}
		});
		
		filterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showFilterPopup();	
			}
		});
	}
	
	
	@Override
	public void onBackPressed() {
		//搜索这个界面点击返回时隐藏键盘
		this.hideSoftKeyboard();
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 显示：定位中
		if (addressText != null) {
			loadingView.setVisibility(View.VISIBLE);
			addressIcon.setVisibility(View.INVISIBLE);
			refreshIcon.setVisibility(View.INVISIBLE);
			addressText.setText(R.string.address_location_searching);
		}
		addressHelper.getData();
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:	//门店页面地址切换请求
			if(resultCode == Activity.RESULT_OK){
				// The chosen address comes back under the AddressEntity extra and takes the same
				// showAddress path as a located one.
				AddressEntity address = (AddressEntity) data.getSerializableExtra("AddressEntity");
				showAddress(address);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * 显示定位到的地址
	 * @param address
	 */
	private void showAddress(AddressEntity address){
		// A null address is handled like a failed location: the refresh icon appears so locating
		// can be retried.
		if (address != null) {
			selectedAddress = address;
			// A non-null aid is shown with the address prefix. A null aid is shown as the current
			// location, joined with a full-width colon. Both branches set the same icon
			// visibility.
			if (selectedAddress.getAid() != null) {
				if (addressText != null) {
					loadingView.setVisibility(View.INVISIBLE);
					addressIcon.setVisibility(View.VISIBLE);
					refreshIcon.setVisibility(View.INVISIBLE);
					addressText.setText(getResources().getString(R.string.activity_store_detaillist_addr)+ address.getAddress());
				}
			} else {
				if (addressText != null) {
					loadingView.setVisibility(View.INVISIBLE);
					addressIcon.setVisibility(View.VISIBLE);
					refreshIcon.setVisibility(View.INVISIBLE);
					addressText.setText(getResources().getString(R.string.map_loc_title_cur) + "："+ address.getAddress());
				}
			}
			
			// Coordinates are stored in filterData, so every later reload, filter change or next
			// page uses this location.
			filterData.setLat(selectedAddress.getLat());
			filterData.setLng(selectedAddress.getLng());
			
			// 重新加载列表
			reloadStores();
			
		} else {
			selectedAddress = null;
			// 定位失败
			if (addressText != null) {
				loadingView.setVisibility(View.INVISIBLE);
				addressIcon.setVisibility(View.INVISIBLE);
				refreshIcon.setVisibility(View.VISIBLE);
				addressText.setText(R.string.address_location_fail);
			}
		}
	}
	
	/**
	 * 距离筛选弹层
	 */
	@SuppressLint("InflateParams")
	private void showRadiusPopup() {
		// Built once and reused; the option listeners are attached only on the first call.
		if (radiusPopup == null) {
			radiusPopup = new PopupWindow(StoreDetailListActivity.this);
			radiusPopup.setWidth(this.getScreenWidth() / 2);
			// Five option rows tall, plus 4 extra pixels.
			radiusPopup.setHeight(getResources().getDimensionPixelSize(R.dimen.druglist_radiogroup_height) * 5 + 4);
			radiusPopup.update();
			radiusPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			radiusPopup.setOutsideTouchable(true);
			radiusPopup.setAnimationStyle(R.style.AnimationDropDownPop);
			radiusPopup.setTouchInterceptor(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// An outside touch is consumed, and the popup is dismissed 100 ms later. The
					// check repeats isShowing because the popup may already have closed in
					// between.
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (radiusPopup != null && radiusPopup.isShowing()) {
									radiusPopup.dismiss();
								}
							}
						}, 100);
						return true;
					}
					return false;
				}
			});
	
			LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.view_storelist_radius_popup, null);
			
			TextView textView = (TextView) contentView.findViewById(R.id.textViewAll);
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each option sets the button label, closes the popup, stores the radius and
					// reloads page one. 0 goes with the all label, and the others are their km
					// label times 1000; for example, 3 km is stored as 3000.
					radiusButton.setText(getResources().getString(R.string.activity_store_detaillist_sort_all_default));
					radiusPopup.dismiss();
					filterData.setRadius(0);
					//重新加载列表
					reloadStores();
				}
			});
			
			TextView textView2 = (TextView) contentView.findViewById(R.id.textView1km);
			textView2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					radiusButton.setText(getResources().getString(R.string.activity_store_detaillist_sort_1km));
					radiusPopup.dismiss();
					filterData.setRadius(1000);
					//重新加载列表
					reloadStores();
				}
			});
			
			TextView textView3 = (TextView) contentView.findViewById(R.id.textView3km);
			textView3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					radiusButton.setText(getResources().getString(R.string.activity_store_detaillist_sort_3km));
					radiusPopup.dismiss();
					filterData.setRadius(3000);
					//重新加载列表
					reloadStores();
				}
			});
			
			TextView textView4 = (TextView) contentView.findViewById(R.id.textView5km);
			textView4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					radiusButton.setText(getResources().getString(R.string.activity_store_detaillist_sort_5km));
					radiusPopup.dismiss();
					filterData.setRadius(5000);
					//重新加载列表
					reloadStores();
				}
			});
			
			TextView textView5 = (TextView) contentView.findViewById(R.id.textView10km);
			textView5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					radiusButton.setText(getResources().getString(R.string.activity_store_detaillist_sort_10km));
					radiusPopup.dismiss();
					filterData.setRadius(10000);
					//重新加载列表
					reloadStores();
				}
			});
			
			radiusPopup.setContentView(contentView);
		}
	
		// Dropped 1 px below the radius button; tapping again while it is showing does nothing.
		if (radiusPopup != null && !radiusPopup.isShowing()) {
			radiusPopup.showAsDropDown(radiusButton, 0, 1);
		}
	}
	
	
	/**
	 * 筛选弹层[不限,医保]
	 */
	@SuppressLint("InflateParams")
	private void showFilterPopup() {
		if (filterPopup == null) {
			filterPopup = new PopupWindow(StoreDetailListActivity.this);
			filterPopup.setWidth(this.getScreenWidth() / 2);
			// Two option rows tall, plus 1 extra pixel.
			filterPopup.setHeight(getResources().getDimensionPixelSize(R.dimen.druglist_radiogroup_height) * 2 + 1);
			filterPopup.update();
			filterPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			filterPopup.setOutsideTouchable(true);
			filterPopup.setAnimationStyle(R.style.AnimationDropDownPop);
			filterPopup.setTouchInterceptor(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (filterPopup != null && filterPopup.isShowing()) {
									filterPopup.dismiss();
								}
							}
						}, 100);
						return true;
					}
					return false;
				}
			});
	
			LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.view_storelist_popup, null);
			TextView textView = (TextView) contentView.findViewById(R.id.textViewUnlimited);
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlimited stores yb 0 with the gray arrow and the other option stores 1 with
					// the blue arrow, so the blue arrow appears only while yb is 1.
					filterButton.setText(getResources().getString(R.string.activity_druglist_sort_unlimited));
					filterButton.setCompoundDrawables(null, null, arrowGrayDrawable, null);
					filterPopup.dismiss();
					filterData.setYb(0);
					//重新加载列表
					reloadStores();
				}
			});
	
			TextView textView2 = (TextView) contentView.findViewById(R.id.textViewInsurance);
			textView2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					filterButton.setText(getResources().getString(R.string.activity_druglist_sort_insurance));
					filterButton.setCompoundDrawables(null, null, arrowBlueDrawable, null);
					filterPopup.dismiss();
					filterData.setYb(1);
					//重新加载列表
					reloadStores();
				}
			});
			
			filterPopup.setContentView(contentView);
		}
	
		if (filterPopup != null && !filterPopup.isShowing()) {
			filterPopup.showAsDropDown(filterButton, 0, 1);
		}
	}

	/**
	 * 获取屏幕宽度
	 * @return
	 */
	private int getScreenWidth() {
		// Uses the right edge of the visible display frame as the width; both popups take half of
		// it.
		Rect outRect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		return outRect.right;
	}
	
	/**
	 * 重新加载门店列表
	 */
	private void reloadStores() {
		// Always requests page one and, on success, replaces storeList instead of appending to it.
		loadStores(false);
	}
	
	/**
	 * 加载门店列表
	 * @param isLoadMore
	 */
	private void loadStores(final boolean isLoadMore) {
		// Example: once page 2 has loaded, pageNo is 2, so a load-more asks for 1 + 2 = 3. A
		// reload always asks for 1.
		int tmpPageNo = 1;
		if (isLoadMore) {
			// 加载后一页，将页数加1
			tmpPageNo += pageNo;
		}
		//获取Service服务
		StoreListService storeListService = new ServiceBuilder<StoreListService>(StoreDetailListActivity.this, HttpUrlStore.loadStoreHttpUrl(this), StoreListService.class).create();
		// With no service no request is sent and no callback will run, so the pull indicator is
		// closed here before returning.
		if(storeListService == null){
			// 下拉翻页组件关闭刷新
			storeRefreshList.onRefreshComplete();
			return ;
		}
		
		// 显示数据请求中动画
		if(progressDialog != null && !progressDialog.isShow()){
			progressDialog.showLoading(null);
		}
		
		// The keyword is saved on every load that carries it, including pull-down and load-more;
		// saveSearchHistory skips repeats.
		if(StringUtils2.isNotEmpty(keyword)){
			saveSearchHistory(keyword);
			filterData.setName(keyword);
		}else{
			filterData.setName(null);
		}
		
		//发送请求
		storeListService.getList(CityPrefs.getCityId(this), String.valueOf(tmpPageNo), filterData, new ApiCallback<PaginationEntity<StoreEntity>>(StoreDetailListActivity.this, new TypeReference<PaginationEntity<StoreEntity>>() { }) {
			
			@Override
			public void onSuccess(int statusCode, List<Header> headers, PaginationEntity<StoreEntity> result) {
				
				// A reload replaces the list, while a load-more appends to it.
				if (!isLoadMore) {
					// 全新加载
					storeList.clear();
				}
				// A null result leaves pageNo and the list contents unchanged, but the refresh and
				// loading state still end below.
				if (result != null) {
					pageNo = result.getPageNo();
					storeList.addAll(result.getList());
				}
				
				storeAdapter.notifyDataSetChanged();
				
				if (storeList.isEmpty()) {
					// Attached only once the list is empty; ListView then shows or hides it
					// according to the adapter's count.
					listView.setEmptyView(emptyView);
				} 
				
				// 下拉翻页组件关闭刷新
				storeRefreshList.onRefreshComplete();
				
				// 隐藏数据请求中动画
				if(progressDialog != null && progressDialog.isShow()){
					progressDialog.hideLoading();
				}
			}
			
			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable throwable) {
				// Only error codes from -9 to 9 show a non-empty message as a toast. Every failure
				// is logged and ends the refresh and loading state.
				if((errorCode > -10) && (errorCode < 10)){
					// 服务器连接失败的错误信息，显示服务器错误的提示文言
					if(StringUtils2.isNotEmpty(message)){
						Toast.makeText(StoreDetailListActivity.this, message,Toast.LENGTH_LONG).show();
					}
				}
				Logger.e(StoreDetailListActivity.class, message);
				
				// 下拉翻页组件关闭刷新
				storeRefreshList.onRefreshComplete();
				
				// 隐藏数据请求中动画
				if(progressDialog != null && progressDialog.isShow()){
					progressDialog.hideLoading();
				}
				
			}
		});
	}
	
	/**
	 * 保存搜索记录
	 * @param str
	 */
	private void saveSearchHistory(String str){
		// History is one preference string in which each entry ends with a comma, newest first.
		String history = PrefUtils.getSharePrefStr(this, "pref_search_store_history");
		if(history == null){
			history ="";
		}
		// 记录以逗号结尾，前补逗号后按完整条目比较
		if(!("," + history).contains(","+str+",")){
			StringBuilder sb = new StringBuilder(history);
			sb.insert(0, str+",");
			PrefUtils.setSharePref(this, "pref_search_store_history",sb.toString());			
		}
	}
	

	/**
	 * 显示搜索历史
	 */
	private void showSearchHistory(){
		String history = PrefUtils.getSharePrefStr(StoreDetailListActivity.this, "pref_search_store_history");
		if(history == null){
			// With no saved history, any earlier suggestion adapter is removed.
			searchInput.setAdapter((ArrayAdapter<String>) null);
			return;
		}
		// split drops the trailing empty piece, so "c,b,a," yields c, b and a.
		String[] hisArrays = history.split(",");
		historyAdapter = new ArrayAdapter<String>(StoreDetailListActivity.this, R.layout.view_login_history_item, hisArrays);
		// New entries are prepended, so keeping the first 50 keeps the 50 most recent.
		if(hisArrays.length > 50 ){
			//如果超过五十条历史记录则只取50条显示
			String[] data = new String[50];
			System.arraycopy(hisArrays, 0, data, 0, 50);
			historyAdapter = new ArrayAdapter<String>(StoreDetailListActivity.this, R.layout.view_login_history_item, data);
		} 
		searchInput.setAdapter(historyAdapter);
		// A threshold of 1 makes suggestions appear once a single character is typed.
		searchInput.setThreshold(1);
		searchInput.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 加载门店列表
	 *
	 */
	public interface StoreListService{
		
		/**
		 * 加载门店列表
		 * @param cityId
		 * @param pageno
		 * @param filterData
		 * @param callback
		 */
		@POST("/dhgy/storelist/{cityid}/{pageno}.ch")
		void getList(@Path("cityid") String cityId, @Path("pageno") String pageno, @Body StoreFilterData filterData, ApiCallback<PaginationEntity<StoreEntity>> callback);
	}
}
