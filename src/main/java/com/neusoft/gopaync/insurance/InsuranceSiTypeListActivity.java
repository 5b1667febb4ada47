/*
 * Lets the user pick an insurance type for the current city and returns it to the caller. The list
 * is fetched through SiTypeApi using the stored city id and an own flag, shown in a ListView, and
 * an enabled row is returned as the "SITypeEntity" extra with RESULT_OK. Back, a failed load or a
 * missing city id close the screen, and the back path sets RESULT_CANCELED. ownFlag picks both the
 * own path segment and whether the footer is shown.
 */
package com.neusoft.gopaync.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.account.data.SITypeEntity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.insurance.adapter.SiTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 险种查询
 */
public class InsuranceSiTypeListActivity extends SiActivity {
	private ListView listView;
	private SiTypeAdapter adapter;
	private List<SITypeEntity> siTypeList;
	/**
	 * Inner footer view; its visibility is toggled while its wrapping container stays in the list.
	 */
	private View footerView;
	private LoadingDialog2 progressDialog;
	//是否本人参保查询，0 非本人 1本人
	private int ownFlag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_org_select);
		// initView must run first so addFooterView in initData has the list, and the footer is
		// added before initEvent sets the adapter.
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		listView = (ListView) findViewById(R.id.listview);
		progressDialog = LoadingDialog2.createProgrssDialog(this);
	}

	@Override
	protected void initData() {
		initOwnFlag();
		ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				}, getString(R.string.insurance_sitype_title));

		siTypeList = new ArrayList<SITypeEntity>();
		addFooterView();
	}

	@Override
	protected void initEvent() {
		adapter = new SiTypeAdapter(this, siTypeList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SITypeEntity entity = siTypeList.get(position);
				// Taps on disabled entries are ignored and the screen stays open.
				if (entity.isEnable()) {
					Intent intent = new Intent();
					intent.putExtra("SITypeEntity", entity);
					// The caller receives the chosen entity under the "SITypeEntity" key.
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		loadSiTypeList();
	}

	@Override
	public void onBackPressed() {
		// The cancel result is set before the default back handling finishes the activity.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	private void initOwnFlag() {
		if (getIntent() == null) {
			return;
		}
		// ownFlag ends up 0 whether or not an intent exists, so requests send "0" and the footer
		// stays hidden.
		ownFlag = 0;
	}

	private void addFooterView() {
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		// Inflated against the list for parent context but not attached; it is placed in a
		// LinearLayout below.
		footerView = getLayoutInflater().inflate(R.layout.view_sitype_footer, listView, false);
		footerView.setLayoutParams(layoutParams);
		// A no-op listener so taps on the footer are consumed and do nothing.
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 拦截点击事件，不做处理
			}
		});
		LinearLayout container = new LinearLayout(this);

		container.addView(footerView);

		listView.addFooterView(container);
		footerView.setVisibility(View.GONE);
	}

	/**
	 * 加载用户险种信息
	 */
	private void loadSiTypeList() {
		// Without a city id there is nothing to query, so the user is told and the screen closes
		// before any request.
		String citycode = CityPrefs.getCityId(this);
		if (StringUtils2.isEmpty(citycode)) {
			Toast.makeText(this, getResources().getString(R.string.insurance_sitype_load_error),
					Toast.LENGTH_LONG).show();
			this.finish();
			return;
		}

		if (progressDialog != null && !progressDialog.isShow()) {
			progressDialog.showLoading(null);
		}

		ServiceBuilder<SiTypeApi> builder = new ServiceBuilder<SiTypeApi>(this,
				HttpUrlStore.loadBaseHttpUrl(this), SiTypeApi.class);
		SiTypeApi api = builder.create();
		if (api == null) {
			return;
		}

		String own;
		// With ownFlag 0 the request path becomes /sitype/v2.0/list/{cityid}/0.action.
		if (ownFlag == 0) {
			own = "0";
		} else {
			own = "1";
		}
		api.getList(citycode, own,
				new ApiCallback<List<SITypeEntity>>(this, new TypeReference<List<SITypeEntity>>() {
		}) {

			@Override
			public void onSuccess(int statusCode, List<Header> headers, List<SITypeEntity> list) {
				// A null or empty reply keeps the previous rows, hides the footer and shows a
				// list-empty toast.
				if (list != null && list.size() != 0) {
					siTypeList.clear();
					siTypeList.addAll(list);
					adapter.notifyDataSetChanged();
					footerView.setVisibility(ownFlag == 0 ? View.GONE : View.VISIBLE);
				} else {
					footerView.setVisibility(View.GONE);
					Toast.makeText(InsuranceSiTypeListActivity.this, InsuranceSiTypeListActivity.this.getText(R.string.list_empty),
							Toast.LENGTH_LONG).show();
				}
				if (progressDialog != null && progressDialog.isShow()) {
					progressDialog.hideLoading();
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers,
					int errCode, String error, Throwable responseString) {
				// As in the other list screens, only error codes from -9 to 9 with a non-empty
				// message reach the user.
				if (errCode > -10 && errCode < 10 && StringUtils2.isNotEmpty(error)) {
					Toast.makeText(InsuranceSiTypeListActivity.this, error,
						Toast.LENGTH_LONG).show();
				}
				Logger.e(InsuranceSiTypeListActivity.class.getSimpleName(), error);

				if (progressDialog != null && progressDialog.isShow()) {
					progressDialog.hideLoading();
				}
				// A failed load leaves through onBackPressed, so the caller gets RESULT_CANCELED.
				InsuranceSiTypeListActivity.this.onBackPressed();
			}

		});
	}

	/**
	 * Retrofit interface for the insurance-type list: cityid and own fill the path, and the reply
	 * arrives through the callback instead of a return value.
	 */
	public interface SiTypeApi {
		/**
		 * 获取险种列表
		 */
		@POST("/sitype/v2.0/list/{cityid}/{own}.action")
		void getList(@Path("cityid") String cityCode, @Path(("own")) String own,
				ApiCallback<List<SITypeEntity>> callback);

	}
}
