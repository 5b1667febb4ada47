/*
 * Home screen that builds a banner slider, shortcut tiles and an action bar, and sends each tile
 * tap to its feature activity. Some taps go through LoginManager.run with a callback that starts
 * the target. onCreate runs initView, initData, initEvent and then checkAppUpdate. The update
 * check's callbacks call refreshRemind, which, for a logged-in enterprise-authorized user, fetches
 * company reminders and shows them in a popup over a dimmed window when the month stored in
 * RemindPrefs differs from the current one. onResume loads banners and chooses which of the two
 * shortcut rows is visible, and onStop stops the slider cycling.
 */
package com.neusoft.gopaync.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog;
import com.neusoft.gopaync.base.update.manager.UpdateManager;
import com.neusoft.gopaync.base.util.BadgeUtils;
import com.neusoft.gopaync.base.util.DateUtils2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.city.data.AreaEntity;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.v4.SiFragmentActivity;
import com.neusoft.gopaync.enterprise.EntEntryActivity;
import com.neusoft.gopaync.enterprise.api.EnterpriseApi;
import com.neusoft.gopaync.enterprise.util.RemindPrefs;
import com.neusoft.gopaync.enterprise.data.CompanyRemind;
import com.neusoft.gopaync.function.account.LoginCallback;
import com.neusoft.gopaync.function.account.LoginManager;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.main.ComBannerEntity;
import com.neusoft.gopaync.hospital.HospitalListActivity;
import com.neusoft.gopaync.law.LawListActivity;
import com.neusoft.gopaync.org.NearByOrgMapActivity;
import com.neusoft.gopaync.search.SearchActivity;
import com.neusoft.gopaync.siquery.SiLossInfoActivity;
import com.neusoft.gopaync.siquery.SiQueryActivity;
import com.neusoft.gopaync.store.StoreListActivity;
import com.neusoft.gopaync.tel.TelServiceActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 
 * [功能说明]APP首页
 * 
 *
 */
public class MainActivity extends SiFragmentActivity {
	
	/**
	 * Static and public, so it can be read without an instance; it is true between onResume and
	 * onPause.
	 */
	public static boolean isResumed = false;
	
	private Toast toast;
	/**
	 * Flag for double-back-to-exit: the first back press sets it, a posted task clears it 2000 ms
	 * later, and a second press inside that window exits.
	 */
	private boolean exitPending = false;
	private LinearLayout mainLayout;
	private SliderLayout sliderLayout;
	private LinearLayout shortcutLayout;
	private TextView siQueryText;
	private TextView siServiceText;
	private TextView lawText;
	private TextView phoneText;
	private LinearLayout shortcut5Layout;
	private RelativeLayout siQueryLayout;
	private RelativeLayout siServiceLayout;
	private RelativeLayout lawLayout;
	private RelativeLayout phoneLayout;
	private RelativeLayout entLayout;
	private RelativeLayout regLayout;
	private RelativeLayout reportLayout;
	private RelativeLayout regSvrLayout;
	private RelativeLayout shopLayout;
	private RelativeLayout adLayout;
	private View.OnClickListener clickListener;
	/**
	 * Banner cache. loadBanners skips the network request while this list is non-empty, so banners
	 * are fetched again only when the last response left the list empty.
	 */
	private List<ComBannerEntity> banners;
	private LoadingDialog loadingDialog = null;
	private RelativeLayout remindPopupView;
	private PopupWindow remindPopup;
	/**
	 * Captured when the popup is shown, so the dismiss listener can restore full alpha on the same
	 * attributes object.
	 */
	private WindowManager.LayoutParams windowParams;

	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.pic_ad_loading)
			.showImageForEmptyUri(R.drawable.pic_ad_error)
			.showImageOnFail(R.drawable.pic_ad_error).resetViewBeforeLoading(true)
			.cacheInMemory(false).cacheOnDisk(true)
			.considerExifParams(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		initView();
		initData();
		initEvent();
		checkAppUpdate();	
	}
	
	@Override
	protected void initView() {
		mainLayout = (LinearLayout) findViewById(R.id.layoutMain);
		sliderLayout = (SliderLayout) findViewById(R.id.slider);
		shortcutLayout = (LinearLayout) findViewById(R.id.linearLayoutShortcut);
		siQueryText = (TextView) findViewById(R.id.textViewSiQuery);
		siServiceText = (TextView) findViewById(R.id.textViewSiService);
		lawText = (TextView) findViewById(R.id.textViewLaw);
		phoneText = (TextView) findViewById(R.id.textViewPhone);
		shortcut5Layout = (LinearLayout) findViewById(R.id.linearLayoutShortcut5);
		siQueryLayout = (RelativeLayout) findViewById(R.id.layoutSiQuery);
		siServiceLayout = (RelativeLayout) findViewById(R.id.layoutSiService);
		lawLayout = (RelativeLayout) findViewById(R.id.layoutLaw);
		phoneLayout = (RelativeLayout) findViewById(R.id.layoutPhone);
		entLayout = (RelativeLayout) findViewById(R.id.layoutEnt);
		regLayout = (RelativeLayout) findViewById(R.id.layoutReg);
		reportLayout = (RelativeLayout) findViewById(R.id.layoutReport);
		regSvrLayout = (RelativeLayout) findViewById(R.id.layoutRegSvr);
		shopLayout = (RelativeLayout) findViewById(R.id.layoutShop);

		adLayout = (RelativeLayout) findViewById(R.id.frameLayoutAd);
		banners = new ArrayList<ComBannerEntity>();
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Point outPoint = new Point();
		windowManager.getDefaultDisplay().getSize(outPoint);

		// 广告区高度按屏幕宽度 360:179 的比例计算
		ViewGroup.LayoutParams lParams = adLayout.getLayoutParams();
		// The ad area keeps a 360:179 aspect ratio of the screen width. For example, a width of
		// 1080 gives 1080 / 360.0 * 179 = 537.0, which casts to 537, and adding 1 gives 538 px;
		// the extra pixel is added after the cast truncates.
		lParams.height = (int) (outPoint.x / 360.0 * 179) + 1;
		adLayout.setLayoutParams(lParams);

		sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
		sliderLayout.setDuration(7000);
		sliderLayout.setCustomIndicator((PagerIndicator) findViewById(R.id.custom_indicator));
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The popup content is inflated once here with no parent and reused by showRemindPopup as
		// the PopupWindow's content view.
		remindPopupView = (RelativeLayout) inflater.inflate(R.layout.view_ent_remind_popup, null);
	}

	/**
	 * 标题栏按钮
	 */
	@Override
	protected void initData() {
		// The first listener opens SearchActivity and the second opens FragmentShellActivity, the
		// account-info shell.
		ActionBarHelper.getMainActionBar(getSupportActionBar(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {						
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, SearchActivity.class);
						startActivity(intent);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, FragmentShellActivity.class);
						startActivity(intent);
					}
				});
	}

	@Override
	protected void initEvent() {
		// 界面跳转监听器
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();

				switch (v.getId()) {
				case R.id.layoutSiQuery:
				case R.id.textViewSiQuery:
					LoginManager.run(MainActivity.this, new LoginCallback() {
						public void execute() {
							Intent intent = new Intent();
							intent.setClass(MainActivity.this, SiQueryActivity.class);
							startActivity(intent);
						}
					});
					break;
				case R.id.layoutSiService:
				case R.id.textViewSiService:
					LoginManager.run(MainActivity.this, new LoginCallback() {
						public void execute() {
							Intent intent = new Intent();
							intent.setClass(MainActivity.this, SiLossInfoActivity.class);
							startActivity(intent);
						}
					});
					break;
				case R.id.layoutLaw:
				case R.id.textViewLaw:
					intent.setClass(MainActivity.this, LawListActivity.class);
					startActivity(intent);
					break;
				case R.id.layoutPhone:
				case R.id.textViewPhone:
					intent.setClass(MainActivity.this, TelServiceActivity.class);
					startActivity(intent);
					break;
				case R.id.layoutEnt:
					intent.setClass(MainActivity.this, EntEntryActivity.class);
					startActivity(intent);
					break;
				case R.id.layoutReg:
					intent.setClass(MainActivity.this, HospitalListActivity.class);
					// HospitalListActivity serves both the registration tile and the report tile;
					// the "from" extra ("REG" here, "RPT" below) and the title tell it which tile
					// opened it.
					intent.putExtra("from", "REG");
					intent.putExtra("title", getString(R.string.register_hospital_title));
					startActivity(intent);
					break;
				case R.id.layoutReport:
					LoginManager.run(MainActivity.this, new LoginCallback() {
						public void execute() {
							Intent intent = new Intent();
							intent.setClass(MainActivity.this, HospitalListActivity.class);
							intent.putExtra("from", "RPT");
							intent.putExtra("title", getString(R.string.report_hospital_title));
							startActivity(intent);
						}
					});
					break;
				case R.id.layoutRegSvr:
					intent.setClass(MainActivity.this, NearByOrgMapActivity.class);
					// NearByOrgMapActivity receives "HOS" as its "from" extra.
					intent.putExtra("from", "HOS");
					startActivity(intent);
					break;
				case R.id.layoutShop:
					intent.setClass(MainActivity.this, StoreListActivity.class);
					startActivity(intent);
					break;
				}
			}
		};

		// 绑定相应监听器
		siQueryText.setOnClickListener(clickListener);
		siServiceText.setOnClickListener(clickListener);
		lawText.setOnClickListener(clickListener);
		phoneText.setOnClickListener(clickListener);
		siQueryLayout.setOnClickListener(clickListener);
		siServiceLayout.setOnClickListener(clickListener);
		lawLayout.setOnClickListener(clickListener);
		phoneLayout.setOnClickListener(clickListener);
		entLayout.setOnClickListener(clickListener);
		regLayout.setOnClickListener(clickListener);
		reportLayout.setOnClickListener(clickListener);
		regSvrLayout.setOnClickListener(clickListener);
		shopLayout.setOnClickListener(clickListener);
		
		// 设置城市标识
		AreaEntity city = new AreaEntity();
		// A fixed city is saved on every onCreate and overwrites any stored city. loadBanners
		// later passes CityPrefs.getCityId through Long.parseLong, which throws
		// NumberFormatException for a non-numeric id.
		city.setCode("360100");
		city.setName("南昌市");
		CityPrefs.saveCity(MainActivity.this, city);

		// 清除badger
		BadgeUtils.resetBadgeCount(MainActivity.this, R.drawable.ico_red_circle);
	}

	@Override
	protected void onResume() {
		// The flag is set before super.onResume and cleared before super.onPause, so it is already
		// updated while the superclass callbacks run.
		MainActivity.isResumed = true;
		super.onResume();

		// Both steps run on every resume, so a login or logout done in another screen is reflected
		// in the shortcut rows when the user comes back.
		loadBanners();
		updateShortcutVisibility();
	}

	@Override
	protected void onPause() {
		MainActivity.isResumed = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// On a second press within the window, the ImageLoader memory cache is cleared, the
		// "SIMOBILE_EXIT_ACTION" broadcast is sent to any registered receivers, and default back
		// handling runs.
		if (exitPending) {
			Intent intent = new Intent();
			intent.setAction("SIMOBILE_EXIT_ACTION");
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.clearMemoryCache();
			sendBroadcast(intent);
			super.onBackPressed();
		}
		toast = Toast.makeText(this,
				getResources().getString(R.string.action_exit),
				Toast.LENGTH_LONG);
		// Only a press made while no exit is pending shows the toast. Every press posts its own
		// 2000 ms task that clears the flag.
		if (!exitPending) {
			toast.show();
		}
		exitPending = true;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				exitPending = false;
			}
		}, 2000);
	}

	/**
	 * 检查更新
	 */
	private void checkAppUpdate() {
		UpdateManager manager = new UpdateManager(this);
		// Both outcomes, already up to date and update dismissed, lead to refreshRemind, so
		// reminders are requested only after the update check reports one of them.
		manager.setCallback(new UpdateManager.UpdateCallback() {
			@Override
			public void onUptoLatest() {
				refreshRemind();
			}

			@Override
			public void onDismissUpdate() {
				refreshRemind();
			}
		});
		
		manager.checkUpdate();
	}

	/**
	 * 加载广告信息
	 */
	private void loadBanners() {
		// Cycling is stopped before the early return. onStop also stops it, and it is restarted
		// only in showBanners when at least one banner exists.
		sliderLayout.stopAutoCycle();
		
		if (banners != null && banners.size() > 0) {
			return;
		}

		ServiceBuilder<BannerService> builder =
				new ServiceBuilder<>(this, HttpUrlStore.loadBaseHttpUrl(this), BannerService.class);

		final BannerService bannerService = builder.create();
		// If the builder returns no service, no request is made and the slider stays as it is.
		if (bannerService == null) {
			return;
		}

		// The stored city id string is parsed to a long for the {cityid} path segment.
		bannerService.getBanner(Long.parseLong(CityPrefs.getCityId(MainActivity.this)),
				new ApiCallback<List<ComBannerEntity>>(
						MainActivity.this, new TypeReference<List<ComBannerEntity>>() {
				}) {
			@Override
			public void onSuccess(int i, List<Header> headerList,
								  List<ComBannerEntity> comBannerEntityList) {
				// The list is cleared first, so a response replaces the cached banners instead of
				// appending to them.
				banners.clear();

				if (comBannerEntityList != null) {
					banners.addAll(comBannerEntityList);
				}

				showBanners();
			}

			@Override
			public void onFailure(int i, List<Header> headerList,
								  int errorCode, String msg, Throwable throwable) {
				// Only error codes from -9 to 9 with a non-empty message reach the user as a
				// toast. For example, code 5 with a message shows it, while code 404 is only
				// logged.
				if (errorCode > -10 && errorCode < 10 &&
						StringUtils2.isNotEmpty(msg)) {
					Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
				}

				Logger.e(MainActivity.class, msg);
				// On failure the current list is still shown; with an empty list this only stops
				// cycling.
				showBanners();
			}
		});
	}

	/**
	 * 显示广告信息
	 */
	private void showBanners() {
		int bannerLen = banners.size();
		sliderLayout.stopAutoCycle();
		
		// Each call appends slider views; existing slides are not removed here.
		for (int i=0; i<bannerLen; i++) {
			// Declared final so each click listener captures the banner from its own iteration.
			final ComBannerEntity banner = banners.get(i);
			DefaultSliderView sliderView = new DefaultSliderView(this);
			sliderView.image(banner.getImageUrl());
			sliderView.setScaleType(BaseSliderView.ScaleType.Fit);
			sliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
				@Override
				public void onSliderClick(BaseSliderView baseSliderView) {
					Intent intent = new Intent();
					// These extra keys match the ones AdContentActivity reads.
					intent.putExtra("AdContentUrl", banner.getDetailUrl());
					intent.putExtra("title", banner.getTitle());
					intent.setClass(MainActivity.this, AdContentActivity.class);
					startActivity(intent);
				}
			});
			
			sliderLayout.addSlider(sliderView);
		}
		
		// With at least one slide, the placeholder background is removed and cycling restarts from
		// the first slide every 8000 ms.
		if (bannerLen != 0) {
			adLayout.setBackgroundResource(0);
			sliderLayout.setCurrentPosition(0);
			sliderLayout.startAutoCycle(8000, 8000, true);
		}
	}

	@Override
	protected void onStop() {
		sliderLayout.stopAutoCycle();
		super.onStop();
	}
	
	/**
	 * [说明] 修改快捷按钮显示
	 * 
	 */
	private void updateShortcutVisibility() {
		// Logged-in, enterprise-authorized users see shortcut5Layout and everyone else sees
		// shortcutLayout; either branch leaves exactly one of the two visible.
		if (LoginModel.hasLogin() && LoginModel.Instance(this).getExtInfo().isEntAuth()) {
			shortcutLayout.setVisibility(View.GONE);
			shortcut5Layout.setVisibility(View.VISIBLE);
		} else {
			shortcutLayout.setVisibility(View.VISIBLE);
			shortcut5Layout.setVisibility(View.GONE);
		}
	}

	/**
	 * [说明] 刷新企业注意事项
	 * 
	 */
	private void refreshRemind() {
		// Uses the same condition as updateShortcutVisibility, so reminders are fetched only for
		// users who see the enterprise shortcut row.
		if (!LoginModel.hasLogin() || !LoginModel.Instance(this).getExtInfo().isEntAuth()) {
			return;
		}

		final Context ctx = this;
		CookieStore cookieStore = new CookieStore(ctx);

		ServiceBuilder<EnterpriseApi> builder =
				new ServiceBuilder<>(this, HttpUrlStore.loadBaseHttpUrl(this), EnterpriseApi.class);

		// The CookieStore for this context is attached to the service builder before the API is
		// created.
		final EnterpriseApi enterpriseApi = builder.setCookie(cookieStore).create();

		if (enterpriseApi == null) {
			return;
		}

		enterpriseApi.getRemind(new ApiCallback<List<CompanyRemind>>(
				this, new TypeReference<List<CompanyRemind>>() {
		}) {
			@Override
			public void onSuccess(int i, List<Header> headerList,
								  List<CompanyRemind> remindList) {
				// A null or empty list shows nothing and leaves the stored month unchanged, so a
				// later non-empty response in the same month can still show the popup.
				if (remindList == null || remindList.isEmpty()) {
					return;
				}

				// 每月只弹出一次
				String lastPopupMonth = RemindPrefs.getLastRemind(ctx);
				// The key is the current year and month in yyyyMM form, so the same month in
				// different years gives different keys. A stored value equal to it suppresses the
				// popup; any other value, or none, shows the popup and stores this key.
				String currentMonth = DateUtils2.getCurrentDate("yyyyMM");

				if (lastPopupMonth == null || !currentMonth.equals(lastPopupMonth)) {
					showRemindPopup(remindList);
					RemindPrefs.saveLastRemind(ctx, currentMonth);
				}
			}

			@Override
			public void onFailure(int i, List<Header> headerList,
								  int errorCode, String msg, Throwable throwable) {
				Logger.e(MainActivity.class, msg);
			}
		});
	}

	/**
	 * 显示企业注意事项
	 *
	 * @param remindlist 企业注意事项
	 */
	private void showRemindPopup(List<CompanyRemind> remindlist) {
		TextView contentTxt;

		// The popup is built and filled only on the first call. Later calls reuse it with the text
		// from that first list and show it only if it is not already showing.
		if (remindPopup == null) {
			remindPopup = new PopupWindow(remindPopupView);
			// Width is four fifths of the visible frame's right edge; for example, 1080 gives 864.
			remindPopup.setWidth(getDisplayWidth() * 4 / 5);
			remindPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			remindPopup.update();
			remindPopup.setBackgroundDrawable(new ColorDrawable(0));
			remindPopup.setOutsideTouchable(false);
			remindPopup.setAnimationStyle(R.style.PopupAnimation);
			remindPopup.setFocusable(true);

			// Touches outside the popup are consumed, so tapping outside does not close it; the OK
			// button calls dismiss.
			remindPopup.setTouchInterceptor(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						return true;
					}

					return false;
				}
			});

			remindPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				public void onDismiss() {
					// Undoes the 0.3 dimming applied when the popup was shown.
					windowParams.alpha = 1.0f;
					getWindow().setAttributes(windowParams);
				}
			});

			contentTxt = (TextView) remindPopupView.findViewById(R.id.textViewNote);
			contentTxt.setMovementMethod(ScrollingMovementMethod.getInstance());

			StringBuilder strBuilder = new StringBuilder();

			// Reminders are joined with a blank line between them and none after the last one. For
			// example, three reminders a, b and c become "a\n\nb\n\nc".
			for (int i = 0; i < remindlist.size(); ++i) {
				strBuilder.append(remindlist.get(i).getRemind());

				if (i < remindlist.size() - 1) {
					strBuilder.append("\n\n");
				}
			}

			contentTxt.setText(strBuilder.toString());
			
			View button = remindPopupView.findViewById(R.id.buttonOkay);

			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					remindPopup.dismiss();
				}
			});
		}

		if (remindPopup != null && !remindPopup.isShowing()) {
			// The activity window is dimmed to alpha 0.3 while the popup shows; this attributes
			// object is kept so the dismiss listener can restore it.
			windowParams = getWindow().getAttributes();
			windowParams.alpha = 0.3f;
			getWindow().setAttributes(windowParams);
			remindPopup.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
		}
	}

	private int getDisplayWidth() {
		Rect outRect = new Rect();
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		// Returns the right edge of the visible frame, which equals its width when the frame
		// starts at x = 0.
		return outRect.right;
	}

	/**
	 * 查询广告信息接口
	 */
	public interface BannerService {
		/**
		 * The city id fills the {cityid} path segment; the callback receives the banner list.
		 */
		@POST("/banner/v1.0/list/{cityid}.action")
		void getBanner(@Path("cityid") Long cityId, ApiCallback<List<ComBannerEntity>> callback);
	}
}
