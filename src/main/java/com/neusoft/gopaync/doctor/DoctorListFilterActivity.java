/*
 * Shows a pull-to-refresh list of doctors for the department id passed in the launching intent,
 * with a sort popup and a filter popup for title, hospital grade and visit date. Each sort choice
 * or filter confirmation updates orderType or filterData and reloads page 1 through loadDoctors,
 * while pulling up asks for the next page and appends it. Filter radio picks are staged in the
 * tags of titleText and gradeText and only copied into filterData on confirm; dismissing the
 * filter popup redraws the radios from filterData, so unconfirmed picks are dropped. A doctor load
 * that finds dateList empty triggers loadDateOptions, which fills the date grid. onCreate must run
 * initView before initData and initEvent, because the later steps use the views and lists created
 * there.
 */
package com.neusoft.gopaync.doctor;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.doctor.fragment.DoctorTitleListFragment;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.doctor.DateAdapter;
import com.neusoft.gopaync.function.doctor.FavoriteDoctorAdapter;
import com.neusoft.gopaync.function.doctor.data.DoctorFilterData;
import com.neusoft.gopaync.function.doctor.data.DoctorOrderType;
import com.neusoft.gopaync.function.doctor.data.HisDoctorEntity;
import com.neusoft.gopaync.function.doctor.data.HisDoctorTitle;
import com.neusoft.gopaync.function.hospitallist.data.HosGradeAppType;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.neusoft.gopaync.search.SearchActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.client.Header;

/**
 * State is split between the confirmed query sent to the server (deptId, orderType, filterData,
 * pageNo) and the staged popup widgets, which feed filterData only when the confirm button is
 * pressed.
 */
public class DoctorListFilterActivity extends SiActivity {

	private RadioButton sortButton;
	private PopupWindow sortPopup;
	private LinearLayout sortView;
	private RadioButton filterButton;
	private PopupWindow filterPopup;
	private LinearLayout filterView;

	private TextView sortDefaultText;
	private TextView sortTitleText;
	private TextView sortGradeText;
	private RadioGroup titleRadioGroup;
	private RadioGroup gradeRadioGroup;
	private TextView titleText;
	private TextView gradeText;
	private RadioButton gradeNoneRadio;
	private RadioButton grade3aRadio;
	private RadioButton grade3Radio;
	private RadioButton grade2Radio;
	private RadioButton gradeOtherRadio;
	private RadioButton titleNoneRadio;
	private RadioButton titleHeadRadio;
	private RadioButton titleDeputyRadio;
	private RadioButton titleDoctorRadio;
	private RadioGroup listRadioGroup;
	private PullToRefreshListView doctorListView;
	private ListView listView;

	/**
	 * Hidden in initEvent and attached as the ListView's empty view only after a load leaves both
	 * the doctor list and the date list empty.
	 */
	private RelativeLayout emptyView;// 空列表时显示

	/**
	 * Stays null if the activity has no intent; a missing "deptid" extra gives 0.
	 */
	private Long deptId;//科室ID
	private FavoriteDoctorAdapter doctorAdapter;
	private List<HisDoctorEntity> doctorList;
	/**
	 * Page number of the last loaded page, as reported by the server; for example, after page 2
	 * arrives pageNo is 2 and the next pull-up requests page 3.
	 */
	private int pageNo = 1;// 当前页
	/**
	 * Starts at doctordefalut and is changed only by the three sort popup items.
	 */
	private DoctorOrderType orderType;
	/**
	 * Confirmed filter sent with every doctor request; each field is set to null when its choice
	 * is "none" or the date was cleared.
	 */
	private DoctorFilterData filterData;

	private Button confirmFilterButton;
	private Button dateClearButton;
	private GridView dateGridView;
	private DateAdapter dateAdapter;
	/**
	 * Same list instance is handed to dateAdapter and filled in place by loadDateOptions; its
	 * emptiness decides whether a doctor load asks for dates again.
	 */
	private List<Date> dateList;
	private TextView dateTextView;
	private LinearLayout datePickLayout;
	private SimpleDateFormat dateFormat;
	/**
	 * Date staged from the grid, null when nothing is picked or after clearing; it reaches
	 * filterData only on confirm.
	 */
	private Date selectedDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_filter_list);
		initView();
		initData();
		initEvent();
		// Initial fetch of page 1, made after all listeners and adapters exist because its
		// callback updates them.
		loadDoctors(false);
	}

	@Override
	protected void initView() {
		listRadioGroup = (RadioGroup) findViewById(R.id.radioGrouplist);
		doctorListView = (PullToRefreshListView) findViewById(R.id.doctorListView);
		emptyView = (RelativeLayout) findViewById(R.id.emptyView);
		sortButton = (RadioButton) findViewById(R.id.radioButtonListSort);
		filterButton = (RadioButton) findViewById(R.id.radioButtonListFilter);
		// BOTH enables pull-down (reload page 1) and pull-up (next page), handled by the refresh
		// listener set in initEvent.
		doctorListView.setMode(PullToRefreshBase.Mode.BOTH);
		doctorListView.setScrollingWhileRefreshingEnabled(true);
		// Inner ListView, used later for the empty view and the image-pausing scroll listener.
		listView = doctorListView.getRefreshableView();
		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Popup contents are inflated once without a parent; the PopupWindows that wrap them are
		// built lazily in the toggle methods.
		sortView = (LinearLayout) layoutInflater.inflate(
				R.layout.view_doctor_list_popup_sort, null);
		filterView = (LinearLayout) layoutInflater.inflate(
				R.layout.view_doctor_filter_list_popup_filter, null);
		sortDefaultText = (TextView) sortView
				.findViewById(R.id.textViewSortDefault);
		sortGradeText = (TextView) sortView
				.findViewById(R.id.textViewSortGrade);
		sortTitleText = (TextView) sortView
				.findViewById(R.id.textViewSortTitle);
		titleRadioGroup = (RadioGroup) filterView
				.findViewById(R.id.radioGroupTitle);
		gradeRadioGroup = (RadioGroup) filterView
				.findViewById(R.id.radioGroupGrade);
		titleText = (TextView) filterView.findViewById(R.id.textViewTitle);
		gradeText = (TextView) filterView.findViewById(R.id.textViewGrade);
		titleNoneRadio = (RadioButton) filterView
				.findViewById(R.id.radioButtonTitleNone);
		titleHeadRadio = (RadioButton) filterView
				.findViewById(R.id.radioButtonTitleHead);
		titleDeputyRadio = (RadioButton) filterView
				.findViewById(R.id.radioButtonTitleDeputyhead);
		titleDoctorRadio = (RadioButton) filterView
				.findViewById(R.id.radioButtonTitleDoctor);
		gradeNoneRadio = (RadioButton) filterView
				.findViewById(R.id.radioButtonGradeNone);
		grade3aRadio = (RadioButton) filterView
				.findViewById(R.id.radioButtonGrade3a);
		grade3Radio = (RadioButton) filterView
				.findViewById(R.id.radioButtonGrade3);
		grade2Radio = (RadioButton) filterView
				.findViewById(R.id.radioButtonGrade2);
		gradeOtherRadio = (RadioButton) filterView
				.findViewById(R.id.radioButtonGradeOther);
		confirmFilterButton = (Button) filterView
				.findViewById(R.id.buttonConfirmFilter);
		dateClearButton = (Button) filterView.findViewById(R.id.buttonDateClear);
		dateGridView = (GridView) filterView.findViewById(R.id.gridViewDate);
		dateTextView = (TextView) filterView.findViewById(R.id.textViewDate);
		datePickLayout = (LinearLayout) filterView.findViewById(R.id.layoutDatePick);
		// Lists and defaults are created here because initEvent hands these same list instances to
		// the adapters and later loads mutate them in place.
		doctorList = new ArrayList<HisDoctorEntity>();
		filterData = new DoctorFilterData();
		orderType = DoctorOrderType.doctordefalut;
		dateList = new ArrayList<>();
		// One pattern serves both the date label and the seeDate string put into filterData.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	}

	@Override
	protected void initData() {
		// Must precede the first load, since loadDoctors sends deptId.
		readDeptId();
		// Action bar with a back button and a search icon that opens SearchActivity.
		ActionBarHelper.getTitleBackImgbtnActionBar(getSupportActionBar(),
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						onBackPressed();
					}
				}, new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(DoctorListFilterActivity.this,
								SearchActivity.class);
						startActivity(intent);
					}
				},
				getResources().getString(
						R.string.activity_doctor_list_title_default),
				R.drawable.ico_search_blue);
	}

	@Override
	protected void initEvent() {
		// Hidden until a load proves there is nothing to show.
		emptyView.setVisibility(View.GONE);
		// The adapter renders doctorList; loads change that list and then call
		// notifyDataSetChanged.
		doctorAdapter = new FavoriteDoctorAdapter(this, doctorList, null);
		doctorListView.setAdapter(doctorAdapter);
		doctorListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Label shows the current date and time in abbreviated form, shown as the
						// last refresh time.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						doctorListView
								.getLoadingLayoutProxy()
								.setLastUpdatedLabel(
										getString(R.string.pulltorefresh_last_refresh)
												+ label);
						// Pull-down replaces the list with page 1 under the current order and
						// filter.
						loadDoctors(false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						doctorListView
								.getLoadingLayoutProxy()
								.setLastUpdatedLabel(
										getString(R.string.pulltorefresh_last_refresh)
												+ label);
						// Pull-up appends the page after pageNo.
						loadDoctors(true);
					}
				});
		sortButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only one popup is open at a time: opening sort first closes filter, and the
				// filter button below does the reverse.
				if (filterPopup != null && filterPopup.isShowing()) {
					filterPopup.dismiss();
				}
				toggleSortPopup();
			}
		});
		filterButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (sortPopup != null && sortPopup.isShowing()) {
					sortPopup.dismiss();
				}
				toggleFilterPopup();
			}
		});
		sortDefaultText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each sort item closes the popup, records its order, mirrors its label on
				// sortButton and reloads from page 1, because pages already loaded were fetched
				// under the old order.
				sortPopup.dismiss();
				orderType = DoctorOrderType.doctordefalut;
				sortButton.setText(sortDefaultText.getText());
				loadDoctors(false);
			}
		});
		sortGradeText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sortPopup.dismiss();
				orderType = DoctorOrderType.hosgrade;
				sortButton.setText(sortGradeText.getText());
				loadDoctors(false);
			}
		});
		sortTitleText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sortPopup.dismiss();
				orderType = DoctorOrderType.title;
				sortButton.setText(sortTitleText.getText());
				loadDoctors(false);
			}
		});
		titleRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup radioGroup, int i) {
						// Stages the choice only: the tag holds the chosen HisDoctorTitle, or null
						// for "none"; filterData is untouched until confirm.
						switch (i) {
						case R.id.radioButtonTitleNone:
							titleText.setText(titleNoneRadio.getText());
							titleText.setTag(null);
							break;
						case R.id.radioButtonTitleHead:
							titleText.setText(titleHeadRadio.getText());
							titleText.setTag(HisDoctorTitle.chiefPhysician);
							break;
						case R.id.radioButtonTitleDeputyhead:
							titleText.setText(titleDeputyRadio.getText());
							titleText.setTag(HisDoctorTitle.deputyChiefPhysician);
							break;
						case R.id.radioButtonTitleDoctor:
							titleText.setText(titleDoctorRadio.getText());
							titleText.setTag(HisDoctorTitle.physician);
							break;
						default:
							break;
						}
					}
				});
		gradeRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup radioGroup, int i) {
						// Same staging as the title group, with the tag holding a HosGradeAppType
						// or null.
						switch (i) {
						case R.id.radioButtonGradeNone:
							gradeText.setText(gradeNoneRadio.getText());
							gradeText.setTag(null);
							break;
						case R.id.radioButtonGrade3a:
							gradeText.setText(grade3aRadio.getText());
							gradeText.setTag(HosGradeAppType.threeAGrade);
							break;
						case R.id.radioButtonGrade3:
							gradeText.setText(grade3Radio.getText());
							gradeText.setTag(HosGradeAppType.threeGrade);
							break;
						case R.id.radioButtonGrade2:
							gradeText.setText(grade2Radio.getText());
							gradeText.setTag(HosGradeAppType.twoGrade);
							break;
						case R.id.radioButtonGradeOther:
							gradeText.setText(gradeOtherRadio.getText());
							gradeText.setTag(HosGradeAppType.othersGrade);
							break;
						default:
							break;
						}
					}
				});
		confirmFilterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Confirm copies the staged title tag, grade tag and selectedDate into filterData,
				// with the date formatted as yyyy-MM-dd, or null where nothing is chosen.
				if (titleText.getTag() != null) {
					filterData.setDoctorTitle((HisDoctorTitle) titleText
							.getTag());
				} else {
					filterData.setDoctorTitle(null);
				}
				if (gradeText.getTag() != null) {
					filterData.setHosGrade((HosGradeAppType) gradeText.getTag());
				} else {
					filterData.setHosGrade(null);
				}
				if (null != selectedDate) {
					filterData.setSeeDate(dateFormat.format(selectedDate));
				} else {
					filterData.setSeeDate(null);
				}
				// Dismissing runs the popup's dismiss listener, which redraws the radios from the
				// just-updated filterData so they match; the list then reloads from page 1.
				filterPopup.dismiss();
				loadDoctors(false);
			}
		});
		dateAdapter = new DateAdapter(this, dateList);
		dateGridView.setAdapter(dateAdapter);
		dateGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Highlights the tapped cell, stages its date and shows it;
				// notifyDataSetInvalidated redraws the grid so the highlight moves.
				dateAdapter.setSelectItem(position);
				Date date = dateList.get(position);
				selectedDate = date;
				dateTextView.setText(dateFormat.format(date));
				dateAdapter.notifyDataSetInvalidated();
			}
		});
		dateClearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Position -1 clears the highlight, and a null selectedDate makes the next confirm
				// set seeDate to null.
				dateAdapter.setSelectItem(-1);
				selectedDate = null;
				dateTextView.setText(getString(R.string.activity_doctor_list_filter_type_none));
				dateAdapter.notifyDataSetInvalidated();
			}
		});
		// Pauses image loading both while scrolling and while flinging.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}

	/**
	 * Leaves deptId untouched when there is no intent; otherwise a missing extra yields 0.
	 */
	private void readDeptId() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		deptId = intent.getLongExtra("deptid", 0);
	}

	/**
	 * The popup is built on the first call; every call then shows it if hidden or hides it if
	 * shown.
	 */
	private void toggleSortPopup() {
		if (sortPopup == null) {
			sortPopup = new PopupWindow(sortView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			sortPopup.setOutsideTouchable(true);
			sortPopup.setTouchable(true);
			sortPopup.setAnimationStyle(R.style.AnimationDropDownPop);
			// Consumes an outside touch and schedules the dismissal 100 ms later, rechecking
			// isShowing because the popup may already be closed by then.
			sortPopup.setTouchInterceptor(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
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
		if (sortPopup != null) {
			if (sortPopup.isShowing()) {
				sortPopup.dismiss();
			} else {
				// Opens just below sortButton, 2 pixels lower.
				sortPopup.showAsDropDown(sortButton, 0, 2);
			}
		}
	}

	private void toggleFilterPopup() {
		// Unlike the sort popup, this one is focusable, so its radio groups, date grid and buttons
		// take input.
		if (filterPopup == null) {
			filterPopup = new PopupWindow(filterView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			filterPopup.setBackgroundDrawable(new ColorDrawable(0));
			filterPopup.setOutsideTouchable(true);
			filterPopup.setTouchable(true);
			filterPopup.setFocusable(true);
			filterPopup.setBackgroundDrawable(new ColorDrawable());
			filterPopup.setAnimationStyle(R.style.AnimationDropDownPop);
			filterPopup.setTouchInterceptor(new OnTouchListener() {

				@Override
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
			// Runs on every dismissal, whether by confirm or an outside tap, and re-checks the
			// radios from filterData; setChecked fires the group listeners, which also reset the
			// tags. Example: picking chief physician and tapping outside while filterData's title
			// is null re-checks titleNoneRadio and clears the tag.
			filterPopup
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							HisDoctorTitle doctorTitle = filterData
									.getDoctorTitle();
							HosGradeAppType hosGrade = filterData.getHosGrade();
							if (doctorTitle == null) {
								titleNoneRadio.setChecked(true);
								titleText.setText(titleNoneRadio.getText());
							} else {
								switch (doctorTitle) {
								case chiefPhysician:
									titleHeadRadio.setChecked(true);
									titleText
											.setText(titleHeadRadio.getText());
									break;
								case deputyChiefPhysician:
									titleDeputyRadio.setChecked(true);
									titleText.setText(titleDeputyRadio
											.getText());
									break;
								case physician:
									titleDoctorRadio.setChecked(true);
									titleText.setText(titleDoctorRadio
											.getText());
									break;
								}
							}
							if (hosGrade == null) {
								gradeNoneRadio.setChecked(true);
								gradeText.setText(gradeNoneRadio.getText());
							} else {
								switch (hosGrade) {
								case threeAGrade:
									grade3aRadio.setChecked(true);
									gradeText.setText(grade3aRadio.getText());
									break;
								case threeGrade:
									grade3Radio.setChecked(true);
									gradeText.setText(grade3Radio.getText());
									break;
								case twoGrade:
									grade2Radio.setChecked(true);
									gradeText.setText(grade2Radio.getText());
									break;
								// Covers othersGrade and any other grade value.
								default:
									gradeOtherRadio.setChecked(true);
									gradeText.setText(gradeOtherRadio.getText());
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
	 * 医生列表获取接口
	 * 
	 * @param isLoadMore
	 *            是否加载更多
	 */
	private void loadDoctors(boolean isLoadMore) {
		// A fresh load always asks for page 1; load-more asks for pageNo + 1, for example 4 when
		// pageNo is 3.
		int pageno = 1;
		if (isLoadMore) {
			pageno = pageNo + 1;
		}
		// Uses the service interface declared in DoctorListNoFilterActivity; if the builder
		// returns null, the refresh indicator is stopped and nothing is requested.
		DoctorListNoFilterActivity.DoctorScheduleService doctorScheduleService = new ServiceBuilder<DoctorListNoFilterActivity.DoctorScheduleService>
		(this, HttpUrlStore.loadBaseHttpUrl(this), DoctorListNoFilterActivity.DoctorScheduleService.class)
		.create();
		if (doctorScheduleService == null) {
			doctorListView.onRefreshComplete();
			return;
		}
		// Sends deptId, the current order, the page number and the confirmed filter.
		doctorScheduleService.getDoctorList(
				1, deptId, orderType,
				pageno, filterData, new ApiCallback<PaginationEntity<HisDoctorEntity>>(
				this, new TypeReference<PaginationEntity<HisDoctorEntity>>() {
				}) {
	
			@Override
			public void onSuccess(int statusCode,
								  List<Header> headers,
								  PaginationEntity<HisDoctorEntity> result) {
				// 请求成功
				if (!isLoadMore) {
					// A fresh load clears first, so the list holds exactly the returned page.
					doctorList.clear();
				}
				if (result != null) {
					// pageNo comes from the server's result, so the next pull-up continues from
					// the page actually returned.
					pageNo = result.getPageNo();
					doctorList.addAll(result.getList());
				}
				doctorAdapter.notifyDataSetChanged();
				// When neither doctors nor dates exist, the date picker and its clear button are
				// hidden and the list shows emptyView.
				if (doctorList.isEmpty() && dateList.isEmpty()) {
					datePickLayout.setVisibility(View.GONE);
					dateClearButton.setVisibility(View.GONE);
					listView.setEmptyView(emptyView);
				}
				if (doctorList.isEmpty()) {
					// The alert appears after any load that leaves the list empty.
					showEmptyAlert();
				}
				// Dates are requested while dateList is empty, so a date request that failed or
				// returned nothing is retried on the next doctor load.
				if (dateList.isEmpty()) {
					loadDateOptions();
				}
				// Both the success and the failure path stop the refresh indicator, so pull
				// gestures do not stay stuck.
				doctorListView.onRefreshComplete();
			}
	
			@Override
			public void onFailure(int statusCode,
								  List<Header> headers, int errorCode, String msg,
								  Throwable t) {
				// 请求失败
				if (errorCode > -10
						&& errorCode < 10
						&& StringUtils2.isNotEmpty(msg)) {
					Toast.makeText(DoctorListFilterActivity.this, msg,
							Toast.LENGTH_LONG).show();
				}
				Logger.e(DoctorTitleListFragment.class, msg);
				doctorListView.onRefreshComplete();
			}
		});
	}

	private void showEmptyAlert() {
		// The dialog is modal and not cancelable; only its confirm button closes it.
		new MaterialDialog.Builder(this)
				.title(R.string.prompt_alert)
				.content(R.string.activity_doctor_list_empty_alert)
				.positiveText(R.string.action_confirm)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();
					}
				})
				.cancelable(false).show();
	}

	private void loadDateOptions() {
		// Unlike loadDoctors, this request is built with the stored cookies attached.
		CookieStore cookieStore = new CookieStore(this);
		DoctorListNoFilterActivity.DoctorScheduleService doctorScheduleService = new ServiceBuilder<DoctorListNoFilterActivity.DoctorScheduleService>
		(this, HttpUrlStore.loadBaseHttpUrl(this), DoctorListNoFilterActivity.DoctorScheduleService.class)
		.setCookie(cookieStore).create();
		if (doctorScheduleService == null) {
			return;
		}
		// Asks for the selectable visit dates of deptId; the result fills the grid in the filter
		// popup.
		doctorScheduleService.getDaysPre(
			1,
			deptId, 6,
			new ApiCallback<List<Date>>(this, new TypeReference<List<Date>>(){}) {

				@Override
				public void onSuccess(int statusCode,
									  List<Header> headers,
									  List<Date> result) {
					// A null result leaves the grid as it was; an empty one hides the picker and
					// clear button; otherwise both are shown and the grid is refilled.
					if (result != null) {
						dateList.clear();
						if (result.isEmpty()) {
							datePickLayout.setVisibility(View.GONE);
							dateClearButton.setVisibility(View.GONE);
						} else {
							datePickLayout.setVisibility(View.VISIBLE);
							dateClearButton.setVisibility(View.VISIBLE);
							dateList.addAll(result);
							dateAdapter.notifyDataSetChanged();
						}
					}
				}

				@Override
				public void onFailure(int statusCode,
									  List<Header> headers, int errorCode,
									  String msg, Throwable t) {
					if (errorCode > -10
							&& errorCode < 10
							&& StringUtils2.isNotEmpty(msg)) {
						Toast.makeText(DoctorListFilterActivity.this, msg,
								Toast.LENGTH_LONG).show();
					}
					Logger.e(DoctorTitleListFragment.class, msg);
					// On failure the date picker and its clear button are hidden, and dateList
					// stays empty, so a later doctor load retries the request.
					datePickLayout.setVisibility(View.GONE);
					dateClearButton.setVisibility(View.GONE);
				}
		});
	}
	
}
