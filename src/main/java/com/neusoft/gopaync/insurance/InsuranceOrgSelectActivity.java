/*
 * Shows the insurance type or organisation list for the current city and returns the tapped item
 * to the caller as a SITypeEntity. initData reads the caller's extras, sets the title and starts
 * loadSiTypes. The network callback fills siTypeList and attaches the adapter, and the item click
 * then reads that same list by position. Back returns RESULT_CANCELED.
 */
package com.neusoft.gopaync.insurance;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.SiBaseActivity;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.account.data.SITypeEntity;
import com.neusoft.gopaync.insurance.adapter.SelectableSiTypeAdapter;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;

import java.io.Serializable;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 医保人类型选择
 */
public class InsuranceOrgSelectActivity extends SiBaseActivity {

	// SI类型列表
	private ListView listView;

	/**
	 * Stays null until the list request succeeds with data; rows exist only after that, so clicks
	 * never see it empty.
	 */
	private List<SITypeEntity> siTypeList;

	private PersonInfoEntity personInfo;

	/**
	 * 1 selects the type-selection title; any other value, including a missing extra, uses the
	 * organisation hint title.
	 */
	private int selectType = 0;

	/**
	 * The city id fills the {cityid} segment of the POST path, and the reply is parsed as a list
	 * of SITypeEntity.
	 */
	public interface SiTypeApi {

		/**
		 * 获取SITYPE列表
		 * 
		 * @param callback
		 */
		@POST("/sitype/v1.0/list/{cityid}.action")
		public void getList(@Path("cityid") String cityid,
				ApiCallback<List<SITypeEntity>> callback);
	}

	protected void initView() {
		super.initView();
		listView = (ListView) findViewById(R.id.listview);
	}

	protected void initData() {
		super.initData();
		String title = "";
		if (getIntent() != null) {
			// personInfo is passed to the adapter, which can use it when drawing the rows.
			selectType = getIntent().getIntExtra("selectType", 0);
			this.personInfo = (PersonInfoEntity) getIntent()
					.getSerializableExtra("personInfoEntity");
		}
		if (selectType == 1) {
			title = getString(R.string.insurance_addmod_org_type);
		} else {
			title = getString(R.string.insurance_addmod_org_hint);
		}
		ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				}, title);

		// 加载险种类型
		this.loadSiTypes();
	}

	protected void initEvent() {
		super.initEvent();
		// 列表选择事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				Intent intent = new Intent();
				// The position from the click is used directly as the index into siTypeList,
				// matching the order the adapter was built from.
				intent.putExtra("SITypeEntity",
						(Serializable) InsuranceOrgSelectActivity.this.siTypeList
								.get(index));
				setResult(RESULT_OK, intent);
				finish();
				return;
			}
		});
	}

	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	/**
	 * 加载险种类型、医保组织
	 */
	private void loadSiTypes() {
		String cityID = CityPrefs.getCityId(InsuranceOrgSelectActivity.this);
		// Without a stored city id no request can be built, so the screen shows the load-error
		// toast and closes.
		if (StringUtils2.isEmpty(cityID)) {
			Toast.makeText(this,
					getResources().getString(R.string.insurance_addmod_load_error), Toast.LENGTH_LONG)
					.show();
			finish();
			return;
		}
		SiTypeApi siTypeApi = null;
		CookieStore cookieStore = new CookieStore(this);
		siTypeApi = new ServiceBuilder<SiTypeApi>(this,
				HttpUrlStore.loadBaseHttpUrl(this), SiTypeApi.class)
				.setCookie(cookieStore).create();
		if (siTypeApi == null) {
			return;
		}
		siTypeApi.getList(cityID,
				new ApiCallback<List<SITypeEntity>>(this,
						new TypeReference<List<SITypeEntity>>() {
						}) {
					@Override
					public void onSuccess(final int statusCode,
							final List<Header> headers,
							List<SITypeEntity> result) {
						// A null result shows the empty-list toast and leaves the list without an
						// adapter.
						if (result == null) {
							Toast.makeText(
									InsuranceOrgSelectActivity.this,
									InsuranceOrgSelectActivity.this.getText(R.string.list_empty),
									Toast.LENGTH_LONG).show();
							return;
						}
						siTypeList = result;
						SelectableSiTypeAdapter adapter = new SelectableSiTypeAdapter(
								InsuranceOrgSelectActivity.this, siTypeList, personInfo);
						listView.setAdapter(adapter);
					}

					@Override
					public void onFailure(int statusCode,
							List<Header> headers, int errorType,
							String errorCode, Throwable e) {
						// Same rule as the other insurance screens: toast only for errorType -9 to
						// 9 with non-empty errorCode, and always log.
						if (errorType > -10 && errorType < 10
								&& StringUtils2.isNotEmpty(errorCode)) {
							Toast.makeText(InsuranceOrgSelectActivity.this,
									errorCode, Toast.LENGTH_LONG).show();
						}
						Logger.e(InsuranceOrgSelectActivity.class, errorCode);
					}
				});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_insurance_org_select;
	}
}
