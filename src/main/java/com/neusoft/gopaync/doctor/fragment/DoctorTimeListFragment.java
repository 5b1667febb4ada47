/*
 * Shows the department's doctors who can be booked on one chosen day, taking the department and
 * hospital from the host activity. On first creation it fetches the bookable dates, fills the date
 * grid, selects the first date and loads page 1 of doctors for it. Tapping a grid date, or
 * returning a date from the calendar screen opened by the "更多" text, writes that date into the
 * shared filter object and reloads from page 1. Pull-down reloads page 1, while pull-up appends
 * the next page, using pageNo as the last page the server reported.
 */
package com.neusoft.gopaync.doctor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.core.ui.activity.v4.SiFragment;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.doctor.CalendarMoreActivity;
import com.neusoft.gopaync.doctor.DoctorListNoFilterActivity;
import com.neusoft.gopaync.doctor.DoctorListNoFilterActivity.DoctorScheduleService;
import com.neusoft.gopaync.function.department.data.HisDepartmentEntity;
import com.neusoft.gopaync.function.doctor.DateAdapter;
import com.neusoft.gopaync.function.doctor.DoctorTitleAdapter;
import com.neusoft.gopaync.function.doctor.data.DoctorFilterData;
import com.neusoft.gopaync.function.doctor.data.DoctorOrderType;
import com.neusoft.gopaync.function.doctor.data.HisDoctorEntity;
import com.neusoft.gopaync.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopaync.function.pagination.PaginationEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit.client.Header;

/**
 * @description:按时间查询,医生列表页
 */
public class DoctorTimeListFragment extends SiFragment {

	/**
	 * Host activity; initData casts it to DoctorListNoFilterActivity, so the fragment only works
	 * inside that activity.
	 */
	private Activity activity;
	private LayoutInflater inflater;
	private View pageView;
	private PullToRefreshListView pullListView;
	private RelativeLayout emptyView;

	private DoctorTitleAdapter doctorAdapter;
	private List<HisDoctorEntity> doctors;
	private ListView listView;
	/**
	 * Last page number reported by the server, not the page requested; a pull-up asks for pageNo +
	 * 1.
	 */
	private int pageNo = 1;

	private HisDepartmentEntity department;
	private HisHospitalEntity hospital;
	/**
	 * Filter sent with every doctor request; its seeDate holds the chosen day as yyyy-MM-dd, and
	 * while it is empty loadDoctors sends nothing.
	 */
	private DoctorFilterData filterData;

	private DateAdapter dateAdapter;
	/**
	 * Backing list for the date grid; DateAdapter is built on this same list, so it is cleared and
	 * refilled in place rather than replaced.
	 */
	private List<Date> dates;
	private TextView moreText;
	/**
	 * fullDateFormat builds the request date; shortDateFormat builds the month-day line of the
	 * "更多" label.
	 */
	private SimpleDateFormat fullDateFormat;
	private SimpleDateFormat shortDateFormat;

	private GridView dateGrid;
	private LinearLayout datePickLayout;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		this.inflater = inflater;
		// The view and data are built only once; later calls reuse the same view with its loaded
		// dates and doctors.
		if (pageView == null) {
			pageView = inflater.inflate(R.layout.fragment_doctor_time_list,
					container, false);

			// Order matters: initView creates the lists and filter the adapters use, initData must
			// set hospital and department before initListeners passes them to DoctorTitleAdapter,
			// and loadDoctorDates goes last because its callback uses dateAdapter.
			initView();
			initData();
			initListeners();
			loadDoctorDates();
		}

		// A reused view may still be attached to its old container; it is detached first because a
		// view can have only one parent.
		ViewGroup viewGroup = (ViewGroup) pageView.getParent();
		if (viewGroup != null) {
			viewGroup.removeView(pageView);
		}
		return pageView;
	}

	@Override
	protected void initView() {
		pullListView = (PullToRefreshListView) pageView
				.findViewById(R.id.doctorListView);
		emptyView = (RelativeLayout) pageView.findViewById(R.id.emptyView);
		moreText = (TextView) pageView.findViewById(R.id.textViewMore);
		dateGrid = (GridView) pageView.findViewById(R.id.gridViewDate);
		datePickLayout = (LinearLayout) pageView.findViewById(R.id.layoutDatePick);

		// BOTH enables pull-down (reload page 1) and pull-up (next page).
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setScrollingWhileRefreshingEnabled(true);

		listView = pullListView.getRefreshableView();
		doctors = new ArrayList<HisDoctorEntity>();

		// 条件过滤对象
		filterData = new DoctorFilterData();

		dates = new ArrayList<Date>();
		fullDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		shortDateFormat = new SimpleDateFormat("MM-dd");
	}

	@Override
	protected void initData() {
		department = ((DoctorListNoFilterActivity) activity).getDept();
		hospital = ((DoctorListNoFilterActivity) activity).getHos();
	}

	@Override
	protected void initListeners() {
		// The empty view stays hidden until a load finds nothing and it is set as the list's empty
		// view.
		emptyView.setVisibility(View.GONE);

		doctorAdapter = new DoctorTitleAdapter(activity, doctors, hospital, department);
		pullListView.setAdapter(doctorAdapter);
		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Shows the current time as the "last refreshed" label before reloading.
						String label = DateUtils.formatDateTime(
								activity.getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						pullListView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(
										getString(
												R.string.pulltorefresh_last_refresh)
												+ label);
						loadDoctors(false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								activity.getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						pullListView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(
										getString(
												R.string.pulltorefresh_last_refresh)
												+ label);
						loadDoctors(true);
					}
				});

		dateAdapter = new DateAdapter(activity, dates);
		dateGrid.setAdapter(dateAdapter);

		dateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
									long id) {
				// Moves the highlight to the tapped cell and resets the "更多" label, since a
				// calendar-picked date no longer applies.
				dateAdapter.setSelectItem(position);
				dateAdapter.notifyDataSetInvalidated();

				moreText.setText("更多");
				Date date = dates.get(position);
				// For example, tapping position 2 stores dates.get(2) as yyyy-MM-dd and reloads
				// page 1 for that day.
				filterData.setSeeDate(fullDateFormat.format(date));

				loadDoctors(false);
			}
		});

		moreText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, CalendarMoreActivity.class);
				intent.putExtra("hisDeptId", department.getId());
				// Request code 0 is the one onActivityResult checks for.
				startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * @desc 加载所有可挂号日期
	 */
	private void loadDoctorDates() {
		// If no service can be built, only the refresh indicator is stopped; the dates stay empty,
		// so no doctor load can follow.
		DoctorScheduleService service = new ServiceBuilder<DoctorScheduleService>(
				activity, HttpUrlStore.loadBaseHttpUrl(activity),
				DoctorScheduleService.class).create();
		if (service == null) {
			pullListView.onRefreshComplete();
			return;
		}

		// Requests the bookable dates for the department; the success callback drives the first
		// doctor load.
		service.getDaysPre(0, department.getId(), 6, new ApiCallback<List<Date>>(
				activity, new TypeReference<List<Date>>() {
		}) {
			@Override
			public void onSuccess(int code, List<Header> headers,
								  List<Date> datesList) {
				// 加载到可挂号的时间列表
				if (datesList != null) {
					// A null list leaves everything unchanged. An empty list hides the date picker
					// and shows the empty view without loading doctors. Otherwise the first date
					// is selected and its doctors are loaded.
					dates.clear();
					if (datesList.isEmpty()) {
						datePickLayout.setVisibility(View.GONE);
						listView.setEmptyView(emptyView);
					} else {
						dates.addAll(datesList);

						dateAdapter.setSelectItem(0);
						Date date = dates.get(0);
						filterData.setSeeDate(fullDateFormat.format(date));

						// 更新UI
						dateAdapter.notifyDataSetChanged();
						datePickLayout.setVisibility(View.VISIBLE);

						loadDoctors(false);
					}
				}
			}

			@Override
			public void onFailure(int httpCode, List<Header> headers, int code,
								  String message, Throwable tr) {
				// Only codes from -9 to 9 with a non-empty message are shown as a toast; every
				// failure is logged, hides the date picker and shows the empty view.
				if (code > -10
						&& code < 10) {
					if (StringUtils2.isNotEmpty(message)) {
						Toast.makeText(activity, message, Toast.LENGTH_LONG)
								.show();
					}
				}
				Logger.e(DoctorTitleListFragment.class, message);
				pullListView.onRefreshComplete();
				datePickLayout.setVisibility(View.GONE);

				listView.setEmptyView(emptyView);
			}

		});
	}

	/**
	 * 设置医生列表
	 */
	private void loadDoctors(final boolean append) {
		// Guard for when no date is chosen, such as after the date request failed or returned
		// nothing.
		if (StringUtils2.isEmpty(filterData.getSeeDate())) {
			pullListView.onRefreshComplete();

			listView.setEmptyView(emptyView);
			return;
		}

		// For example, append false requests page 1; append true with pageNo 3 requests page 4.
		int loadPage = 1;
		if (append)
			loadPage = pageNo + 1;

		DoctorScheduleService service = new ServiceBuilder<DoctorScheduleService>(
				activity, HttpUrlStore.loadBaseHttpUrl(activity),
				DoctorScheduleService.class).create();
		if (service == null) {
			pullListView.onRefreshComplete();
			return;
		}

		service.getDoctorList(
				0,
				this.department.getId(),
				DoctorOrderType.title,
				loadPage,
				filterData,
				new ApiCallback<PaginationEntity<HisDoctorEntity>>(
						activity,
						new TypeReference<PaginationEntity<HisDoctorEntity>>() {
						}) {

					@Override
					public void onSuccess(
							int code,
							List<Header> headers,
							PaginationEntity<HisDoctorEntity> doctorsPagination) {
						// The old list is cleared only once the response arrives, so the current
						// doctors stay visible while a reload is in flight.
						if (!append) {
							doctors.clear();
						}
						if (doctorsPagination != null) {
							// pageNo takes the page the server returned, so the next pull-up
							// continues from it.
							pageNo = doctorsPagination.getPageNo();
							doctors.addAll(doctorsPagination.getList());
						}
						doctorAdapter.notifyDataSetChanged();

						// Each load that leaves the list empty shows the empty view and a new
						// alert dialog.
						if (doctors.isEmpty()) {
							listView.setEmptyView(emptyView);
							showEmptyDialog();
						}

						// Called in both callbacks so the pull indicator always stops.
						pullListView.onRefreshComplete();
					}

					@Override
					public void onFailure(int httpCode, List<Header> headers,
							int code, String message, Throwable tr) {
						if (code > -10
								&& code < 10) {
							if (StringUtils2.isNotEmpty(message)) {
								Toast.makeText(activity, message,
										Toast.LENGTH_LONG).show();
							}
						}
						Logger.e(DoctorTitleListFragment.class, message);
						pullListView.onRefreshComplete();
					}

				});
	}

	/**
	 * The alert cannot be cancelled by back or an outside tap; only its confirm button dismisses
	 * it.
	 */
	private void showEmptyDialog() {
		new MaterialDialog.Builder(activity)
				.title(R.string.prompt_alert)
				.content(R.string.activity_doctor_list_empty_alert)
				.positiveText(R.string.action_confirm)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog,
							@NonNull DialogAction which) {
						dialog.dismiss();
					}
				}).cancelable(false).show();
	}

	/**
	 * Does nothing; this fragment takes its inputs from the host activity in initData.
	 */
	@Override
	public <T> void setData(T data) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only a confirmed result from the calendar screen opened with request code 0.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 0) {
			String weekOfDay = "";
			Calendar cal = (Calendar) data.getSerializableExtra("date");
			// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; for example, a
			// Wednesday gives 4 and the label 周三.
			int week = cal.get(Calendar.DAY_OF_WEEK);
			switch (week) {
				case 1:
					weekOfDay = "周日";
					break;
				case 2:
					weekOfDay = "周一";
					break;
				case 3:
					weekOfDay = "周二";
					break;
				case 4:
					weekOfDay = "周三";
					break;
				case 5:
					weekOfDay = "周四";
					break;
				case 6:
					weekOfDay = "周五";
					break;
				case 7:
					weekOfDay = "周六";
					break;
			}

			// The "更多" text becomes the weekday on one line and the MM-dd date on the next.
			moreText.setText(weekOfDay
					+ "\n"
					+ shortDateFormat.format(cal.getTime()));

			// Passing -1 clears the grid highlight, because the chosen date now comes from the
			// calendar.
			dateAdapter.setSelectItem(-1);
			dateAdapter.notifyDataSetInvalidated();

			filterData.setSeeDate(fullDateFormat.format(cal.getTime()));

			loadDoctors(false);
		}
	}

}
