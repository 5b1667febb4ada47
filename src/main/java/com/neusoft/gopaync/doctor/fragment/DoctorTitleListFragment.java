/*
 * Lists the doctors of the host activity's department, ordered by title, with paging through a
 * pull-to-refresh list. The first page loads once when the view is first built. Pull-down reloads
 * page 1 and replaces the list, while pull-up appends the next page, with pageNo holding the last
 * page the server reported. The filter object is created empty and sent unchanged with every
 * request.
 */
package com.neusoft.gopaync.doctor.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.neusoft.gopaync.doctor.DoctorListNoFilterActivity;
import com.neusoft.gopaync.doctor.DoctorListNoFilterActivity.DoctorScheduleService;
import com.neusoft.gopaync.function.department.data.HisDepartmentEntity;
import com.neusoft.gopaync.function.doctor.DoctorTitleAdapter;
import com.neusoft.gopaync.function.doctor.data.DoctorFilterData;
import com.neusoft.gopaync.function.doctor.data.DoctorOrderType;
import com.neusoft.gopaync.function.doctor.data.HisDoctorEntity;
import com.neusoft.gopaync.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopaync.function.pagination.PaginationEntity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * @description:按职称查询,医生列表页
 */
public class DoctorTitleListFragment extends SiFragment {

	/**
	 * Host activity; initData casts it to DoctorListNoFilterActivity.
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
	 * Last page number reported by the server; a pull-up asks for pageNo + 1.
	 */
	private int pageNo = 1;

	private HisDepartmentEntity department;
	private HisHospitalEntity hospital;
	/**
	 * Created empty in initView and never changed here, so every request uses the same filter.
	 */
	private DoctorFilterData filterData;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		this.inflater = inflater;
		// Built only once; a recreated view reuses this one with its loaded doctors.
		if (pageView == null) {
			pageView = inflater.inflate(R.layout.fragment_doctor_title_list,
					container, false);

			// initData must set hospital and department before initListeners hands them to the
			// adapter, and loadDoctors needs the adapter that initListeners sets up.
			initView();
			initData();
			initListeners();
			loadDoctors(false);
		}

		// Detaches a reused view from its old container, since a view can have only one parent.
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

		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setScrollingWhileRefreshingEnabled(true);

		listView = pullListView.getRefreshableView();
		doctors = new ArrayList<HisDoctorEntity>();

		//条件过滤对象
		filterData = new DoctorFilterData();
	}

	@Override
	protected void initData() {
		department = ((DoctorListNoFilterActivity) activity).getDept();
		hospital = ((DoctorListNoFilterActivity) activity).getHos();
	}

	@Override
	protected void initListeners() {
		// Hidden until a load finds no doctors and it becomes the list's empty view.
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
	}

	/**
	 * 设置医生列表
	 */
	private void loadDoctors(final boolean append) {
		// For example, append false requests page 1; append true with pageNo 2 requests page 3.
		int loadPage = 1;
		if (append)
			loadPage = pageNo + 1;

		DoctorScheduleService service = (DoctorScheduleService) new ServiceBuilder<DoctorScheduleService>(
				activity, HttpUrlStore.loadBaseHttpUrl(activity),
				DoctorScheduleService.class).create();
		// Without a service, only the refresh indicator is stopped and nothing is loaded.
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
						activity, new TypeReference<PaginationEntity<HisDoctorEntity>>() {
						}) {

					@Override
					public void onSuccess(
							int code,
							List<Header> headers,
							PaginationEntity<HisDoctorEntity> doctorsPagination) {
						// A reload clears the list only once the response arrives, so the old
						// doctors stay visible until then.
						if(!append)
							doctors.clear();
						if(doctorsPagination != null) {
							// pageNo takes the page the server returned, so the next pull-up
							// continues from it.
							pageNo = doctorsPagination.getPageNo();
							doctors.addAll(doctorsPagination.getList());
						}
						doctorAdapter.notifyDataSetChanged();

						// Each load that leaves the list empty shows the empty view and a new
						// alert dialog.
						if(doctors.isEmpty()) {
							listView.setEmptyView(emptyView);
							showEmptyDialog();
						}
						pullListView.onRefreshComplete();
					}

					@Override
					public void onFailure(int httpCode, List<Header> headers,
							int code, String message, Throwable tr) {
						// Only codes from -9 to 9 with a non-empty message reach the user as a
						// toast; every failure is logged and stops the indicator.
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
	 * Does nothing; department and hospital come from the host activity in initData.
	 */
	@Override
	public <T> void setData(T data) {

	}

}
