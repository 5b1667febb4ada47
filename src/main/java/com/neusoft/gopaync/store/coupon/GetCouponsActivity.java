/*
 * Lists the coupons a store offers and lets the user claim those still open, with the store id
 * taken from the launching intent's "storeid" extra. onCreate runs view lookup, data setup, event
 * wiring and then a first load. Pull-down refresh and failed claims both go back through
 * loadCoupons, which rewrites the shared coupons list that the adapter displays. A tap on a coupon
 * with status 1 calls claimCoupon, which on success changes that entry's status in place rather
 * than reloading. Each request builds a fresh CouponApi from the store base URL and a CookieStore.
 */
package com.neusoft.gopaync.store.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.coupon.CouponGetAdapter;
import com.neusoft.gopaync.function.coupon.data.CouponEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * 领取优惠卷界面显示
 */
public class GetCouponsActivity extends SiActivity {
	/**
	 * Hidden until a load returns no coupons, then attached as the list's empty view.
	 */
	private TextView emptyView;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	// 门店Id
	private String storeId;
	/**
	 * Shared with couponAdapter, which is built on this same list, so it is cleared and refilled
	 * in place rather than replaced.
	 */
	private List<CouponEntity> coupons;
	private CouponGetAdapter couponAdapter;
	/**
	 * Shown only while a claim request runs.
	 */
	private LoadingDialog2 progressDialog;

	/**
	 * 领取卡卷/优惠卡
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Order matters: views are found before initData and initEvent use them, coupons exists
		// before the adapter is built on it, and loadCoupons runs last because it needs storeId
		// and the adapter.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_getcoupons);
		initView();
		initData();
		initEvent();
		loadCoupons();
	}

	@Override
	protected void initView() {
		refreshListView = (PullToRefreshListView) this
				.findViewById(R.id.couponsListView);
		// Only pull-down is enabled, so onPullUpToRefresh is never used.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setScrollingWhileRefreshingEnabled(true);
		listView = refreshListView.getRefreshableView();
		emptyView = (TextView) findViewById(R.id.textViewCouponslistEmpty);
		progressDialog = LoadingDialog2.createProgrssDialog(this);
	}

	@Override
	protected void initData() {

		// 获取门店id
		readStoreId();

		// 得到带返回按钮的Title
		ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GetCouponsActivity.this.setResult(RESULT_CANCELED);
						GetCouponsActivity.this.finish();
					}
					// 优惠券
				}, getResources().getString(R.string.activity_coupon_getcoupons_title));

		// Created empty here so initEvent can hand it to the adapter before any data arrives.
		coupons = new ArrayList<CouponEntity>();
	}

	@Override
	protected void initEvent() {

		// Kept hidden at start so the empty message does not flash before the first load finishes.
		emptyView.setVisibility(View.GONE);
		couponAdapter = new CouponGetAdapter(this, coupons);
		refreshListView.setAdapter(couponAdapter);
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Builds the "last refreshed" label from the current time with date, time
						// and abbreviated names.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// 手指滑动显示刷新或释放刷新的时候
						refreshListView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(
										getString(R.string.pulltorefresh_last_refresh)
												+ label);
						loadCoupons();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));

		refreshListView.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * item的单机事件
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position is shifted down by one before the adapter lookup, so a tap reported at
			// position 1 opens the adapter's first coupon.
			CouponEntity item = (CouponEntity) couponAdapter
					.getItem(position - 1);
			// Only status 1 leads to a claim; any other status ignores the tap.
			switch (item.getStatus()) {
			// 待领取
			case 1:
				claimCoupon(item.getId());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 读取门店id
	 */
	private void readStoreId() {
		Intent intent = getIntent();
		if (intent == null) {
			setResult(RESULT_CANCELED);
			finish();
		}
		// A null or empty id closes the screen with RESULT_CANCELED, the same result the back
		// button gives.
		storeId = intent.getStringExtra("storeid");
		if (StringUtils2.isEmpty(storeId)) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * 门店优惠券列表
	 */
	private void loadCoupons() {
		// http cookie
		CookieStore cookieStore = new CookieStore(GetCouponsActivity.this);
		// 获取门店优惠券的接口
		CouponApi api = new ServiceBuilder<CouponApi>(GetCouponsActivity.this,
				HttpUrlStore.loadStoreHttpUrl(GetCouponsActivity.this),
				CouponApi.class).setCookie(cookieStore).create();
		// If no API could be built, the refresh spinner is stopped so the list is not left
		// spinning.
		if (api == null) {
			refreshListView.onRefreshComplete();
			return;
		}
		api.getMerchantCoupon(
				storeId,
				new ApiCallback<List<CouponEntity>>(GetCouponsActivity.this,
						new TypeReference<List<CouponEntity>>() {
						}) {
					// 获取到公共返回数据时候
					@Override
					public void onSuccess(int httpStatusCode, List<Header> responseHeader, List<CouponEntity> result) {
						// A null result keeps the current coupons, but the adapter is still
						// notified and the refresh still ends.
						if (result != null) {
							coupons.clear();
							coupons.addAll(result);
						}
						couponAdapter.notifyDataSetChanged();
						// 数据为空，显示为空数据提示框
						if (coupons.isEmpty()) {
							// Attached only once the list is empty; from then on the ListView
							// itself shows or hides the message as its item count changes.
							listView.setEmptyView(emptyView);
						}
						refreshListView.onRefreshComplete();
					}

					// 失败事件的响应
					@Override
					public void onFailure(int httpStatusCode, List<Header> responseHeader, int errorCode,
							String message, Throwable throwable) {
						// The server message is shown only for error codes from -9 to 9 that come
						// with text; for example, code 3 with a message shows a toast, while code
						// 404 is only logged.
						if (errorCode > -10 && errorCode < 10
								&& StringUtils2.isNotEmpty(message)) {
							Toast.makeText(GetCouponsActivity.this, message,
									Toast.LENGTH_LONG).show();
						}
						Logger.e(GetCouponsActivity.class, message);
						refreshListView.onRefreshComplete();
					}
				});
	}

	/**
	 * 点击领取优惠券
	 */
	private void claimCoupon(final Long couponId) {
		// http cookie
		CookieStore cookieStore = new CookieStore(GetCouponsActivity.this);
		// 获取领取优惠接口
		CouponApi api = new ServiceBuilder<CouponApi>(GetCouponsActivity.this,
				HttpUrlStore.loadStoreHttpUrl(GetCouponsActivity.this),
				CouponApi.class).setCookie(cookieStore).create();
		if (api == null) {
			refreshListView.onRefreshComplete();
			return;
		}

		// Avoids showing the loading dialog twice when a second tap arrives during a claim.
		if (progressDialog != null && !progressDialog.isShow()) {
			progressDialog.showLoading(null);
		}

		api.bindCoupon(couponId, new ApiCallback<Boolean>(
				GetCouponsActivity.this, new TypeReference<Boolean>() {
				}) {
			// 当后台数据交换成功时的处理
			@Override
			public void onSuccess(final int httpStatusCode, final List<Header> responseHeader, final Boolean result) {
				// Finds the claimed coupon by id and sets its status to 2, so a further tap on it
				// no longer matches status 1; the loop stops at the first match.
				if (result != null && result) {
					int listLength = coupons.size();
					for (int i = 0; i < listLength; i++) {
						CouponEntity iItem = (CouponEntity) couponAdapter
								.getItem(i);
						if (couponId.equals(iItem.getId())) {
							iItem.setStatus(2);
							coupons.set(i, iItem);
							break;
						}
					}
				}
				couponAdapter.notifyDataSetChanged();
				refreshListView.onRefreshComplete();
				if (progressDialog != null && progressDialog.isShow()) {
					progressDialog.hideLoading();
				}
				if (result != null && result) {
					Toast.makeText(GetCouponsActivity.this,
							R.string.activity_coupon_getcoupons_success,
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(int httpStatusCode, List<Header> responseHeader, int errorCode,
					String message, Throwable throwable) {
				if (errorCode > -10 && errorCode < 10
						&& StringUtils2.isNotEmpty(message)) {
					Toast.makeText(GetCouponsActivity.this, message,
							Toast.LENGTH_LONG).show();
				}
				refreshListView.onRefreshComplete();
				if (progressDialog != null && progressDialog.isShow()) {
					progressDialog.hideLoading();
				}
				Logger.e(GetCouponsActivity.class, message);
				// After a failed claim the whole list is fetched again, so the shown statuses
				// match the server.
				loadCoupons();
			}
		});
	}
}
