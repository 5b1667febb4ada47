/*
 * Shows paged doctor search results for a keyword taken from the launching intent, with drop-downs
 * for sorting and filtering. onCreate runs initView, initData and initEvent, then a first load,
 * and that order is required. One FilterDTO holds the keyword, order type, doctor title, hospital
 * grade and city. Sort choices and the filter confirm button change it and reload from page one,
 * while pull-up asks for pageNumber + 1 and appends. Filter radio choices are staged in the tags
 * of two TextViews and reach the filter only on confirm; dismissing the popup resets the controls
 * from the filter.
 */
package com.neusoft.gopaync.doctor;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.doctor.FavoriteDoctorAdapter;
import com.neusoft.gopaync.function.doctor.data.HisDoctorEntity;
import com.neusoft.gopaync.function.doctor.data.HisDoctorTitle;
import com.neusoft.gopaync.function.hospitallist.data.HosGradeAppType;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.neusoft.gopaync.function.search.data.FilterDTO;
import com.neusoft.gopaync.function.search.data.SResultDTO;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public class DoctorSearchListActivity extends SiActivity {

    /**
	 * listGroup:排序和筛选的分组
	 */
	private RadioGroup listGroup;
	/**
	 * PullToRefreshListView:下拉刷新ListView
	 */
	private PullToRefreshListView doctorListView;
	/**
	 * ListView:医生列表
	 */
	private ListView listView;
	/**
	 * RadioButton:排序按钮
	 */
	private RadioButton sortButton;
	/**
	 * RadioButton:筛选按钮
	 */
	private RadioButton filterButton;
	/**
	 * PopupWindow:排序窗口
	 */
	private PopupWindow sortPopup;
	/**
	 * PopupWindow:筛选窗口
	 */
	private PopupWindow filterPopup;
	/**
	 * LinearLayout:排序窗口显示layout
	 */
	private LinearLayout sortPopupView;
	/**
	 * LinearLayout:筛选窗口显示layout
	 */
	private LinearLayout filterPopupView;
	/**
	 * TextView:默认排序
	 */
	private TextView sortDefaultView;
	/**
	 * TextView:所挂号医院等级排序
	 */
	private TextView sortGradeView;
	/**
	 * TextView:所挂号医生职称排序
	 */
	private TextView sortTitleView;
	/**
	 * RadioGroup:医生职称选择组
	 */
	private RadioGroup titleGroup;
	/**
	 * RadioGroup:医院等级选择组
	 */
	private RadioGroup gradeGroup;
	/**
	 * TextView:显示的当前选择医生职称
	 */
	private TextView titleText;
	/**
	 * TextView:显示的当前选择医院等级
	 */
	private TextView gradeText;

	/**
	 * RadioButton:全部（医生职称）
	 */
	private RadioButton titleNoneButton;
	/**
	 * RadioButton:主任医生
	 */
	private RadioButton titleChiefButton;
	/**
	 * RadioButton:副主任医生
	 */
	private RadioButton titleDeputyButton;
	/**
	 * RadioButton:主治医生
	 */
	private RadioButton titleDoctorButton;
	/**
	 * RadioButton:全部（医院等级）
	 */
	private RadioButton gradeNoneButton;
	/**
	 * RadioButton:三甲（医院等级）
	 */
	private RadioButton gradeThreeAButton;
	/**
	 * RadioButton:三等（医院等级）
	 */
	private RadioButton gradeThreeButton;
	/**
	 * RadioButton:二等（医院等级）
	 */
	private RadioButton gradeTwoButton;
	/**
	 * RadioButton:其它（医院等级）
	 */
	private RadioButton gradeOtherButton;
	/**
	 * Button:确定按钮（筛选）
	 */
	private Button confirmFilterButton;
	/**
	 * RelativeLayout:emptyView
	 */
	private RelativeLayout emptyView;
	 /**
     * 医生数据列表
     */
	private List<HisDoctorEntity> doctorList;
    /**
     * adapter:FavoriteDoctorAdapter
     */
	private FavoriteDoctorAdapter adapter;
	/**
	 * 检索经过搜索操作按钮搜索后的查询条件
	 */
	private FilterDTO filter;
	/**
	 * 当前页码
	 */
	private int pageNumber = 1;

	/*
	 * 查询关键词
	 */
	private String keyword;

    /**
     * The order matters: initEvent wires listeners onto views found in initView and reads the
     * filter built in initData, and loadDoctors(false) needs both the adapter and the filter.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_search_list);
		initView();
		initData();
		initEvent();
		loadDoctors(false);
	}

	@Override
	protected void initView() {
		listGroup = (RadioGroup) this.findViewById(R.id.radioGrouplist);
		doctorListView = (PullToRefreshListView) this
				.findViewById(R.id.doctorListView);
		emptyView = (RelativeLayout) this.findViewById(R.id.emptyView);
		sortButton = (RadioButton) this.findViewById(R.id.radioButtonListSort);
		filterButton = (RadioButton) this
				.findViewById(R.id.radioButtonListFilter);
		// BOTH enables pull-down, which reloads page one, and pull-up, which appends the next
		// page; scrolling stays allowed while a refresh runs.
		doctorListView.setMode(PullToRefreshBase.Mode.BOTH);
        doctorListView.setScrollingWhileRefreshingEnabled(true);
		listView = doctorListView.getRefreshableView();

		// Both popup layouts are inflated once, without a parent, so their child views can be
		// found and given listeners in initEvent before any PopupWindow exists.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sortPopupView = (LinearLayout) inflater.inflate(
				R.layout.view_doctor_list_popup_sort, null);
		filterPopupView = (LinearLayout) inflater.inflate(
				R.layout.view_doctor_list_popup_filter, null);
		sortDefaultView = (TextView) sortPopupView
				.findViewById(R.id.textViewSortDefault);
		sortGradeView = (TextView) sortPopupView
				.findViewById(R.id.textViewSortGrade);
		sortTitleView = (TextView) sortPopupView
				.findViewById(R.id.textViewSortTitle);
		titleGroup = (RadioGroup) filterPopupView
				.findViewById(R.id.radioGroupTitle);
		gradeGroup = (RadioGroup) filterPopupView
				.findViewById(R.id.radioGroupGrade);
		titleText = (TextView) filterPopupView.findViewById(R.id.textViewTitle);
		gradeText = (TextView) filterPopupView.findViewById(R.id.textViewGrade);
		titleNoneButton = (RadioButton) filterPopupView
				.findViewById(R.id.radioButtonTitleNone);
		titleChiefButton = (RadioButton) filterPopupView
				.findViewById(R.id.radioButtonTitleHead);
		titleDeputyButton = (RadioButton) filterPopupView
				.findViewById(R.id.radioButtonTitleDeputyhead);
		titleDoctorButton = (RadioButton) filterPopupView
				.findViewById(R.id.radioButtonTitleDoctor);
		gradeNoneButton = (RadioButton) filterPopupView
				.findViewById(R.id.radioButtonGradeNone);
		gradeThreeAButton = (RadioButton) filterPopupView
				.findViewById(R.id.radioButtonGrade3a);
		gradeThreeButton = (RadioButton) filterPopupView
				.findViewById(R.id.radioButtonGrade3);
		gradeTwoButton = (RadioButton) filterPopupView
				.findViewById(R.id.radioButtonGrade2);
		gradeOtherButton = (RadioButton) filterPopupView
				.findViewById(R.id.radioButtonGradeOther);

		confirmFilterButton = (Button) filterPopupView
				.findViewById(R.id.buttonConfirmFilter);
		// This list is created once and handed to the adapter in initEvent; loads clear it or
		// append to it and never replace it with a new list.
		doctorList = new ArrayList<HisDoctorEntity>();

	}

	@Override
	protected void initData() {
		// readIntent must run before the filter is built, because the keyword copied into the
		// filter comes from the intent; with no intent or no extra the keyword stays null.
		readIntent();
		filter = new FilterDTO();
		// Search type and keyword are set only here; later code changes only the order type,
		// title, grade and city.
		filter.setSearchType(FilterDTO.SearchType.DOCT);
		filter.setKeyword(keyword);

		ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				},
				getResources()
						.getString(R.string.activity_doctor_list_title_default));
	}

	@Override
	protected void initEvent() {
		// 默认情况下emptyView不显示
		emptyView.setVisibility(View.GONE);
		adapter = new FavoriteDoctorAdapter(this, doctorList, null);
		doctorListView.setAdapter(adapter);
		doctorListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both pull directions stamp the current date and time on the refresh header
                // before loading; pull-down passes false to restart at page one, pull-up passes
                // true to append the next page.
                String label = DateUtils.formatDateTime(
                        getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                doctorListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        getString(R.string.pulltorefresh_last_refresh) + label);
                loadDoctors(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                doctorListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        getString(R.string.pulltorefresh_last_refresh) + label);
                loadDoctors(true);
            }
		});

		// 列表排序按钮弹出选择框
		sortButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At most one popup is open at once: the sort button closes the filter popup
				// first, and the filter button does the reverse.
				if (filterPopup != null && filterPopup.isShowing()) {
					filterPopup.dismiss();
				}
				toggleSortPopup();
			}
		});

		// 筛选按钮弹出选择框
		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sortPopup != null && sortPopup.isShowing()) {
					sortPopup.dismiss();
				}
				toggleFilterPopup();
			}
		});

		// 选择排序为默认模式
		sortDefaultView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each sort choice closes the popup, stores its order type, shows the chosen label
				// on the sort button and reloads page one, which replaces the current rows.
				sortPopup.dismiss();
				filter.setOrderType(FilterDTO.OrderType.Default);
				sortButton.setText(sortDefaultView.getText());
				loadDoctors(false);
			}
		});

		// 选择排序为医院等级模式
		sortGradeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sortPopup.dismiss();
				filter.setOrderType(FilterDTO.OrderType.grade);
				sortButton.setText(sortGradeView.getText());
				loadDoctors(false);
			}
		});

		// 选择排序为医生职称模式
		sortTitleView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sortPopup.dismiss();
				filter.setOrderType(FilterDTO.OrderType.title);
				sortButton.setText(sortTitleView.getText());
				loadDoctors(false);
			}
		});

		// 选择的医生职称下拉框组单选按钮选择事件
		titleGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// The chosen title is staged in titleText's text and tag, and the filter
						// is untouched until confirm. The "all" option stores a null tag, which
						// means no title limit.
						switch (checkedId) {
						case R.id.radioButtonTitleNone:
							titleText.setText(titleNoneButton.getText());
							titleText.setTag(null);
							break;
						case R.id.radioButtonTitleHead:
							titleText.setText(titleChiefButton.getText());
							titleText.setTag(HisDoctorTitle.chiefPhysician);
							break;
						case R.id.radioButtonTitleDeputyhead:
							titleText.setText(titleDeputyButton.getText());
							titleText
									.setTag(HisDoctorTitle.deputyChiefPhysician);
							break;
						case R.id.radioButtonTitleDoctor:
							titleText.setText(titleDoctorButton.getText());
							titleText.setTag(HisDoctorTitle.physician);
							break;
						}
					}
				});
		// 选择的医院等级下拉框组单选按钮选择事件
		gradeGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// Grade choices are staged the same way in gradeText; the "all" option
						// stores a null tag and confirm turns it into a null grade.
						switch (checkedId) {
						case R.id.radioButtonGradeNone:
							gradeText.setText(gradeNoneButton.getText());
							gradeText.setTag(null);
							break;
						case R.id.radioButtonGrade3a:
							gradeText.setText(gradeThreeAButton.getText());
							gradeText.setTag(HosGradeAppType.threeAGrade);
							break;
						case R.id.radioButtonGrade3:
							gradeText.setText(gradeThreeButton.getText());
							gradeText.setTag(HosGradeAppType.threeGrade);
							break;
						case R.id.radioButtonGrade2:
							gradeText.setText(gradeTwoButton.getText());
							gradeText.setTag(HosGradeAppType.twoGrade);
							break;
						case R.id.radioButtonGradeOther:
							gradeText.setText(gradeOtherButton.getText());
							gradeText.setTag(HosGradeAppType.othersGrade);
							break;

						default:
							break;
						}
					}
				});
		// 选择的筛选条件确认按钮点击事件
		confirmFilterButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The filter must be updated before dismiss, because the dismiss listener rebuilds
				// the radio controls from the filter; a null tag clears that limit. The reload
				// then starts again at page one.
				if (titleText.getTag() != null) {
					filter.setDoctTitle((HisDoctorTitle) titleText.getTag());
				} else {
					filter.setDoctTitle(null);
				}
				if (gradeText.getTag() != null) {
					filter.setHosGrade((HosGradeAppType) gradeText.getTag());
				} else {
					filter.setHosGrade(null);
				}
				filterPopup.dismiss();
				loadDoctors(false);
			}
		});
		// Pauses image loading while the list is scrolled or flung, so rows don't start image
		// fetches during fast scrolling.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}

	/**
	 * Reads the keyword from the "keywords" extra; a null intent returns early and leaves keyword
	 * null.
	 */
	private void readIntent() {
		Intent i = getIntent();
		if (i == null) {
			return;
		}
		keyword = i.getStringExtra("keywords");
	}

	/**
	 * 方法descused：打开或关闭PopupWindow（排序）
	 */
	private void toggleSortPopup() {
		// The popup is built on the first toggle and reused after that, so its settings and touch
		// listener are attached only once.
		if (sortPopup == null) {
			sortPopup = new PopupWindow(sortPopupView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			sortPopup.setOutsideTouchable(true);
			sortPopup.setTouchable(true);
			sortPopup.setAnimationStyle(R.style.AnimationDropDownPop);
			sortPopup.setTouchInterceptor(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// A touch outside is consumed, and the dismiss is posted 100 ms later; the
					// isShowing re-check turns that delayed dismiss into a no-op if the popup has
					// already closed some other way.
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								if (sortPopup != null
										&& sortPopup.isShowing()) {
									sortPopup.dismiss();
								}

							}
						}, 100);
						return true;
					}

					return false;
				}
			});
		}
		// After the lazy creation above, sortPopup is non-null here; a call while it is showing
		// closes it, otherwise it opens.
		if (sortPopup != null) {
			if (sortPopup.isShowing()) {
				sortPopup.dismiss();
			} else {
				// Anchored under the sort button, shifted down by 2 pixels.
				sortPopup.showAsDropDown(sortButton, 0, 2);
			}
		}
	}

	/**
	 * 方法descused：打开或关闭PopupWindow（筛选）
	 */
	private void toggleFilterPopup() {
		if (filterPopup == null) {
			filterPopup = new PopupWindow(filterPopupView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			filterPopup.setBackgroundDrawable(new ColorDrawable(0));
			filterPopup.setOutsideTouchable(true);
			filterPopup.setTouchable(true);
			// Unlike the sort popup, this one is focusable, so it takes input focus while it is
			// shown.
			filterPopup.setFocusable(true);
			filterPopup.setBackgroundDrawable(new ColorDrawable());
			filterPopup.setAnimationStyle(R.style.AnimationDropDownPop);
			filterPopup.setTouchInterceptor(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								if (filterPopup != null
										&& filterPopup.isShowing()) {
									filterPopup.dismiss();
								}

							}
						}, 100);
						return true;
					}

					return false;
				}
			});
			// 关闭时恢复为当前已生效的筛选条件
			filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// Runs on every close, confirmed or not, so choices that were never confirmed
					// are dropped and the buttons and labels match the stored filter again.
					// Checking a different button also fires the group listener, which resets the
					// staged tag to match.
					HisDoctorTitle title = filter.getDoctTitle();
					HosGradeAppType grade = filter.getHosGrade();
					if (title == null) {
						titleNoneButton.setChecked(true);
						titleText.setText(titleNoneButton.getText());
					} else {
						switch (title) {
						case chiefPhysician:
							titleChiefButton.setChecked(true);
							titleText.setText(titleChiefButton.getText());
							break;
						case deputyChiefPhysician:
							titleDeputyButton.setChecked(true);
							titleText.setText(titleDeputyButton.getText());
							break;
						case physician:
							titleDoctorButton.setChecked(true);
							titleText.setText(titleDoctorButton.getText());
							break;
						}
					}
					if (grade == null) {
						gradeNoneButton.setChecked(true);
						gradeText.setText(gradeNoneButton.getText());
					} else {
						switch (grade) {
						case threeAGrade:
							gradeThreeAButton.setChecked(true);
							gradeText.setText(gradeThreeAButton.getText());
							break;
						case threeGrade:
							gradeThreeButton.setChecked(true);
							gradeText.setText(gradeThreeButton.getText());
							break;
						case twoGrade:
							gradeTwoButton.setChecked(true);
							gradeText.setText(gradeTwoButton.getText());
							break;
						// Any grade other than the three named cases, including othersGrade, maps
						// to the "other" button.
						default:
							gradeOtherButton.setChecked(true);
							gradeText.setText(gradeOtherButton.getText());
							break;
						}
					}
				}
			});
		}
		if (filterPopup != null) {
			if (filterPopup.isShowing()) {
				filterPopup.dismiss();
			} else {
				filterPopup.showAsDropDown(filterButton, 0, 2);
			}
		}
	}

	/**
	 * loadDoctors : 加载医生列表
	 */
	private void loadDoctors(final boolean loadMore) {
        // Page number for the URL: 1 for a fresh load, or one past the page number the server last
        // returned when appending. Example: after a response with pageNo 3, pull-up asks for page
        // 4, while a sort, a filter confirm or a pull-down asks for page 1.
        int size = 1;
        if (loadMore) {
            size = pageNumber + 1;
        }
        // A new service is built for every request from the stored base URL; if the builder yields
        // null, the refresh indicator is stopped so the list doesn't stay in its loading state.
        String BASE_HTTPS_URL = HttpUrlStore.loadBaseHttpUrl(this);

		DoctorSearchService service = new ServiceBuilder<DoctorSearchService>(
                this,
                BASE_HTTPS_URL,
				DoctorSearchService.class).create();
		if (service == null) {
			doctorListView.onRefreshComplete();
			return;
		}
		// The city is read from preferences on every load, so a changed city applies to the next
		// request without rebuilding the filter.
		filter.setCity(CityPrefs.getCityId(this));
		service.search(size, filter, new ApiCallback<SResultDTO>(this,
				new TypeReference<SResultDTO>() {
				}) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, SResultDTO content) {
                // A fresh load clears the list only when the response arrives, so old rows stay
                // visible until then; pageNumber comes from the server's pagination, not a local
                // counter.
                if (!loadMore) {
                    doctorList.clear();
                }
                if (content != null) {
                    PaginationEntity<HisDoctorEntity> doctors = content.getDocts();
                    if (doctors != null) {
                        pageNumber = doctors.getPageNo();
                        doctorList.addAll(doctors.getList());
                    }
                }
                adapter.notifyDataSetChanged();
                // The empty view is attached only when no doctors are left after this response.
                if (doctorList.isEmpty()) {
                    listView.setEmptyView(emptyView);
                }
                doctorListView.onRefreshComplete();
            }

            @Override
            public void onFailure(int errorMode, List<Header> headers, int statusCode,
                                  String content, Throwable e) {
                // 显示错误提示
                if (statusCode > -10 && statusCode < 10 && StringUtils2.isNotEmpty(content)) {
                    Toast.makeText(DoctorSearchListActivity.this, content,
                            Toast.LENGTH_LONG).show();
                }
                Logger.e(DoctorSearchListActivity.class, content);
                doctorListView.onRefreshComplete();
            }
		});
	}

	public interface DoctorSearchService {

		/**
		 * The page number fills the URL path and the whole filter is posted as the request body;
		 * the result comes back through the ApiCallback, not as a return value.
		 */
		@POST("/search/v1.0/search/{pageno}.action")
		public void search(@Path("pageno") int pageNo, @Body FilterDTO filter,
				ApiCallback<SResultDTO> callback);

	}
}
