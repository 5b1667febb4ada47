/*
 * Shows a city's policy list with pull-to-refresh paging and a horizontal row of category tabs.
 * Setup binds an empty list to the adapter, then requests the first page and the category list.
 * Pulling down, pulling up and changing tabs all go through loadPolicies, which chooses an
 * all-categories or per-category request. Each reply replaces or extends the shared policies list
 * and stores the server's page number in pageNo for the next pull-up. The tabs are built once
 * categories arrive, with a synthetic all entry placed first.
 */
package com.neusoft.gopaync.law;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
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
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.neusoft.gopaync.law.adapter.LawListAdapter;
import com.neusoft.gopaync.law.api.LawService;
import com.neusoft.gopaync.law.data.SiPoliciesDto;
import com.neusoft.gopaync.law.data.SiPolicyCategoryEntity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

public class LawListActivity extends SiActivity {

	private HorizontalScrollView categoryScroll = null;
	
	private RadioGroup categoryGroup = null;

	private PullToRefreshListView refreshListView = null;
	private ListView listView = null;
	private RelativeLayout emptyView = null;
	
	/**
	 * Wraps the same policies list object, so edits to that list appear after
	 * notifyDataSetChanged.
	 */
	private LawListAdapter adapter = null;
	
	// 类型
	private List<SiPolicyCategoryEntity> categories = null;
	// 政策
	private List<SiPoliciesDto> policies = null;
	
	/**
	 * Shared by both list requests. They check isShow before showing or hiding it, so overlapping
	 * requests don't stack dialogs.
	 */
	private LoadingDialog2 loadingDialog = null;
	
	// 选择的tab按钮左侧位置
	private int selectedButtonLeft;
	//当前选择的类型
	private SiPolicyCategoryEntity selectedCategory = null;
	
	//分页
	private int pageNo = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_law_list);

		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		categoryScroll = (HorizontalScrollView) findViewById(R.id.hScrollView);
		categoryGroup = (RadioGroup) findViewById(R.id.radioGroupType);
		refreshListView = (PullToRefreshListView) findViewById(R.id.lawListView);
		listView = (ListView) refreshListView.getRefreshableView();

		// BOTH enables pull-down, which reloads from page 1, and pull-up, which fetches the next
		// page.
		refreshListView.setMode(Mode.BOTH);
		refreshListView.setScrollingWhileRefreshingEnabled(true);
		
		emptyView = (RelativeLayout) findViewById(R.id.emptyView);
		loadingDialog = LoadingDialog2.createProgrssDialog(this);
	}
	
	@Override
	protected void initData() {
		ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, this.getResources().getString(R.string.law_title));
		
		// Created once and never reassigned, because the adapter holds the policies list. Replies
		// clear and refill these lists in place.
		policies = new ArrayList<SiPoliciesDto>();
		categories = new ArrayList<SiPolicyCategoryEntity>();
	}
	
	@Override
	protected void initEvent() {
		emptyView.setVisibility(View.GONE);
		
		adapter = new LawListAdapter(this, policies);
		refreshListView.setAdapter(adapter);
		refreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				loadPolicies(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				loadPolicies(true);
			}
		});
		
		// At this point no tab is selected, so the first load takes the all-policies path. The
		// categories request is sent right after it.
		loadPolicies(false);
		loadCategories();
	}
	
	/**
	 * 加载政策列表
	 * @param isMore
	 */
	private void loadPolicies(boolean isMore) {
		// A reload asks for page 1. A pull-up asks for the page after the last one the server
		// reported, so pageNo 3 gives startPage 4.
		int startPage = 1;
		if (isMore) {
			startPage = startPage + pageNo;
		} 
		
		// If no tab has been chosen yet, or the tab's category id is -1, policies from all
		// categories are loaded.
		if (selectedCategory == null || selectedCategory.getId().equals(-1L)) {
			loadAllPolicies(isMore, startPage);
		} else {
			loadPoliciesByCategory(isMore, startPage);
		}
	}
	
	/**
	 * 加载指定类型的政策列表
	 * @param isMore
	 * @param startPage
	 */
	private void loadPoliciesByCategory(final boolean isMore, int startPage) {
		LawService service = new ServiceBuilder<LawService>(this,
				HttpUrlStore.loadBaseHttpUrl(this),
				LawService.class).create();
		// With no service, no request is sent and only the refresh indicator is released.
		if (service == null) {

			refreshListView.onRefreshComplete();
			return;
		}

		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}

		service.getListByType(CityPrefs.getCityId(this),
				String.valueOf(selectedCategory.getId()),
				String.valueOf(startPage),
				new ApiCallback<PaginationEntity<SiPoliciesDto>>(this,
						new TypeReference<PaginationEntity<SiPoliciesDto>>() {
						}) {
					@Override
					public void onSuccess(int statusCode, List<Header> headers,
							PaginationEntity<SiPoliciesDto> result) {

						// A reload drops the old rows, while a pull-up keeps them and appends the
						// new page.
						if (!isMore) {
							policies.clear();
						}

						if (result != null) {
							// pageNo comes from the reply rather than from startPage, so the next
							// pull-up follows the server's paging.
							pageNo = result.getPageNo();
							policies.addAll(result.getList());
						}
						adapter.notifyDataSetChanged();

						// The empty view is attached only once the list is empty. After that, the
						// ListView shows or hides it as the adapter fills.
						if (policies.isEmpty()) {
							listView.setEmptyView(emptyView);
						}

						refreshListView.onRefreshComplete();
						if (loadingDialog != null && loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}
					}

					@Override
					public void onFailure(int statusCode, List<Header> headers,
							int errorCode, String rawResponse,
							Throwable throwable) {

						// Only error codes from -9 to 9 with a non-empty body reach the user as a
						// toast. Every failure is logged, and the indicators are released.
						if (errorCode > -10 && errorCode < 10) {
							if (StringUtils2.isNotEmpty(rawResponse)) {

								Toast.makeText(LawListActivity.this,
										rawResponse,
										Toast.LENGTH_LONG).show();
							}
						}

						Logger.e(LawListActivity.class.getSimpleName(),
								rawResponse);

						refreshListView.onRefreshComplete();
						if (loadingDialog != null && loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}
					}
				});
	}
	
	/**
	 * 加载所有类型的政策列表
	 * @param isMore
	 * @param startPage
	 */
	private void loadAllPolicies(final boolean isMore, int startPage) {
		LawService service = new ServiceBuilder<LawService>(this,
				HttpUrlStore.loadBaseHttpUrl(this),
				LawService.class).create();
		if (service == null) {

			refreshListView.onRefreshComplete();
			return;
		}

		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}

		// The callback below matches the per-category one; only the request differs, sending no
		// category id.
		service.getListNoType(CityPrefs.getCityId(this),
				String.valueOf(startPage),
				new ApiCallback<PaginationEntity<SiPoliciesDto>>(this, new TypeReference<PaginationEntity<SiPoliciesDto>>() {
			}) {
					@Override
					public void onSuccess(int statusCode, List<Header> headers,
							PaginationEntity<SiPoliciesDto> result) {

						if (!isMore) {
							policies.clear();
						}

						if (result != null) {
							pageNo = result.getPageNo();
							policies.addAll(result.getList());
						}
						adapter.notifyDataSetChanged();

						if (policies.isEmpty()) {
							listView.setEmptyView(emptyView);
						}

						refreshListView.onRefreshComplete();
						if (loadingDialog != null && loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}
					}

					@Override
					public void onFailure(int statusCode, List<Header> headers,
							int errorCode, String rawResponse,
							Throwable throwable) {

						if (errorCode > -10 && errorCode < 10) {
							if (StringUtils2.isNotEmpty(rawResponse)) {

								Toast.makeText(LawListActivity.this,
										rawResponse,
										Toast.LENGTH_LONG).show();
							}
						}

						Logger.e(LawListActivity.class.getSimpleName(),
								rawResponse);

						refreshListView.onRefreshComplete();
						if (loadingDialog != null && loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}
					}
				});
	}
	
	/**
	 * 加载政策类型
	 */
	private void loadCategories() {
		LawService service = new ServiceBuilder<LawService>(this,
				HttpUrlStore.loadBaseHttpUrl(this), LawService.class).create();
		if (service == null) {
			return;
		}
		
		service.getType(new ApiCallback<List<SiPolicyCategoryEntity>>(this, new TypeReference<List<SiPolicyCategoryEntity>>() {
		}) {
			
			@Override
			public void onSuccess(int statusCode, List<Header> headers, List<SiPolicyCategoryEntity> result) {
				
				// A missing or empty category list hides the tab strip, leaving the all-policies
				// list in place.
				if (result == null || result.isEmpty()) {
					categoryScroll.setVisibility(View.GONE);
					return;
				}
				
				categories.clear();
				// The synthetic entry goes first, so tab 0 stands for every category.
				categories.add(SiPolicyCategoryEntity.fakeAll(LawListActivity.this));
				categories.addAll(result);
				buildCategoryTabs();
			}
			
			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode,
					String rawResponse, Throwable throwable) {
				
				if (errorCode > -10 && errorCode < 10) {
					if (StringUtils2.isNotEmpty(rawResponse)) {
						
						Toast.makeText(LawListActivity.this, rawResponse, Toast.LENGTH_LONG).show();
					}
				}
				
				Logger.e(LawListActivity.class.getSimpleName(), rawResponse);
				categoryScroll.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Adds one tab per category, tagging each with its category. It then registers the change
	 * listener before checking the first tab, so that first check already triggers a load.
	 */
	private void buildCategoryTabs() {
		//获取成功后（有标签）,显示导航栏
		categoryScroll.setVisibility(View.VISIBLE);
		// 动态添加标签
		for (int i = 0; i < categories.size(); i++) {
			SiPolicyCategoryEntity cat = categories.get(i);

			RadioButton tab = new RadioButton(this);
			// 去除单选按钮,只使用背景、字体颜色和宽高等属性
			tab.setButtonDrawable(android.R.color.transparent);
			tab.setBackgroundResource(R.drawable.list_selector_checked_tab_bg);

			// A newly created button is not yet checked, so at this point the unselected text
			// color is applied.
			if (tab.isChecked()) {
				tab.setTextColor(this.getResources().getColor(R.color.main_radiogroup_text_selected));
			} else {
				tab.setTextColor(this.getResources().getColor(R.color.main_text_color));
			}

			// Each tab is a quarter of the screen wide, so four fit in view and any others are
			// reached by scrolling.
			tab.setLayoutParams(new LayoutParams(getScreenWidth() / 4, LayoutParams.MATCH_PARENT, 17f));
			tab.setTextSize(15f);
			tab.setGravity(Gravity.CENTER);
			tab.setText(cat.getName());
			// The tag carries the category, which the change listener reads back.
			tab.setTag(cat);
			categoryGroup.addView(tab);
		}

		//选择事件
		categoryGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				int rb = arg0.getCheckedRadioButtonId();
				// RadioGroup gives each added child an id when it has none, which lets
				// findViewById locate the checked button.
				RadioButton button = (RadioButton) findViewById(rb);
				//获取当前选择的类型
				selectedCategory = (SiPolicyCategoryEntity) button.getTag();

				//使选择的标签居中显示
				selectedButtonLeft = button.getLeft();
				// This centers the tab: a tab is w/4 wide, so its middle is left + w/8, and
				// scrolling to left - 3w/8 puts that middle at w/2. With w = 1080 and left = 810,
				// the scroll goes to 405 and the tab's middle, 945, lands at 540.
				int second = getScreenWidth() * 3 / 8;
				categoryScroll.smoothScrollTo(selectedButtonLeft - second, 0);
				// Each tab change reloads from page 1 for the new category.
				loadPolicies(false);
			}
		});

		//初始化选择第一个标签
		if (categories.size() != 0) {
			// The listener is already set, so this check fires it, which sets selectedCategory and
			// loads that tab's policies.
			categoryGroup.check(categoryGroup.getChildAt(0).getId());
			selectedCategory = categories.get(0);
		}
	}
	
	/**
	 * 获取屏幕宽度
	 * @return
	 */
	private int getScreenWidth() {
		Rect outRect = new Rect();
		this.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(outRect);
		// The right edge of the visible frame serves as the width; the two match when the frame
		// starts at x = 0.
		return outRect.right;
	}
}
