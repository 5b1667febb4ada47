/*
 * Lists the logged-in user's insured family members and lets them add a member, open one for
 * update or authorisation, or, in select mode, pick one and hand it back to the calling screen.
 * onCreate runs initView, initData and initEvent in that order, and each step relies on fields the
 * earlier one set. The member list is fetched in loadList on every onResume and after a successful
 * child screen. The member limit is fetched once in loadInsuranceMaxNum and checked when adding. A
 * logout broadcast closes the screen from any state.
 */
package com.neusoft.gopaync.insurance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.BusHolder;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.ecard.flow.EcardRouterTask;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.insurance.adapter.InsuranceListAdapter;
import com.neusoft.gopaync.insurance.api.InsuranceApi;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.insurance.data.RequestResult;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * 此Activity功能包括两种： 1. 非选择模式下，可以新增及更新插卡信息。
 * 2. 选择模式下，单个插卡信息可以选择返回到上级页面使用。
 */
public class InsuranceManagementActivity extends SiActivity {

	// 标题栏
	private ActionBar actionBar;

	// 标题栏的右侧添加按钮
	private Button addButton;

	// 插卡信息List
	private List<PersonInfoEntity> personList;

	// List的适配对象
	private InsuranceListAdapter adapter;

	// 从上级界面传过来的参数：是否为选择模式
	private boolean isSelectMode = true;

	// 从上级界面传过来的参数：是否可以选择未授权的插卡
	private boolean canSelectUnauthorized = false;

	// SVR获取的就诊人限制最大数量
	private int limitedNum = 0;

	// 列表为空时，取而代之的View
	private RelativeLayout emptyView;
	// IMG
	private ImageView emptyLogo;
	// label
	private TextView emptyLabel;

	// 第一次进入页面的标识
	private boolean firstResume = true;

	// 登出时接收广播
	private BroadcastReceiver logoutReceiver;

	// 标记列表初始化时点击命令是删除、修改。Update：修改；Add：新增
	public static enum OperaterType {
		/**
		 * Passed under the "OperaterType" extra to InsuranceBaseInfoActivity; this class sends add
		 * from the title-bar button and update for an authorised member.
		 */
		add, delete, update
	}

	// 网络状况的提示
	private TextView emptyNetLabel;

	// LoadingDialog
	private LoadingDialog2 progressDialog;

	// PullToRefreshListView --> self defined; 负责设定一系列Listview的属性，如：上啦、下拉等
	private PullToRefreshListView insuranceListView;

	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_management);

		// Order matters: initData builds personList, the receiver and the mode flags, and
		// initEvent hands them to the adapter and to registerReceiver.
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		insuranceListView = (PullToRefreshListView) findViewById(R.id.insuranceListView);
		emptyView = (RelativeLayout) findViewById(R.id.emptyView);
		emptyLogo = (ImageView) findViewById(R.id.emptyLogo);
		emptyLabel = (TextView) findViewById(R.id.emptyLabel);
		emptyNetLabel = (TextView) findViewById(R.id.emptyNetLabel);

		listView = insuranceListView.getRefreshableView();
		insuranceListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		insuranceListView.setScrollingWhileRefreshingEnabled(true);// 设置在刷新的时候可以滚动

		progressDialog = LoadingDialog2.createProgrssDialog(this);
		emptyView.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {

		if (!LoginModel.hasLogin()) {
			onBackPressed();
		}

		// Reads the mode flags before the action bar and adapter are built, since the adapter
		// takes them at construction.
		this.loadIntentParams();

		actionBar = ActionBarHelper.getTitleBackButtonActionBar(
				getSupportActionBar(), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startAddInsurance();
					}
				}, getResources().getString(R.string.insurance_new),
				getResources().getString(R.string.insurance_title));

		addButton = (Button) actionBar.getCustomView().findViewById(
				R.id.buttonRight);

		// The adapter keeps this same list object, so loadList refills it in place rather than
		// replacing it.
		personList = new ArrayList<PersonInfoEntity>();
		logoutReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// The back path also sets RESULT_CANCELED, so a caller waiting in select mode sees
				// a cancel rather than a stale result.
				if ("MAINACTIVITY_LOGOUT_ACTION".equals(action)) {
					onBackPressed();
				}
			}
		};
	}

	@Override
	protected void initEvent() {
		// Select mode and the unauthorised-selection flag are fixed here, so later changes to
		// those fields would not reach the adapter.
		adapter = new InsuranceListAdapter(this, personList, isSelectMode, canSelectUnauthorized);
		insuranceListView.setAdapter(adapter);
		
		insuranceListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadList(false);
					}
				});
		IntentFilter filter = new IntentFilter();
		filter.addAction("MAINACTIVITY_LOGOUT_ACTION");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(logoutReceiver, filter);
		//获取就诊人数量上限
		this.loadInsuranceMaxNum();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 页面第一次进入时，加载数据
		if (firstResume) {
			firstResume = false;

			loadList(true);
		} else {
			// 非第一次进入页面
			loadList(false);
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(logoutReceiver);
	}

	// 页面传入参数：
	// 1、选择模式、非选择模式；
	// 2、选择模式下，是否可以选择未授权的插卡；
	private void loadIntentParams() {
		Intent intent = getIntent();
		if (intent == null) {
			setResult(RESULT_CANCELED);
			finish();
		}
		// Missing extras default to select mode; canSelectUnauthorized is read only in select mode
		// and otherwise stays false.
		isSelectMode = intent.getBooleanExtra("isSelectMode", true);
		if (isSelectMode) {
			canSelectUnauthorized = intent.getBooleanExtra(
					"canSelectUnauthorized", false);
		}

	}

	// 从Svr获取就诊人最大数量限制
	private void loadInsuranceMaxNum() {
		InsuranceApi insuranceApi = null;
		insuranceApi = new ServiceBuilder<InsuranceApi>(this,
				HttpUrlStore.loadBaseHttpUrl(this), InsuranceApi.class)
				.create();

		// With no API instance the pull-to-refresh spinner is stopped so the list does not stay in
		// the refreshing state.
		if (insuranceApi == null) {
			insuranceListView.onRefreshComplete();
			return;
		}

		if(progressDialog != null && !progressDialog.isShow()){
			progressDialog.showLoading(null);
		}
		insuranceApi.getInsuranceMaxNum(new ApiCallback<Integer>(this, new TypeReference<Integer>(){}) {

			@Override
			public void onSuccess(final int statusCode, final List<Header> headers,
					Integer result) {
				// A null or negative count is stored as 0, which startAddInsurance treats as
				// unlimited.
				if (result != null && result>=0) {
					limitedNum = result;
				} else {
					limitedNum = 0;
				}
				// Redraws the rows once the limit has changed.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers,
					int errorType, String errorCode, Throwable e) {
				limitedNum = 0;
				adapter.notifyDataSetChanged();
			}
		});
	}

	// 向SVR请求获取数据
	@SuppressWarnings("deprecation")
	private void loadList(final boolean bShowDialog) {
		// Unlike the limit request, the list request carries the stored cookies.
		CookieStore cookieStore = new CookieStore(this);
		InsuranceApi insuranceApi = null;
		insuranceApi = new ServiceBuilder<InsuranceApi>(this,
				HttpUrlStore.loadBaseHttpUrl(this), InsuranceApi.class)
				.setCookie(cookieStore).create();

		if (insuranceApi == null) {
			insuranceListView.onRefreshComplete();
			return;
		}

		if(progressDialog != null && !progressDialog.isShow()){
			progressDialog.showLoading(null);
		}
		
		insuranceApi.getList(new ApiCallback<List<PersonInfoEntity>>(this,
				new TypeReference<List<PersonInfoEntity>>() {
				}) {

			@Override
			public void onSuccess(final int statusCode, final List<Header> headers,
					List<PersonInfoEntity> result) {

				personList.clear();
				// A null result is treated as an empty list, which clears the screen and then
				// shows the empty view.
				for (final PersonInfoEntity item : result != null ? result : new ArrayList<PersonInfoEntity>()) {
					personList.add(item);
				}

				adapter.notifyDataSetChanged();
				insuranceListView.onRefreshComplete();
				//dissmiss progress dialog
				if (progressDialog != null && progressDialog.isShow()) {
					progressDialog.hideLoading();
				}
				// 当listview为空的时候，显示一个Empty View
				if (personList.size() == 0) {
					// 设置当前为空白页面
					emptyNetLabel.setVisibility(View.GONE);
					emptyLogo.setVisibility(View.VISIBLE);
					emptyLabel.setVisibility(View.VISIBLE);
					emptyLogo
							.setImageResource(R.drawable.pic_jtcy);
					emptyLabel
							.setText("暂无家庭成员信息，请点击右上角\n“添加”按钮进行相应操作！");
					
					insuranceListView.setEmptyView(emptyView);
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers,
					int errorType, String errorCode, Throwable e) {
				//dissmiss progress dialog
				if (progressDialog != null && progressDialog.isShow()) {
					progressDialog.hideLoading();
				}
				// A toast appears only when errorType is between -9 and 9 and errorCode has text;
				// for example errorType 12 only logs errorCode.
				if (errorType > -10 && errorType < 10
						&& StringUtils2.isNotEmpty(errorCode)) {
					Toast.makeText(InsuranceManagementActivity.this, errorCode,
							Toast.LENGTH_LONG).show();
				}
				Logger.e(InsuranceManagementActivity.class, errorCode);
				insuranceListView.onRefreshComplete();
			}
		});
	}

	// 处理标题栏右侧按钮 -- 添加新的插卡信息
	private void startAddInsurance() {
		// 就诊人超过限制数量
		if (limitedNum > 0 && personList.size() >= limitedNum) {
			Toast.makeText(this, getString(R.string.insurance_add_limited),
					Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("OperaterType", OperaterType.add);
			intent.setClass(this, InsuranceBaseInfoActivity.class);
			// Request code 0 brings the result back to onActivityResult, which reloads on
			// RESULT_OK.
			startActivityForResult(intent, 0);
		}
	}

	public int getLimitedNum() {
		return limitedNum;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 0 and 1 both reload the list without a dialog on RESULT_OK; 0 is the code
		// startAddInsurance uses, and any other code is ignored.
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				loadList(false);
			}
			break;
		case 1:
			if (resultCode == RESULT_OK) {
				loadList(false);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 选择插卡信息
	public void selectInsurance(PersonInfoEntity personInfoEntity) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("PersonInfoEntity", personInfoEntity);
		intent.putExtras(bundle);
		// Below API 21 the result goes out as a RequestResult posted on the shared bus, using the
		// caller's "REQUEST_CODE" extra or 1 by default; from API 21 it is the normal activity
		// result.
		if (Build.VERSION.SDK_INT < 21) {
			BusHolder.getInstance().post(
					new RequestResult(getIntent().getIntExtra("REQUEST_CODE",
							1), RESULT_OK, intent));
		} else {
		setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (!LoginModel.hasLogin()) {
			onBackPressed();
		}
		if (intent != null) {
			// Here the key is the lower-case "personInfoEntity", the same key this class uses when
			// sending a member to InsuranceAuthInfoActivity.
			PersonInfoEntity tmpInfoEntity = (PersonInfoEntity) intent
					.getSerializableExtra("personInfoEntity");
			if (tmpInfoEntity != null) {
				selectInsurance(tmpInfoEntity);
			}
		}
	}

	// 检测-医社保医保人,跳转对应页面
	public void gotoEcard(final PersonInfoEntity personInfo) {
		// EcardRouterTask runs first and calls onRouted when it is done; only then is the member's
		// screen chosen.
		new EcardRouterTask(this, personInfo) {

			@Override
			protected void onRouted() {
				// An authorised member opens the base-info screen in update mode; any other member
				// opens the editable authorisation screen. Both use startActivity, so any refresh
				// comes from onResume.
				if (personInfo.isAuth()) {
					Intent intent = new Intent();
					// 跳转到：详细信息更新页面
					intent.setClass(InsuranceManagementActivity.this,
							InsuranceBaseInfoActivity.class);
					intent.putExtra("OperaterType", OperaterType.update);
					intent.putExtra("PersonInfoEntity", personInfo);
					InsuranceManagementActivity.this.startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(InsuranceManagementActivity.this,
							InsuranceAuthInfoActivity.class);
					intent.putExtra("ReadOnly", false);
					intent.putExtra("personInfoEntity", personInfo);
					InsuranceManagementActivity.this.startActivity(intent);
				}
			}
		}.startRouter();
	}
}
