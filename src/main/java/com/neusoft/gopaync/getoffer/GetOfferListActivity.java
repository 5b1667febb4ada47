/*
 * Shows the current patient's number-taking registrations at one hospital, with pull-to-refresh
 * and pickers for the patient and the hospital. onCreate builds the views, then initData reads an
 * optional hospital from the intent, binds the shared offers list to the adapter and shows a
 * non-cancelable alert; tapping its button starts the patient query. When a patient loads, an
 * unauthenticated one gets the auth popup; otherwise a missing hospital is resolved through recent
 * hospitals and then the city list, and loadOffers runs. The fields person, personNo and hospital
 * are shared by every path, and loadOffers does nothing until both personNo and hospital are set.
 * Results from child screens arrive through onActivityResult or, below Lollipop, as bus events,
 * and both routes end in handleResult.
 */
package com.neusoft.gopaync.getoffer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.BusHolder;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.ecard.flow.EcardCheckTask;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopaync.function.hospitallist.data.HosOrderType;
import com.neusoft.gopaync.function.hospitallist.data.HospitalFilter;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.neusoft.gopaync.getoffer.adapter.GetOfferListAdapter;
import com.neusoft.gopaync.getoffer.api.GetOfferApi;
import com.neusoft.gopaync.getoffer.data.GetOfferNoListRequest;
import com.neusoft.gopaync.getoffer.data.NanNingHosRegDto;
import com.neusoft.gopaync.hospital.HospitalListActivity;
import com.neusoft.gopaync.hospital.HospitalRecentListActivity;
import com.neusoft.gopaync.insurance.InsuranceAuthInfoActivity;
import com.neusoft.gopaync.insurance.InsuranceBaseInfoActivity;
import com.neusoft.gopaync.insurance.InsuranceManagementActivity;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.insurance.data.RequestResult;
import com.neusoft.gopaync.insurance.store.InsuranceFetcher;
import com.squareup.otto.Subscribe;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * Description : 检表取号导航
 */
public class GetOfferListActivity extends SiActivity {
	
	/**
	 * Pull-to-refresh wrapper; listView below is its inner list, used to attach the empty view.
	 */
	private PullToRefreshListView offerListView;
	private ListView listView;
	private RelativeLayout emptyView;
	private GetOfferListAdapter adapter;
	/**
	 * The same list instance the adapter holds, so loadOffers clears and refills it in place
	 * instead of replacing it.
	 */
	private List<NanNingHosRegDto> offers;
	/**
	 * Loads the current patient; its two callbacks, set up in initData, decide what loads next.
	 */
	private InsuranceFetcher personQuery;
	//就诊人姓名
	private TextView nameText;
	//就诊卡所在医院名字
	private TextView hospitalText;
	private RelativeLayout cardLayout;
	private RelativeLayout hospitalLayout;
	//当前就诊人
	private PersonInfoEntity person;
	//当前选中的就诊卡所在医院
	private HisHospitalEntity hospital;

	/**
	 * Anchor view for the auth popup, which is shown centred on it.
	 */
	private LinearLayout mainLayout; 
	//弹出对话框
	private PopupWindow authPopup;
	private RelativeLayout authPopupView; 
	/**
	 * Window attributes captured when the popup shows; the dismiss listener sets alpha back to 1
	 * through this same object.
	 */
	private WindowManager.LayoutParams windowParams;
	
    private LoadingDialog2 progressDialog;
	
	/**
	 * Set together with person in every assignment, so a non-null personNo means person is
	 * non-null too. While it is empty, a refresh or a hospital tap queries the patient instead of
	 * loading data.
	 */
	private String personNo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getoffer_list);
		// Below Lollipop, picker results arrive as RequestResult bus events (see the cardLayout
		// click), so the screen subscribes here and must unregister in onDestroy.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			BusHolder.getInstance().register(this);
		}
		// initView must run first because initData uses offerListView and hospitalText.
		initView();
		initData();
		initEvent();
	}
	
	@Override
	protected void initView() {
		offerListView = (PullToRefreshListView)findViewById(R.id.offerListView);
		listView = offerListView.getRefreshableView();
		// Only pulling down from the top starts a refresh.
		offerListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		offerListView.setScrollingWhileRefreshingEnabled(true);
		
		emptyView = (RelativeLayout)findViewById(R.id.emptyView);
		nameText = (TextView)findViewById(R.id.textViewName);
		hospitalText = (TextView)findViewById(R.id.textViewHospital);
		cardLayout = (RelativeLayout)findViewById(R.id.layoutCard);
		hospitalLayout = (RelativeLayout)findViewById(R.id.layoutHospital);
		mainLayout = (LinearLayout)findViewById(R.id.layoutMain);
		
		progressDialog = LoadingDialog2.createProgrssDialog(this);

		// 实现auth事件
		LayoutInflater layout_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once without a parent and reused by every showAuthPopup call.
		authPopupView = (RelativeLayout) layout_inflater.inflate(R.layout.view_insurance_auth_need_popup, null);	
		
	}

	@Override
	protected void initData() {
		// Must run before the hospital check at the end of this method and before any fetcher
		// callback reads hospital.
		readHospitalFromIntent();
		
		ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, getResources().getString(R.string.activity_getoffer_title));
		
		offers = new ArrayList<NanNingHosRegDto>();
		adapter = new GetOfferListAdapter(this,offers);
		offerListView.setAdapter(adapter);
		
		//检查就诊人
		personQuery = new InsuranceFetcher(this) {
			
			@Override
			protected void onInsuranceLoaded(final PersonInfoEntity person) {

				// Hides the loader shown by whichever caller started getData.
				if(GetOfferListActivity.this.progressDialog != null && GetOfferListActivity.this.progressDialog.isShow()) {
					GetOfferListActivity.this.progressDialog.hideLoading();
				} 
				if(person != null) {
					
					if (nameText != null) {
						nameText.setText(person.getName());
					}
					personNo = person.getId();
					GetOfferListActivity.this.person = person;
					// An unauthenticated patient gets the auth popup after a 200 ms delay, and the
					// return stops any hospital or offer loading until authentication is done.
					if(!person.isAuth()){
						//跳到authinfo 增加身份证或修改
						Handler mHandler = new Handler();
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								showAuthPopup(
										MessageFormat.format(GetOfferListActivity.this.getString(R.string.insurance_addmod_auth_req),
												person.getName()), person);
							}
						}, 200);
						return;
					}
					
					// A hospital passed in the intent skips the hospital lookup and goes straight
					// to the offers.
					if(hospital == null){
						loadRecentHospitals();
					}else{
						loadOffers();
					}
				}else{
					if(nameText != null){
						nameText.setText("");
					}
					personNo = null;
					GetOfferListActivity.this.person = null;
					// With no patient, the add-patient screen opens under request code 2;
					// handleResult loads data on OK and closes this screen on cancel.
					Intent it = new Intent();
					it.putExtra("OperaterType",InsuranceManagementActivity.OperaterType.add);
					it.setClass(GetOfferListActivity.this, InsuranceBaseInfoActivity.class);
					GetOfferListActivity.this.startActivityForResult(it,2);
				}
			}
			
			@Override
			protected void onLoadFailed(int statusCode, List<Header> headers, int errcode,
					String message, Throwable error) {
				// Stops the pull spinner on failure, so a refresh that started the patient query
				// does not hang.
				offerListView.onRefreshComplete();
				
				if(GetOfferListActivity.this.progressDialog != null && GetOfferListActivity.this.progressDialog.isShow()) {
					GetOfferListActivity.this.progressDialog.hideLoading();
				}				

			}
		};
		if(hospital != null){
			hospitalText.setText(hospital.getName());
		}
		// The first patient query starts only from this alert's button, since the dialog cannot be
		// cancelled.
		showAlert();
	}

	@Override
	protected void initEvent() {
		offerListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// Three cases: no patient, so query it; patient but no hospital, so find one; both
				// present, so reload offers. An unauthenticated patient gets the popup in either
				// of the last two.
				if(StringUtils2.isEmpty(personNo)){
					//查就诊人
					if(progressDialog != null && !progressDialog.isShow()) {
						progressDialog.showLoading(null);
					}
					personQuery.getData();
				}else if(hospital == null){
					if(person != null && !person.isAuth()){
						//跳到authinfo 增加身份证或修改
						showAuthPopup(
								MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
										person.getName()), person);
					}else{
						loadRecentHospitals();
					}
				}else{
					if(person != null && !person.isAuth()){
						showAuthPopup(
								MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
										person.getName()), person);
					}else{
						loadOffers();
					}
				}
			}
		});
		
		cardLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("isSelectMode", true);
				intent.setClass(GetOfferListActivity.this, InsuranceManagementActivity.class);
				// Below Lollipop the picker is started without a result, and the chosen patient
				// returns as a bus event carrying request code 1.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
					intent.putExtra("REQUEST_CODE", 1);
					startActivity(intent);
				}else{
					startActivityForResult(intent,1);
				}
			}
		});
		
		hospitalLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The hospital picker needs personNo as currentAid, so without it the patient is
				// queried instead.
				if(StringUtils2.isEmpty(personNo)){
					//查就诊人
					if(progressDialog != null && !progressDialog.isShow()) {
						progressDialog.showLoading(null);
					}
					personQuery.getData();
				}else{
					Intent intent = new Intent();
					intent.putExtra("currentAid", personNo);
					if(hospital != null){
						intent.putExtra("currentHosId", hospital.getId().toString());
					}
					intent.putExtra("openType", HosOrderType.offerNo.toString());
					intent.setClass(GetOfferListActivity.this, HospitalRecentListActivity.class);
					// Request code 3; handleResult reads the chosen hospital from the "result"
					// extra.
					startActivityForResult(intent, 3);
				}
			}
		});
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	// Runs on every resume; on the first resume personNo is still null, so it only completes
    	// the refresh and returns.
    	loadOffers();
    }
	
	
    private void readHospitalFromIntent(){
    	Intent it = getIntent();
    	if(it == null){
			return;
		}
    	// hospital stays null when the extra is absent, which later triggers the recent-hospital
    	// lookup.
    	hospital = (HisHospitalEntity)it.getSerializableExtra("hospitalEntity");
    }
    
    private void showAlert() {
		
    	new MaterialDialog.Builder(this)
		.title(R.string.prompt_alert)
		.content(R.string.activity_getoffer_alert)
		.positiveText(R.string.alert_iknow)
		.onPositive(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(@NonNull MaterialDialog dialog,
					@NonNull DialogAction which) {
				dialog.dismiss();
				if(progressDialog != null && !progressDialog.isShow()) {
					progressDialog.showLoading(null);
				}
				personQuery.getData();
			}
		}).cancelable(false)
		.show();
	}
	
	//常用医院
	private void loadRecentHospitals(){
		// 加载用户已保留信息
		CookieStore cookieStore = new CookieStore(this);
		HospitalListActivity.HospitalApi hospitalApi =
				new ServiceBuilder<>(this, HttpUrlStore.loadBaseHttpUrl(this), HospitalListActivity.HospitalApi.class)
						.setCookie(cookieStore).create();

		if (hospitalApi == null) {
			return;
		}

		if(progressDialog != null && !progressDialog.isShow()) {
			progressDialog.showLoading(null);
		}
		
		hospitalApi.getRecentHospitalList(HosOrderType.offerNo.toString(),personNo,
				new ApiCallback<List<HisHospitalEntity>>(this, new TypeReference<List<HisHospitalEntity>>() {})
		{
			@Override
			public void onSuccess(int statusCode, List<Header> headers, List<HisHospitalEntity> data) {
				
				if(progressDialog != null && progressDialog.isShow()) {
					progressDialog.hideLoading();
				}
				
				if(data != null){
					if(data.size() > 0){
						// The first entry wins; offers load only when a patient is known.
						hospital = data.get(0);
						hospitalText.setText(hospital.getName());
						if(person != null){
							loadOffers();
						}
					}else{
						loadHospitals();
					}
				}else{
					loadHospitals();
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable e) {

				if (progressDialog != null && progressDialog.isShow()) {
					progressDialog.hideLoading();
				}

				// Only error codes from -9 to 9 with a message reach a toast; for example 5 shows
				// a toast while 404 is only logged.
				if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(message)) {
					Toast.makeText(GetOfferListActivity.this, message, Toast.LENGTH_LONG).show();
				}
				Logger.e(GetOfferListActivity.class.getSimpleName(), message);
				
				if(hospital != null){
					if(person != null){
						loadOffers();
					}
				}else{
					loadHospitals();
				}
			}
		});
	}
	
	//获取医院
			private void loadHospitals(){
				// Requests page 1 of the current city's hospitals with a default filter and no
				// cookie store; the stored city id string is parsed to a long.
				HospitalListActivity.HospitalApi hospitalApi =
						new ServiceBuilder<>(this, HttpUrlStore.loadBaseHttpUrl(this), HospitalListActivity.HospitalApi.class)
								.create();

				if (hospitalApi == null) {
					return;
				}

				if(progressDialog != null && !progressDialog.isShow()) {
					progressDialog.showLoading(null);
				}
				
				hospitalApi.getHospitalList(
						Long.parseLong(CityPrefs.getCityId(this)), HosOrderType.offerNo,
						new HospitalFilter(),1,
						new ApiCallback<PaginationEntity<HisHospitalEntity>>(this, new TypeReference<PaginationEntity<HisHospitalEntity>>() {})
				{
					@Override
					public void onSuccess(int statusCode, List<Header> headers, PaginationEntity<HisHospitalEntity> data) {
						
						if(progressDialog != null && progressDialog.isShow()) {
							progressDialog.hideLoading();
						}
						
						// An empty page leaves hospital unset, so no offers load and the hospital
						// row stays blank.
						if(data != null && data.getList().size() > 0){
							hospital = data.getList().get(0);
							hospitalText.setText(hospital.getName());
							if(person != null){
								loadOffers();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, java.lang.Throwable e) {

						if (progressDialog != null && progressDialog.isShow()) {
							progressDialog.hideLoading();
						}

						if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(message)) {
							Toast.makeText(GetOfferListActivity.this, message, Toast.LENGTH_LONG).show();
						}
						Logger.e(GetOfferListActivity.class, message);
						
						if(hospital != null && person != null){
							loadOffers();
						}
					}
				});
			}

	/**
	 * Builds the request from personNo, the patient's ID card number and the hospital id. The
	 * early return covers a missing hospital or patient, and person is safe to dereference here
	 * because personNo is only non-null when person is set.
	 */
	private void loadOffers() {
		CookieStore cookieStore = new CookieStore(this);
		GetOfferApi orderApi = new ServiceBuilder<>(this, HttpUrlStore.loadBaseHttpUrl(this), GetOfferApi.class)
				.setCookie(cookieStore).create();

		if (orderApi == null || hospital == null || personNo == null) {
			offerListView.onRefreshComplete();
			return;
		}

		if(progressDialog != null && !progressDialog.isShow()) {
			progressDialog.showLoading(null);
		}
		
		GetOfferNoListRequest request = new GetOfferNoListRequest();
		request.setPersonNo(personNo);//就诊人Id
		request.setIdNo(person.getIdCardNo());//就诊人身份证号
		request.setHosId(hospital.getId().toString());//就诊卡所在的医院
    
		orderApi.getOfferList(request,
				new ApiCallback<List<NanNingHosRegDto>>(this, new TypeReference<List<NanNingHosRegDto>>() {}) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, List<NanNingHosRegDto> regList) {
				// Cleared in place because the adapter holds this same list.
				offers.clear();
				if (regList != null) {
					offers.addAll(regList);
					// The adapter receives the patient and hospital only with a non-null list.
					adapter.setCurrentPerson(person);
					adapter.setCurrentHospital(hospital);
				}
				offerListView.onRefreshComplete();
				adapter.notifyDataSetChanged();
				if (offers.isEmpty()) {
					// When the list is empty, the empty view is attached and ListView shows it in
					// place of rows.
					listView.setEmptyView(emptyView);
				}

				if (progressDialog != null && progressDialog.isShow()) {
					progressDialog.hideLoading();
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, java.lang.Throwable e) {

				if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(message)) {
					Toast.makeText(GetOfferListActivity.this, message, Toast.LENGTH_LONG).show();
				}
				Logger.e(GetOfferListActivity.class.getSimpleName(), message);
				// Failure empties the list and clears the adapter's patient and hospital, so stale
				// rows never remain.
				offers.clear();
				adapter.setCurrentPerson(null);
				adapter.setCurrentHospital(null);
				offerListView.onRefreshComplete();
				adapter.notifyDataSetChanged();
				if (offers.isEmpty()) {
					listView.setEmptyView(emptyView);
				}

				if (progressDialog != null && progressDialog.isShow()) {
					progressDialog.hideLoading();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		handleResult(requestCode, resultCode, data);
	}
	
	/**
	 * Bus route used below Lollipop; it feeds the same handler as onActivityResult.
	 */
	@Subscribe
    public void onAgentEvent(RequestResult rr){
		handleResult(rr.getRequestCode(), rr.getResultCode(), rr.getData());
	}
	
	/**
	 * Code 1 is the patient picker ("PersonInfoEntity" extra), 3 the hospital picker ("result"), 2
	 * the add-patient screen and 333 the auth screen (both "personInfoEntity"). The extra keys
	 * differ in case and must match what each screen sends.
	 */
	private void handleResult(int requestCode, int resultCode, Intent data){
		switch (requestCode) {
		case 1:
			//返回选中查找的就诊人
			if(resultCode == Activity.RESULT_OK){
				PersonInfoEntity person = (PersonInfoEntity)data.getSerializableExtra("PersonInfoEntity");
				
				if (nameText != null) {
					nameText.setText(person.getName());
				}
				personNo = person.getId();
				this.person = person;
				
				if(!person.isAuth()){
					//跳到authinfo 增加身份证或修改
					showAuthPopup(
							MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
									person.getName()), person);
				}else{
					// After a 100 ms delay, a missing hospital triggers the recent-hospital
					// lookup; otherwise offers load.
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(hospital == null){
								loadRecentHospitals();
							}else{
								loadOffers();
							}
						}
					}, 100);
				}
			}
			break;
		case 3:
			if(resultCode == Activity.RESULT_OK){
				// The field is replaced by the extra as given; the label and offers update only
				// when it is non-null.
				hospital = (HisHospitalEntity)data.getSerializableExtra("result");
				if(hospital != null){
					hospitalText.setText(hospital.getName());
					if(person != null){
						Handler mHandler = new Handler();
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								loadOffers();
							}
						}, 100);
					}
				}
			}
			break;
		case 2:
		// 333 comes from the auth popup's button after the e-card check passes.
		case 333:
			//返回选中查找的就诊人
			if(resultCode == Activity.RESULT_OK){
				PersonInfoEntity person = (PersonInfoEntity)data.getSerializableExtra("personInfoEntity");
				
				if (nameText != null) {
					nameText.setText(person.getName());
				}
				personNo = person.getId();
				this.person = person;
				
				if(!person.isAuth()){
					//跳到authinfo 增加身份证或修改
					showAuthPopup(
							MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
									person.getName()), person);
				}else{
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(hospital == null){
								loadRecentHospitals();
							}else{
								loadOffers();
							}
						}
					}, 100);
				}
			}else if(resultCode == Activity.RESULT_CANCELED){
				// Cancelling either screen closes this one.
				GetOfferListActivity.this.finish();;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 显示身份验证弹出窗口
	 */
	private void showAuthPopup(String idCardNo, final PersonInfoEntity pei){

		// The popup is set up only on the first call; its note text and the person used by its
		// button are refreshed on every call.
		if(this.authPopup == null){
			//初始化弹出框
			this.authPopup = new PopupWindow(this.authPopupView);
			// Width is 4/5 of the visible frame's right edge, multiplied before dividing; for
			// example, 1080 gives 864.
			authPopup.setWidth(Integer.valueOf(getPopupWidth() * 4/5));
			authPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			authPopup.update();
			
			// 设置背景
			authPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			
			// The touch interceptor below consumes ACTION_OUTSIDE events, so taps outside the
			// popup do not dismiss it.
			this.authPopup.setOutsideTouchable(false);

			// 设置内容动画
			authPopup.setAnimationStyle(R.style.PopupAnimation);
			// 设置可以获得焦点
			authPopup.setFocusable(true);
			// 设置弹窗内可点击
			authPopup.setTouchInterceptor(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						return true;
					}
					return false;
				}
			});
			//当popuwindow消失时，关闭背景窗口减弱效果
			authPopup.setOnDismissListener(new PopupWindow.OnDismissListener(){
				@Override
				public void onDismiss() {
					// Restores full opacity, undoing the dimming applied when the popup was shown.
					windowParams.alpha = 1f;
					getWindow().setAttributes(windowParams);
				}
			});
		}
		if(this.authPopup != null){
			
			((TextView)this.authPopupView.findViewById(R.id.textViewNote)).setMovementMethod(ScrollingMovementMethod.getInstance());
			((TextView)this.authPopupView.findViewById(R.id.textViewNote)).setText(idCardNo);
			// The listener is replaced on each call, so the button acts on the latest patient
			// passed in.
			authPopupView.findViewById(R.id.buttonOkay).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The popup closes first, then the e-card check runs; only when it passes does
					// the auth info screen open under request code 333.
					GetOfferListActivity.this.authPopup.dismiss();
					//启动三方验证
					new EcardCheckTask(GetOfferListActivity.this, pei){
						@Override
						protected void onCheckPassed() {
							
							Intent it = new Intent();									
							it.setClass(GetOfferListActivity.this, InsuranceAuthInfoActivity.class);
							Bundle bd = new Bundle();
							bd.putSerializable("personInfoEntity", pei);
							bd.putBoolean("directSelect",false);
							it.putExtras(bd);
							GetOfferListActivity.this.startActivityForResult(it, 333);
					
						}
					}.startCheck();

				}
			});

		
		}
	
	
		// Dims the window to 0.3 only when the popup is not already showing, so repeated calls do
		// not re-dim or re-show it.
		if (authPopup != null && !authPopup.isShowing()) {
			this.windowParams = getWindow().getAttributes();
			windowParams.alpha = 0.3f;
			getWindow().setAttributes(windowParams);
			
			//弹出窗口
			authPopup.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
		}
		
			
	}
	/**
	 * 获取窗口可见区域的宽
	 */
	private int getPopupWidth(){
		 // Returns the right edge of the visible frame, which equals its width when the frame
		 // starts at x 0.
		 Rect frame = new Rect();
		 this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		 return frame.right;
	 }
	
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate under the same version check.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			BusHolder.getInstance().unregister(this);
		}
		super.onDestroy();
	}

}
