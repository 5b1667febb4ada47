/*
 * Binds each OrderResponseData to a recycled order row, filling in status, creation time, store
 * name, one sub-row per drug, a normal or chronic badge, the total price, and pay and buy-again
 * buttons. An order counts as chronic only when both its gyr and its sicard are non-null. That
 * flag decides the badge and the buy-again rule, and it also picks the payment path. Normal orders
 * open PayOnlineStoreActivity at once, while chronic ones first fetch the insurance record and
 * pass it along. Buy-again calls the store service and opens the drug cart only on an "OK" reply,
 * and tapping the row or its drug list opens the order detail screen.
 */
package com.neusoft.gopaync.function.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.function.order.data.OrderItemEntity;
import com.neusoft.gopaync.function.order.data.OrderResponseData;
import com.neusoft.gopaync.insurance.api.InsuranceApi;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.store.drugcart.DrugCartActivity;
import com.neusoft.gopaync.store.drugdetail.adapter.OrderDrugAdapter;
import com.neusoft.gopaync.store.order.OrderDetailActivity;
import com.neusoft.gopaync.store.order.OrderListActivity;
import com.neusoft.gopaync.store.pay.PayOnlineStoreActivity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

public class OrderListAdapter extends BaseListAdapter<OrderResponseData> {
	
	/**
	 * Used for resource strings, for building the HTTP services and for starting every activity
	 * this adapter launches.
	 */
	private Context context;
	private boolean chronic;
	
	public OrderListAdapter(Context context ,List<OrderResponseData> list, boolean chronic) {
		super(context, list);
		this.context = context;
		this.chronic = chronic;
	}

	/**
	 * Each recycled row is bound again for a new order, so every view whose content depends on the
	 * order is written on each call, and each listener is replaced so that it points at this row's
	 * order.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderViewHolder holder;
		// generate view
		if (convertView == null) {
			// get new view instance
			convertView = getInflater().inflate(R.layout.view_orderlist_item, null);

			// set view holder fields
			holder = new OrderViewHolder();
			// The views are looked up once per inflated row and cached in the holder stored as the
			// view's tag, which saves repeated findViewById calls on scroll.
			holder.orderStatusView = (TextView) convertView.findViewById(R.id.textViewOrderStatus);
			holder.orderTimeView = (TextView) convertView.findViewById(R.id.order_time);
			holder.storeNameView = (TextView) convertView.findViewById(R.id.textViewOrderStoreName);
			holder.normalTypeView = (TextView) convertView.findViewById(R.id.textviewTypeNormal);
			holder.chronicTypeView = (TextView) convertView.findViewById(R.id.textviewTypeChronic);
			holder.priceView = (TextView) convertView.findViewById(R.id.textViewOrderPrice);
			holder.buyAgainButton = (Button) convertView.findViewById(R.id.buttonActionBuyAgain);
			holder.payButton = (Button) convertView.findViewById(R.id.buttonActionPay);
			holder.drugsLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutDrugs);

			convertView.setTag(holder);
		} else {
			// get held view instance from tag
			holder = (OrderViewHolder) convertView.getTag();
		}

		// get target item entity
		final OrderResponseData order = (OrderResponseData) getItems().get(position);
		
		holder.orderStatusView.setText(order.getOrderstatusStr(getContext()));
		// The creation time is shown after a localized label prefix.
		holder.orderTimeView.setText(getContext().getString(R.string.order_detail_createtime) + order.getCreatedateStr());
		final List<OrderItemEntity> items = order.getList();
		// When the order has its own store name it is used; otherwise the TextView is passed to
		// fillDrugs below, which fills it from the drug items.
		if(StringUtils2.isNotEmpty(order.getStorename())){
			holder.storeNameView.setText(order.getStorename());
		}
		
		if(items != null){
			fillDrugs(holder.drugsLayout,items,StringUtils2.isNotEmpty(order.getStorename())?null:holder.storeNameView);
		}
		
		// Both fields must be present: for example, an order with gyr set but sicard null is
		// treated as a normal order.
		boolean isChronic = (order.getGyr()!=null&&order.getSicard()!=null);
		
		// Exactly one of the two badges is visible for any order.
		holder.normalTypeView.setVisibility(isChronic?View.GONE:View.VISIBLE);
		holder.chronicTypeView.setVisibility(isChronic?View.VISIBLE:View.GONE);
		
		BigDecimal allPrice = order.getAllprice();
		// A null total writes an empty string so a recycled row does not keep an earlier order's
		// price.
		if(allPrice != null){
			holder.priceView.setText(StringUtils2.getBigDecimalStringPrice(allPrice));
		}else{
			holder.priceView.setText("");
		}
		//处理状态按钮,可支付 showstatus为1，或者可购买showstatus为4
		if(order.getShowstatus()==1){
			holder.payButton.setVisibility(View.VISIBLE);
			holder.payButton.setText(this.context.getResources().getString(R.string.activity_orderlist_next_action_pay));
		}else{
			holder.payButton.setVisibility(View.GONE);
		}
		
		// A final copy lets the anonymous click listener capture the chronic flag.
		final boolean chronicFlag = isChronic;
		// The listener is attached even while the button is hidden, so it is always bound to the
		// current order when the row is reused.
		holder.payButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				goPay(order,chronicFlag);
			}
		});

		// Chronic orders show buy-again only when showstatus is 4, while normal orders always show
		// it.
		if(order.getGyr()!=null&&order.getSicard()!=null){
			if(order.getShowstatus()==4){
				holder.buyAgainButton.setVisibility(View.VISIBLE);
				holder.buyAgainButton.setText(this.context.getResources().getString(R.string.activity_orderlist_next_action_buy));
			}else{
				holder.buyAgainButton.setVisibility(View.GONE);
			}
		}else{
			holder.buyAgainButton.setVisibility(View.VISIBLE);
		}
		holder.buyAgainButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				buyAgain(order);
			}
		});
		
		// A single listener serves both the drug container and the whole row, so a tap on either
		// opens the same detail screen.
		OrderItemClickListener clickListener = new OrderItemClickListener(order);
		holder.drugsLayout.setOnClickListener(clickListener);
		convertView.setOnClickListener(clickListener);
		return convertView;
	}

	/**
	 * Clears the container first because a recycled row still holds the previous order's drug
	 * views. It then builds a fresh view per item through OrderDrugAdapter, with no convertView,
	 * and collects the first non-empty item store name; for example, store names "", "A", "B"
	 * yield "A". That name is written only when storeNameView is non-null, which happens when the
	 * order lacks its own store name.
	 */
	private void fillDrugs(LinearLayout layout ,List<OrderItemEntity> list, TextView storeNameView){
		
		layout.removeAllViews();
		
		OrderDrugAdapter adapter = new OrderDrugAdapter(getContext(), list);
		View view = null;
		String storeName = "";
		for(int i=0;i<list.size();i++){
			if(StringUtils2.isEmpty(storeName)){
				storeName = list.get(i).getStorename();
			}
			view = adapter.getView(i, null, null);
			layout.addView(view);
		}
		
		if(storeNameView != null){
			storeNameView.setText(storeName);
		}
	}
	
	private void buyAgain(OrderResponseData order){
		requestBuyAgain(order);
	}
	
	/**
	 * Builds the store service with the cookie store so the request carries the session. If
	 * creation yields null, the method returns without any message. The order id is sent as a
	 * string, and only a body exactly equal to "OK" opens the cart; any other success body shows
	 * the buy-again error toast.
	 */
	private void requestBuyAgain(OrderResponseData order){
		
		CookieStore cookieStore = new CookieStore(context);
		// create service
		OrderListActivity.OrderService orderService = 
				new ServiceBuilder<OrderListActivity.OrderService>(
					context, HttpUrlStore.loadStoreHttpUrl(context), OrderListActivity.OrderService.class)
					.setCookie(cookieStore).create();
				 
		if (orderService == null) {
			return;
		}
		orderService.buyNormal(order.getOrderid().toString(), new ApiCallback<String>(context, String.class) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, String entity) {
				
				if("OK".equals(entity)){
					Intent intent = new Intent();
					intent.setClass(context, DrugCartActivity.class);
					context.startActivity(intent);
				}else{
					Toast.makeText(context, context.getString(R.string.activity_orderlist_buyagain_error), Toast.LENGTH_LONG).show();	
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable e) {
				// The message is shown only for error codes from -9 to 9 with non-empty text; for
				// example, code 5 with text shows a toast, while code 404 is only logged.
				if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMessage)) {
					Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
				}
				Logger.e(OrderListAdapter.class, errorMessage);
			}
		});
	}
	
	/**
	 * Chronic orders are routed through an insurance lookup first. Normal orders start the payment
	 * screen directly with isChronic false and a one-element list, cast to Serializable because
	 * Bundle.putSerializable needs that type and the ArrayList is Serializable.
	 */
	private void goPay(OrderResponseData order,boolean isChronic){
		List<OrderResponseData> orders = new ArrayList<OrderResponseData>();
		orders.add(order);
		if (isChronic) {
			payWithInsurance(order,isChronic);
			
		}else{
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isChronic",isChronic);
			bundle.putSerializable("OrderResponseDataList",(Serializable)orders);
			intent.putExtras(bundle);
			intent.setClass(context, PayOnlineStoreActivity.class);
			context.startActivity(intent);
		}
	}
	
	/**
	 * Fetches the insured person's record by the order's mgwsicard. A non-null result starts the
	 * payment screen with that record under "sicard" together with the flag and the one-order
	 * list, while a null result starts nothing and shows no message.
	 */
	private void payWithInsurance(final OrderResponseData order,final boolean isChronic) {
		CookieStore cookieStore = new CookieStore(context);
		// create service
		InsuranceApi insuranceApi = new ServiceBuilder<InsuranceApi>(context,
				HttpUrlStore.loadStoreHttpUrl(context), InsuranceApi.class)
				.setCookie(cookieStore).create();
		
		if (insuranceApi == null) {
			return;
		}
		insuranceApi.getInsurance(order.getMgwsicard(),
				new ApiCallback<PersonInfoEntity>( context,PersonInfoEntity.class) {
					@Override
					public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity sicard) {
						if(sicard != null){
							List<OrderResponseData> orders = new ArrayList<OrderResponseData>();
							orders.add(order);
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putSerializable("sicard",sicard);
							bundle.putBoolean("isChronic",isChronic);
							bundle.putSerializable("OrderResponseDataList",(Serializable)orders);
							intent.putExtras(bundle);
							intent.setClass(context, PayOnlineStoreActivity.class);
							context.startActivity(intent); 
						}
					}

					@Override
					public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable e) {
						// Failure reporting follows the same code range rule as requestBuyAgain: a
						// toast only for codes from -9 to 9 with text, and a log entry in every
						// case.
						if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMessage)) {
							Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
						}
						Logger.e(OrderListAdapter.class.getSimpleName(), errorMessage);
					}
				});
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Captures the order bound at click-listener creation and opens OrderDetailActivity with it
	 * under "data_order_detail". FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the
	 * adapter's context is not an Activity.
	 */
	private class OrderItemClickListener implements View.OnClickListener{
		
		private OrderResponseData order;
		
		public OrderItemClickListener(OrderResponseData order){
			this.order = order;
		}
		
		@Override
		public synchronized void onClick(View v) {
			
			Intent intent = new Intent(context,OrderDetailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("data_order_detail", order);
			context.startActivity(intent);
		}
	}
	
	/**
	 * Holds the row's views looked up once at inflation, reused on every later bind of that row.
	 */
	private class OrderViewHolder {
		private TextView orderStatusView; // 订单状态
		private TextView orderTimeView; // 订单时间
		private TextView storeNameView;// 药店名称
		private Button buyAgainButton;
		private Button payButton;
		private TextView normalTypeView;
		private TextView chronicTypeView;
		private TextView priceView;
		private LinearLayout drugsLayout;//药品容器布局
	}
}
