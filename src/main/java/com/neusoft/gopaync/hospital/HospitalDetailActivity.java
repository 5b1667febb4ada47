/*
 * Shows one hospital's picture, grade, category and address, with a dial button, a grid of
 * shortcut tiles and a favorite star in the action bar. onCreate runs initView, initData and
 * initEvent in that order. initData builds the shared tile listener before loading the hospital,
 * because binding the hospital hands that listener to the tiles. The hospital comes either as a
 * serialized intent extra or from a by-id network fetch. A single favored flag is read from the
 * server on resume and after a fetch, changed by the add/delete calls, and drawn by
 * updateFavorIcon.
 */
package com.neusoft.gopaync.hospital;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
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
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.department.DepartmentActivity;
import com.neusoft.gopaync.doctor.DoctorDetailActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.account.LoginCallback;
import com.neusoft.gopaync.function.account.LoginManager;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopaync.paycost.clinic.ClinicPaymentListActivity;
import com.neusoft.gopaync.report.ReportListActivity;
import com.neusoft.gopaync.waiting.IntelligentWaitingActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import retrofit.client.Header;

public class HospitalDetailActivity extends SiActivity {

	/**
	 * Null until loaded, either from the intent extra or from the by-id response. The tile
	 * listener, the dial button and the favorite calls all read it.
	 */
	private HisHospitalEntity hospital;

	private ImageView picView;
	private TextView gradeView;
	private TextView typeView;
	private TextView addrView;
	private ImageView telButton;

	/**
	 * One listener shared by every tile; it chooses its target by the clicked view's id. It is
	 * created in initData, before any hospital is bound, so bindHospitalInfo can attach it.
	 */
	private View.OnClickListener shortcutClickListener;

	private RelativeLayout appointLayout;// 挂号
	private RelativeLayout reportLayout;// 报告
	private RelativeLayout specialLayout; // 就诊专家
	private RelativeLayout descriptionLayout;// 医院简介
	private RelativeLayout waitingLayout;// 智能候诊
	private RelativeLayout payLayout;// 门诊缴费
	private RelativeLayout shortcutLayout7;// 未开通
	private RelativeLayout shortcutLayout8;// 未开通

	private ImageView appointIcon;
	private TextView appointText;
	private TextView appointSubText;

	private ImageView reportIcon;
	private TextView reportText;
	private TextView reportSubText;

	private ImageView waitingIcon;
	private TextView waitingText;
	private TextView waitingSubText;

	private ImageView payIcon;
	private TextView payText;
	private TextView paySubText;

	/**
	 * Local copy of the server's favorite state for this hospital. It stays false until checkFavor
	 * or addFavor succeeds, and it decides whether a star click adds or removes.
	 */
	private boolean favored = false;
	private ActionBar actionBar;
	private ImageView favorIcon;
	private TextView titleView;

	private DisplayImageOptions imageOptions;

	{
		// Runs before the constructor body, so the options exist before any image load. The same
		// default background covers loading, empty URL and failed load. Images are cached on disk
		// only, not in memory.
		imageOptions = new DisplayImageOptions.Builder() //
				.showImageOnLoading(R.drawable.pic_hospital_def_bg) //
				.showImageForEmptyUri(R.drawable.pic_hospital_def_bg) //
				.showImageOnFail(R.drawable.pic_hospital_def_bg) //
				.cacheInMemory(false) //
				.cacheOnDisk(true) //
				.considerExifParams(true) //
				.build();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_hospital_detail);
		// Views must be looked up first, because initData may bind the hospital into them at once
		// when it comes from the intent.
		this.initView();
		this.initData();
		this.initEvent();
	}

	@Override
	protected void initView() {
		picView = (ImageView) this.findViewById(R.id.imageViewPic);
		gradeView = (TextView) this.findViewById(R.id.textViewGrade);
		typeView = (TextView) this.findViewById(R.id.textViewType);
		addrView = (TextView) this.findViewById(R.id.textViewAddr);
		telButton = (ImageView) this.findViewById(R.id.imageViewTel);

		appointLayout = (RelativeLayout) this.findViewById(R.id.shotcut1);
		reportLayout = (RelativeLayout) this.findViewById(R.id.shotcut2);
		specialLayout = (RelativeLayout) this.findViewById(R.id.shotcut3);
		descriptionLayout = (RelativeLayout) this.findViewById(R.id.shotcut4);
		waitingLayout = (RelativeLayout) this.findViewById(R.id.shotcut5);
		payLayout = (RelativeLayout) this.findViewById(R.id.shotcut6);
		shortcutLayout7 = (RelativeLayout) this.findViewById(R.id.shotcut7);
		shortcutLayout8 = (RelativeLayout) this.findViewById(R.id.shotcut8);

		appointIcon = (ImageView) this.findViewById(R.id.imgShotcut1);
		appointText = (TextView) this.findViewById(R.id.txtShotcut1);
		appointSubText = (TextView) this.findViewById(R.id.txtShotcut11);

		reportIcon = (ImageView) this.findViewById(R.id.imgShotcut2);
		reportText = (TextView) this.findViewById(R.id.txtShotcut2);
		reportSubText = (TextView) this.findViewById(R.id.txtShotcut22);

		waitingIcon = (ImageView) this.findViewById(R.id.imgShotcut5);
		waitingText = (TextView) this.findViewById(R.id.txtShotcut5);
		waitingSubText = (TextView) this.findViewById(R.id.txtShotcut55);

		payIcon = (ImageView) this.findViewById(R.id.imgShotcut6);
		payText = (TextView) this.findViewById(R.id.txtShotcut6);
		paySubText = (TextView) this.findViewById(R.id.txtShotcut66);
	}

	@Override
	protected void initData() {

		// Registration, experts and description open directly. Reports, waiting and payment are
		// wrapped in LoginManager.run, and their callbacks build their own Intent. Each target
		// takes a different extra key: the whole entity as "hospitalData" or "hospitalEntity", or
		// the id as a string under "HospitalId" or "hosid".
		shortcutClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				switch (v.getId()) {
				case R.id.shotcut1: // 挂号
					intent.setClass(HospitalDetailActivity.this, DepartmentActivity.class);
					intent.putExtra("hospitalData", hospital);
					intent.putExtra("hospitalGo", false);
					startActivity(intent);
					break;
				case R.id.shotcut2: // 报告单
					LoginManager.run(HospitalDetailActivity.this, new LoginCallback() {
						@Override
						public void execute() {
							Intent intent = new Intent();
							intent.setClass(HospitalDetailActivity.this, ReportListActivity.class);
							intent.putExtra("hospitalEntity", hospital);
							HospitalDetailActivity.this.startActivity(intent);
						}
					});
					break;
				case R.id.shotcut3: // 医院专家
					intent.setClass(HospitalDetailActivity.this, HospitalSpecialActivity.class);
					// hospital is non-null here, because this listener is attached only inside
					// bindHospitalInfo, after hospital has been set.
					intent.putExtra("HospitalId", String.valueOf(hospital.getId()));
					HospitalDetailActivity.this.startActivity(intent);
					break;
				case R.id.shotcut4: // 医院简介
					intent.setClass(HospitalDetailActivity.this, HospitalDescriptionActivity.class);
					intent.putExtra("HospitalId", String.valueOf(hospital.getId()));
					HospitalDetailActivity.this.startActivity(intent);
					break;
				case R.id.shotcut5: // 智能候诊
					LoginManager.run(HospitalDetailActivity.this, new LoginCallback() {
						@Override
						public void execute() {
							Intent intent = new Intent();
							intent.setClass(HospitalDetailActivity.this, IntelligentWaitingActivity.class);
							intent.putExtra("hosid", String.valueOf(hospital.getId()));
							HospitalDetailActivity.this.startActivity(intent);
						}
					});
					break;
				case R.id.shotcut6: // 门诊缴费
					LoginManager.run(HospitalDetailActivity.this, new LoginCallback() {
						@Override
						public void execute() {
							Intent intent = new Intent();
							intent.setClass(HospitalDetailActivity.this, ClinicPaymentListActivity.class);
							intent.putExtra("hospitalEntity", hospital);
							HospitalDetailActivity.this.startActivity(intent);
						}
					});
					break;
				}
			}
		};

		// This must run before the action bar is built, since the title reads hospital. On the
		// by-id path hospital is still null here, so the title starts empty and is filled in when
		// the fetch succeeds.
		this.loadHospitalFromIntent();

		ActionBar toolbar = this.getSupportActionBar();
		View.OnClickListener backClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HospitalDetailActivity.this.onBackPressed();
			}
		};

		View.OnClickListener favorClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Favoriting needs a login. Once logged in, the current favored flag picks delete
				// or add, so repeated clicks toggle.
				LoginManager.run(HospitalDetailActivity.this, new LoginCallback() {
					@Override
					public void execute() {
						if (favored) {
							delFavor();
						} else {
							addFavor();
						}
					}
				});
			}
		};
		// The star starts in its not-favored image until checkFavor reports otherwise.
		actionBar = ActionBarHelper.getTitleBackImgbtnActionBar(toolbar, backClickListener, favorClickListener, hospital == null ? "" : hospital.getName(), R.drawable.ico_star_blue_n);

		// Kept in a field because the by-id success callback sets the title text later.
		titleView = (TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle);
		// favorIcon stays null when there is no custom view; updateFavorIcon checks for that.
		if (getSupportActionBar() != null && getSupportActionBar().getCustomView() != null) {
			favorIcon = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.imageViewBtn);
		}
	}

	@Override
	protected void initEvent() {
		telButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The by-id fetch may still be pending, so a tap before it finishes is ignored.
				if (hospital == null) {
					return;
				}
				// ACTION_DIAL opens the dialer with the number filled in; it does not place the
				// call itself.
				Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + hospital.getTel()));
				startActivity(tel);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and each time the screen returns, so the star follows the current
		// login and server state. On the by-id path checkFavor returns early while hospital is
		// null, and the success callback repeats this check.
		if (LoginModel.hasLogin()) {
			this.checkFavor();
		} else {
			favored = false;
			updateFavorIcon();
		}
	}

	/**
	 * 通过Intent获取要显示的信息。
	 */
	private void loadHospitalFromIntent() {
		Intent intent = this.getIntent();
		if (intent == null) {
			this.finish();
		}

		// A serialized entity takes priority. Only when it is absent is the "HospitalId" string
		// used, and an empty id closes the screen.
		this.hospital = (HisHospitalEntity) intent.getSerializableExtra("hospitalEntity");
		if (this.hospital == null) {
			String hpid = intent.getStringExtra("HospitalId");
			if (StringUtils2.isEmpty(hpid)) {
				this.finish();
			} else {
				this.loadHospitalById(hpid);
			}
		} else {
			bindHospitalInfo();
		}
	}

	/**
	 * 根据id获取医院信息
	 */
	private void loadHospitalById(String hospitalId) {
		// Uses the doctor API's hospital lookup without a cookie store. If the builder yields
		// null, nothing is fetched and the screen stays without data.
		DoctorDetailActivity.DoctorApi doctorApi = new ServiceBuilder<DoctorDetailActivity.DoctorApi>(this, HttpUrlStore.loadBaseHttpUrl(this), DoctorDetailActivity.DoctorApi.class).create();
		if (doctorApi == null) {
			return;
		}
		// The id must be a decimal number string, because it is parsed to long before the request.
		doctorApi.getHospitalInfo(Long.parseLong(hospitalId), new ApiCallback<HisHospitalEntity>(this, new TypeReference<HisHospitalEntity>() {
		}) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, HisHospitalEntity resp) {
				// Steps are ordered: store the entity first, because the title, bindHospitalInfo
				// and checkFavor all read the hospital field.
				HospitalDetailActivity.this.hospital = resp;
				HospitalDetailActivity.this.titleView.setText(hospital.getName());
				HospitalDetailActivity.this.bindHospitalInfo();
				if (LoginModel.hasLogin()) {
					HospitalDetailActivity.this.checkFavor();
				} else {
					favored = false;
					updateFavorIcon();
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable throwable) {
				// Codes strictly between -10 and 10 with a non-empty message show the server text;
				// for example, code 3 with "busy" shows "busy". Code 500, or an empty message,
				// shows the generic list_empty string. The screen then closes either way.
				if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(msg)) {
					Toast.makeText(HospitalDetailActivity.this, msg, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(HospitalDetailActivity.this, R.string.list_empty, Toast.LENGTH_LONG).show();
				}
				Logger.e(HospitalDetailActivity.class, msg);
				HospitalDetailActivity.this.finish();
			}
		});
	}

	/**
	 * 将医院的信息显示到画面上。
	 */
	private void bindHospitalInfo() {
		// The stored index path is turned into a full image URL. An empty or unloadable URL falls
		// back to the default background set in imageOptions.
		String urlString = HttpUrlStore.loadImageHttpUrlString(this, hospital.getIndexUrl());
		ImageLoader.getInstance().displayImage(urlString, picView, imageOptions);

		addrView.setText(getString(R.string.activity_hospital_addr) + hospital.getFullAddress());
		gradeView.setText(hospital.getHosGradeShortName());
		// The category label is hidden when the value is null or an empty string, rather than
		// shown blank.
		if (hospital.getHosCategory() != null && !"".equals(hospital.getHosCategory())) {
			typeView.setText(hospital.getHosCategory());
		} else {
			typeView.setVisibility(View.GONE);
		}

		// Each of the four switchable services follows one pattern. When opened, it gets the
		// normal icon, normal text color and the shared listener. When closed, it gets the gray
		// icon, the disabled color and a null listener, so the tile does not react.
		if (hospital.isRegOpened()) {
			appointIcon.setImageResource(R.drawable.ico_hos_appoint);
			appointText.setTextColor(getResources().getColor(R.color.main_text_color));
			appointSubText.setTextColor(getResources().getColor(R.color.main_text_color));
			appointLayout.setOnClickListener(shortcutClickListener);
		} else {
			appointIcon.setImageResource(R.drawable.ico_hos_appoint_gray);
			appointText.setTextColor(getResources().getColor(R.color.main_text_color_disabled));
			appointSubText.setTextColor(getResources().getColor(R.color.main_text_color_disabled));
			appointLayout.setOnClickListener(null);
		}

		if (hospital.isReportOpened()) {
			reportIcon.setImageResource(R.drawable.ico_hos_report);
			reportText.setTextColor(getResources().getColor(R.color.main_text_color));
			reportSubText.setTextColor(getResources().getColor(R.color.main_text_color));
			reportLayout.setOnClickListener(shortcutClickListener);
		} else {
			reportIcon.setImageResource(R.drawable.ico_hos_report_gray);
			reportText.setTextColor(getResources().getColor(R.color.main_text_color_disabled));
			reportSubText.setTextColor(getResources().getColor(R.color.main_text_color_disabled));
			reportLayout.setOnClickListener(null);
		}

		// Experts and description do not depend on any hospital flag and are clickable for every
		// hospital.
		specialLayout.setOnClickListener(shortcutClickListener);
		descriptionLayout.setOnClickListener(shortcutClickListener);

		if (hospital.isSeenoOpened()) {
			waitingIcon.setImageResource(R.drawable.ico_hos_waiting);
			waitingText.setTextColor(getResources().getColor(R.color.main_text_color));
			waitingSubText.setTextColor(getResources().getColor(R.color.main_text_color));
			waitingLayout.setOnClickListener(shortcutClickListener);
		} else {
			waitingIcon.setImageResource(R.drawable.ico_hos_waiting_gray);
			waitingText.setTextColor(getResources().getColor(R.color.main_text_color_disabled));
			waitingSubText.setTextColor(getResources().getColor(R.color.main_text_color_disabled));
			waitingLayout.setOnClickListener(null);
		}

		if (hospital.isBalanceOpened()) {
			payIcon.setImageResource(R.drawable.ico_hos_pay);
			payText.setTextColor(getResources().getColor(R.color.main_text_color));
			paySubText.setTextColor(getResources().getColor(R.color.main_text_color));
			payLayout.setOnClickListener(shortcutClickListener);
		} else {
			payIcon.setImageResource(R.drawable.ico_hos_pay_gray);
			payText.setTextColor(getResources().getColor(R.color.main_text_color_disabled));
			paySubText.setTextColor(getResources().getColor(R.color.main_text_color_disabled));
			payLayout.setOnClickListener(null);
		}
		// Tiles 7 and 8 get the shared listener, but its switch has no case for their ids, so a
		// tap starts nothing.
		shortcutLayout7.setOnClickListener(shortcutClickListener);
		shortcutLayout8.setOnClickListener(shortcutClickListener);
	}

	/**
	 * 检查当前医院是否已经为常用。
	 */
	private void checkFavor() {
		// The cookie store is attached so the request carries the login session; favorites belong
		// to the logged-in user.
		CookieStore cookieStore = new CookieStore(this);
		HospitalListActivity.HospitalApi hospitalApi = new ServiceBuilder<HospitalListActivity.HospitalApi>(this, HttpUrlStore.loadBaseHttpUrl(this), HospitalListActivity.HospitalApi.class).setCookie(cookieStore).create();
		if (hospitalApi == null || hospital == null) {
			return;
		}

		// Any failure is treated as not favored, so the star shows empty rather than keeping a
		// stale state.
		hospitalApi.isFavor(String.valueOf(hospital.getId()), new ApiCallback<Boolean>(this, Boolean.class) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, Boolean resp) {
				if (resp.booleanValue()) {
					HospitalDetailActivity.this.favored = true;
				} else {
					HospitalDetailActivity.this.favored = false;
				}
				HospitalDetailActivity.this.updateFavorIcon();
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable throwable) {
				if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(msg)) {
					Toast.makeText(HospitalDetailActivity.this, msg, Toast.LENGTH_LONG).show();
				}
				Logger.e(HospitalDetailActivity.class.getSimpleName(), msg);
				HospitalDetailActivity.this.favored = false;
				HospitalDetailActivity.this.updateFavorIcon();
			}
		});

	}

	/**
	 * 加到常用。
	 */
	private void addFavor() {
		CookieStore cookieStore = new CookieStore(this);
		HospitalListActivity.HospitalApi hospitalApi = new ServiceBuilder<HospitalListActivity.HospitalApi>(this, HttpUrlStore.loadBaseHttpUrl(this), HospitalListActivity.HospitalApi.class).setCookie(cookieStore).create();
		if (hospitalApi == null || hospital == null) {
			return;
		}

		hospitalApi.addFavor(String.valueOf(hospital.getId()), new ApiCallback<String>(this, String.class) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, String resp) {
				// Only the exact reply "OK" counts as added. Any other text, or a failure, leaves
				// the hospital marked as not favored.
				if ("OK".equals(resp)) {
					HospitalDetailActivity.this.favored = true;
				} else {
					HospitalDetailActivity.this.favored = false;
				}
				HospitalDetailActivity.this.updateFavorIcon();
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable throwable) {
				if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(msg)) {
					Toast.makeText(HospitalDetailActivity.this, msg, Toast.LENGTH_LONG).show();
				}
				Logger.e(HospitalDetailActivity.class.getSimpleName(), msg);
				HospitalDetailActivity.this.favored = false;
				HospitalDetailActivity.this.updateFavorIcon();
			}
		});
	}

	/**
	 * 从常用中删除。
	 */
	private void delFavor() {
		CookieStore cookieStore = new CookieStore(this);
		HospitalListActivity.HospitalApi hospitalApi = new ServiceBuilder<HospitalListActivity.HospitalApi>(this, HttpUrlStore.loadBaseHttpUrl(this), HospitalListActivity.HospitalApi.class).setCookie(cookieStore).create();
		if (hospitalApi == null || hospital == null) {
			return;
		}

		// Unlike add and check, this only changes state on an "OK" reply. Any other reply keeps
		// favored true and redraws the same star, and a failure leaves both the flag and the star
		// untouched.
		hospitalApi.delFavor(String.valueOf(hospital.getId()), new ApiCallback<String>(this, String.class) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, String resp) {
				if ("OK".equals(resp)) {
					HospitalDetailActivity.this.favored = false;
				}
				HospitalDetailActivity.this.updateFavorIcon();
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable throwable) {
				if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(msg)) {
					Toast.makeText(HospitalDetailActivity.this, msg, Toast.LENGTH_LONG).show();
				}
				Logger.e(HospitalDetailActivity.class.getSimpleName(), msg);
			}
		});
	}

	/**
	 * 刷新常用图标的显示。
	 */
	private void updateFavorIcon() {
		// Shows the pressed star when favored and the normal star otherwise. It does nothing when
		// the action bar gave no icon view.
		if (this.favored) {
			if (this.favorIcon != null) {
				this.favorIcon.setImageResource(R.drawable.ico_star_blue_p);
			}
		} else {
			if (this.favorIcon != null) {
				this.favorIcon.setImageResource(R.drawable.ico_star_blue_n);
			}
		}
	}
}
