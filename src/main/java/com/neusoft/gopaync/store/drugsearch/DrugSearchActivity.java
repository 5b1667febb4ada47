/*
 * Runs a drug product search screen: the user types a keyword, or taps a hot word or history
 * entry, and the activity sends a paged product-list request to the store service, then shows the
 * results in a list that loads further pages when pulled up at the bottom. All requests share one
 * ProductFilterExtend, which carries the store from the launching intent, the insurance flag from
 * the filter popup, the coordinates from the address loader or address picker, and the current
 * keyword. A logged-in user gets the cookie-carrying endpoints and an anonymous user the plain
 * ones, both for products and for hot words. Searched keywords are kept newest first in a
 * comma-separated preference that feeds the history list and the input's autocomplete.
 */
package com.neusoft.gopaync.store.drugsearch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.core.util.PrefUtils;
import com.neusoft.gopaync.function.account.LoginCallback;
import com.neusoft.gopaync.function.account.LoginManager;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.address.AddressLoader2;
import com.neusoft.gopaync.function.address.data.AddressEntity;
import com.neusoft.gopaync.function.druglist.data.ProductFilterExtend;
import com.neusoft.gopaync.function.druglist.data.VProductListFilterEntity;
import com.neusoft.gopaync.function.drugsearch.data.HotWordsMongoEntity;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.neusoft.gopaync.store.druglist.DrugListActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.POST;

/**
 * 
 * 药品搜索页面
 * 
 */
public class DrugSearchActivity extends SiActivity {
	
	// 热搜词彩色样式
	public static final int[] HOT_COLORS = {R.color.hot_drug_color01, R.color.hot_drug_color02,
			R.color.hot_drug_color03, R.color.hot_drug_color04, R.color.hot_drug_color05,
			R.color.hot_drug_color06, R.color.hot_drug_color07, R.color.hot_drug_color08,
			R.color.hot_drug_color09};
	
	//上方的actionbar
	private ActionBar actionBar;

	//搜索输入框
	private AutoCompleteTextView searchEdit;
	
	//搜索后的结果    页面 layout
	private RelativeLayout searchResultLayout;
	
	//显示药品列表
	private PullToRefreshListView pullListView;
	/**
	 * Inner ListView of pullListView; the empty view and the image-pausing scroll listener are
	 * attached here rather than to the pull wrapper.
	 */
	private ListView listView;
	/**
	 * Built over the shared results list, so the request callbacks change that list in place and
	 * only call notifyDataSetChanged.
	 */
	private com.neusoft.gopaync.function.druglist.DrugListAdapter drugListAdapter;
	
	// 控制显示/隐藏历史搜索记录layout
	private RelativeLayout historyLayout;
	private LinearLayout hotWordsLayout;

	// 控制显示/隐藏历史搜索记录列表
	private RelativeLayout historyListLayout;
	private ListView historyListView;
	

	// 提示文字
	private TextView emptyView;
	
	// 搜索结果相关
	private List<VProductListFilterEntity> results;
	/**
	 * One filter object is reused for every product request, so the store, insurance, location and
	 * keyword settings persist from one search to the next until overwritten.
	 */
	private ProductFilterExtend filter;
	
	private com.neusoft.gopaync.function.drugsearch.DrugSearchHistoryAdapter historyAdapter;	
	private ArrayAdapter<String> suggestAdapter;
	
	/**
	 * Replaced with a fresh list from each successful hot-words response, not merged with earlier
	 * words.
	 */
	private ArrayList<String> hotWords;	// 热搜词数组
	
	private RadioGroup sortGroup;	// 排序组控件

	// 排序元素
	private DrugListActivity.SortType sortType = DrugListActivity.SortType.none;
	private RadioButton priceButton;
	private RadioButton filterButton;
	private RadioGroup.OnCheckedChangeListener sortChangeListener;
	private Drawable priceArrowUp;
	private Drawable priceArrowDown;

	// 筛选元素
	private PopupWindow filterPopup;	// 筛选窗体
	private LinearLayout filterPopupView;
	private RadioButton unlimitedButton;
	private RadioButton insuranceButton;
	private Button filterOkButton;

	// 地址元素
	private RelativeLayout addressLayout;
	private TextView addressText;
	private ImageView addressIcon;
	private ImageView refreshIcon;
	private SpinKitView loadingView;
	private AddressLoader2 addressLoader;
	/**
	 * Null while no location is known or after a lookup fails; otherwise its id decides the
	 * address label and its coordinates go into the filter.
	 */
	private AddressEntity selectedAddress = null;
	
	private String cityId;
	private String searchStore;
	private String searchCategory;
	private String searchIndications;
	/**
	 * Last submitted search text; sort taps, the filter OK button, the address picker and
	 * pull-to-load all reuse it until performSearch or a hot-word tap replaces it.
	 */
	private String keyword;
	
	// 当前页码
	private int currentPage = 1;


	/**
	 * The order is required: initView finds the views that initData configures, and initData
	 * builds the action bar that supplies searchEdit, which initEvent then wires up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drugsearch);
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		searchResultLayout = (RelativeLayout) findViewById(R.id.searchResultLayout);
		sortGroup = (RadioGroup) findViewById(R.id.radioGroupDruglist);
		emptyView = (TextView) findViewById(R.id.textViewDruglistEmpty);
		priceButton = (RadioButton) findViewById(R.id.radioButtonDruglistPrice);
		filterButton = (RadioButton) findViewById(R.id.radioButtonDruglistFilter);
		emptyView.setText(getResources().getString(R.string.activity_search_empty));
		addressLayout = (RelativeLayout) findViewById(R.id.layoutAddress);
		addressText = (TextView) findViewById(R.id.textViewAddress);
		addressIcon = (ImageView) findViewById(R.id.imageViewAddress);
		refreshIcon = (ImageView) findViewById(R.id.imageViewRefresh);
		loadingView = (SpinKitView) findViewById(R.id.skLoading);
		pullListView = (PullToRefreshListView) findViewById(R.id.druglistListView);
		// PULL_FROM_END means only pulling past the bottom fires onRefresh, which loads the next
		// page and appends it; there is no pull-down reload.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullListView.setScrollingWhileRefreshingEnabled(true);
		listView = pullListView.getRefreshableView();
		
		// 筛选弹出框控件
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The popup layout is inflated once here with no parent and later handed to the
		// PopupWindow built in showFilterPopup, so its radio buttons keep their state between
		// openings.
		filterPopupView = (LinearLayout)mLayoutInflater.inflate(R.layout.view_druglist_popup,null);
		unlimitedButton = (RadioButton) filterPopupView.findViewById(R.id.radioButtonUnlimited);
		insuranceButton = (RadioButton) filterPopupView.findViewById(R.id.radioButtonInsurance);
		filterOkButton = (Button) filterPopupView.findViewById(R.id.buttonFilterOK);
		
		historyLayout = (RelativeLayout) findViewById(R.id.searchHistoryLayout);
		hotWordsLayout = (LinearLayout) findViewById(R.id.searchHotLayout);
		historyListLayout = (RelativeLayout) findViewById(R.id.historyListLayout);
		historyListView = (ListView) findViewById(R.id.historyListView);
		
		priceArrowUp = getResources().getDrawable(R.drawable.selector_checked_tab_druglist_up);
		priceArrowDown = getResources().getDrawable(R.drawable.selector_checked_tab_druglist_down);
		// setCompoundDrawables draws a drawable using its current bounds, so without these bounds
		// the price arrows would be drawn with zero size.
		priceArrowUp.setBounds(0, 0, priceArrowUp.getMinimumWidth(), priceArrowUp.getMinimumHeight());
		priceArrowDown.setBounds(0, 0, priceArrowDown.getMinimumWidth(), priceArrowDown.getMinimumHeight());
	}

	@Override
	protected void initData() {
		filter = new ProductFilterExtend(this);
		cityId = CityPrefs.getCityId(this);
		
		/**
		 * 获得 => 门店, 分类,适应症等
		 */
		searchStore = getIntent().getStringExtra("search_store");
		searchCategory = getIntent().getStringExtra("search_category");
		searchIndications = getIntent().getStringExtra("search_indications");

		// When the launching intent names a store, the filter is limited to that single store for
		// every search on this screen.
		if (null != searchStore) {
			List<String> stores = new ArrayList<String>();
			stores.add(searchStore);
			filter.setStores(stores);
		}
		
		// 取消
		View.OnClickListener backListener = new View.OnClickListener() {
			public void onClick(View view) {
				onBackPressed();
			}
		};

		// 搜索
		View.OnClickListener searchListener = new View.OnClickListener() {
			public void onClick(View view) {
				performSearch();
			}
		};

		// 设置actionbar
		actionBar = ActionBarHelper.getDrugSearchActionBar(getSupportActionBar(), backListener,
				searchListener);
		// searchEdit exists only once this line has run, which is why loadProducts returns early
		// while it is still null.
		searchEdit = (AutoCompleteTextView) actionBar.getCustomView().findViewById(
				R.id.autoCompleteTextViewSearch);
		searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		
		// Only the default and sales tabs are handled here; the price tab is left to its click
		// listener so that tapping it again while checked can flip the direction. Each change
		// reloads from page 1.
		sortChangeListener = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int id) {
				switch (id) {
				case R.id.radioButtonDruglistMultiple:
					sortType = DrugListActivity.SortType.none;
					loadProducts(false, sortType);
					break;
				case R.id.radioButtonDruglistQuantity:
					sortType = DrugListActivity.SortType.sales;
					loadProducts(false, sortType);
					break;	
				}
			}
		};
		
		refreshIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Puts the address bar into its searching state (spinner on, icons hidden);
				// onAddressFound or onAddressNotFound restores the icons when the lookup ends.
				if(addressText!=null){
					loadingView.setVisibility(View.VISIBLE);
					addressIcon.setVisibility(View.INVISIBLE);
					refreshIcon.setVisibility(View.INVISIBLE);
					addressText.setText(R.string.address_location_searching);
				}
				addressLoader.getData();
			}
		});
		
		// A found address goes through updateAddress; on failure the coordinates are cleared from
		// the filter so later product requests are no longer tied to a location.
		addressLoader = new AddressLoader2(this) {
			@Override
			protected void onAddressFound(AddressEntity entity) {
				updateAddress(entity);
			}

			@Override
			protected void onAddressNotFound() {
				selectedAddress = null;
				if(addressText!=null){
					loadingView.setVisibility(View.INVISIBLE);
					addressIcon.setVisibility(View.INVISIBLE);
					refreshIcon.setVisibility(View.VISIBLE);
					addressText.setText(R.string.address_location_fail);;
				}
				filter.setLat(null);
				filter.setLng(null);
			}
		};
		
		// The first location lookup starts right away at startup, with the same searching state
		// that the refresh icon shows.
		selectedAddress = null;
		if(addressText!=null){
			loadingView.setVisibility(View.VISIBLE);
			addressIcon.setVisibility(View.INVISIBLE);
			refreshIcon.setVisibility(View.INVISIBLE);
			addressText.setText(R.string.address_location_searching);
		}
		addressLoader.getData();	
		
		// Must be created before initEvent, which hands this same list to the drug list adapter.
		results = new ArrayList<VProductListFilterEntity>();
		
		// 加载热搜词
		loadHotWords();
	}

	/**
	 * Reads and trims the input, hides the keyboard and loads page 1 with the current sort.
	 */
	private void performSearch() {
		keyword = searchEdit.getText().toString().trim();
		// 搜索的时候 隐藏键盘
		hideKeyboard();
		loadProducts(false, sortType);
	}
	
	
	@Override
	protected void initEvent() {
		// 历史搜索列表视图
		View historyView = getLayoutInflater().inflate(R.layout.view_search_clear_history,
				historyListView, false);
		Button historyClearButton = (Button) historyView.findViewById(R.id.buttonClear);
		historyClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Writes null to the history preference, rebuilds the adapters from what is now
				// stored, and hides the history list.
				clearSearchHistory();
				refreshHistory();
				historyListLayout.setVisibility(View.GONE);
			}
		});
		historyListView.addFooterView(historyView);

		// 点击搜索或者按下回车搜索
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// Handles both the keyboard's search action and a hardware Enter key; the event is
				// null for plain IME actions, hence the null check. Returning true consumes the
				// action.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH)
						|| ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					performSearch();
					return true;
				}
				return false;
			}
		});
		
		// 排序切换
		sortGroup.setOnCheckedChangeListener(sortChangeListener);

		priceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Any state other than price-descending switches to descending with the down
				// arrow, so the first tap sorts high to low and the next tap flips it to ascending
				// with the up arrow.
				if (sortType.equals(DrugListActivity.SortType.pricedesc)) {
					priceButton.setCompoundDrawables(null, null, priceArrowUp,
							null);
					sortType = DrugListActivity.SortType.priceasc;
				} else {
					priceButton.setCompoundDrawables(null, null, priceArrowDown,
							null);
					sortType = DrugListActivity.SortType.pricedesc;
				}
				loadProducts(false, sortType);
			}
		});
		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showFilterPopup();
			}
		});
		addressLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The address picker is opened from inside the login callback with request code 0,
				// which onActivityResult checks; CurrentAid passes the current address id or null
				// when none is selected.
				LoginManager.run(DrugSearchActivity.this, new LoginCallback() {

					@Override
					public void execute() {
						Intent i = new Intent();
						i.putExtra("CurrentAid", selectedAddress != null ? selectedAddress.getAid()
								: null);
						i.putExtra("showLoc", true);
						i.setClass(DrugSearchActivity.this, AddressManagementActivity.class);
						startActivityForResult(i, 0);
					}
				});
			}
		});
		unlimitedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The insurance radio buttons only change the filter; no request is sent until OK
				// is pressed or some other reload runs.
				filter.setInsurance(false);
			}
		});
		insuranceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				filter.setInsurance(true);
			}
		});
		filterOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(filterPopup != null && filterPopup.isShowing()){
					filterPopup.dismiss();
				}
				// Dismisses the popup if it is open and reloads from page 1 with the updated
				// insurance setting.
				loadProducts(false, sortType);
			}
		});
		emptyView.setVisibility(View.GONE);
		drugListAdapter = new com.neusoft.gopaync.function.druglist.DrugListAdapter(this, results,
				false);
		pullListView.setAdapter(drugListAdapter);
		// Each pull at the bottom stamps the last-refresh label with the current date and time,
		// then requests the page after currentPage and appends it.
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 更新显示上次刷新时间
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				pullListView.getLoadingLayoutProxy().setLastUpdatedLabel(
						getString(R.string.pulltorefresh_last_refresh) + label);
				loadProducts(true, sortType);
			}
		});
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		// The screen starts in history and hot-words mode; the results layout appears only after
		// the first successful product response.
		showResultList(false);
	}

	@Override
	public void onBackPressed() {
		hideKeyboard();
		super.onBackPressed();
	}
	
	//监听 地址选择器
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 0 is the address picker; a returned address replaces the current one and
		// the list reloads from page 1 with the new coordinates.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			AddressEntity address = (AddressEntity) intent.getSerializableExtra("AddressEntity");
			updateAddress(address);
			loadProducts(false, sortType);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Switches between the results layout and the history/hot-words layout; returning to history
	 * also rebuilds the history adapters from the preference.
	 */
	private void showResultList(boolean visible) {
		if (visible) {
			historyLayout.setVisibility(View.GONE);			
			drugListAdapter.notifyDataSetChanged();
			searchResultLayout.setVisibility(View.VISIBLE);
		} else {
			historyLayout.setVisibility(View.VISIBLE);
			refreshHistory();

			// The history list is shown only when the last built autocomplete adapter has at least
			// one entry.
			if ((suggestAdapter!=null) && (suggestAdapter.getCount()>0)) {
				historyListLayout.setVisibility(View.VISIBLE);
			} else {
				historyListLayout.setVisibility(View.GONE);
			}
			drugListAdapter.notifyDataSetChanged();
			searchResultLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Closes any open filter popup, picks the page number and sends the request through the login
	 * or anonymous variant; results reach the UI only in the callbacks.
	 */
	private void loadProducts(final boolean append, final DrugListActivity.SortType sort) {
		if(searchEdit==null){
			return;
		}
		if (null != filterPopup && filterPopup.isShowing()) {
			filterPopup.dismiss();
		}
		// A fresh search or a sort or filter change asks for page 1; appending asks for the page
		// after the last one the server reported, e.g. currentPage 3 requests page 4.
		final int page = append ? currentPage + 1 : 1;
		// 下载
		if (LoginModel.hasLogin()) {
			requestProductsLogin(append, sort, page);
		} else {
			requestProductsLogout(append, sort, page);
		}
	}

	private void requestProductsLogin(final boolean append, final DrugListActivity.SortType sort,
			final int page) {
		// Session cookies are attached so the logged-in endpoint can identify the user.
		CookieStore cookieStore = new CookieStore(this);

		String baseUrl = HttpUrlStore.loadStoreHttpUrl(this);
		DrugListActivity.ProductListApi productApi = new ServiceBuilder<DrugListActivity.ProductListApi>(this,
				baseUrl, DrugListActivity.ProductListApi.class).setCookie(cookieStore).create();
		// If no API instance is built, the refresh spinner is stopped so a pending pull does not
		// stay stuck.
		if (null == productApi) {
			pullListView.onRefreshComplete();
			return;
		}
		// A non-empty keyword is added to history and set on the filter; otherwise the keyword is
		// set to null so an earlier keyword does not linger in the shared filter.
		if (StringUtils2.isNotEmpty(keyword)) {
			saveSearchHistory(keyword);
			filter.setKeyword(keyword);
		} else {
			filter.setKeyword(null);
		}
		productApi.getListLogin(sort.toString(), String.valueOf(page), filter,
				new ApiCallback<PaginationEntity<VProductListFilterEntity>>(this,
						new TypeReference<PaginationEntity<VProductListFilterEntity>>() {
						}) {
					@Override
					public void onSuccess(int statusCode, List<Header> headers,
							PaginationEntity<VProductListFilterEntity> data) {
						// The results layout is shown first; a new search clears the old items,
						// while an appended page keeps them and adds the new ones after.
						showResultList(true);
						if (!append) {
							results.clear();
						}
						// Stores the page number from the response, which is the base for the next
						// append.
						setCurrentPage(data.getPageNo());
						results.addAll(data.getList());
						drugListAdapter.notifyDataSetChanged();
						// The empty-view message is attached only when the combined list is empty
						// after this response.
						if (results.isEmpty()) {
							listView.setEmptyView(emptyView);
						}
						pullListView.onRefreshComplete();
					}
					
					@Override
					public void onFailure(int statusCode, List<Header> headers, int errorCode,
							String errorMessage, Throwable ex) {
						// Only error codes from -9 to 9 show a toast, and only when there is a
						// message; every failure is logged and the refresh spinner is stopped.
						if (errorCode > -10 && errorCode < 10) {
							if (StringUtils2.isNotEmpty(errorMessage)) {
								Toast.makeText(DrugSearchActivity.this, errorMessage, Toast.LENGTH_LONG).show();
							}
						}
						Logger.e(DrugSearchActivity.class, errorMessage);
						pullListView.onRefreshComplete();
					}
				});
	}
	
	/**
	 * Same flow as requestProductsLogin, but the API is built without cookies and calls the
	 * logged-out list endpoint.
	 */
	private void requestProductsLogout(final boolean append, final DrugListActivity.SortType sort,
			final int page) {
		String baseUrl = HttpUrlStore.loadStoreHttpUrl(this);
		DrugListActivity.ProductListApi productApi = new ServiceBuilder<DrugListActivity.ProductListApi>(this,
				baseUrl, DrugListActivity.ProductListApi.class).create();
		if (null == productApi) {
			pullListView.onRefreshComplete();
			return;
		}
		if (StringUtils2.isNotEmpty(keyword)) {
			saveSearchHistory(keyword);
			filter.setKeyword(keyword);
		} else {
			filter.setKeyword(null);
		}
		productApi.getListLogout(sort.toString(), String.valueOf(page), filter,
				new ApiCallback<PaginationEntity<VProductListFilterEntity>>(this,
						new TypeReference<PaginationEntity<VProductListFilterEntity>>() {
						}) {
					@Override
					public void onSuccess(int statusCode, List<Header> headers,
							PaginationEntity<VProductListFilterEntity> data) {
						showResultList(true);
						if (!append) {
							results.clear();
						}
						setCurrentPage(data.getPageNo());
						results.addAll(data.getList());
						drugListAdapter.notifyDataSetChanged();
						if (results.isEmpty()) {
							listView.setEmptyView(emptyView);
						}
						pullListView.onRefreshComplete();
					}
					
					@Override
					public void onFailure(int statusCode, List<Header> headers, int errorCode,
							String errorMessage, Throwable ex) {
						if (errorCode > -10 && errorCode < 10) {
							if (StringUtils2.isNotEmpty(errorMessage)) {
								Toast.makeText(DrugSearchActivity.this, errorMessage, Toast.LENGTH_LONG).show();
							}
						}
						Logger.e(DrugSearchActivity.class, errorMessage);
						pullListView.onRefreshComplete();
					}
				});
	}

	// 获取热搜词
	private void loadHotWords() {
    	//获取热搜词
		ServiceBuilder<HotWordsApi> hotWordsServiceBuilder = new ServiceBuilder<HotWordsApi>(this, HttpUrlStore.loadStoreHttpUrl(this), HotWordsApi.class);
		// Cookies are attached only for a logged-in user, matching the later choice between the
		// .do endpoint (logged in) and the .ch endpoint (anonymous).
		if (LoginModel.hasLogin()) {
			CookieStore cookieStore = new CookieStore(this);
			hotWordsServiceBuilder.setCookie(cookieStore);
		}
    	HotWordsApi hotWordsApi = hotWordsServiceBuilder.create();
    	if (null == hotWordsApi) {
			return;
		}
    	if (LoginModel.hasLogin()) {
    		hotWordsApi.getHotwordsList_do(new ApiCallback<HotWordsMongoEntity>(DrugSearchActivity.this, HotWordsMongoEntity.class) {
    			@Override
    			public void onSuccess(int statusCode, List<Header> headers, HotWordsMongoEntity data) {
    				if (null != data) {						
    					// The response's word array is copied into a new list, then laid out as
    					// tag rows by showHotWords.
    					hotWords = new ArrayList<String>(Arrays.asList(data.getWords()));
    					showHotWords(hotWords);
    				}
    			}
    			
    			@Override
    			public void onFailure(int statusCode, List<Header> headers, int errorCode,
    					String errorMessage, Throwable ex) {
    				if (errorCode > -10 && errorCode < 10) {
						if (StringUtils2.isNotEmpty(errorMessage)) {
							Toast.makeText(DrugSearchActivity.this, errorMessage, Toast.LENGTH_LONG).show();
						}
					}
					Logger.e(DrugSearchActivity.class, errorMessage);
    			}
    		});			
		} else {
			hotWordsApi.getHotwordsList(new ApiCallback<HotWordsMongoEntity>(DrugSearchActivity.this, HotWordsMongoEntity.class) {
    			@Override
    			public void onSuccess(int statusCode, List<Header> headers, HotWordsMongoEntity data) {
    				if (null != data) {						
    					hotWords = new ArrayList<String>(Arrays.asList(data.getWords()));
    					showHotWords(hotWords);
    				}
    			}
    			
    			@Override
    			public void onFailure(int statusCode, List<Header> headers, int errorCode,
    					String errorMessage, Throwable ex) {
    				if (errorCode > -10 && errorCode < 10) {
						if (StringUtils2.isNotEmpty(errorMessage)) {
							Toast.makeText(DrugSearchActivity.this, errorMessage, Toast.LENGTH_LONG).show();
						}
					}
					Logger.e(DrugSearchActivity.class, errorMessage);
    			}
    		});				
		}
	}
	
	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	/**
	 * Prepends the query followed by a comma, so the newest entry comes first; e.g.
	 * "aspirin,ibuprofen," plus query "vitamin" becomes "vitamin,aspirin,ibuprofen,".
	 */
	private void saveSearchHistory(String query) {
		// 原有的搜索记录 读出来
		String oldRecord = PrefUtils.getSharePrefStr(this, "pref_search_history");
		if (null == oldRecord) {
			oldRecord = "";
		}
		// Skips the write when the stored string already contains the query followed by a comma;
		// this is what keeps repeated page loads of one search from adding it again.
		if (!oldRecord.contains(query + ",")) {
			StringBuilder sb = new StringBuilder(oldRecord);
			sb.insert(0, query + ",");
			PrefUtils.setSharePref(this, "pref_search_history", sb.toString());
		}
	}

	private void clearSearchHistory() {
		PrefUtils.setSharePref(this, "pref_search_history", null);
	}
	
	/**
	 * 刷新 历史搜索记录菜单内容
	 */
	private void refreshHistory() {
		// 原有的搜索记录 读出来，用","切分
		String history = PrefUtils.getSharePrefStr(this, "pref_search_history");
		
		// With no stored history both lists lose their adapters; suggestAdapter itself keeps its
		// last value.
		if (null == history) {
			historyListView.setAdapter(null);
			searchEdit.setAdapter(null);
			return;
		}
		// Splitting drops the trailing empty piece, so "a,b," yields two entries.
		String[] set = history.split(",");
		
		// 搜索框 自动提示
		suggestAdapter = new ArrayAdapter<String>(this, R.layout.view_login_history_item, set);
		
		// 弹出界面的 下拉历史记录
		historyAdapter = new com.neusoft.gopaync.function.drugsearch.DrugSearchHistoryAdapter(this, Arrays.asList(set));
		
		// 如果长度>50  只显示50 条
		if (set.length > 50) {
			// With more than 50 entries only the first 50 are kept, which are the newest because
			// entries are prepended; both adapters are rebuilt from this shortened array.
			String[] newSet = new String[50];
			System.arraycopy(set, 0, newSet, 0, 50);
			suggestAdapter = new ArrayAdapter<String>(this, R.layout.view_login_history_item, newSet);
			historyAdapter = new com.neusoft.gopaync.function.drugsearch.DrugSearchHistoryAdapter(this, Arrays.asList(newSet));
		}
		historyListView.setAdapter(historyAdapter);
		searchEdit.setAdapter(suggestAdapter);
		// A threshold of 1 makes autocomplete suggestions appear after the first typed character.
		searchEdit.setThreshold(1);
		searchEdit.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	// 填写关键字段 并搜索
	public void putKeyWordsIntoAndSearch(String text) {
		// Fills the input, puts the cursor at the end and closes any suggestion dropdown before
		// searching, so the dropdown does not cover the results.
		searchEdit.setText(text);
		searchEdit.setSelection(text.length());
		searchEdit.dismissDropDown();

		keyword = text;
		// Uses the default sort for this request only; the sortType field is not changed, so later
		// reloads go back to the user's chosen sort.
		loadProducts(false, DrugListActivity.SortType.none);
		
		hideKeyboard();
	}

	private TextView createHotWordView(final String keyword) {
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = 15;
		params.rightMargin = 15;
		params.topMargin = 10;
		params.bottomMargin = 10;
		
        TextView textView = new TextView(this);
        textView.setText(keyword);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(20, 15, 20, 15);
        // Math.random() is below 1, so the index falls in 0 to 8 and always picks one of the nine
        // HOT_COLORS.
        int i = (int)(Math.random() * HOT_COLORS.length);
        textView.setBackgroundColor(getResources().getColor(HOT_COLORS[i]));
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setGravity(Gravity.CENTER);
        textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				putKeyWordsIntoAndSearch(keyword);
			}
		});
        
        return textView;		
	}
	
	// 每行
	private LinearLayout createHotWordRow(LinearLayout.LayoutParams params) {
		// Each row spans the parent's width and centres its tags horizontally.
		LinearLayout row = new LinearLayout(getApplicationContext());
		row.setLayoutParams(params);
        row.setGravity(Gravity.CENTER);
        return row;
	}
	
	// 显示热搜词
	private void showHotWords(ArrayList<String> keywords) {		
				
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);		
		float rowWidth = 0;
	    // Rows are filled against the full display width in pixels.
	    int screenWidth = getWindowManager().getDefaultDisplay().getWidth();                 //  屏幕宽度
		
        LinearLayout tsl = null;
        for (String keyword : keywords) {
        	TextView textView = createHotWordView(keyword);
        	
        	//  文字宽度加上左右内边距与外边距
            int paddingLeft = 40;  
            int paddingRight = 30;
            // The extra 70 equals the tag's left and right padding (20 + 20) plus its left and
            // right margins (15 + 15), as set in createHotWordView.
            float textWidth = textView.getPaint().measureText(keyword) + paddingLeft + paddingRight; 
            rowWidth += textWidth;
            // Starts a new row for the first tag or when adding this tag would pass the screen
            // width; e.g. on a 1080-pixel screen, tags 170 pixels wide each fit six per row
            // (1020), and the seventh (1190) opens a new row whose running width restarts at 170.
            if (tsl == null || rowWidth > screenWidth) { 
                // 创建新的菜单行
            	tsl = createHotWordRow(rowParams);
            	hotWordsLayout.addView(tsl);
            	rowWidth = textWidth;
            }
             
            tsl.addView(textView);	// 添加菜单项	
        }

        // 输入框获取焦点 并且开启软键盘
        searchEdit.requestFocus();
        // After the tags are laid out, the search input takes focus and the soft keyboard is asked
        // to show, so the user can type straight away.
        searchEdit.setFocusableInTouchMode(true);
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.showSoftInput(searchEdit, 2);
	}
	
	@SuppressLint("InflateParams")
	private void showFilterPopup(){
		// The popup is built lazily on first use and then reused; later calls only sync the radio
		// buttons and show it again.
		if(filterPopup==null){
			filterPopup = new PopupWindow(this);
			filterPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			filterPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			filterPopup.update();
			filterPopup.setBackgroundDrawable(new ColorDrawable(0));
			filterPopup.setOutsideTouchable(true);
			filterPopup.setAnimationStyle(R.style.AnimationMorePop);
			filterPopup.setTouchInterceptor(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {

					// A touch outside the popup is consumed and the popup is dismissed 100 ms
					// later through a Handler; the check inside run skips dismissing a popup that
					// has already closed.
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if(filterPopup != null && filterPopup.isShowing()){
									filterPopup.dismiss();
								}			
							}
						}, 100);

						return true;
					}
					return false;
				}
			});
			filterPopup.setContentView(filterPopupView);
		}
		
		//设置默认选中
		if(filter.isInsurance()){
			unlimitedButton.setChecked(false);
			insuranceButton.setChecked(true);
		}else{
			unlimitedButton.setChecked(true);
			insuranceButton.setChecked(false);
		}
		// Shows the popup below the filter button, offset 2 pixels down, unless it is already on
		// screen.
		if(filterPopup != null && !filterPopup.isShowing()){
			filterPopup.showAsDropDown(filterButton,0,2);
		}
	}
	
	/**
	 * Used both by the location loader and by the address picker result; a null entity puts the
	 * bar into the failed state and clears the coordinates.
	 */
	private void updateAddress(AddressEntity entity) {
		if (entity != null) {
			selectedAddress = entity;
			//收货地址
			if(selectedAddress.getAid()!=null){
				if(addressText!=null){
					loadingView.setVisibility(View.INVISIBLE);
					addressIcon.setVisibility(View.VISIBLE);
					refreshIcon.setVisibility(View.INVISIBLE);
					addressText.setText(getResources().getString(R.string.activity_store_detaillist_addr)+entity.getAddress());
				}
			}else{
				//定位地址
				if(addressText!=null){
					loadingView.setVisibility(View.INVISIBLE);
					addressIcon.setVisibility(View.VISIBLE);
					refreshIcon.setVisibility(View.INVISIBLE);
					addressText.setText(getResources().getString(R.string.map_loc_title_cur)+"："+entity.getAddress());
				}
			}
			// The coordinates take effect only on the next product request; updateAddress itself
			// does not reload.
			filter.setLat(selectedAddress.getLat());
			filter.setLng(selectedAddress.getLng());
		} else {
			selectedAddress = null;
			if(addressText!=null){
				loadingView.setVisibility(View.INVISIBLE);
				addressIcon.setVisibility(View.INVISIBLE);
				refreshIcon.setVisibility(View.VISIBLE);
				addressText.setText(R.string.address_location_fail);;
			}
			filter.setLat(null);
			filter.setLng(null);
		}
	}
	
	/**
	 * loadHotWords calls getHotwordsList_do with cookies for a logged-in user and getHotwordsList
	 * without them otherwise.
	 */
	public interface HotWordsApi {		
		@POST("/hotwords/listhotwords.ch")
		void getHotwordsList(ApiCallback<HotWordsMongoEntity> callback);
		@POST("/hotwords/listhotwords.do")
		void getHotwordsList_do(ApiCallback<HotWordsMongoEntity> callback);
	}
}
