/*
 * Stands in for the app's backend (the stub server): orders and their payment
 * (OrderManagementActivity.OrderApi, orderscan.api.OrderApi, PayOnlineActivity.PaymentApi,
 * SiQueryApi's card queries, the third-party channels' parameter calls and UnionPayService).
 * Orders of the signed-in user's insured persons are the bookings that HospitalHandlers keeps
 * (registrations), the clinic bills that ClinicHandlers keeps and the scanned pharmacy purchases
 * seeded here from stubs/server/data/orders.json; they change as they are bound and paid. A
 * presettlement splits an order's insured part into the pooled fund (a share by insurance type)
 * and the person's medical-insurance wallet (as far as its balance goes); the rest is self-pay. The wallet pays its share after the wallet password (RSA-encrypted
 * by the app like the login password) or an SMS code checks out; the self-pay share goes through
 * a third-party channel whose request the server records, and the order counts as paid once the
 * app reports that channel's success or the server itself paid it with a saved UnionPay card.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class OrderHandlers {

	private static final JsonNodeFactory NODES = JsonNodeFactory.instance;

	/** OrderType names as the app sends them in paths and bodies. */
	private static final String REGISTER = "register";
	private static final String RECIPE = "recipe";
	private static final String SCAN = "medicineScan";

	/** Fields that only the server keeps; they are not sent to the app. */
	private static final String[] PRIVATE_FIELDS = {"insured", "qrCode", "userId", "siPaid", "channelSn"};

	private final State state;
	private final RsaKey key;
	private final ObjectNode seed;
	private final SecureRandom random = new SecureRandom();

	private final List<ObjectNode> scans = new ArrayList<ObjectNode>();
	/** Wallets by person id: balance, password, phone, mgwId. */
	private final ObjectNode wallets;
	/** The SMS codes sent, by phone number (wallet) or "orderType/orderId/card" (UnionPay). */
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	/** The key in smsCodes of the card payment SMS last sent to each phone. */
	private final Map<String, String> cardSmsKeys = new HashMap<String, String>();
	/** Third-party payments by serial number: the order they pay and whether they are done. */
	private final Map<String, ObjectNode> payments = new HashMap<String, ObjectNode>();
	/** Saved UnionPay cards by user id. */
	private final ObjectNode bankCards;
	private long nextCardId = 100;
	/** Card openings under way on the bank's page, by their serial number. */
	private final Map<String, ObjectNode> openings = new HashMap<String, ObjectNode>();

	private OrderHandlers(State state, RsaKey key) {

		this.state = state;
		this.key = key;
		this.seed = (ObjectNode) state.areaSeed("orders");
		for (JsonNode n : seed.path("scans")) {
			scans.add((ObjectNode) n);
		}
		this.wallets = (ObjectNode) seed.path("wallets");
		this.bankCards = (ObjectNode) seed.path("bankCards");
	}

	static OrderHandlers register(Router router, State state, RsaKey key) {

		OrderHandlers handlers = new OrderHandlers(state, key);
		handlers.routes(router);
		return handlers;
	}

	/** The wallet or card payment SMS code last sent to the phone and not yet used; else null. */
	synchronized String lastSmsCode(String phone) {

		String key = cardSmsKeys.get(phone);
		return smsCodes.containsKey(phone) ? smsCodes.get(phone) : key == null ? null : smsCodes.get(key);
	}

	private void routes(Router router) {

		String b = StubServer.BASE;

		// ---- order lists -> PaginationEntity<...> ----
		router.post(b + "/register/v1.0/getPageList/{pageno}.do",
				call -> page(call, hospital().bookingsOf(call.session().userId), "regDate"));
		router.post(b + "/balanceinfo/v1.0/getPageList/{pageno}.do",
				call -> page(call, clinic().billsOf(personIds(call)), "seenDate"));
		router.post(b + "/scan/medicine/v1.0/getPageList/{pageno}.do", call -> {
			long pageNo = call.longVar("pageno", "页码错误");
			List<ObjectNode> mine = new ArrayList<ObjectNode>();
			synchronized (this) {
				for (ObjectNode o : scans) {
					if (call.session().userId.equals(o.path("userId").asText(null))) {
						mine.add(o);
					}
				}
			}
			return pageOf(mine, pageNo, "id");
		});

		// ---- scanned orders ----
		// 扫码结果 (QrCodeDto) -> QrResult; the order now belongs to the user who scanned it
		router.post(b + "/qrcode/v1.0/get.do", call -> {
			String code = call.body().path("qrCodeStr").asText("");
			synchronized (this) {
				for (ObjectNode o : scans) {
					if (code.equals(o.path("qrCode").asText())) {
						String owner = o.path("userId").asText(null);
						if (owner != null && !owner.equals(call.session().userId)) {
							throw new ApiException("该订单已被其他用户使用");
						}
						o.put("userId", call.session().userId);
						ObjectNode result = NODES.objectNode();
						result.put("qrCodeType", "payment");
						result.set("medStoreOrderEntity", publicCopy(o));
						result.put("orderType", SCAN);
						result.put("defaultPaymentMethod", storeOf(o).path("siPay").asBoolean() ? 1 : 2);
						return result;
					}
				}
			}
			throw new ApiException("无法识别的二维码");
		});

		// 扫码订单详情 -> MedStoreOrderEntity
		router.post(b + "/scan/medicine/v1.0/get/{id}.do", call -> {
			synchronized (this) {
				return publicCopy(ownOrder(call, SCAN, call.var("id")));
			}
		});

		// 药店支付方式 -> StoreDto
		router.post(b + "/store/v1.0/getPaymentStatus/{code}.do", call -> {
			JsonNode store = seed.path("stores").path(call.var("code"));
			if (store.isMissingNode()) {
				throw new ApiException("药店不存在");
			}
			ObjectNode dto = NODES.objectNode();
			dto.put("siPay", store.path("siPay").asBoolean());
			dto.put("onlyOwnPaySupported", store.path("onlyOwnPaySupported").asBoolean());
			return dto;
		});

		// 绑定参保人与支付方式 -> the unified order id
		router.post(b + "/scan/medicine/v1.2/setMgwCardId/{orderId}/{personid}/{paymentMethod}.do", call -> {
			synchronized (this) {
				ObjectNode order = ownOrder(call, SCAN, call.var("orderId"));
				if (order.path("paymentStatus").asInt() != 0) {
					throw new ApiException("订单已绑定参保人");
				}
				JsonNode person = person(call, call.var("personid"));
				int method = (int) call.longVar("paymentMethod", "支付方式错误");
				JsonNode store = storeOf(order);
				if (method == 1 && (!store.path("siPay").asBoolean() || !person.path("sitype").asBoolean())) {
					throw new ApiException("该订单不能使用医保支付");
				}
				if (method != 1 && method != 2) {
					throw new ApiException("支付方式错误");
				}
				order.put("personId", person.path("id").asText());
				order.put("personName", person.path("name").asText());
				order.put("paymentMethod", method);
				order.put("paymentMethodName", method == 1 ? "医保支付" : "在线支付");
				order.put("unifiedOrderId", "UO" + order.path("id").asText());
				order.put("paymentStatus", 1);
				return order.path("unifiedOrderId").asText();
			}
		});

		// ---- the person and the presettlement ----
		// 参保人信息（不查余额） -> PersonInfoEntity
		router.post(b + "/person/v1.2/getcardmsg/{personid}.do", call -> {
			ObjectNode person = person(call, call.var("personid")).deepCopy();
			JsonNode wallet = wallets.path(person.path("id").asText());
			person.put("mgwId", wallet.path("mgwId").asText(null));
			return person;
		});

		// 预结算 -> OrderPayment
		router.post(b + "/wallet/v1.2/presettle/{orderType}/{orderId}.do", call -> {
			synchronized (this) {
				String type = call.var("orderType");
				ObjectNode order = ownOrder(call, type, call.var("orderId"));
				if (isPaid(type, order)) {
					throw new ApiException("订单已支付");
				}
				return settle(call, type, order);
			}
		});

		// ---- the wallet ----
		// 医保支付验证方式 -> List<PaymentMethodAttributeEntity>
		router.post(b + "/paymethod/v1.0/getPayMethodAttributes/{cityid}/{sitypecode}/{paymethodid}.do", call -> {
			JsonNode list = seed.path("payAttributes").path(call.var("sitypecode"));
			return list.isArray() ? list : NODES.arrayNode();
		});

		// 发送支付短信验证码 -> Boolean
		router.post(b + "/wallet/v1.2/sendsmsvericode/{phone}.do", call -> {
			String phone = call.var("phone");
			if (phone == null || !phone.matches("1\\d{10}")) {
				throw new ApiException("手机号码格式错误");
			}
			synchronized (this) {
				smsCodes.put(phone, newCode());
			}
			return true;
		});

		// 医保个人账户支付 (WalletPayReqData) -> OrderPayment
		router.post(b + "/wallet/v1.2/pay.do", call -> {
			JsonNode req = call.body();
			String type = req.path("orderType").asText();
			synchronized (this) {
				ObjectNode order = ownOrder(call, type, req.path("orderId").asText());
				if (isPaid(type, order)) {
					throw new ApiException("订单已支付");
				}
				ObjectNode payment = settle(call, type, order);
				BigDecimal si = money(payment.path("pubPayAmt").decimalValue())
						.add(money(payment.path("siPayAmt").decimalValue()));
				if (!order.path("siPaid").asBoolean() && si.signum() > 0) {
					checkWalletAuth(req, order, type);
					payWalletShare(type, order, payment);
				}
				payment.put("postPayBalance", walletBalance(personIdOf(type, order)));
				return payment;
			}
		});

		// e-SSC 签名支付 (WalletPayReqData with ValidRequest) -> OrderPayment
		router.post(b + "/wallet/v3.0/pay.do", call -> {
			JsonNode req = call.body();
			String type = req.path("orderType").asText();
			synchronized (this) {
				ObjectNode order = ownOrder(call, type, req.path("orderId").asText());
				if (isPaid(type, order)) {
					throw new ApiException("订单已支付");
				}
				JsonNode valid = req.path("validRequest");
				JsonNode wallet = wallets.path(personIdOf(type, order));
				if (valid.path("busiSeq").asText("").isEmpty()
						|| !valid.path("signNo").asText("").equals(wallet.path("mgwId").asText())) {
					throw new ApiException("电子社保卡签名验证失败");
				}
				ObjectNode payment = settle(call, type, order);
				if (!order.path("siPaid").asBoolean()) {
					payWalletShare(type, order, payment);
				}
				return payment;
			}
		});

		// 电子社保卡签名串 (ECardSignDto) -> the query string of the e-SSC page
		router.post(b + "/bindecard/v1.0/bu/getSign/{signType}.do", call -> {
			JsonNode dto = call.body();
			if (dto.path("idNo").asText("").isEmpty() || dto.path("signNo").asText("").isEmpty()) {
				throw new ApiException("请先签发电子社保卡");
			}
			return "signType=" + call.var("signType") + "&signNo=" + dto.path("signNo").asText()
					+ "&busiSeq=" + newCode() + newCode();
		});

		// ---- third-party channels ----
		router.post(b + "/paymethod/v1.2/thirdList/{hosid}.do", call -> channels(call.var("hosid")));
		router.post(b + "/paymethod/v1.2/store/thirdList/{storeCode}.do", call -> channels(call.var("storeCode")));

		// 支付宝订单串 -> String
		router.post(b + "/alipay/getAlipayPayReq/{orderType}/{orderId}.do",
				call -> alipayOrderString(startChannel(call, call.var("orderType"), call.var("orderId"), "alipay")));
		// 江南银行支付宝 (JnPayRequest) -> JNBankAlipayPayResponse
		router.post(b + "/jnbank/alipay/v1.0/pay.do", call -> {
			JsonNode req = call.body();
			ObjectNode payment = startChannel(call, req.path("orderType").asText(), req.path("orderId").asText(), "jnbank-alipay");
			ObjectNode response = NODES.objectNode();
			response.put("appOrderInfo", alipayOrderString(payment));
			return response;
		});
		// 微信 -> WxMpPrepayIdAppResponse
		router.post(b + "/wxpay/getWxPayForApp/{orderType}/{orderId}.do", call -> {
			ObjectNode payment = startChannel(call, call.var("orderType"), call.var("orderId"), "wechat");
			ObjectNode response = wxParams(payment);
			response.put("sign", response.remove("appSign").asText());
			return response;
		});
		// 江南银行微信 (JnPayRequest) -> JNBankWxPayResponse
		router.post(b + "/jnbank/wechat/v1.0/pay.do", call -> {
			JsonNode req = call.body();
			return wxParams(startChannel(call, req.path("orderType").asText(), req.path("orderId").asText(), "jnbank-wechat"));
		});
		// 银联控件 -> the UnionPay order number (tn)
		router.post(b + "/cup/getPayReq/{orderType}/{orderId}.do",
				call -> startChannel(call, call.var("orderType"), call.var("orderId"), "uppay").path("sn").asText());
		// 工行 -> the ICBC pay request
		router.post(b + "/icbc/getPayReq/{orderType}/{orderId}.do", call -> {
			ObjectNode payment = startChannel(call, call.var("orderType"), call.var("orderId"), "icbc");
			ObjectNode request = NODES.objectNode();
			request.put("interfaceName", "ICBC_WAPB_THIRD");
			request.put("interfaceVersion", "1.0.0.0");
			request.put("tranData", payment.path("sn").asText() + "|" + payment.path("amount").asText());
			request.put("merSignMsg", Integer.toHexString(payment.path("sn").asText().hashCode()));
			request.put("merCert", "");
			return request;
		});

		// 本地支付成功回调 -> "OK" once the order's third-party payment is taken as paid
		router.post(b + "/register/v1.2/updatePaymentStatus/{id}.do", call -> confirm(call, REGISTER, call.var("id")));
		router.post(b + "/balanceinfo/v1.2/updatePaymentStatus/{id}.do", call -> confirm(call, RECIPE, call.var("id")));
		router.post(b + "/scan/v1.2/updatePaymentStatus/{id}.do", call -> confirm(call, SCAN, call.var("id")));
		// 江南银行支付结果 -> "OK" when paid, else "NOTPAY"
		router.post(b + "/jnbank/queryPayResult/{orderId}.do", call -> {
			synchronized (this) {
				for (String type : new String[] {REGISTER, RECIPE, SCAN}) {
					ObjectNode order = findOrder(call, type, call.var("orderId"));
					if (order != null && owns(call, type, order)) {
						return isPaid(type, order) ? "OK" : "NOTPAY";
					}
				}
			}
			throw new ApiException("订单不存在");
		});

		// ---- UnionPay cards ----
		router.post(b + "/acp/token/v1.0/getBankCards.do", call -> {
			synchronized (this) {
				JsonNode cards = bankCards.path(call.session().userId);
				return cards.isArray() ? cards.deepCopy() : NODES.arrayNode();
			}
		});
		// 卡号校验 -> CardNoValidate
		router.post(b + "/acp/token/v1.0/validateCardNo/{accountNo}.action", call -> {
			String accountNo = call.var("accountNo");
			JsonNode bin = accountNo == null || accountNo.length() < 6
					? NODES.missingNode() : seed.path("cardBins").path(accountNo.substring(0, 6));
			if (bin.isMissingNode() || !accountNo.matches("\\d{12,19}")) {
				throw new ApiException("暂不支持该银行卡");
			}
			ObjectNode result = NODES.objectNode();
			result.put("bankName", bin.path("bankName").asText());
			result.put("cardType", bin.path("cardType").asText());
			result.putNull("bankLogo");
			return result;
		});
		// 银联消费短信 -> "OK"
		router.post(b + "/acp/token/v1.0/consumeSMS/{orderType}/{orderId}/{bankCardId}/{phone}.do", call -> {
			synchronized (this) {
				ownOrder(call, call.var("orderType"), call.var("orderId"));
				JsonNode card = card(call, call.var("bankCardId"));
				if (!card.path("customerInfo").asText().equals(call.var("phone"))) {
					throw new ApiException("手机号与银行预留手机号不一致");
				}
				String sent = call.var("orderType") + "/" + call.var("orderId") + "/" + call.var("bankCardId");
				smsCodes.put(sent, newCode());
				cardSmsKeys.put(call.var("phone"), sent);
				return "OK";
			}
		});
		// 银联token支付 (BankCardData) -> BankCardPayResult
		router.post(b + "/acp/token/v1.0/bankCardPay.do", call -> {
			JsonNode req = call.body();
			String type = req.path("orderType").asText();
			String orderId = req.path("orderId").asText();
			synchronized (this) {
				ObjectNode order = ownOrder(call, type, orderId);
				if (isPaid(type, order)) {
					throw new ApiException("订单已支付");
				}
				card(call, req.path("bankCardId").asText());
				BigDecimal amount = ownShare(type, order);
				String sms = req.path("sms").asText("");
				if (sms.isEmpty()) {
					// Small scan purchases may go without an SMS code; "sms" asks the app for one.
					if (!SCAN.equals(type) || amount.compareTo(seed.path("fastPayLimit").decimalValue()) > 0) {
						throw new ApiException("sms");
					}
				} else if (!sms.equals(smsCodes.remove(type + "/" + orderId + "/" + req.path("bankCardId").asText()))) {
					throw new ApiException("短信验证码错误");
				}
				ObjectNode payment = newPayment(call.session().userId, type, order, "unionpay-token");
				markPaid(type, order, payment);
				ObjectNode result = NODES.objectNode();
				result.put("sn", payment.path("sn").asText());
				result.putNull("htmlContent");
				return result;
			}
		});
		// 新卡开通 (BankCardData) -> BankCardPayResult with the bank's card-opening page
		router.post(b + "/acp/token/v1.0/addBankCardPayFront.do", call -> {
			JsonNode req = call.body();
			synchronized (this) {
				ownOrder(call, req.path("orderType").asText(), req.path("orderId").asText());
				String accountNo = req.path("accountNo").asText("");
				JsonNode bin = accountNo.length() < 12 ? NODES.missingNode()
						: seed.path("cardBins").path(accountNo.substring(0, 6));
				if (bin.isMissingNode()) {
					throw new ApiException("暂不支持该银行卡");
				}
				String sn = "OPEN" + System.currentTimeMillis() + newCode();
				ObjectNode opening = NODES.objectNode();
				opening.put("userId", call.session().userId);
				opening.put("accountNo", accountNo);
				opening.put("phone", state.user(call.session().userId).path("phone").asText());
				opening.set("bin", bin);
				openings.put(sn, opening);
				ObjectNode result = NODES.objectNode();
				result.put("sn", sn);
				result.put("htmlContent", frontPage(sn, accountNo, bin, req.path("frontUrl").asText("")));
				return result;
			}
		});
		// 银行开通页提交 (the bank's side): the card is saved for token payment, then the page
		// goes on to the app's front address
		router.post(b + "/acp/token/v1.0/bankFront/{sn}.action", call -> {
			synchronized (this) {
				ObjectNode opening = openings.remove(call.var("sn"));
				if (opening == null) {
					throw new ApiException("开通申请不存在或已处理");
				}
				String accountNo = opening.path("accountNo").asText();
				ArrayNode cards = bankCards.has(opening.path("userId").asText())
						? (ArrayNode) bankCards.get(opening.path("userId").asText())
						: bankCards.putArray(opening.path("userId").asText());
				ObjectNode card = cards.addObject();
				card.put("id", nextCardId++);
				card.put("accNo", accountNo.substring(0, 4) + "****" + accountNo.substring(accountNo.length() - 4));
				card.put("issInsName", opening.path("bin").path("bankName").asText());
				card.put("payCardType", opening.path("bin").path("cardType").asText());
				card.putNull("bankLogoUrl");
				card.put("customerInfo", opening.path("phone").asText());
				String page = "<html><body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\""
						+ call.query("frontUrl") + "\"></form></body></html>";
				return new Call.Raw(200, "text/html;charset=UTF-8", page.getBytes(java.nio.charset.StandardCharsets.UTF_8));
			}
		});
		// 银联支付结果 -> "OK" when paid, else "PAYING"
		router.post(b + "/acp/token/v1.0/paymentQuery/{sn}.do", call -> {
			synchronized (this) {
				ObjectNode payment = payments.get(call.var("sn"));
				if (payment == null || !payment.path("userId").asText().equals(call.session().userId)) {
					throw new ApiException("支付记录不存在");
				}
				return payment.path("paid").asBoolean() ? "OK" : "PAYING";
			}
		});
	}

	// ---- orders ----

	/** The bookings (registrations), kept by the hospital area. */
	private HospitalHandlers hospital() {

		HospitalHandlers hospital = HospitalHandlers.of(state);
		if (hospital == null) {
			throw new IllegalStateException("hospital area not registered");
		}
		return hospital;
	}

	/** The clinic bills, kept by the clinic area. */
	private ClinicHandlers clinic() {

		ClinicHandlers clinic = ClinicHandlers.of(state);
		if (clinic == null) {
			throw new IllegalStateException("clinic area not registered");
		}
		return clinic;
	}

	/** The order of the type whose id or unified order id is the given one, live, else null. */
	private ObjectNode findOrder(Call call, String type, String id) throws ApiException {

		if (id == null) {
			return null;
		}
		if (REGISTER.equals(type)) {
			return hospital().booking(call.session().userId, id);
		}
		if (RECIPE.equals(type)) {
			return clinic().findBill(id);
		}
		if (!SCAN.equals(type)) {
			throw new ApiException("订单类型错误");
		}
		for (ObjectNode o : scans) {
			if (id.equals(o.path("id").asText()) || id.equals(o.path("unifiedOrderId").asText(null))) {
				return o;
			}
		}
		return null;
	}

	/** The order, which must belong to one of the signed-in user's persons (or, scanned, to the user). */
	private ObjectNode ownOrder(Call call, String type, String id) throws ApiException {

		ObjectNode order = findOrder(call, type, id);
		if (order == null || !owns(call, type, order)) {
			throw new ApiException("订单不存在");
		}
		return order;
	}

	private boolean owns(Call call, String type, ObjectNode order) {

		if (SCAN.equals(type)) {
			return call.session().userId.equals(order.path("userId").asText(null));
		}
		return personIds(call).contains(personIdOf(type, order));
	}

	private static String personIdOf(String type, JsonNode order) {

		// A clinic bill as its store keeps it names its person "personId", as a scan order does.
		return order.path(REGISTER.equals(type) ? "patientId" : "personId").asText(null);
	}

	private List<String> personIds(Call call) {

		List<String> ids = new ArrayList<String>();
		for (JsonNode p : state.persons(call.session().userId)) {
			ids.add(p.path("id").asText());
		}
		return ids;
	}

	/** The signed-in user's insured person of that id. */
	private JsonNode person(Call call, String personId) throws ApiException {

		for (JsonNode p : state.persons(call.session().userId)) {
			if (p.path("id").asText().equals(personId)) {
				return p;
			}
		}
		throw new ApiException("参保人不存在");
	}

	private JsonNode storeOf(JsonNode scanOrder) {

		return seed.path("stores").path(scanOrder.path("storeCode").asText());
	}

	/** The paymentStatus that means paid: 2 for a registration, 3 for a scan order. */
	private static int paidStatus(String type) {

		return REGISTER.equals(type) ? 2 : 3;
	}

	private static boolean isPaid(String type, JsonNode order) {

		if (RECIPE.equals(type)) {
			return !ClinicHandlers.unpaid(order);
		}
		return order.path("paymentStatus").asInt() >= paidStatus(type);
	}

	private static BigDecimal totalOf(String type, JsonNode order) {

		String field = REGISTER.equals(type) ? "regFee" : RECIPE.equals(type) ? "totCost" : "totalFee";
		return money(order.path(field).decimalValue());
	}

	/** One page (1-based) of the user's orders of one kind, newest first by the date field. */
	private Object page(Call call, List<ObjectNode> mine, String dateField) throws ApiException {

		long pageNo = call.longVar("pageno", "页码错误");
		synchronized (this) {
			return pageOf(mine, pageNo, dateField);
		}
	}

	private ObjectNode pageOf(List<ObjectNode> orders, long pageNo, String sortField) throws ApiException {

		if (pageNo < 1) {
			throw new ApiException("页码错误");
		}
		List<ObjectNode> sorted = new ArrayList<ObjectNode>(orders);
		sorted.sort((x, y) -> Long.compare(y.path(sortField).asLong(), x.path(sortField).asLong()));
		int size = seed.path("pageSize").asInt(10);
		ObjectNode page = NODES.objectNode();
		page.put("pageNo", pageNo);
		ArrayNode list = page.putArray("list");
		for (int i = (int) (pageNo - 1) * size; i < sorted.size() && i < pageNo * size; i++) {
			list.add(publicCopy(sorted.get(i)));
		}
		return page;
	}

	private static ObjectNode publicCopy(ObjectNode order) {

		ObjectNode copy = order.deepCopy();
		for (String field : PRIVATE_FIELDS) {
			copy.remove(field);
		}
		return copy;
	}

	// ---- the split and the wallet ----

	/**
	 * The presettlement of the order (function.payment.payment.data.OrderPayment): the insured
	 * part goes to the pooled fund by the person's insurance type, the wallet pays what is left of
	 * it as far as its balance goes, and the rest is self-pay. Once the wallet share is paid, the
	 * split is the one paid.
	 */
	private ObjectNode settle(Call call, String type, ObjectNode order) throws ApiException {

		String personId = personIdOf(type, order);
		JsonNode person = person(call, personId);
		BigDecimal total = totalOf(type, order);
		BigDecimal pub;
		BigDecimal si;
		if (order.path("siPaid").asBoolean()) {
			pub = money(order.path("pubCost").decimalValue());
			si = money(order.path("payCost").decimalValue());
		} else {
			BigDecimal insured = insuredOf(type, order).min(total);
			boolean insuredPay = !SCAN.equals(type) || order.path("paymentMethod").asInt() == 1;
			if (!insuredPay || insured.signum() == 0) {
				pub = BigDecimal.ZERO;
				si = BigDecimal.ZERO;
			} else {
				if (!person.path("sitype").asBoolean()) {
					throw new ApiException("该参保人未参保，不能使用医保支付");
				}
				JsonNode ratio = seed.path("poolRatio").path(person.path("siTypeCode").asText());
				pub = money(insured.multiply(ratio.isNumber() ? ratio.decimalValue() : BigDecimal.ZERO));
				BigDecimal balance = money(wallets.path(personId).path("balance").decimalValue());
				si = balance.min(insured.subtract(pub));
			}
		}
		BigDecimal own = total.subtract(pub).subtract(si);

		ObjectNode p = NODES.objectNode();
		p.put("orderNo", "MGW" + order.path("sn").asText());
		p.put("siPersonCode", person.path("personNo").asText(null));
		p.put("siPersonID", person.path("idCardNo").asText(null));
		p.put("siPersonName", person.path("name").asText(null));
		p.put("siType", person.path("siTypeName").asText(null));
		p.put("siCardCode", person.path("siCardNo").asText(null));
		p.put("phone", wallets.path(personId).path("phone").asText(person.path("phone").asText(null)));
		p.put("shopName", RECIPE.equals(type) ? clinic().hospitalName(order.path("hosId").asLong())
				: order.path(REGISTER.equals(type) ? "hosName" : "orgName").asText(null));
		p.put("totalAmt", total);
		p.put("pubPayAmt", pub);
		p.put("siPayAmt", si);
		p.put("ownPayAmt", own);
		p.put("prePayBalance", walletBalance(personId));
		p.put("orderStatus", order.path("siPaid").asBoolean() ? "1" : "0");
		return p;
	}

	/**
	 * The part of the order that the insurance may cover: a registration's whole fee when it was
	 * booked to be paid by the insurance (paymentMethod 1), else nothing; a bill's or scan
	 * order's as seeded.
	 */
	private static BigDecimal insuredOf(String type, JsonNode order) {

		if (REGISTER.equals(type)) {
			return order.path("paymentMethod").asInt() == 1 ? totalOf(type, order) : BigDecimal.ZERO;
		}
		return money(order.path("insured").decimalValue());
	}

	private BigDecimal walletBalance(String personId) {

		return money(wallets.path(personId).path("balance").decimalValue());
	}

	/** The password (RSA, like the login's) or the SMS code sent to the wallet's phone must match. */
	private void checkWalletAuth(JsonNode req, ObjectNode order, String type) throws ApiException {

		JsonNode wallet = wallets.path(personIdOf(type, order));
		if (wallet.isMissingNode()) {
			throw new ApiException("该参保人未开通医保移动支付");
		}
		String password = req.path("password").asText("");
		String sms = req.path("smsCode").asText("");
		if (!password.isEmpty()) {
			if (!wallet.path("password").asText().equals(key.decrypt(password))) {
				throw new ApiException("支付密码错误");
			}
		} else if (!sms.isEmpty()) {
			String phone = wallet.path("phone").asText();
			if (!sms.equals(smsCodes.get(phone))) {
				throw new ApiException("短信验证码错误");
			}
			smsCodes.remove(phone);
		} else {
			throw new ApiException("请输入支付密码或短信验证码");
		}
	}

	/** Takes the wallet share out of the wallet and records the split on the order. */
	private void payWalletShare(String type, ObjectNode order, ObjectNode payment) {

		BigDecimal si = money(payment.path("siPayAmt").decimalValue());
		ObjectNode wallet = (ObjectNode) wallets.path(personIdOf(type, order));
		if (wallet != null && !wallet.isMissingNode()) {
			wallet.put("balance", money(wallet.path("balance").decimalValue()).subtract(si));
		}
		order.put("siPaid", true);
		order.put("pubCost", money(payment.path("pubPayAmt").decimalValue()));
		order.put("payCost", si);
		order.put("ownCost", money(payment.path("ownPayAmt").decimalValue()));
		if (money(payment.path("ownPayAmt").decimalValue()).signum() == 0) {
			markOrderPaid(type, order);
		} else {
			order.put("paymentStatus", 1);
		}
		payment.put("orderStatus", "1");
		payment.put("siPayTime", String.valueOf(System.currentTimeMillis()));
	}

	/** What is left for a third party: the whole total unless the wallet share is paid. */
	private static BigDecimal ownShare(String type, JsonNode order) {

		return order.path("siPaid").asBoolean() ? money(order.path("ownCost").decimalValue()) : totalOf(type, order);
	}

	// ---- third-party payments ----

	private ArrayNode channels(String owner) {

		ArrayNode list = NODES.arrayNode();
		for (JsonNode id : seed.path("thirdChannels").path(owner)) {
			list.addObject().put("id", id.asInt());
		}
		return list;
	}

	/** Records a third-party payment of the order's self-pay share on the given channel. */
	private ObjectNode startChannel(Call call, String type, String orderId, String channel) throws ApiException {

		synchronized (this) {
			ObjectNode order = ownOrder(call, type, orderId);
			if (isPaid(type, order)) {
				throw new ApiException("订单已支付");
			}
			return newPayment(call.session().userId, type, order, channel);
		}
	}

	private ObjectNode newPayment(String userId, String type, ObjectNode order, String channel) {

		ObjectNode payment = NODES.objectNode();
		String sn = "PAY" + System.currentTimeMillis() + newCode();
		payment.put("sn", sn);
		payment.put("orderType", type);
		payment.put("orderId", order.path("id").asText());
		payment.put("channel", channel);
		payment.put("amount", ownShare(type, order));
		payment.put("paid", false);
		payment.put("userId", userId);
		payments.put(sn, payment);
		order.put("channelSn", sn);
		return payment;
	}

	private void markPaid(String type, ObjectNode order, ObjectNode payment) {

		payment.put("paid", true);
		markOrderPaid(type, order);
		if (!order.path("siPaid").asBoolean()) {
			order.put("pubCost", 0);
			order.put("payCost", 0);
			order.put("ownCost", totalOf(type, order));
		}
	}

	/**
	 * The order is paid: a booking and a clinic bill in the store that keeps them, a scan order
	 * here with the date it was paid.
	 */
	private void markOrderPaid(String type, ObjectNode order) {

		if (REGISTER.equals(type)) {
			hospital().markBookingPaid(order);
		} else if (RECIPE.equals(type)) {
			clinic().markBillPaid(order.path("id").asText());
		} else {
			order.put("paymentStatus", paidStatus(type));
			order.put("paymentDate", System.currentTimeMillis());
		}
	}

	/**
	 * The app reports a channel's success: an order that a channel was asked to pay counts as paid
	 * from now on; one that no channel was asked to pay is not paid.
	 */
	private Object confirm(Call call, String type, String id) throws ApiException {

		synchronized (this) {
			ObjectNode order = ownOrder(call, type, id);
			if (isPaid(type, order)) {
				return "OK";
			}
			ObjectNode payment = payments.get(order.path("channelSn").asText(""));
			if (payment == null) {
				throw new ApiException("未查询到该订单的支付记录");
			}
			markPaid(type, order, payment);
			return "OK";
		}
	}

	private static String alipayOrderString(ObjectNode payment) {

		return "app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8&biz_content="
				+ "{\"out_trade_no\":\"" + payment.path("sn").asText() + "\",\"total_amount\":\""
				+ payment.path("amount").asText() + "\",\"subject\":\"医疗费用\"}";
	}

	private ObjectNode wxParams(ObjectNode payment) {

		ObjectNode r = NODES.objectNode();
		r.put("appid", "wx0000000000000000");
		r.put("partnerid", "1900000000");
		r.put("prepayid", "wx" + payment.path("sn").asText());
		r.put("ext", "Sign=WXPay");
		r.put("noncestr", newCode() + newCode());
		r.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		r.put("appSign", Integer.toHexString((payment.path("sn").asText() + r.path("noncestr").asText()).hashCode()));
		return r;
	}

	private JsonNode card(Call call, String cardId) throws ApiException {

		for (JsonNode c : bankCards.path(call.session().userId)) {
			if (c.path("id").asText().equals(cardId)) {
				return c;
			}
		}
		throw new ApiException("银行卡不存在");
	}

	/** The bank's card-opening page: its form goes to the bank's side, which saves the card. */
	private String frontPage(String sn, String accountNo, JsonNode bin, String frontUrl) {

		String masked = accountNo.substring(0, 4) + "****" + accountNo.substring(accountNo.length() - 4);
		String action = seed.path("bankFrontUrl").asText() + "/" + sn + ".action?frontUrl="
				+ java.net.URLEncoder.encode(frontUrl, java.nio.charset.StandardCharsets.UTF_8);
		return "<html><head><meta charset=\"utf-8\"><title>银联在线支付</title></head><body>"
				+ "<p>" + bin.path("bankName").asText() + bin.path("cardType").asText() + " " + masked + "</p>"
				+ "<form method=\"post\" action=\"" + action + "\">"
				+ "<input type=\"submit\" value=\"开通银联在线支付\"/></form></body></html>";
	}

	// ---- helpers ----

	private String newCode() {

		return String.format(Locale.US, "%06d", random.nextInt(1000000));
	}

	private static BigDecimal money(BigDecimal value) {

		return (value == null ? BigDecimal.ZERO : value).setScale(2, RoundingMode.HALF_UP);
	}
}
