/*
 * Order confirmation screen that takes a cart snapshot from the launching intent and lets the user
 * pick a delivery address, an insurance organisation, a payment method and coupons, each through a
 * child activity whose result comes back in onActivityResult. Coupon choices are recomputed
 * against each store's subtotal, which updates the discount, the payable total and the
 * store-to-coupon pairs sent with the order. The order is checked first, then posted to the store
 * server. On success the user goes to online payment or the order result screen, depending on the
 * payment type. The steps run in a set order: initView before initData, because initData writes
 * into views, and initData before initEvent, because the adapter and listeners use cartStores and
 * cartViewData.
 */
package com.neusoft.gopaync.store.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.address.AddressManagementActivity;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.coupon.CouponSelectActivity;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.account.data.SITypeEntity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.address.AddressLoader;
import com.neusoft.gopaync.function.address.data.AddressEntity;
import com.neusoft.gopaync.function.coupon.data.CouponCodeEntity;
import com.neusoft.gopaync.function.coupon.data.StoreCouponRelation;
import com.neusoft.gopaync.function.drugcart.data.CartProductListItem;
import com.neusoft.gopaync.function.drugcart.data.CartStoreItemDate;
import com.neusoft.gopaync.function.drugcart.data.CartViewData;
import com.neusoft.gopaync.function.order.OrderSetupAdapter;
import com.neusoft.gopaync.function.order.data.OrderCreateResponseData;
import com.neusoft.gopaync.function.order.data.OrderRequestData;
import com.neusoft.gopaync.function.order.data.YFReponseData;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.insurance.InsuranceOrgSelectActivity;
import com.neusoft.gopaync.store.pay.PayOnlineStoreActivity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * Shared state read by validation and request building: selectedAddress, selectedSIType,
 * paymentType, cartViewData, cartStores and storeCouponRelations.
 */
public class OrderSetupActivity extends SiActivity {
	private RelativeLayout addressLayout;
	private	TextView addressNameView;
	private	TextView addressPhoneView;
	private	TextView addressDetailView;
	
	private RelativeLayout orgLayout;
	private	TextView orgView;
	
	private RelativeLayout paymentLayout;
	private	TextView paymentView;
	
	private RelativeLayout deliverLayout;
	private	TextView deliverView;
	
	private RelativeLayout couponLayout;
	private TextView couponCountView;
	private TextView couponMoneyView;
	
	private EditText noteInput;
	private TextView totalPriceView;
	private Button submitButton;
	
	private AddressEntity selectedAddress;
	private AddressLoader addressLoader;
	private SITypeEntity selectedSIType;
	/**
	 * Chosen payment method: -1 when none is chosen, 1 offline, 2 online; validateOrder accepts
	 * only 1 or 2.
	 */
	private int paymentType;
	private ExpandableListView storeListView;
	private OrderSetupAdapter  orderAdapter;
	private List<CartStoreItemDate> cartStores;
	/**
	 * Store-id and coupon-code pairs rebuilt from scratch by every refreshCoupons call and sent as
	 * is in the order request.
	 */
	private List<StoreCouponRelation> storeCouponRelations;
	private CartViewData cartViewData;
	private LoadingDialog2 loadingDialog;
	
	/**
	 * Created once per activity instance and never reset, so repeated submits from this screen
	 * send the same token.
	 */
	private String orderToken;
	
	/**
	 * Request codes that tell onActivityResult which child screen returned.
	 */
	private static final int REQUEST_CODE_ADDRESS_LIST = 0x00;
	private static final int REQUEST_CODE_SI_TYPE = 0x01;
	private static final int REQUEST_CODE_PAY_METHOD = 0x02;
	private static final int REQUEST_CODE_COUPON_LIST = 0x03;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_setup);
		initView();
		initData();
		// When the cart extra was missing, initData has already called finish; returning here
		// keeps listeners that dereference cartViewData from being attached.
		if (cartViewData==null)
			return;
		initEvent();
	}
	
	@Override
	protected void initView() {
		//初始化ActionBar
		ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
			
		}, getResources().getString(R.string.activity_order_setup_title));
		
		addressLayout = (RelativeLayout) findViewById(R.id.layoutAddress);
		addressNameView = (TextView) findViewById(R.id.textViewAddressName);
		addressPhoneView = (TextView) findViewById(R.id.textViewAddressPhone);
		addressDetailView = (TextView) findViewById(R.id.textViewAddressAddress);
		
		orgLayout = (RelativeLayout) findViewById(R.id.layoutOrg);
		orgView = (TextView) findViewById(R.id.textViewOrg);
		
		paymentLayout = (RelativeLayout) findViewById(R.id.layoutPayment);
		paymentView = (TextView) findViewById(R.id.textViewPayment);
		deliverLayout = (RelativeLayout) findViewById(R.id.layoutDeliver);
		deliverView = (TextView) findViewById(R.id.textViewDeliver);
		
		couponLayout = (RelativeLayout) findViewById(R.id.layoutCoupon);
		couponCountView = (TextView) findViewById(R.id.textViewCouponCount);
		couponMoneyView = (TextView) findViewById(R.id.textViewCouponMoney);
		
		noteInput = (EditText) findViewById(R.id.editTextNote);
		totalPriceView = (TextView) findViewById(R.id.textViewTotalPrice);
		submitButton = (Button) findViewById(R.id.buttonOrderSubmit);
		
		storeListView = (ExpandableListView) findViewById(R.id.expandableListViewSort);
		
		loadingDialog=LoadingDialog2.createProgrssDialog(this);
	}

	@Override
	protected void initData() {
		// The token is created before the cart check, so it exists even when the screen closes at
		// once.
		ensureOrderToken();
		//从购物车中获得商品
		loadCartFromIntent();
		if (cartViewData==null){
			finish();
			return;
		}
		// Starts as "not chosen"; loadOrgList or the payment screen later sets it to 1 or 2.
		paymentType=-1;
		BigDecimal sum=cartViewData.getTotal();
		if (sum!=null){
			totalPriceView.setText(StringUtils2.getBigDecimalStringPrice(sum));
		}
		
		// A separate list holding the same store objects, so coupon values set by refreshCoupons
		// are seen by the adapter and by buildOrderRequest, which walks cartViewData's own list.
		cartStores=new ArrayList<CartStoreItemDate>();
		cartStores.addAll(cartViewData.getCartStoreList());
		storeCouponRelations=new ArrayList<StoreCouponRelation>();
		
		
		// A null result keeps whatever address was already selected, so a failed reload does not
		// blank the screen.
		addressLoader=new AddressLoader(this){
			@Override
			protected void onAddressLoaded(AddressEntity address) {
				if (address != null) {
					selectedAddress = address;
					showAddress(selectedAddress);
				}
			}
		};
		addressLoader.getData();
		// Asynchronously preselects the first organisation returned for the current city, which
		// also sets a default payment type.
		loadOrgList();
	}

	@Override
	protected void initEvent() {
		

		orderAdapter = new OrderSetupAdapter(this, cartStores);
        //加载adapter
        storeListView.setAdapter(orderAdapter);
        // Every store group is expanded so all product rows show without user taps.
        int groupCount = orderAdapter.getGroupCount();

        //子listview都要展开，所以这里遍历group开始逐一展开子listview
        for (int i=0;i<groupCount;i++){
        	storeListView.expandGroup(i);
        }
        
		addressLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Passes the current address id, or null when none is selected yet.
				intent.putExtra("CurrentAid", selectedAddress != null ? selectedAddress.getAid() : null);
				intent.setClass(OrderSetupActivity.this, AddressManagementActivity.class);
				startActivityForResult(intent, REQUEST_CODE_ADDRESS_LIST);
			}
			
		});
		orgLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("selectType", 1);
				intent.setClass(OrderSetupActivity.this, InsuranceOrgSelectActivity.class);
				startActivityForResult(intent, REQUEST_CODE_SI_TYPE);
			}
		});
		paymentLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Allowed payment methods come from the organisation, so this screen does nothing
				// until one is chosen.
				if (selectedSIType==null)
					return;
				Intent intent = new Intent();
				intent.putExtra("currentPaymentType", paymentType);
				// The current choice and the organisation's allowed type (0 offline, 1 online, 2
				// both) go to the method picker.
				intent.putExtra("paymentType", selectedSIType.getPaymentType());
				intent.setClass(OrderSetupActivity.this, OrderPayMethodActivity.class);
				startActivityForResult(intent, REQUEST_CODE_PAY_METHOD);			
			}
		});
		couponLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Opens only when both the usable and unusable lists exist; the picker returns the
				// usable list with its selection flags.
				if (cartViewData.getCouponCodeList()!=null && cartViewData.getUnCouponCodeList()!=null){
					Intent intent= new Intent(OrderSetupActivity.this,CouponSelectActivity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("couponlistCan", (Serializable)cartViewData.getCouponCodeList());
					bundle.putSerializable("couponlistCannot", (Serializable)cartViewData.getUnCouponCodeList());
					intent.putExtras(bundle);
					startActivityForResult(intent,REQUEST_CODE_COUPON_LIST);
				}
			}
		});
		submitButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (validateOrder()){
					submitOrder();
				}
			}
		});
		// Runs last so orderAdapter already exists and notifyDataSetChanged reaches the list.
		refreshCoupons();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the address each time the screen becomes visible, but only for a logged-in user.
		if (LoginModel.hasLogin()) {
			// 只要界面显示，就会重新加载
			addressLoader.getData();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case REQUEST_CODE_ADDRESS_LIST:
			if (resultCode == RESULT_OK) {
				selectedAddress = (AddressEntity) data.getSerializableExtra("AddressEntity");
				showAddress(selectedAddress);
			}
			break;
		case REQUEST_CODE_SI_TYPE:
			if (resultCode == RESULT_OK) {
				SITypeEntity si = (SITypeEntity) data.getSerializableExtra("SITypeEntity");
				showOrgType(si);
			}
			break;
		case REQUEST_CODE_PAY_METHOD:
			if (resultCode == RESULT_OK) {
				paymentType=data.getIntExtra("paymentType",-1);
				// Only 1 and 2 change the label; any other returned value is still stored, and
				// validateOrder then rejects it.
				switch (paymentType){
				case 1:
					paymentView.setText(R.string.activity_order_paymethod_method_offline);
					break;
				case 2:
					paymentView.setText(R.string.activity_order_paymethod_method_online1);
					break;
				}
			}
			break;
		case REQUEST_CODE_COUPON_LIST:
			if (resultCode==RESULT_OK){
				// Replaces the usable coupons with the picker's copy, whose selection flags drive
				// the recalculation.
				cartViewData.setCouponCodeList((List<CouponCodeEntity>) data.getSerializableExtra("couponlistCan"));
				refreshCoupons();
			}
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void loadCartFromIntent(){
		Intent intent=getIntent();
		// A missing intent or cart extra only shows a toast here; initData does the finish.
		if (intent==null){
			showSettleError();
			return;
		}
		cartViewData=(CartViewData) intent.getSerializableExtra("CartViewData");
		if (cartViewData==null)
			showSettleError();
	}
	private void showSettleError(){
		Toast.makeText(this, getResources().getString(R.string.fragment_drugcart_settle_error),Toast.LENGTH_LONG).show();		
	}
	
	private void showAddress(AddressEntity address) {
		if (address != null) {
			if (addressNameView != null)
				addressNameView.setText(address.getName());
			if (addressPhoneView != null)
				addressPhoneView.setText(address.getPhone());
			if (addressDetailView != null)
				addressDetailView.setText(address.getAddress());
		}
	}
	private void showOrgType(SITypeEntity si) {
		if (si != null) {
			selectedSIType=si;
			if (orgView != null)
				orgView.setText(selectedSIType.getName());
			// Maps the organisation's type to this screen's code: 0 gives offline (1), and both 1
			// and 2 default to online (2); any other value leaves paymentType as it was.
			switch (selectedSIType.getPaymentType()){
			case 0://线下
				paymentType=1;
				paymentView.setText(R.string.activity_order_paymethod_method_offline);
				break;
			case 1://在线
				paymentType=2;
				paymentView.setText(R.string.activity_order_paymethod_method_online1);
				break;
			case 2://两者
				paymentType=2;
				paymentView.setText(R.string.activity_order_paymethod_method_online1);
				break;
			}
		} else {
			if (orgView != null)
				orgView.setText("");
		}
	}
	/**
	 * Each selected coupon goes to the first store that allows coupons, shares its merchant id,
	 * meets the minimum amount (or has none), has a subtotal strictly above the par value and
	 * holds no coupon yet. Example: a store subtotal of 50 with a selected coupon of par 10 and
	 * minimum 30 takes that coupon, so couponAll becomes 10; a second coupon for the same merchant
	 * skips this store and tries the next.
	 */
	private void refreshCoupons(){
		
		int couponAll=0;		
		int couponNum;
		// All per-store coupon values and pairs are cleared first, so repeated calls never add
		// discounts twice.
		storeCouponRelations.clear();
		for (CartStoreItemDate cartStoreItem:cartStores){
			cartStoreItem.setCouponValue(0);
		}
		if (cartViewData.getCouponCodeList()!=null){
			couponNum=cartViewData.getCouponCodeList().size();	
			couponCountView.setText(String.format(getResources().getString(R.string.activity_order_setup_coupon_num),String.valueOf(couponNum)));
			for (CouponCodeEntity couponCode:cartViewData.getCouponCodeList()){
				if (couponCode.isSelected()){
					for (CartStoreItemDate cartStoreItem:cartStores){
						if (!cartStoreItem.getIsCouponAllowed())
							continue;
						// The coupon's merchant id is compared as a string against the store's
						// merchant id.
						if (cartStoreItem.getMerchantid().equals(couponCode.getMerchantid().toString())){
							if ((couponCode.getMinimumAmount()==null || (cartStoreItem.getSubtotal().compareTo(couponCode.getMinimumAmount())>=0))
									&& (cartStoreItem.getSubtotal().compareTo(new BigDecimal(couponCode.getParValue()))>0)){
								
								if (cartStoreItem.getCouponValue()==0){
									couponAll+=couponCode.getParValue();
									cartStoreItem.setCouponValue(couponCode.getParValue());
									storeCouponRelations.add(new StoreCouponRelation(Long.valueOf(cartStoreItem.getStoreid()),couponCode.getCode()));
									// The break stops after one store, so each coupon is applied
									// at most once.
									break;
								}
							}
						}
					}
				}
			}
		}else{
			couponCountView.setText(String.format(getResources().getString(R.string.activity_order_setup_coupon_num),"0"));
		}
		
		if (couponAll==0){
			couponMoneyView.setText("");
		}else{
			couponMoneyView.setText(String.format(getResources().getString(R.string.activity_order_setup_coupon_money),String.valueOf(couponAll)));
		}
		
		BigDecimal sum=cartViewData.getTotal();
		if (sum!=null){
			// The payable total is the cart total minus the sum of applied par values, e.g. a
			// total of 120 with coupons of 10 and 5 shows 105.
			totalPriceView.setText(StringUtils2.getBigDecimalStringPrice(sum.subtract(new BigDecimal(couponAll))));
		}
		if (orderAdapter!=null)
			orderAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Checks run in order (address, same city, organisation, payment method), and the first
	 * failure shows its toast and stops.
	 */
	private boolean validateOrder(){
		if (selectedAddress==null){
			Toast.makeText(this, getResources().getString(R.string.activity_order_setup_address_error),Toast.LENGTH_LONG).show();
			return false;
		}else if (!selectedAddress.getRegionid().equals(CityPrefs.getCityName(this))){
			//判断地址是否在同一城市
			Toast.makeText(this, getResources().getString(R.string.error_different_city_address),Toast.LENGTH_LONG).show();
			return false;
		}
		if (selectedSIType==null){
			Toast.makeText(this, getResources().getString(R.string.activity_order_setup_orgtype_error),Toast.LENGTH_LONG).show();
			return false;
		}
		if (paymentType!=1 && paymentType !=2){
			Toast.makeText(this, getResources().getString(R.string.activity_order_setup_payment_error),Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	private void ensureOrderToken() {
		if (StringUtils2.isEmpty(orderToken)) {
			orderToken = UUID.randomUUID().toString().replace("_", "");
		}
	}
	private void loadOrgList(){
		String cityId = CityPrefs.getCityId(this);
		// Without a city id no organisation can be loaded, so the screen closes.
		if (StringUtils2.isEmpty(cityId)) {
			Toast.makeText(this, getResources().getString(R.string.insurance_addmod_load_error), Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// HTTP请求发送的准备，构建含有Cookie的访问类
		CookieStore cookieStore = new CookieStore(OrderSetupActivity.this);
		// Reuses the API interface declared in PayOnlineStoreActivity, with the store base URL and
		// saved cookies.
		ServiceBuilder<PayOnlineStoreActivity.MedicarePayApi> builder = new ServiceBuilder<PayOnlineStoreActivity.MedicarePayApi>(OrderSetupActivity.this,
				HttpUrlStore.loadStoreHttpUrl(OrderSetupActivity.this), PayOnlineStoreActivity.MedicarePayApi.class);
		builder.setCookie(cookieStore);
		PayOnlineStoreActivity.MedicarePayApi api = builder.create();
		if (null == api) {
			return;
		}
		api.getOrgList(cityId, new ApiCallback<List<SITypeEntity>>(this, new TypeReference<List<SITypeEntity>>() {
		}){
			@Override
			public void onSuccess(int statusCode, List<Header> headers, List<SITypeEntity> data) {
				if (null == data) {
					return;
				}
				if (data.size()>0)
					showOrgType(data.get(0));
			}
			@Override
			public void onFailure(int statusCode, List<Header> headers, int failureCode, String errorMsg, Throwable error) {
				// Only failure codes strictly between -10 and 10 that carry a message are shown to
				// the user; everything is logged.
				if (failureCode > -10 && failureCode < 10) { // 自定义错误
					if (StringUtils2.isNotEmpty(errorMsg)) {
						Toast.makeText(OrderSetupActivity.this, errorMsg, Toast.LENGTH_LONG).show();
					}
				}
				Logger.e(OrderSetupActivity.class, errorMsg);
			}
			
		});
	}
	private void submitOrder(){
		// HTTP请求发送的准备，构建含有Cookie的访问类
		CookieStore cookieStore = new CookieStore(OrderSetupActivity.this);
		ServiceBuilder<OrderSubmitApi> builder = new ServiceBuilder<OrderSubmitApi>(OrderSetupActivity.this,
				HttpUrlStore.loadStoreHttpUrl(OrderSetupActivity.this), OrderSubmitApi.class);
		builder.setCookie(cookieStore);
		OrderSubmitApi api = builder.create();
		if (null == api) {
			return;
		}
		// The dialog is shown only if not already visible, and both callbacks hide it.
		if (loadingDialog!=null && !loadingDialog.isShow())
			loadingDialog.showLoading(null);
		// Called only after validateOrder, so selectedAddress and selectedSIType are non-null
		// inside buildOrderRequest.
		api.submit(buildOrderRequest(), new ApiCallback<OrderCreateResponseData>(OrderSetupActivity.this, OrderCreateResponseData.class){
			@Override
			public void onSuccess(int statusCode, List<Header> headers, OrderCreateResponseData data) {
				if (loadingDialog!=null && loadingDialog.isShow())
					loadingDialog.hideLoading();
				if (data != null) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					
					bundle.putSerializable("OrderResponseDataList", (Serializable) data.getList());
					
					// Online payment opens the pay screen with HomeActivity as its extra; any
					// other type goes to the result screen. This screen is not finished here; a
					// null body only hides the dialog.
					if(paymentType==2)
					{
						bundle.putSerializable("activity", HomeActivity.class);
						intent.putExtras(bundle);
						intent.setClass(OrderSetupActivity.this, PayOnlineStoreActivity.class);
					}
					else
					{
					intent.putExtras(bundle);
					intent.setClass(OrderSetupActivity.this,
							OrderResultActivity.class);
					}
					startActivity(intent);
				}
			}
			@Override
			public void onFailure(int statusCode, List<Header> headers, int failureCode, String errorMsg, Throwable error) {
				// Failure codes strictly between -10 and 10 with a message show that message;
				// other failures show a generic submit error. Then the screen closes, which
				// discards the order token.
				if (failureCode > -10 && failureCode < 10 && StringUtils2.isNotEmpty(errorMsg)) { // 自定义错误
					Toast.makeText(OrderSetupActivity.this, errorMsg, Toast.LENGTH_LONG).show();
				} else 
					Toast.makeText(OrderSetupActivity.this, getResources().getString(R.string.activity_order_setup_submit_error),Toast.LENGTH_LONG).show();
				Logger.e(OrderSetupActivity.class, errorMsg);
				if (loadingDialog!=null && loadingDialog.isShow())
					loadingDialog.hideLoading();
				finish();
			}	
		});
	}
	
	/**
	 * Consignee, phone and address are read from the labels that showAddress filled, not from
	 * selectedAddress; both city and region fields receive the city id.
	 */
	private OrderRequestData buildOrderRequest() {
		OrderRequestData requestData = new OrderRequestData();
		
		requestData.setConsignee(this.addressNameView.getText().toString());
		requestData.setCityid(CityPrefs.getCityId(this));
		requestData.setRegionid(CityPrefs.getCityId(this));
		requestData.setAddress(this.addressDetailView.getText().toString());
		requestData.setPhone(this.addressPhoneView.getText().toString());
		requestData.setZipcode("");
		requestData.setAddressCityName(this.selectedAddress.getRegionid());
		
		List<String> cartitemlist = new ArrayList<String>();
		List<YFReponseData> YFlist = new ArrayList<YFReponseData>();
		// Only enabled, checked items are sent, but a freight entry is added for every store, even
		// one with no checked item.
		for(CartStoreItemDate storeCartItem:cartViewData.getCartStoreList()){
			for(CartProductListItem cartItem:storeCartItem.getCartItemList()){
				if (cartItem.isAbled() && cartItem.isCheck()){
					cartitemlist.add(cartItem.getCartitemid());
				} 
			}
			YFReponseData y=new YFReponseData();
			y.setStoreid(storeCartItem.getStoreid());
			y.setYf(new BigDecimal(storeCartItem.getYf()));
			YFlist.add(y);
		}
		requestData.setCartItemlist(cartitemlist);
		requestData.setStoreFreight(YFlist);

		requestData.setMorgid(String.valueOf(selectedSIType.getId()));
		requestData.setPaymentmethod(paymentType);
		// Shipping method is fixed at 1, and invoices are always off.
		requestData.setShippingmethod(1);
		requestData.setMerchantid(null);
		requestData.setStoreCouponRelationList(storeCouponRelations);
		
		requestData.setGukeyaoqiu(noteInput.getText().toString().trim());//用户要求，选填
		
		requestData.setInvoice(false);
		requestData.setInvoicetitle("");//发票抬头，选填
	
		requestData.setOrderToken(orderToken);
		return requestData;
	}
	
	/**
	 * Retrofit-style asynchronous interface: each call returns nothing and reports through its
	 * ApiCallback; paths are relative to the store base URL. The second overload posts with no
	 * body and takes a list callback.
	 */
	interface OrderSubmitApi {
		
		@POST("/trade/orders/v1.5.0/submit.do")
		void submit(@Body OrderRequestData orderRequestData, ApiCallback<OrderCreateResponseData> callback);
		
		@POST("/paymethod/list.do")
		void submit(ApiCallback<List<Object>> callback);
	}
}
