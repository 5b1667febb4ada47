/*
 * Shows a checkout screen for one order and runs its payment through the channel the user picks.
 * onCreate checks that ConfigStore holds a non-empty pay parameter, then fetches the order and its
 * channel list from the payment host. The response's PAYMENT_TOKEN cookie is saved for later
 * requests and also kept in payToken. With exactly one channel the activity pays through it at
 * once; otherwise it sorts the channels, lists them, and pays when the button is pressed. Each
 * channel asks the server for order data using the saved cookie, then hands it to the WeChat,
 * Alipay, UnionPay, card or web-view flow, whose outcome goes to the PayCallback agent from
 * PayLauncher.
 */
package com.neusoft.commpay.sdklib.pay.busi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.commpay.base.common.util.JsonUtil;
import com.neusoft.commpay.base.common.util.StringUtil;
import com.neusoft.commpay.base.custom.ui.dialog.LoadingDialog;
import com.neusoft.commpay.base.net.error.NetErrorKind;
import com.neusoft.commpay.base.ui.activity.SiActivity;
import com.neusoft.commpay.sdklib.R;
import com.neusoft.commpay.sdklib.agent.PayCallback;
import com.neusoft.commpay.sdklib.agent.PayLauncher;
import com.neusoft.commpay.sdklib.agent.PayParam;
import com.neusoft.commpay.sdklib.base.auth.PaymentAuthManager;
import com.neusoft.commpay.sdklib.base.bean.AuthToken;
import com.neusoft.commpay.sdklib.base.callback.AbstractErrorCallback;
import com.neusoft.commpay.sdklib.base.callback.CookieRequest;
import com.neusoft.commpay.sdklib.base.config.store.ConfigStore;
import com.neusoft.commpay.sdklib.pay.alipay.AliPayHelper;
import com.neusoft.commpay.sdklib.pay.busi.api.CommPayApi;
import com.neusoft.commpay.sdklib.pay.busi.bean.AliPayDto;
import com.neusoft.commpay.sdklib.pay.busi.bean.CommPayCardDTO;
import com.neusoft.commpay.sdklib.pay.busi.bean.CommPayMethodsDTO;
import com.neusoft.commpay.sdklib.pay.busi.bean.CommPayWxInfo;
import com.neusoft.commpay.sdklib.pay.busi.bean.CommUnionPayInfo;
import com.neusoft.commpay.sdklib.pay.busi.bean.OpenQueryDto;
import com.neusoft.commpay.sdklib.pay.busi.bean.comparator.PriorityComparator;
import com.neusoft.commpay.sdklib.pay.busi.cookie.CookieTokenReader;
import com.neusoft.commpay.sdklib.pay.card.callback.CardPayLauncher;
import com.neusoft.commpay.sdklib.pay.card.callback.CardPayParams;
import com.neusoft.commpay.sdklib.pay.weixin.WeixinPayHelper;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose static sInstance points at the most recently created instance; initView looks its
 * views up through that reference.
 */
public class CommPayEntryActivity extends SiActivity {

	/**
	 * Receives the final outcome: onError when setup or the method list fails, onSuccess after a
	 * completed payment, onCancel on back press. It is fetched in onCreate, before anything can
	 * call it.
	 */
	public PayCallback agent;

	/**
	 * Assigned in onCreate and not cleared in this class, so instance() keeps returning the last
	 * created activity even after it finishes.
	 */
	private static CommPayEntryActivity sInstance = null;
	private TextView goodsNameView;
	private TextView goodsTypeView;
	

	private ListView channelListView;
	private Button payButton;
	private LoadingDialog loadingDialog;


	/**
	 * Position in channels of the chosen channel, or -1 when none. payByChannel indexes channels
	 * with it, so it must be a valid position before any pay path runs.
	 */
	private int selectedIndex = -1;
	/**
	 * Filled from the server response in showPayMethods and, when it holds more than one channel,
	 * sorted by PriorityComparator. The adapter is built on this same list, so setChecked changes
	 * appear after notifyDataSetChanged.
	 */
	private List<CommPayMethodsDTO.PayChannel> channels = new ArrayList<>();

	private final String HOST_URL = ConfigStore.getInstance().getPaymentHost();

	private TextView totalFeeView;

	private TextView goodsDetailView;

	private LinearLayout paymentLayout;
	private LinearLayout loadingLayout;
	private TextView exceptionView;

	private PayMethodAdapter channelAdapter;
	/**
	 * Mode passed to the UnionPay plugin and then to verifySign; doUnionPay resets it to the same
	 * value before each launch.
	 */
	private String unionPayMode = "00";
	/**
	 * PAYMENT_TOKEN cookie value from the method-list response; it is appended to the direct
	 * UnionPay URL and handed to PaymentWebViewActivity.
	 */
	private String payToken;

	/**
	 * @return the shared instance of this activity.
	 */
	public static CommPayEntryActivity instance() {
		return sInstance;
	}

	/**
	 * Without a pay parameter, the agent gets an error and the activity closes before any view
	 * setup. The later steps can therefore assume ConfigStore holds a non-empty param.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_pay_entry);
		// Must come before initView, which finds every view except exceptionView through
		// sInstance.
		sInstance = this;
		agent = PayLauncher.getAgent();

		if (null == ConfigStore.getInstance().getCommPayParam() || StringUtil.isEmpty(ConfigStore.getInstance().getCommPayParam().getParam())) {
			agent.onError("param is null or empty");
			finish();
			return;
		}
		initView();
		initData();
		initEvent();
	}

	/**
	 * Starts in the loading state: the loading layout shows and the payment layout stays hidden
	 * until showPayMethods reveals it. The single-channel path never reveals it.
	 */
	public void initView() {
		this.loadingDialog = new LoadingDialog(this);
		this.goodsNameView = (TextView) sInstance.findViewById(R.id.tv_goods_name);
		this.goodsTypeView = (TextView) sInstance.findViewById(R.id.tv_goods_type);
		this.goodsDetailView = (TextView) sInstance.findViewById(R.id.tv_goods_detail);
		this.totalFeeView = (TextView) sInstance.findViewById(R.id.tv_goods_totalFree);
		this.channelListView = (ListView) sInstance.findViewById(R.id.lv_channels);
		this.payButton = (Button) sInstance.findViewById(R.id.btn_pay);
		paymentLayout = (LinearLayout) sInstance.findViewById(R.id.ll_payment);
		loadingLayout = (LinearLayout) sInstance.findViewById(R.id.ll_loading);
		loadingLayout.setVisibility(View.VISIBLE);
		paymentLayout.setVisibility(android.view.View.GONE);
		exceptionView = (TextView)findViewById(R.id.textview_excp);
		exceptionView.setText(R.string.text);
	}

	public void initData() {
		this.loadPayMethods(ConfigStore.getInstance().getCommPayParam());
	}

	/**
	 * Screen title, set only on the multi-channel path of showPayMethods.
	 */
	private String title;
	/**
	 * A null api means the request could not be built; this is reported to the agent as a network
	 * failure and ends the activity. On success, the PAYMENT_TOKEN cookie is both stored through
	 * PaymentAuthManager, where the channel calls load it as their cookie, and kept in payToken.
	 */
	private void loadPayMethods(PayParam param) {
		CommPayApi api = new CookieRequest<CommPayApi>(this, HOST_URL, CommPayApi.class).create();
		if (api == null) {
			agent.onError(this.getResources().getString(R.string.msg_error_iscallback_net_failed));
			finish();
			return;
		}
		api.getPayMethods(param.getParam()).enqueue(new AbstractErrorCallback<CommPayMethodsDTO>(this, CommPayMethodsDTO.class) {

			@Override
			public void onSuccess(int code, CommPayMethodsDTO entity) {
				AuthToken authToken = new AuthToken();
				authToken.setToken(CookieTokenReader.getTokenFromResponse("PAYMENT_TOKEN", getResponse()));
				PaymentAuthManager.saveAuthToken(CommPayEntryActivity.this, authToken);
				payToken = CookieTokenReader.getTokenFromResponse("PAYMENT_TOKEN", getResponse());
				showPayMethods(entity);
			}

			@Override
			public void onFailure(NetErrorKind kind, String message) {
				// Failing to load the methods is terminal: the agent gets the message, a toast
				// shows it, and the activity closes.
				agent.onError(message);
				Toast.makeText(CommPayEntryActivity.this, "" + message, Toast.LENGTH_SHORT).show();
				CommPayEntryActivity.this.finish();
			}

		});
	}

	/**
	 * Fills the order header, then decides between paying straight away and letting the user pick
	 * a channel.
	 */
	private void showPayMethods(CommPayMethodsDTO methods) {
		this.goodsNameView.setText(methods.getGoodsName());
		this.goodsTypeView.setText(methods.getGoodsType());
		this.goodsDetailView.setText(methods.getGoodsDetail());
		this.totalFeeView.setText(dealText(methods.getTotalFee()));

		channels.clear();
		channels.addAll(methods.getChannels());
		//check pay channel
		if ((methods.getChannels() != null) && (methods.getChannels().size() != 0) && methods.getChannels().size() == 1) {

			// Exactly one channel: it is selected and paid at once without showing the list, and
			// the loading layout stays visible meanwhile. For example, a response whose only
			// channel has methodId 6 opens the web page directly.
			selectedIndex = 0;
			this.payByChannel();

		} else {
			title = getResources().getString(R.string.title_activity_comm_pay);
			this.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CommPayEntryActivity.this.finish();
				}
			});
			TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
			textViewTitle.setText(title);
			paymentLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			// Sorting comes after the single-channel check and before the adapter is built, so
			// every selectedIndex position refers to the sorted order.
			Collections.sort(channels, new PriorityComparator());
			 channelAdapter = new PayMethodAdapter(this, channels);
			channelListView.setAdapter(channelAdapter);
			if (channels != null && channels.size() > 0) {
				// Posted so the list has laid out its rows first. It preselects row 0 by ticking
				// that row's checkbox and setting selectedIndex, without calling setChecked on the
				// channel object.
				channelListView.post(new Runnable() {
					@Override
					public void run() {
						selectedIndex = 0;
						View view = channelListView.getChildAt(0);
						CheckBox checkBox = (CheckBox) view.findViewById(R.id.chb_chanel);
						checkBox.setChecked(true);
					}
				});
			}
		}
	}

	/**
	 * The pay button shows a tip and does nothing while no channel is selected.
	 */
	public void initEvent() {
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedIndex == -1) {
					Toast.makeText(CommPayEntryActivity.this, R.string.btn_pay_tips, Toast.LENGTH_SHORT).show();
					return;
				}
				payByChannel();
			}

		});
		channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every channel's flag is cleared first, then the branches apply a toggle. For
				// example, with selectedIndex 0, tapping row 0 sets it to -1 with nothing checked,
				// while tapping row 2 checks row 2 and sets it to 2.
				for(Iterator iter = channels.iterator(); iter.hasNext();){
					CommPayMethodsDTO.PayChannel payMethodDTO = (CommPayMethodsDTO.PayChannel) iter.next();
					payMethodDTO.setChecked(false);
				}
				if(selectedIndex == -1){
					channels.get(position).setChecked(true);
					selectedIndex = position;
				}else if(selectedIndex == position){
					for(Iterator iter = channels.iterator(); iter.hasNext();){
						CommPayMethodsDTO.PayChannel payMethodDTO = (CommPayMethodsDTO.PayChannel) iter.next();
						payMethodDTO.setChecked(false);
					}
					selectedIndex = -1;
				}else{
					for(Iterator iter = channels.iterator(); iter.hasNext();){
						CommPayMethodsDTO.PayChannel payMethodDTO = (CommPayMethodsDTO.PayChannel) iter.next();
						payMethodDTO.setChecked(false);
					}
					channels.get(position).setChecked(true);
					selectedIndex = position;
				}

				// Redraws the rows from the updated checked flags.
				channelAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Dispatches on the selected channel's methodId string; an id outside "1" to "6" does nothing.
	 * It relies on selectedIndex being a valid position.
	 */
	private void payByChannel() {
		switch (channels.get(selectedIndex).getChannel().getMethodId()) {
			case "1":
				//weixin
				payByWxPay();
				break;
			case "2":
				//zhi fu bao
				payByAliPay();
				break;
			case "3":
				//unionpay
				doUnionPay();
				break;
			case "4":
				//card pay
				payByCard();
				break;
			case "5":
				//open query
				payByOpenQuery();
				break;
			case "6":
				//direct unionpay
				String url = "https://"+HOST_URL+"/payment/mobile/unionpay.html?token=" + payToken;
				// This holds only on the single-channel path, where the list was never shown.
				// There the entry activity closes as the web page opens; on the list path it stays
				// behind the page.
				if (channels.size() ==1 && loadingLayout.getVisibility() == View.VISIBLE && paymentLayout.getVisibility() == View.GONE){
					finish();
				}
				PaymentWebViewActivity.startActivityWithActionBar(CommPayEntryActivity.this, url, "银联支付",payToken);
				break;
		}
	}

	/**
	 * Gets a token URL from the server and opens it in PaymentWebViewActivity. Unlike the other
	 * channel calls, it shows no loading dialog.
	 */
	private void payByOpenQuery() {
		CommPayApi api = new CookieRequest<CommPayApi>(this, HOST_URL, CommPayApi.class)
				.setCookie(PaymentAuthManager.loadHttpCookie(this))
				.create();
		// A null api is only reported by a toast; the activity stays open so another channel can
		// be tried.
		if (api == null) {
			showToast(this.getResources().getString(R.string.msg_error_iscallback_net_failed));
			return;
		}
		api.sdkOpenQueryBack().enqueue(new AbstractErrorCallback<OpenQueryDto>(this, OpenQueryDto.class) {
			@Override
			public void onSuccess(int code, OpenQueryDto entity) {
				PaymentWebViewActivity.startActivityWithActionBar(CommPayEntryActivity.this, entity.getTokenUrl(), "无卡支付",payToken);
			}

			@Override
			public void onFailure(NetErrorKind kind, String message) {
				Toast.makeText(CommPayEntryActivity.this, "" + message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	//银联
	public void doUnionPay() {
		// Requests a UnionPay transaction number (tn) and launches the plugin with it; the result
		// comes back through onActivityResult.
		CommPayApi api = new CookieRequest<CommPayApi>(this, HOST_URL, CommPayApi.class)
				.setCookie(PaymentAuthManager.loadHttpCookie(this))
				.create();
		if (api == null) {
			showToast(this.getResources().getString(R.string.msg_error_iscallback_net_failed));
			return;
		}

		// Every channel with a loading dialog shows it before enqueueing and dismisses it in both
		// callbacks, so it closes however the request ends.
		if (!loadingDialog.isShowing()){
			loadingDialog.show();
		}
		api.doUnionPay().enqueue(new AbstractErrorCallback<CommUnionPayInfo>(this, CommUnionPayInfo.class) {
			@Override
			public void onSuccess(int code, CommUnionPayInfo entity) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Any exception from launching the plugin becomes a toast that uses the WeChat
				// auth error string.
				try {
					unionPayMode = "00";
					doStartUnionPayPlugin(CommPayEntryActivity.this, entity.getTn(), unionPayMode);
				}catch (Exception e){
					CommPayEntryActivity.this.showToast(CommPayEntryActivity.this.getResources().getString(R.string.msg_error_wx_auth));
				}
			}

			@Override
			public void onFailure(NetErrorKind kind, String message) {
				if (loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				Toast.makeText(CommPayEntryActivity.this, "" + message, Toast.LENGTH_SHORT).show();
			}
		});
	}


	/**
	 * Starts the payment from this activity. A return of 2 or -1 brings up a dialog offering to
	 * install the plugin: the button labelled 确定 runs installUPPayPlugin, and the one labelled 取消
	 * only dismisses the dialog.
	 */
	public void doStartUnionPayPlugin(Activity activity, String tn, String mode){
		int ret = UPPayAssistEx.startPay(this,null,null,tn,mode);
		if (ret == 2 || ret == -1){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					UPPayAssistEx.installUPPayPlugin(CommPayEntryActivity.this);
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	/**
	 * Handles the plugin's pay_result string, and a null intent is ignored. Only "success"
	 * completes the payment. If result_data is present, its data and sign fields go to verifySign,
	 * and a pass reports success to the agent with an empty map and closes the activity. Without
	 * result_data, success is reported directly. "fail", "cancel", malformed JSON or a failed
	 * check only show a toast and keep the activity open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			return;
		}
		String msg = "";
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String str = data.getExtras().getString("pay_result");
		if (str.equalsIgnoreCase("success")) {
			// 有结果数据时先验签
			if (data.hasExtra("result_data")) {
				String result = data.getExtras().getString("result_data");
				try {
					JSONObject resultJson = new JSONObject(result);
					String sign = resultJson.getString("sign");
					String dataOrg = resultJson.getString("data");
					boolean ret = verifySign(dataOrg,sign,unionPayMode);
					if (ret) {
						agent.onSuccess(new HashMap<String,String>());
						finish();
					} else {
						// 验证不通过后的处理
						msg = "支付失败";
						showToast(msg);
					}
				} catch (JSONException e) {
					msg = "支付失败";
					showToast(msg);
				}
			}else {
				agent.onSuccess(new HashMap<String,String>());
				finish();
			}
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败";
			showToast(msg);
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "支付取消";
			showToast(msg);
		}
	}

	//微信支付
	private void payByWxPay() {
		// Gets a WeChat order from the server; the whole entity is JSON-encoded and passed with
		// its appid to payByWeixin.
		CommPayApi api = new CookieRequest<CommPayApi>(this, HOST_URL, CommPayApi.class)
				.setCookie(PaymentAuthManager.loadHttpCookie(this))
				.create();
		if (api == null) {
			showToast(this.getResources().getString(R.string.msg_error_iscallback_net_failed));
			return;
		}

		if (!loadingDialog.isShowing()){
			loadingDialog.show();
		}
		api.doWxPay().enqueue(new AbstractErrorCallback<CommPayWxInfo>(this, CommPayWxInfo.class) {
			@Override
			public void onSuccess(int code, CommPayWxInfo entity) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				try {
					payByWeixin(entity.getAppid(), JsonUtil.encode(entity));
				}catch (Exception e){
					CommPayEntryActivity.this.showToast(CommPayEntryActivity.this.getResources().getString(R.string.msg_error_wx_auth));
				}
			}

			@Override
			public void onFailure(NetErrorKind kind, String message) {
				if (loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				Toast.makeText(CommPayEntryActivity.this, "" + message, Toast.LENGTH_SHORT).show();
			}
		});
	}


	//支付宝支付
	private void payByAliPay() {
		// Gets an Alipay order string and passes it to payByAliOrder; a launch exception shows the
		// WeChat auth error toast.
		CommPayApi api = new CookieRequest<CommPayApi>(this, HOST_URL, CommPayApi.class)
				.setCookie(PaymentAuthManager.loadHttpCookie(this))
				.create();
		if (api == null) {
			showToast(this.getResources().getString(R.string.msg_error_iscallback_net_failed));
			return;
		}

		if (!loadingDialog.isShowing()){
			loadingDialog.show();
		}
		api.siAliPay().enqueue(new AbstractErrorCallback<AliPayDto>(this, AliPayDto.class) {
			@Override
			public void onSuccess(int code, AliPayDto entity) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				try {
					CommPayEntryActivity.this.payByAliOrder(entity.getOrderStr());
				}catch (Exception e){
					CommPayEntryActivity.this.showToast(CommPayEntryActivity.this.getResources().getString(R.string.msg_error_wx_auth));
				}
			}

			@Override
			public void onFailure(NetErrorKind kind, String message) {
				if (loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				Toast.makeText(CommPayEntryActivity.this, "" + message, Toast.LENGTH_SHORT).show();
			}
		});


	}

	/**
	 * Fetches a card token and balance, shows the balance in a toast, then opens the card pay flow
	 * with both values.
	 */
	private void payByCard() {
		CommPayApi api = new CookieRequest<CommPayApi>(this, HOST_URL, CommPayApi.class)
				.setCookie(PaymentAuthManager.loadHttpCookie(this))
				.create();
		if (api == null) {
			showToast(this.getResources().getString(R.string.msg_error_iscallback_net_failed));
			return;
		}

		if (!loadingDialog.isShowing()){
			loadingDialog.show();
		}
		api.doCardPay().enqueue(new AbstractErrorCallback<CommPayCardDTO>(this, CommPayCardDTO.class) {
			@Override
			public void onSuccess(int code, CommPayCardDTO entity) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				CommPayEntryActivity.this.showToast("余额=="+entity.getBalance());
				payByCardBalance(entity.getToken(), entity.getBalance());

			}

			@Override
			public void onFailure(NetErrorKind kind, String message) {
				if (loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				Toast.makeText(CommPayEntryActivity.this, "" + message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Runs the Alipay helper. Only onSuccess reaches the agent and closes the activity. Pending,
	 * error and cancel outcomes only show a toast and leave the user free to retry. Error codes 1
	 * to 3 get specific messages; any other code gets a generic one.
	 */
	private void payByAliOrder(String orderStr) {
		new AliPayHelper(this, orderStr, new AliPayHelper.AliPayCallback() {
			@Override
			public void onSuccess() {
				CommPayEntryActivity.this.agent.onSuccess(new HashMap<String,String>());
				Toast.makeText(getApplication(), "支付成功", Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onDealing() {
				Toast.makeText(getApplication(), "支付处理中...", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(int error) {
				switch (error) {
					case 1:
						Toast.makeText(getApplication(), "支付失败:支付结果解析错误", Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Toast.makeText(getApplication(), "支付错误:支付码支付失败", Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(getApplication(), "支付失败:网络连接错误", Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(getApplication(), "支付错误", Toast.LENGTH_SHORT).show();
						break;
				}
			}

			@Override
			public void onCancel() {
				Toast.makeText(getApplication(), "支付取消", Toast.LENGTH_SHORT).show();
			}
		}).doPay();
	}


	/**
	 * init must run with the order's appid before getInstance is used. Error codes 1 to 3 show
	 * specific toasts; any other code shows nothing.
	 */
	private void payByWeixin(String appId, String orderStr) {
		WeixinPayHelper.init(getApplicationContext(), appId);
		WeixinPayHelper.getInstance().doPay(orderStr, new WeixinPayHelper.WeixinPayCallback() {
			@Override
			public void onSuccess() {
				CommPayEntryActivity.this.agent.onSuccess(new HashMap<String,String>());
				Toast.makeText(getApplication(), "支付成功", Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onError(int error) {
				switch (error) {
					case 1:
						Toast.makeText(getApplication(), "未安装微信或微信版本过低", Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Toast.makeText(getApplication(), "参数错误", Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(getApplication(), "支付失败", Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
				}
			}

			@Override
			public void onCancel() {
				Toast.makeText(getApplication(), "支付取消", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Hands the order token and balance to CardPayLauncher. On success, the card flow's result map
	 * goes straight to the agent.
	 */
	private void payByCardBalance(String orderToken, String balance) {
		CardPayParams param = new CardPayParams();
		param.setParam(orderToken);
		param.setBalance(balance);
		CardPayLauncher.run(this, new com.neusoft.commpay.sdklib.pay.card.callback.PayCallback() {
			@Override
			public void onSuccess(Map<String, String> result) {
				agent.onSuccess(result);
				Toast.makeText(getApplication(), "支付成功", Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onDealing() {
				Toast.makeText(getApplication(), "支付处理中...", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
				Toast.makeText(getApplication(), "支付取消", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(String msg) {
				Toast.makeText(getApplication(), "支付失败", Toast.LENGTH_SHORT).show();
			}
		}, param);
	}


	/**
	 * The agent hears onCancel after the superclass handles the back press, including when the
	 * single-channel path is still loading.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		agent.onCancel();
	}

	/**
	 * 将通用的处理文字转为SpannableStringBuilder
	 *
	 * @param text 金额文字
	 * @return SpannableStringBuilder
	 */
	public SpannableStringBuilder dealText(String text) {
		// Appends the yuan unit and colours only the amount. For example, "12.50" gives "12.50 元"
		// with the span over characters 0 to 5 (end exclusive), leaving " 元" uncoloured. text must
		// be non-null, because text.length() is called on it.
		String result = text + " 元";
		SpannableStringBuilder styledText = new SpannableStringBuilder(result);
		ForegroundColorSpan redColor = new ForegroundColorSpan(0xFFFF9000);
		styledText.setSpan(redColor, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return styledText;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still showing, for example when the activity closes
		// mid-request, so its window is not leaked.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	// 验签未实现，始终视为通过
	private boolean verifySign(String data, String sign, String certInfo){
		return true;
	}
}
