/*
 * Stands in for the app's backend (the stub server): the payment platform behind the commpay
 * SDK's unified cashier (CommPayApi on the SDK's payment and SI-card hosts, ConfigStore's
 * settings). A merchant places an order (StubServer.placePaymentOrder, as a hospital's server
 * would) and hands its token to the app, which lists the order's channels with it and gets a
 * PAYMENT_TOKEN cookie for the order. Each channel's pay request is then made for that order
 * and recorded with it: WeChat's signed parameters, Alipay's signed order string, a UnionPay
 * transaction number, the UnionPay token page, or an SI-card payment token. The SI card pays on
 * the platform itself: its prompt gives a CARD_TOKEN cookie, and the payment checks the card's
 * password and balance (data/cashier.json), takes the fee off the balance and marks the order
 * paid. Answers are plain JSON; a refusal is HTTP 400 with its reason, URL-encoded, in the
 * "Error" header, and a call without a known cookie is HTTP 403, as the SDK reads them.
 */
package stubserver;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class CashierHandlers {

	private static final JsonNodeFactory NODES = JsonNodeFactory.instance;
	private static final String SDK = "/payment/pub/paymentsdk";
	private static final String CARD_SDK = "/payment/pub/sicardsdk";
	private static final String PAYMENT_COOKIE = "PAYMENT_TOKEN";
	private static final String CARD_COOKIE = "CARD_TOKEN";

	private final State state;
	private final ObjectNode seed;
	/** SI cards by card number: personId, name, balance, password. */
	private final ObjectNode cards;
	private final SecureRandom random = new SecureRandom();
	private long nextOrderNo = 1;

	/** Orders by the token the merchant hands to the app. */
	private final Map<String, ObjectNode> orders = new HashMap<String, ObjectNode>();
	/** PAYMENT_TOKEN cookies, SI-card payment tokens and CARD_TOKEN cookies -> their order. */
	private final Map<String, ObjectNode> paymentSessions = new HashMap<String, ObjectNode>();
	private final Map<String, ObjectNode> cardTokens = new HashMap<String, ObjectNode>();
	private final Map<String, ObjectNode> cardSessions = new HashMap<String, ObjectNode>();

	private CashierHandlers(State state) {

		this.state = state;
		this.seed = (ObjectNode) state.areaSeed("cashier");
		this.cards = (ObjectNode) seed.path("cards");
	}

	static CashierHandlers register(Router router, State state) {

		CashierHandlers handlers = new CashierHandlers(state);
		handlers.routes(router);
		return handlers;
	}

	/** A merchant's new unpaid order, to be paid by the holder of the SI card cardNo (or null); returns its token. */
	synchronized String placeOrder(String goodsName, String goodsType, String goodsDetail, String totalFee, String cardNo) {

		ObjectNode order = NODES.objectNode();
		order.put("orderNo", String.format(Locale.US, "PO%08d", nextOrderNo++));
		order.put("goodsName", goodsName);
		order.put("goodsType", goodsType);
		order.put("goodsDetail", goodsDetail);
		order.put("totalFee", new BigDecimal(totalFee).setScale(2).toPlainString());
		order.put("cardNo", cardNo);
		order.put("state", "UNPAID");
		String token = state.newToken();
		orders.put(token, order);
		return token;
	}

	private void routes(Router router) {

		// 支付通道 ?token -> CommPayMethodsDTO, and the order's PAYMENT_TOKEN cookie
		router.get(SDK + "/methods", call -> {
			synchronized (this) {
				ObjectNode order = orders.get(String.valueOf(call.query("token")));
				if (order == null) {
					return refuse("订单不存在或已失效");
				}
				if (!"UNPAID".equals(order.path("state").asText())) {
					return refuse("订单已支付");
				}
				ObjectNode methods = NODES.objectNode();
				for (String field : new String[] {"goodsName", "goodsType", "goodsDetail", "totalFee"}) {
					methods.set(field, order.get(field));
				}
				JsonNode merchant = seed.path("merchant");
				for (JsonNode c : seed.path("channels")) {
					if ("4".equals(c.path("methodId").asText()) && !order.hasNonNull("cardNo")) {
						continue;
					}
					ObjectNode channel = methods.withArray("channels").addObject();
					ObjectNode method = channel.putObject("channel");
					for (String field : new String[] {"channel", "methodId", "methodName", "methodNameCn"}) {
						method.set(field, c.get(field));
					}
					channel.set("channelId", c.get("channelId"));
					channel.set("priority", c.get("priority"));
					channel.set("mcid", merchant.get("mcid"));
					channel.set("merchantId", merchant.get("merchantId"));
				}
				String session = state.newToken();
				paymentSessions.put(session, order);
				return json(200, methods, Collections.singletonMap("Set-Cookie", PAYMENT_COOKIE + "=" + session + "; Path=/"));
			}
		});

		// 微信支付 -> the signed parameters that open WeChat (CommPayWxInfo)
		router.get(SDK + "/tenpay/info", call -> pay(call, order -> {
			JsonNode wx = seed.path("weixin");
			ObjectNode info = NODES.objectNode();
			info.put("appid", wx.path("appid").asText());
			info.put("noncestr", state.newToken());
			info.put("package", "Sign=WXPay");
			info.put("partnerid", wx.path("partnerid").asText());
			info.put("prepayid", "wx" + state.newToken().substring(0, 28));
			info.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			// The fields in name order as key=value, then the key: MD5, upper case.
			StringBuilder text = new StringBuilder();
			for (String field : new String[] {"appid", "noncestr", "package", "partnerid", "prepayid", "timestamp"}) {
				text.append(field).append('=').append(info.path(field).asText()).append('&');
			}
			info.put("sign", digest("MD5", text + "key=" + wx.path("key").asText()).toUpperCase(Locale.US));
			order.put("prepayid", info.path("prepayid").asText());
			return info;
		}));

		// 支付宝支付 -> the signed order string (AliPayDto)
		router.get(SDK + "/alipay/recall/application", call -> pay(call, order -> {
			JsonNode ali = seed.path("alipay");
			ObjectNode content = NODES.objectNode();
			content.put("out_trade_no", order.path("orderNo").asText());
			content.put("total_amount", order.path("totalFee").asText());
			content.put("subject", order.path("goodsName").asText());
			String text = "app_id=" + ali.path("appId").asText() + "&biz_content=" + encode(content.toString())
					+ "&method=alipay.trade.app.pay&timestamp=" + System.currentTimeMillis() / 1000;
			String orderStr = text + "&sign=" + digest("SHA-256", text + "&key=" + ali.path("key").asText());
			order.put("alipayOrder", orderStr);
			return NODES.objectNode().put("orderStr", orderStr);
		}));

		// 银联支付 -> a transaction number for the UnionPay control (CommUnionPayInfo)
		router.get(SDK + "/unionpay/info", call -> pay(call, order -> {
			String tn = String.format(Locale.US, "%d%06d", System.currentTimeMillis(), random.nextInt(1000000));
			order.put("tn", tn);
			return NODES.objectNode().put("tn", tn);
		}));

		// 银联无卡支付 -> the bank's token page for the order, on this host (OpenQueryDto)
		router.get(SDK + "/unionpay/token/sdkOpenQueryBack", call -> pay(call, order -> {
			String url = "http://" + call.header("Host") + "/payment/mobile/opentoken.html?orderNo="
					+ order.path("orderNo").asText();
			order.put("tokenUrl", url);
			return NODES.objectNode().put("tokenUrl", url);
		}));

		// 社保卡支付信息 -> an SI-card payment token and the card's balance (CommPayCardDTO)
		router.get(SDK + "/sicard/info", call -> pay(call, order -> {
			JsonNode card = cards.get(order.path("cardNo").asText(""));
			if (card == null) {
				throw new ApiException("该订单不能用社保卡支付");
			}
			String token = state.newToken();
			cardTokens.put(token, order);
			return NODES.objectNode().put("token", token).put("balance", card.path("balance").asText());
		}));

		// 社保卡支付提示 ?token -> CardPromptDTO, and the CARD_TOKEN cookie of the payment
		router.get(CARD_SDK + "/prompt", call -> {
			synchronized (this) {
				ObjectNode order = cardTokens.get(String.valueOf(call.query("token")));
				if (order == null) {
					return refuse("支付信息不存在或已失效");
				}
				ObjectNode prompt = NODES.objectNode();
				prompt.set("goodsName", order.get("goodsName"));
				prompt.set("merchantName", seed.path("merchant").get("name"));
				prompt.set("totalFee", order.get("totalFee"));
				String session = state.newToken();
				cardSessions.put(session, order);
				return json(200, prompt, Collections.singletonMap("Set-Cookie", CARD_COOKIE + "=" + session + "; Path=/"));
			}
		});

		// 社保卡支付 {pass} -> CardPayResponse: the card's password and balance pay the order
		router.post(CARD_SDK + "/pay", call -> {
			synchronized (this) {
				ObjectNode order = cardSessions.get(String.valueOf(call.cookie(CARD_COOKIE)));
				if (order == null) {
					return json(403, NODES.objectNode().put("message", "未授权"), Collections.<String, String>emptyMap());
				}
				ObjectNode card = (ObjectNode) cards.get(order.path("cardNo").asText(""));
				BigDecimal fee = new BigDecimal(order.path("totalFee").asText());
				BigDecimal balance = new BigDecimal(card.path("balance").asText());
				if (!"UNPAID".equals(order.path("state").asText())) {
					return refuse("订单已支付");
				}
				if (!card.path("password").asText().equals(call.body().path("pass").asText())) {
					return refuse("支付密码错误");
				}
				if (balance.compareTo(fee) < 0) {
					return refuse("社保卡余额不足");
				}
				card.put("balance", balance.subtract(fee).setScale(2).toPlainString());
				order.put("state", "PAID");
				order.put("paidBy", "sicard");
				ObjectNode result = NODES.objectNode();
				result.put("errorCode", "0");
				result.put("errorMessage", "支付成功");
				result.put("state", "SUCCESS");
				return json(200, result, Collections.<String, String>emptyMap());
			}
		});
	}

	/** A channel's pay request for the order of the PAYMENT_TOKEN cookie; the order must be unpaid. */
	private interface PayRequest {

		ObjectNode make(ObjectNode order) throws ApiException;
	}

	private synchronized Call.Raw pay(Call call, PayRequest request) {

		ObjectNode order = paymentSessions.get(String.valueOf(call.cookie(PAYMENT_COOKIE)));
		if (order == null) {
			return json(403, NODES.objectNode().put("message", "未授权"), Collections.<String, String>emptyMap());
		}
		if (!"UNPAID".equals(order.path("state").asText())) {
			return refuse("订单已支付");
		}
		try {
			return json(200, request.make(order), Collections.<String, String>emptyMap());
		} catch (ApiException e) {
			return refuse(e.getMessage());
		}
	}

	private static Call.Raw refuse(String reason) {

		return json(400, NODES.objectNode().put("message", reason), Collections.singletonMap("Error", encode(reason)));
	}

	private static Call.Raw json(int status, ObjectNode body, Map<String, String> headers) {

		try {
			return new Call.Raw(status, "application/json;charset=UTF-8", StubServer.MAPPER.writeValueAsBytes(body), headers);
		} catch (JsonProcessingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String encode(String text) {

		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	private static String digest(String algorithm, String text) {

		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format(Locale.US, "%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new AssertionError(e);
		}
	}
}
