/*
 * Stands in for the app's backend (the stub server): the clinic services of hospitals 1..3 - the
 * queue positions of smart waiting (waiting.api.WaitListApi), taking a number for a booking
 * (getoffer.api.GetOfferApi), clinic bills (ClinicPaymentListActivity.BalanceInfoApi), inpatient
 * stays with their daily fees, deposits and prepay orders (inhospital.api.InHospitalApi), lab and
 * exam reports (report.service.ReportService) and each user's favourite products and pharmacies
 * (favorite.api.FavoriteApi; favourite hospitals and doctors are HospitalHandlers'). It starts
 * from stubs/server/data/clinic.json and holds what the calls change: numbers taken, bills sent
 * to payment, prepay orders, favourites removed. It is the one store of clinic bills:
 * OrderHandlers lists, presettles and marks them paid through of(state).
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

final class ClinicHandlers {

	private static final JsonNodeFactory NODES = JsonNodeFactory.instance;

	/** Each server's clinic data, so the payment and hospital handlers can reach the same data. */
	private static final Map<State, ClinicHandlers> BY_STATE =
			Collections.synchronizedMap(new WeakHashMap<State, ClinicHandlers>());

	private final State state;
	private final JsonNode hospitalNames;
	private final ArrayNode queues;
	private final ArrayNode offers;
	private final ArrayNode bills;
	private final ArrayNode inpatients;
	private final ArrayNode reports;
	private final ObjectNode favourites;
	/** Prepay orders not paid yet, by their serial number. */
	private final Map<String, ObjectNode> prePayOrders = new HashMap<String, ObjectNode>();
	private long serial = 1;

	private ClinicHandlers(State state) {

		this.state = state;
		JsonNode seed = state.areaSeed("clinic");
		hospitalNames = hospitalNames(state);
		queues = (ArrayNode) seed.path("queues");
		offers = (ArrayNode) seed.path("offers");
		bills = (ArrayNode) seed.path("bills");
		inpatients = (ArrayNode) seed.path("inpatients");
		reports = (ArrayNode) seed.path("reports");
		favourites = (ObjectNode) seed.path("favourites");
	}

	/** Hospital names by id, from the hospital area's seed (hospital.json), where there is one. */
	private static ObjectNode hospitalNames(State state) {

		ObjectNode names = NODES.objectNode();
		try {
			for (JsonNode hospital : state.areaSeed("hospital").path("hospitals")) {
				names.set(hospital.path("id").asText(), hospital.path("name"));
			}
		} catch (IllegalStateException e) {
			// No hospital area: the names stay empty.
		}
		return names;
	}

	/** The clinic data of the server that holds this state (null before register). */
	static ClinicHandlers of(State state) {

		return BY_STATE.get(state);
	}

	static void register(Router router, final State state) {

		final ClinicHandlers clinic = new ClinicHandlers(state);
		BY_STATE.put(state, clinic);
		String base = StubServer.BASE;

		// 智能候诊 -> List<SeenNoDto>
		router.post(base + "/register/v1.0/getSeenNoByPerson/{personid}.do",
				call -> clinic.queue(call, null));
		router.post(base + "/register/v1.0/getSeenNoByHosAndPerson/{hosid}/{personid}.do",
				call -> clinic.queue(call, call.var("hosid")));

		// 取号 -> List<NanNingHosRegDto>, OfferNoResponse
		router.post(base + "/register/v1.0/getOfferNoList.do", clinic::offerList);
		router.post(base + "/register/v1.0/getOfferNo.do", clinic::takeNumber);

		// 诊间支付 -> List<HisBalanceInfoEntity>, HisBalanceInfoEntity
		router.post(base + "/balanceinfo/v1.1/list/{personid}/{hosid}.do", clinic::unpaidBills);
		router.post(base + "/balanceinfo/v1.0/get/{id}.do", clinic::bill);
		router.post(base + "/balanceinfo/v1.2/add/{personid}/{hosid}.do", clinic::payBill);

		// 住院 -> QueryInPatientResponse, QueryInHosDetailResponse, QueryInPrePayResponse, HisInPrePayEntity
		router.post(base + "/inPrePay/v1.1/queryInHosPatient/{hosid}/{personid}.do", clinic::inPatient);
		router.post(base + "/inPrePay/v1.0/queryInHosDetail.do", clinic::feeDetail);
		router.post(base + "/inPrePay/v1.0/{hosid}/{inHosNo}/queryInPrePayList.do", clinic::deposits);
		router.post(base + "/inPrePay/v1.0/add.do", clinic::addPrePay);

		// 检验检查报告 -> List<CheckListResponse>, CheckResultsResponse, ExamineResultResponse, String
		router.post(base + "/checkresult/v1.2/list/{hosid}/{personid}/{begindate}/{enddate}.do", clinic::reportList);
		router.post(base + "/checkresult/v1.2/get/{hosid}/{lisno}/{applyno}/{personid}.do", clinic::reportResults);
		router.post(base + "/inPrePay/v1.0/getExamineResult/{hosId}/{reportId}.do", clinic::examine);
		router.post(base + "/inPrePay/v1.0/getChectPic/{hosId}/{reportId}.do", clinic::examinePicture);

		// 收藏的药品、药店 -> PaginationEntity<...>, "OK"
		router.post(StubServer.STORE + "/favor/list/product/{pageno}.do", call -> clinic.favouritePage(call, "products"));
		router.post(StubServer.STORE + "/favor/list/shop/{pageno}.do", call -> clinic.favouritePage(call, "shops"));
		router.post(StubServer.STORE + "/favor/operate/{operater}/{type}.do", clinic::operateFavourite);
		router.post(StubServer.STORE + "/favor/check/{type}.do", clinic::checkFavourite);
	}

	// ---- persons and hospitals ----

	/** The signed-in user's insured person with this id; another user's person is an error. */
	private JsonNode ownPerson(Call call, String personId) throws ApiException {

		for (JsonNode person : state.persons(call.session().userId)) {
			if (person.path("id").asText().equals(personId)) {
				return person;
			}
		}
		throw new ApiException("就诊人不存在");
	}

	private boolean ownsPerson(Call call, String personId) {

		try {
			ownPerson(call, personId);
			return true;
		} catch (ApiException e) {
			return false;
		}
	}

	String hospitalName(long hosId) {

		return hospitalNames.path(Long.toString(hosId)).asText("");
	}

	private static boolean sameHospital(JsonNode item, String hosId) {

		return item.path("hosId").asText().equals(hosId);
	}

	private synchronized String nextSerial(String prefix) {

		return prefix + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new java.util.Date())
				+ String.format(Locale.US, "%04d", serial++);
	}

	// ---- smart waiting ----

	/** The person's queue positions (at one hospital, or all when hosId is null). */
	private synchronized Object queue(Call call, String hosId) throws ApiException {

		JsonNode person = ownPerson(call, call.var("personid"));
		ArrayNode result = NODES.arrayNode();
		for (JsonNode q : queues) {
			if (!q.path("personId").asText().equals(person.path("id").asText())
					|| (hosId != null && !sameHospital(q, hosId))) {
				continue;
			}
			ObjectNode dto = NODES.objectNode();
			dto.put("patientName", person.path("name").asText());
			dto.put("hospitalName", hospitalName(q.path("hosId").asLong()));
			for (String field : new String[]{"deptName", "doctorName", "yourSeenNo", "seeNo", "seenDate", "noon",
					"hosResponse"}) {
				dto.set(field, q.path(field).isMissingNode() ? NODES.nullNode() : q.get(field));
			}
			dto.put("state", q.path("state").asInt());
			// Those ahead: the patient's number less the number now being seen, while the queue runs.
			if (q.path("state").asInt() == 1 && q.path("yourSeenNo").isTextual() && q.path("seeNo").isTextual()) {
				dto.put("waitNO", Integer.toString(Integer.parseInt(q.path("yourSeenNo").asText())
						- Integer.parseInt(q.path("seeNo").asText())));
			} else {
				dto.putNull("waitNO");
			}
			result.add(dto);
		}
		return result;
	}

	// ---- taking a number ----

	/** The person's bookings at the hospital that can still take a number. */
	private synchronized Object offerList(Call call) throws ApiException {

		JsonNode body = call.body();
		String personId = body.path("personNo").asText();
		ownPerson(call, personId);
		String hosId = body.path("hosId").asText();
		ArrayNode result = NODES.arrayNode();
		for (JsonNode offer : offers) {
			if (offer.path("personId").asText().equals(personId) && sameHospital(offer, hosId)
					&& !offer.path("taken").asBoolean()) {
				result.add(offerDto(offer));
			}
		}
		return result;
	}

	private static ObjectNode offerDto(JsonNode offer) {

		ObjectNode dto = NODES.objectNode();
		dto.set("nanNingHosReg", offer.path("reg").deepCopy());
		dto.put("registerId", offer.path("registerId").asLong());
		return dto;
	}

	/** Takes the booking's number: the next one of its department and day. */
	private synchronized Object takeNumber(Call call) throws ApiException {

		long registerId = call.body().path("registerId").asLong(-1);
		ObjectNode offer = null;
		for (JsonNode o : offers) {
			if (o.path("registerId").asLong() == registerId && ownsPerson(call, o.path("personId").asText())) {
				offer = (ObjectNode) o;
			}
		}
		if (offer == null) {
			throw new ApiException("预约信息不存在");
		}
		if (offer.path("taken").asBoolean()) {
			throw new ApiException("该预约已取号");
		}
		int number = 1;
		for (JsonNode o : offers) {
			if (o.path("taken").asBoolean() && sameHospital(o, offer.path("hosId").asText())
					&& o.path("reg").path("departmentorganId").equals(offer.path("reg").path("departmentorganId"))
					&& o.path("reg").path("sourceDate").equals(offer.path("reg").path("sourceDate"))) {
				number++;
			}
		}
		offer.put("taken", true);
		offer.put("takeNo", Integer.toString(number));
		ObjectNode response = NODES.objectNode();
		response.put("takeNo", Integer.toString(number));
		response.set("medicalCode", offer.path("medicalCode"));
		return response;
	}

	// ---- clinic bills ----

	private ObjectNode billView(JsonNode bill) {

		ObjectNode view = ((ObjectNode) bill).deepCopy();
		view.remove("personId");
		view.remove("insured");
		view.put("patientId", bill.path("personId").asText());
		view.put("hospitalName", hospitalName(bill.path("hosId").asLong()));
		return view;
	}

	/** Balance status 0 and payment status 0 or 1: not paid yet. */
	static boolean unpaid(JsonNode bill) {

		int paymentStatus = bill.path("paymentStatus").asInt();
		return bill.path("balStatus").asInt() == 0 && (paymentStatus == 0 || paymentStatus == 1);
	}

	private synchronized Object unpaidBills(Call call) throws ApiException {

		String personId = call.var("personid");
		ownPerson(call, personId);
		ArrayNode result = NODES.arrayNode();
		for (JsonNode bill : bills) {
			if (bill.path("personId").asText().equals(personId) && sameHospital(bill, call.var("hosid"))
					&& unpaid(bill)) {
				result.add(billView(bill));
			}
		}
		return result;
	}

	private ObjectNode ownBill(Call call, String id) throws ApiException {

		for (JsonNode bill : bills) {
			if (bill.path("id").asText().equals(id) && ownsPerson(call, bill.path("personId").asText())) {
				return (ObjectNode) bill;
			}
		}
		throw new ApiException("缴费信息不存在");
	}

	private synchronized Object bill(Call call) throws ApiException {

		return billView(ownBill(call, call.var("id")));
	}

	/**
	 * Creates the payment of a bill: method 1 (medical insurance) needs an insured person and a bill
	 * that may be settled by it, method 2 is self-pay. The bill keeps waiting for payment (status 0,
	 * 1 once its insurance share is paid) with a new serial number and unified order id.
	 */
	private synchronized Object payBill(Call call) throws ApiException {

		JsonNode body = call.body();
		ObjectNode bill = ownBill(call, body.path("id").asText());
		JsonNode person = ownPerson(call, call.var("personid"));
		if (!bill.path("personId").asText().equals(person.path("id").asText())
				|| !sameHospital(bill, call.var("hosid"))) {
			throw new ApiException("缴费信息不存在");
		}
		if (!unpaid(bill)) {
			throw new ApiException("该费用已缴纳");
		}
		long method = body.path("paymentMethod").asLong();
		if (method == 1 && !(person.path("sitype").asBoolean() && bill.path("sibalance").asBoolean())) {
			throw new ApiException("该费用不能使用医保支付");
		}
		if (method != 1 && method != 2) {
			throw new ApiException("请选择支付方式");
		}
		bill.put("paymentMethod", method);
		bill.put("paymentMethodName", method == 1 ? "医保支付" : "自费支付");
		bill.put("sn", nextSerial("SN"));
		bill.put("unifiedOrderId", nextSerial("UO"));
		return billView(bill);
	}

	/**
	 * For the order handlers: the bills of the persons that are orders, those with a unified order
	 * id (created when the user confirmed them), as the app reads them (HisBalanceInfoEntity).
	 */
	synchronized List<ObjectNode> billsOf(Collection<String> personIds) {

		List<ObjectNode> result = new ArrayList<ObjectNode>();
		for (JsonNode bill : bills) {
			if (personIds.contains(bill.path("personId").asText()) && bill.hasNonNull("unifiedOrderId")) {
				result.add(billView(bill));
			}
		}
		return result;
	}

	/**
	 * For the payment handlers: the bill whose id or unified order id is the given one, live (its
	 * payment split is written on it; its person is "personId"), else null.
	 */
	synchronized ObjectNode findBill(String id) {

		for (JsonNode bill : bills) {
			if (bill.path("id").asText().equals(id) || bill.path("unifiedOrderId").asText("").equals(id)) {
				return (ObjectNode) bill;
			}
		}
		return null;
	}

	/** For the payment handlers: the bill with this id is paid; false when there is no such bill. */
	synchronized boolean markBillPaid(String id) {

		for (JsonNode b : bills) {
			if (b.path("id").asText().equals(id)) {
				ObjectNode bill = (ObjectNode) b;
				bill.put("paymentStatus", 2);
				bill.put("balStatus", 1);
				bill.put("balId", nextSerial("BAL"));
				bill.put("paymentDate", System.currentTimeMillis());
				return true;
			}
		}
		return false;
	}

	// ---- inpatient stays ----

	private JsonNode stay(Call call, String hosId, String inHosNo, String personId) throws ApiException {

		for (JsonNode stay : inpatients) {
			if (sameHospital(stay, hosId) && (inHosNo == null || stay.path("inHosNo").asText().equals(inHosNo))
					&& (personId == null || stay.path("personId").asText().equals(personId))
					&& ownsPerson(call, stay.path("personId").asText())) {
				return stay;
			}
		}
		return null;
	}

	private static BigDecimal sum(JsonNode items, String field) {

		BigDecimal total = BigDecimal.ZERO;
		for (JsonNode item : items) {
			total = total.add(new BigDecimal(item.path(field).asText("0")));
		}
		return total;
	}

	/** The person's stay at the hospital, or no data when the person is not in hospital there. */
	private synchronized Object inPatient(Call call) throws ApiException {

		ownPerson(call, call.var("personid"));
		JsonNode stay = stay(call, call.var("hosid"), null, call.var("personid"));
		if (stay == null) {
			return null;
		}
		ObjectNode patient = NODES.objectNode();
		for (String field : new String[]{"name", "inHosNo", "sex", "inHosDate", "bedNo", "deptName"}) {
			patient.set(field, stay.path(field));
		}
		BigDecimal used = sum(stay.path("fees"), "totCost");
		patient.put("totCost", used.toPlainString());
		patient.put("account", sum(stay.path("deposits"), "addMoney").subtract(used).toPlainString());
		return patient;
	}

	/** The fee day (days back from today) as yyyyMMdd. */
	private static String feeDate(int daysBack) {

		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -daysBack);
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(day.getTime());
	}

	/** One page of the fees between the request's yyyyMMddHHmmss bounds, with the deposit totals. */
	private synchronized Object feeDetail(Call call) throws ApiException {

		JsonNode request = call.body();
		JsonNode stay = stay(call, request.path("hosId").asText(), request.path("inHosNo").asText(), null);
		if (stay == null) {
			throw new ApiException("住院信息不存在");
		}
		String start = request.path("startDate").asText();
		String end = request.path("endDate").asText();
		ArrayNode matching = NODES.arrayNode();
		for (JsonNode fee : stay.path("fees")) {
			String date = feeDate(fee.path("day").asInt());
			if (date.compareTo(start.substring(0, Math.min(8, start.length()))) >= 0
					&& date.compareTo(end.substring(0, Math.min(8, end.length()))) <= 0) {
				ObjectNode item = ((ObjectNode) fee).deepCopy();
				item.remove("day");
				matching.add(item);
			}
		}
		int pageNo = Math.max(1, request.path("pageNo").asInt(1));
		int pageSize = Math.max(1, request.path("pageSize").asInt(20));
		int pages = (matching.size() + pageSize - 1) / pageSize;
		ArrayNode page = NODES.arrayNode();
		for (int i = (pageNo - 1) * pageSize; i < Math.min(matching.size(), pageNo * pageSize); i++) {
			page.add(matching.get(i));
		}
		BigDecimal input = sum(stay.path("deposits"), "addMoney");
		BigDecimal use = sum(stay.path("fees"), "totCost");
		ObjectNode response = NODES.objectNode();
		response.put("totPage", Integer.toString(pages));
		response.put("totCount", Integer.toString(matching.size()));
		response.put("pageNo", Integer.toString(pageNo));
		response.put("isLast", pageNo >= pages ? "1" : "0");
		response.put("moneyInput", input.toPlainString());
		response.put("moneyUse", use.toPlainString());
		response.put("moneyNow", input.subtract(use).toPlainString());
		response.set("listInFeeDetail", page);
		return response;
	}

	private synchronized Object deposits(Call call) throws ApiException {

		JsonNode stay = stay(call, call.var("hosid"), call.var("inHosNo"), null);
		if (stay == null) {
			throw new ApiException("住院信息不存在");
		}
		ObjectNode response = NODES.objectNode();
		response.set("listPrePayList", stay.path("deposits").deepCopy());
		return response;
	}

	/** Creates an unpaid prepay order for the stay; it joins the deposits once it is paid. */
	private synchronized Object addPrePay(Call call) throws ApiException {

		JsonNode request = call.body();
		String personId = request.path("personId").asText();
		ownPerson(call, personId);
		JsonNode stay = stay(call, request.path("hosId").asText(),
				request.path("patientInfo").path("inHosNo").asText(), personId);
		if (stay == null) {
			throw new ApiException("住院信息不存在");
		}
		BigDecimal amount;
		try {
			amount = new BigDecimal(request.path("addMoney").asText());
		} catch (NumberFormatException e) {
			throw new ApiException("预交金额不正确");
		}
		if (amount.signum() <= 0) {
			throw new ApiException("预交金额不正确");
		}
		ObjectNode order = NODES.objectNode();
		order.put("sn", nextSerial("YJ"));
		order.put("unifiedOrderId", nextSerial("UO"));
		order.put("addMoney", amount);
		ObjectNode pending = order.deepCopy();
		pending.put("hosId", stay.path("hosId").asText());
		pending.put("inHosNo", stay.path("inHosNo").asText());
		prePayOrders.put(order.path("sn").asText(), pending);
		return order;
	}

	/**
	 * For the payment handlers: the prepay order with this serial number is paid by payType and
	 * joins its stay's deposits; false when there is no such unpaid order.
	 */
	synchronized boolean markPrePayPaid(String sn, String payType) {

		ObjectNode order = prePayOrders.remove(sn);
		if (order == null) {
			return false;
		}
		for (JsonNode stay : inpatients) {
			if (sameHospital(stay, order.path("hosId").asText())
					&& stay.path("inHosNo").asText().equals(order.path("inHosNo").asText())) {
				ObjectNode deposit = ((ArrayNode) stay.path("deposits")).addObject();
				deposit.put("billNo", sn);
				deposit.put("moneyType", "住院预交金");
				deposit.put("addMoney", order.path("addMoney").decimalValue().setScale(2).toPlainString());
				deposit.put("payType", payType);
				deposit.put("billDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date()));
				return true;
			}
		}
		return false;
	}

	// ---- reports ----

	private static String digits(String text, int count) {

		String d = text.replaceAll("[^0-9]", "");
		return d.length() > count ? d.substring(0, count) : d;
	}

	/** The person's reports at the hospital; "null" for a bound leaves that side open (yyyyMMdd or yyyy-MM-dd). */
	private synchronized Object reportList(Call call) throws ApiException {

		String personId = call.var("personid");
		ownPerson(call, personId);
		String begin = call.var("begindate");
		String end = call.var("enddate");
		ArrayNode result = NODES.arrayNode();
		for (JsonNode report : reports) {
			if (!report.path("personId").asText().equals(personId) || !sameHospital(report, call.var("hosid"))) {
				continue;
			}
			String day = digits(report.path("sampleDate").asText(), 8);
			if ((!"null".equals(begin) && day.compareTo(digits(begin, 8)) < 0)
					|| (!"null".equals(end) && day.compareTo(digits(end, 8)) > 0)) {
				continue;
			}
			ObjectNode item = ((ObjectNode) report).deepCopy();
			for (String inner : new String[]{"personId", "hosId", "results", "ext", "examine", "image"}) {
				item.remove(inner);
			}
			result.add(item);
		}
		return result;
	}

	private JsonNode ownReport(Call call, String hosId, String lisNo) throws ApiException {

		for (JsonNode report : reports) {
			if (sameHospital(report, hosId) && report.path("lisNo").asText().equals(lisNo)
					&& ownsPerson(call, report.path("personId").asText())) {
				if (!"已出".equals(report.path("lisState").asText())) {
					throw new ApiException("报告尚未出具");
				}
				return report;
			}
		}
		throw new ApiException("报告不存在");
	}

	/** A lab report's result rows, or its scanned image (ext) where the hospital gives one. */
	private synchronized Object reportResults(Call call) throws ApiException {

		JsonNode report = ownReport(call, call.var("hosid"), call.var("lisno"));
		if (!report.path("personId").asText().equals(call.var("personid"))) {
			throw new ApiException("报告不存在");
		}
		ObjectNode response = NODES.objectNode();
		response.set("listCheckResult", report.path("results").isArray() ? report.get("results").deepCopy()
				: NODES.arrayNode());
		response.set("ext", report.path("ext").isTextual() ? report.get("ext") : NODES.nullNode());
		return response;
	}

	private synchronized Object examine(Call call) throws ApiException {

		JsonNode report = ownReport(call, call.var("hosId"), call.var("reportId"));
		if (!report.path("examine").isObject()) {
			throw new ApiException("该报告没有检查结果");
		}
		return report.get("examine").deepCopy();
	}

	/** The image id of an exam report's picture, for the image service's address. */
	private synchronized Object examinePicture(Call call) throws ApiException {

		JsonNode report = ownReport(call, call.var("hosId"), call.var("reportId"));
		if (!report.path("image").isTextual()) {
			throw new ApiException("该报告没有图片");
		}
		return report.get("image").asText();
	}

	// ---- favourites ----

	/** The user's favourites of one kind (products, shops), live. */
	synchronized ArrayNode favourites(String userId, String kind) {

		ObjectNode own = favourites.with(userId);
		return own.withArray(kind);
	}

	/** PaginationEntity: ten a page from page 1. */
	private synchronized Object favouritePage(Call call, String kind) throws ApiException {

		int pageNo = (int) call.longVar("pageno", "页码错误");
		ArrayNode all = favourites(call.session().userId, kind);
		ArrayNode list = NODES.arrayNode();
		for (int i = Math.max(0, (pageNo - 1) * 10); i < Math.min(all.size(), pageNo * 10); i++) {
			list.add(all.get(i).deepCopy());
		}
		ObjectNode page = NODES.objectNode();
		page.put("pageNo", pageNo);
		page.set("list", list);
		return page;
	}

	/**
	 * The favourite product (by productid, its store id sent as merchantid) or shop (by merchantid)
	 * the info names.
	 */
	private Iterator<JsonNode> findFavourite(ArrayNode items, String type, JsonNode info, boolean[] found) {

		Iterator<JsonNode> it = items.iterator();
		while (it.hasNext()) {
			JsonNode item = it.next();
			boolean match = "product".equals(type)
					? item.path("productid").asText().equals(info.path("productid").asText())
							&& item.path("storeid").asText().equals(info.path("merchantid").asText())
					: item.path("id").asText().equals(info.path("merchantid").asText());
			if (match) {
				found[0] = true;
				return it;
			}
		}
		found[0] = false;
		return it;
	}

	private static String kindOf(String type) throws ApiException {

		if ("product".equals(type)) {
			return "products";
		}
		if ("shop".equals(type)) {
			return "shops";
		}
		throw new ApiException("不支持的收藏类型");
	}

	/** Removes a favourite product or shop ("OK"); adding one is the mall's (its data is there). */
	private synchronized Object operateFavourite(Call call) throws ApiException {

		if (!"delete".equals(call.var("operater"))) {
			throw new ApiException("不支持的收藏操作");
		}
		String type = call.var("type");
		ArrayNode items = favourites(call.session().userId, kindOf(type));
		boolean[] found = new boolean[1];
		Iterator<JsonNode> it = findFavourite(items, type, call.body(), found);
		if (!found[0]) {
			throw new ApiException("未收藏");
		}
		it.remove();
		return "OK";
	}

	/** "OK" when the product or shop is a favourite, else "NO". */
	private synchronized Object checkFavourite(Call call) throws ApiException {

		String type = call.var("type");
		boolean[] found = new boolean[1];
		findFavourite(favourites(call.session().userId, kindOf(type)), type, call.body(), found);
		return found[0] ? "OK" : "NO";
	}
}
