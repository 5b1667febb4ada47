/*
 * Shows one order passed in through the launching intent and lets the user act on it. The order is
 * read from an intent extra into orderData, and initData copies its fields into views that
 * initView found, so initView must run first. The order's status, insurance fields, payment status
 * and amounts decide which buttons and rows are visible. checkFavorite asks the server whether the
 * order is a favorite; the checkbox then adds or deletes it, and the shared favored flag tracks
 * the last known server state. The buy-again and cancel buttons send requests with the order id,
 * and cancel asks for confirmation first.
 */
package com.neusoft.gopaync.store.order;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.SiBaseActivity;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.favorite.api.FavoriteApi;
import com.neusoft.gopaync.function.account.LoginCallback;
import com.neusoft.gopaync.function.account.LoginManager;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.favorite.info.FavoriteInfo;
import com.neusoft.gopaync.function.favorite.operation.FavoriteOperator;
import com.neusoft.gopaync.function.order.data.OrderItemEntity;
import com.neusoft.gopaync.function.order.data.OrderResponseData;
import com.neusoft.gopaync.store.drugcart.DrugCartActivity;
import com.neusoft.gopaync.store.drugdetail.DrugDetailActivity;
import com.neusoft.gopaync.store.drugdetail.adapter.OrderDrugAdapter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 订单详情
 */
public class OrderDetailActivity extends SiBaseActivity {

	/**
	 * Whether each button is shown is decided in initData from the order's status and insurance
	 * fields; the checkbox mirrors the favorite state.
	 */
	private Button buyButton;
	private Button cancelButton;
	private CheckBox favorCheckBox;

	private TextView orderSnText;
	private TextView orderStatusText;
	private TextView addressNameText;
	private TextView addressText;
	private TextView storeText;
	private LinearLayout drugsContainer;
	private TextView payTypeText;
	private TextView deliverText;
	private TextView storeFeedbackText;
	private RelativeLayout feedbackLayout;
	private ImageView feedbackLine;
	private LinearLayout insuranceLayout;
	private TextView insuranceNameText;
	private TextView insuranceCardText;
	private TextView productsPriceText;
	private TextView transformPriceText;
	private TextView cashPriceText;
	private TextView cardPriceText;
	private TextView unifyPriceText;
	private TextView reallyPriceText;
	private TextView discountPriceText;
	private TextView couponPriceText;

	private RelativeLayout discountLayout;
	private RelativeLayout couponLayout;
	private RelativeLayout cashLayout;
	private RelativeLayout cardLayout;
	private RelativeLayout unifyLayout;
	private ImageView payDivider;
	private TextView createTimeText;

	/**
	 * Set only in initData, and only when the intent extra exists and is an OrderResponseData;
	 * otherwise it stays null and the views keep their layout defaults.
	 */
	private OrderResponseData orderData;

	/**
	 * Last known favorite state on the server, set by checkFavorite, by a successful add and by
	 * the delete callback. The checkbox listener compares it with the new checked state to pick
	 * add or delete.
	 */
	private boolean favored = false;

	@Override
	protected void initView() {

		buyButton = (Button) findViewById(R.id.btn_buy);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		favorCheckBox = (CheckBox) findViewById(R.id.btn_favor);

		orderSnText = (TextView) findViewById(R.id.order_sn);
		orderStatusText = (TextView) findViewById(R.id.order_status);
		addressNameText = (TextView) findViewById(R.id.textViewAddressName);
		addressText = (TextView) findViewById(R.id.textViewAddressAddress);

		storeText = (TextView) findViewById(R.id.order_store);

		drugsContainer = (LinearLayout) findViewById(R.id.drugs);
		payTypeText = (TextView) findViewById(R.id.order_pay_type);
		deliverText = (TextView) findViewById(R.id.order_paydeliver_deliver);
		storeFeedbackText = (TextView) findViewById(R.id.order_store_feedback);
		feedbackLayout = (RelativeLayout) findViewById(R.id.feedback_layout);
		feedbackLine = (ImageView) findViewById(R.id.feedback_line);

		insuranceLayout = (LinearLayout) findViewById(R.id.insurance_layout);
		insuranceNameText = (TextView) findViewById(R.id.insurance_name);
		insuranceCardText = (TextView) findViewById(R.id.insurance_card);

		productsPriceText = (TextView) findViewById(R.id.order_detail_pay_products_price);
		transformPriceText = (TextView) findViewById(R.id.order_detail_pay_transform_price);
		cashPriceText = (TextView) findViewById(R.id.order_detail_pay_cash_price);
		cardPriceText = (TextView) findViewById(R.id.order_detail_pay_card_price);
		unifyPriceText = (TextView) findViewById(R.id.order_detail_pay_unify_price);
		reallyPriceText = (TextView) findViewById(R.id.order_detail_pay_really_price);
		discountPriceText = (TextView) findViewById(R.id.order_detail_pay_discount_price);
		couponPriceText = (TextView) findViewById(R.id.order_detail_pay_coupon_price);

		discountLayout = (RelativeLayout) findViewById(R.id.order_detail_pay_discount_layout);
		couponLayout = (RelativeLayout) findViewById(R.id.order_detail_pay_coupon_layout);
		cashLayout = (RelativeLayout) findViewById(R.id.order_detail_pay_cash_layout);
		cardLayout = (RelativeLayout) findViewById(R.id.order_detail_pay_card_layout);
		unifyLayout = (RelativeLayout) findViewById(R.id.order_detail_pay_unify_layout);
		payDivider = (ImageView) findViewById(R.id.order_detail_pay_divider);
		createTimeText = (TextView) findViewById(R.id.order_createtime);

	}

	@Override
	protected void initData() {
		// The action bar's back control just closes this screen.
		ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderDetailActivity.this.finish();
			}
		}, getResources().getString(R.string.order_detail));

		Intent i = getIntent();
		// isInstance guards the cast, and it is false for null, so a missing or wrongly typed
		// extra leaves orderData null.
		Serializable orderdetails = i.getSerializableExtra("data_order_detail");
		if (orderdetails != null && OrderResponseData.class.isInstance(orderdetails)) {
			orderData = (OrderResponseData) orderdetails;
		}

		if (orderData != null) {

			// The favorite request is asynchronous, so its answer reaches the checkbox after the
			// rest of the views below are filled.
			checkFavorite();

			// 按钮
			if (orderData.getGyr() != null && orderData.getSicard() != null) {
				// When both the insured person and card are present, buy again is offered only for
				// status 4; otherwise it is always shown. For example, both present with status 2
				// hides it.
				if (4 == orderData.getShowstatus()) {
					buyButton.setVisibility(View.VISIBLE);
				} else {
					buyButton.setVisibility(View.GONE);
				}
			} else {
				buyButton.setVisibility(View.VISIBLE);
			}

			// Cancel is offered only while the status is 1 or 2.
			if (1 == orderData.getShowstatus() || 2 == orderData.getShowstatus()) {
				cancelButton.setVisibility(View.VISIBLE);
			} else {
				cancelButton.setVisibility(View.GONE);
			}
			// 订单编号
			orderSnText.setText(getString(R.string.order_detail_sn) + orderData.getSn());

			// 订单状态
			orderStatusText.setText(orderData.getOrderstatusStr(OrderDetailActivity.this));

			// 地址
			StringBuilder sbAddressName = new StringBuilder();
			// Consignee and phone are joined by two spaces; an empty part becomes "", so a missing
			// phone leaves trailing spaces.
			sbAddressName.append(StringUtils2.isEmpty(orderData.getConsignee()) ? "" : orderData.getConsignee());
			sbAddressName.append("  ");
			sbAddressName.append(StringUtils2.isEmpty(orderData.getPhone()) ? "" : orderData.getPhone());
			addressNameText.setText(sbAddressName.toString());
			addressText.setText(StringUtils2.isEmpty(orderData.getAddress()) ? "" : orderData.getAddress());

			// 药品详情
			OrderDrugAdapter adapter = new OrderDrugAdapter(this, orderData.getList(), true);

			// Holds the first non-empty store name among the items; it is the fallback for the
			// store label when the order itself has no store name.
			String firstName = "";
			for (int i2 = 0; i2 < orderData.getList().size(); i2++) {
				if (StringUtils2.isEmpty(firstName) && StringUtils2.isNotEmpty(((OrderItemEntity) orderData.getList().get(i2)).getStorename())) {
					firstName = ((OrderItemEntity) orderData.getList().get(i2)).getStorename();
				}

				// The adapter builds a fresh view per item (null convertView and parent), and each
				// view is added straight to the container. The click handler reads the item back
				// from the view's tag and does nothing when the tag is null.
				final View itemView = adapter.getView(i2, null, null);

				itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final OrderItemEntity itemData = (OrderItemEntity) itemView.getTag();
						if (itemData != null) {
							Intent intent = new Intent();
							// Opens the drug's detail page, marked as coming from the cart, with
							// the product id turned into a string and an empty brand name.
							intent.putExtra("DrugFromCart", true);
							intent.putExtra("DrugProductID", String.valueOf(itemData.getProduct()));
							intent.putExtra("DrugMerchantidString", itemData.getMerchantid());
							intent.putExtra("DrugBrandName", "");
							intent.putExtra("DrugStoreName", itemData.getStorename());
							intent.putExtra("DrugStoreid", itemData.getStoreid());

							intent.setClass(OrderDetailActivity.this, DrugDetailActivity.class);
							OrderDetailActivity.this.startActivity(intent);
						}
					}
				});
				drugsContainer.addView(itemView);
			}

			// 店铺名称
			StringBuilder sbStoreName = new StringBuilder();
			// The order's own store name wins; otherwise firstName is used, and it is "" when no
			// item has a store name.
			if (StringUtils2.isNotEmpty(orderData.getStorename())) {
				sbStoreName.append(orderData.getStorename());
			} else {
				sbStoreName.append(firstName);
			}
			storeText.setText(sbStoreName.toString());

			// 支付方式
			payTypeText.setText(orderData.getPaymentmethodname());

			// 配送方式
			deliverText.setText(StringUtils2.isEmpty(orderData.getShippingmethodname()) ? "" : orderData.getShippingmethodname());

			// 商家反馈
			if (StringUtils2.isEmpty(orderData.getStoreNote())) {
				// The feedback row and its divider line are hidden or shown together.
				feedbackLayout.setVisibility(View.GONE);
				feedbackLine.setVisibility(View.GONE);
			} else {
				feedbackLayout.setVisibility(View.VISIBLE);
				feedbackLine.setVisibility(View.VISIBLE);
				storeFeedbackText.setText(orderData.getStoreNote());
			}

			// 医保信息
			if (orderData.getSicard() != null && orderData.getGyr() != null) {
				insuranceLayout.setVisibility(View.VISIBLE);
				insuranceNameText.setText(orderData.getGyr());
				insuranceCardText.setText(orderData.getSicard());
			} else {
				insuranceLayout.setVisibility(View.GONE);
			}

			// Payment status 1 shows the cash, card and pooled-fund rows and their divider. Any
			// other value hides them, though their texts are still filled below.
			if (orderData.getPaymentstatus() == 1) {
				cashLayout.setVisibility(View.VISIBLE);
				cardLayout.setVisibility(View.VISIBLE);
				unifyLayout.setVisibility(View.VISIBLE);
				payDivider.setVisibility(View.VISIBLE);
			} else {
				cashLayout.setVisibility(View.GONE);
				cardLayout.setVisibility(View.GONE);
				unifyLayout.setVisibility(View.GONE);
				payDivider.setVisibility(View.GONE);
			}

			// 药品总额
			if (orderData.getTotalprice() != null) {
				// Each amount is written only when non-null; a null amount leaves the text as the
				// layout set it.
				productsPriceText.setText(StringUtils2.getBigDecimalStringPrice(orderData.getTotalprice()));
			}

			// 运费
			if (orderData.getFreight() != null) {
				// Freight is shown as an addition, prefixed with "+".
				transformPriceText.setText("+" + StringUtils2.getBigDecimalStringPrice(orderData.getFreight()));
			}

			// 现金支付
			if (orderData.getCashprice() != null) {
				cashPriceText.setText(StringUtils2.getBigDecimalStringPrice(orderData.getCashprice()));
			}

			// 医保支付
			if (orderData.getYibaoprice() != null) {
				cardPriceText.setText(StringUtils2.getBigDecimalStringPrice(orderData.getYibaoprice()));
			}

			// 统筹支付
			if (orderData.getTcprice() != null) {
				unifyPriceText.setText(StringUtils2.getBigDecimalStringPrice(orderData.getTcprice()));
			}

			// 实付金额
			if (orderData.getAllprice() != null) {
				reallyPriceText.setText(StringUtils2.getBigDecimalStringPrice(orderData.getAllprice()));
			}

			// 优惠金额
			if (orderData.getPromotiondiscount() != null && orderData.getPromotiondiscount().compareTo(BigDecimal.ZERO) > 0) {
				// The discount row is shown only for an amount above zero. It is never hidden
				// here, so zero or null leaves the layout's visibility.
				discountLayout.setVisibility(View.VISIBLE);
				discountPriceText.setText("-" + StringUtils2.getBigDecimalStringPrice(orderData.getPromotiondiscount()));
			}

			// 优惠券金额
			if (orderData.getCoupondiscount() != null && orderData.getCoupondiscount().compareTo(BigDecimal.ZERO) > 0) {
				// Same rule as the discount: the coupon row is made visible only for a positive
				// amount and is shown with a "-" prefix.
				couponLayout.setVisibility(View.VISIBLE);
				couponPriceText.setText("-" + StringUtils2.getBigDecimalStringPrice(orderData.getCoupondiscount()));
			}

			// 订单创建时间
			createTimeText.setText(getString(R.string.order_detail_createtime) + orderData.getCreatedateStr());

		}

	}

	@Override
	protected void initEvent() {
		// Both handlers pass the orderData field, which is read at click time.
		buyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buyAgain(orderData);
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCancelDialog(orderData);
			}
		});

		favorCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {

				// The add-or-delete choice runs in the callback given to LoginManager.run,
				// comparing favored with the new checked state.
				LoginManager.run(OrderDetailActivity.this, new LoginCallback() {

					@Override
					public void execute() {
						// 未收藏,并且目前为选中状态
						if (!favored && isChecked) {
							CookieStore cookieStore = new CookieStore(OrderDetailActivity.this);
							final FavoriteApi api = (FavoriteApi) new ServiceBuilder<FavoriteApi>(OrderDetailActivity.this,
									HttpUrlStore.loadStoreHttpUrl(OrderDetailActivity.this), FavoriteApi.class).setCookie(cookieStore).create();
							// If no service could be built, the add is dropped without a message.
							if (api == null) {
								return;
							}
							api.favor("add", "order", buildFavoriteData(), new ApiCallback<FavoriteInfo>(OrderDetailActivity.this, FavoriteInfo.class) {

								@Override
								public void onSuccess(int statusCode, List<retrofit.client.Header> headers, FavoriteInfo data) {
									favored = true;
								}

								@Override
								public void onFailure(int statusCode, List<retrofit.client.Header> headers, int errorCode, String strResultMsg,
										Throwable throwable) {
									// 只提示业务错误码范围内的消息
									if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(strResultMsg)) {
										Toast.makeText(OrderDetailActivity.this, strResultMsg, Toast.LENGTH_LONG).show();
									}
									Logger.e(OrderDetailActivity.class, strResultMsg);
								}
							});
						}
						// 已收藏,并且目前为未选中状态
						if (favored && !isChecked) {
							// The delete goes through FavoriteOperator, and favored is cleared by
							// favorCallback rather than here.
							FavoriteOperator.operaterFavor(OrderDetailActivity.this, "delete", "order", buildFavoriteData(), favorCallback);
						}
					}
				});

			}
		});
	}

	/**
	 * 返回收藏结果
	 */
	private FavoriteOperator.FavoriteCallback favorCallback = new FavoriteOperator.FavoriteCallback() {

		// Clears favored whatever result string comes back.
		@Override
		public void callBack(String strResult) {
			favored = false;
		}
	};

	/**
	 * Identifies the favorite by order id and current city id. getOrderid() is converted with
	 * toString, so it needs a non-null orderData and order id.
	 */
	private FavoriteInfo buildFavoriteData() {
		FavoriteInfo info = new FavoriteInfo();
		info.setOrderid(orderData.getOrderid().toString());
		info.setRegionid(CityPrefs.getCityId(getApplicationContext()));
		return info;
	}

	/**
	 * Unlike the other requests, failing to build the service closes this screen.
	 */
	private void checkFavorite() {
		CookieStore cookieStore = new CookieStore(this);
		FavoriteApi api = (FavoriteApi) new ServiceBuilder<FavoriteApi>(this, HttpUrlStore.loadStoreHttpUrl(this), FavoriteApi.class).setCookie(cookieStore).create();
		if (api == null) {
			finish();
			return;
		}
		api.favorCheck("order", buildFavoriteData(), new ApiCallback<String>(OrderDetailActivity.this, String.class) {

			@Override
			public void onSuccess(int statusCode, List<retrofit.client.Header> headers, String result) {
				// Only the exact string "OK" means favorite. setChecked fires the checkbox
				// listener, but favored already equals the new state, so neither the add branch
				// nor the delete branch runs.
				favored = "OK".equals(result);
				favorCheckBox.setChecked(favored);
			}

			@Override
			public void onFailure(int statusCode, List<retrofit.client.Header> headers, int errorCode, String strResultMsg, Throwable throwable) {
				if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(strResultMsg)) {
					Toast.makeText(OrderDetailActivity.this, strResultMsg, Toast.LENGTH_LONG).show();
				}
				Logger.e(OrderDetailActivity.class, strResultMsg);
				// On failure favored is reset, but the checkbox keeps its state.
				favored = false;
			}
		});
	}

	/**
	 * Only forwards to requestBuyAgain.
	 */
	private void buyAgain(OrderResponseData data) {
		requestBuyAgain(data);
	}

	/**
	 * Uses the order service interface declared in OrderListActivity and sends the order id as a
	 * string. A null service drops the request silently.
	 */
	private void requestBuyAgain(final OrderResponseData data) {
		CookieStore cookieStore = new CookieStore(OrderDetailActivity.this);
		OrderListActivity.OrderService orderService = (OrderListActivity.OrderService) new ServiceBuilder<OrderListActivity.OrderService>(OrderDetailActivity.this, HttpUrlStore.loadStoreHttpUrl(OrderDetailActivity.this),
				OrderListActivity.OrderService.class).setCookie(cookieStore).create();
		if (orderService == null) {
			return;
		}
		orderService.buyNormal(data.getOrderid().toString(), new ApiCallback<String>(OrderDetailActivity.this, String.class) {

			@Override
			public void onSuccess(int statusCode, List<retrofit.client.Header> headers, String data) {
				// "OK" opens the drug cart; any other answer shows the buy-again error.
				if ("OK".equals(data)) {
					Intent i = new Intent();
					i.setClass(OrderDetailActivity.this, DrugCartActivity.class);
					startActivity(i);
				} else {
					Toast.makeText(OrderDetailActivity.this, getString(R.string.activity_orderlist_buyagain_error), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(int statusCode, List<retrofit.client.Header> headers, int errorCode, String strResultMsg, Throwable throwable) {
				if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(strResultMsg)) {
					Toast.makeText(OrderDetailActivity.this, strResultMsg, Toast.LENGTH_LONG).show();
				}
				Logger.e(OrderDetailActivity.class, strResultMsg);
			}
		});
	}

	/**
	 * Sends the cancel request with the order id; a null service drops it silently.
	 */
	private void requestCancelOrder(final OrderResponseData data) {
		CookieStore cookieStore = new CookieStore(OrderDetailActivity.this);
		OrderListActivity.OrderService orderService = (OrderListActivity.OrderService) new ServiceBuilder<OrderListActivity.OrderService>(OrderDetailActivity.this, HttpUrlStore.loadStoreHttpUrl(OrderDetailActivity.this),
				OrderListActivity.OrderService.class).setCookie(cookieStore).create();
		if (orderService == null) {
			return;
		}
		orderService.cancelOrder(data.getOrderid().toString(), new ApiCallback<String>(OrderDetailActivity.this, String.class) {

			@Override
		public void onSuccess(int statusCode, List<retrofit.client.Header> headers, String data) {
			// Only "OK" counts as success: a toast is shown and the screen closes. Any other
			// answer shows the cancel error and the screen stays open.
			if ("OK".equals(data)) {
				// 取消成功
					Toast.makeText(OrderDetailActivity.this, getString(R.string.order_detail_cancel_success), Toast.LENGTH_LONG).show();
					OrderDetailActivity.this.finish();
				} else {
					Toast.makeText(OrderDetailActivity.this, getString(R.string.order_detail_cancel_error), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(int statusCode, List<retrofit.client.Header> headers, int errorCode, String strResultMsg, Throwable throwable) {
				// Same rule as the other requests: error codes -9 to 9 with a message are shown,
				// and every failure is logged.
				if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(strResultMsg)) {
					Toast.makeText(OrderDetailActivity.this, strResultMsg, Toast.LENGTH_LONG).show();
				}
				Logger.e(OrderDetailActivity.class, strResultMsg);
			}
		});
	}

	private void showCancelDialog(final OrderResponseData data) {
		// cancelable(false) means the dialog closes only through one of its two buttons. Confirm
		// starts the asynchronous cancel and dismisses right away, without waiting for the answer.
		new MaterialDialog.Builder(OrderDetailActivity.this).title(R.string.order_detail_cancel).content(R.string.order_detail_cancel_content)
				.positiveText(R.string.action_confirm).onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						requestCancelOrder(data);
						dialog.dismiss();
					}
				}).negativeText(R.string.action_cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();
					}
				}).cancelable(false).show();
	}

	@Override
	protected int getLayoutId() {
		// Layout that holds every view initView looks up.
		return R.layout.activity_order_detail;
	}
}
