/*
 * Stands in for the app's backend (the stub server): the services of the older screens that the
 * app still carries -
 *  - the SI news list and its read counts (home.SiNewsActivity);
 *  - the old message list and detail (message.MessageListActivity / MessageDetailActivity);
 *  - reporting the SI card lost (siquery.SiLossCheckActivity; the person's card status then reads
 *    "挂失") and the medical expense records (siquery.SiExpensesActivity);
 *  - a person's registrations page by page (appoint.AppointmentListActivity; the bookings are
 *    HospitalHandlers', the one store of them);
 *  - the payment code of a person (orderscan.api.OrderApi): each fetch issues a new code and voids
 *    the last; a hospital's till that scans the current code places an order on it (the till is
 *    outside the app, so it has its own open address here,
 *    /qrpay/till/{code}/{orderType}/{orderNo}.action) and the app's poll then gets that order once;
 *  - the e-SI-card (orderscan.ECardActivity, ecard.api.EcardApi): shown to its holder, applied for
 *    with the person's 16-digit code or a passed face check (InsuranceHandlers' checks; with a pay
 *    password when the registry has the person insured, else as paying one's own way), or linked
 *    from another channel where the person's ID number claimed one (legacy.json's tempCards); its
 *    payment password changed with the old one or reset with the code or a face check (passwords
 *    RSA-encrypted like the app's others), unbound with the code or a face check; and the
 *    e-card agreements' web pages (ecard.EcardAgreementsActivity) and the user agreement
 *    (aboutus.AgreementsActivity);
 *  - the member profile (account.AccountManagementActivity.MemberService): nickname and e-mail
 *    are the user's own, sex and birthday are kept here;
 *  - the rights statements (rights.interests.InterestsService): consumption, in-service income and
 *    retirement income of a person, each of which can be produced as a numbered PDF statement that
 *    is then served under /interests/statement/{code}.pdf.
 * Seeded from stubs/server/data/legacy.json; dates are "daysAgo"/"monthsAgo" counts from the day
 * the server starts.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class LegacyHandlers {

	private static final JsonNodeFactory NODES = JsonNodeFactory.instance;
	private static final long DAY = 24L * 60 * 60 * 1000;

	private final State state;
	private final JsonNode seed;
	private final int pageSize;
	private final long now = System.currentTimeMillis();
	/** Each news item's read count, by id. */
	private final Map<Long, Integer> readNums = new HashMap<Long, Integer>();

	private LegacyHandlers(State state) {

		this.state = state;
		this.seed = state.areaSeed("legacy");
		this.pageSize = seed.path("pageSize").asInt(10);
		for (JsonNode city : seed.path("news")) {
			for (JsonNode news : city) {
				readNums.put(news.path("id").asLong(), news.path("readNum").asInt());
			}
		}
		seed.path("tempCards").forEach(idNumber -> tempCards.add(idNumber.asText()));
	}

	/** Each person's current payment code, and the order a till placed on it that the app has not fetched yet. */
	private final Map<String, String> payCodes = new HashMap<String, String>();
	private final Map<String, ObjectNode> scannedOrders = new HashMap<String, ObjectNode>();
	private final java.util.Random random = new java.security.SecureRandom();

	/** Each user's sex (0 保密, 1 男, 2 女) and birthday (epoch millis), once set; the avatar uploaded last. */
	private final Map<String, Integer> sexes = new HashMap<String, Integer>();
	private final Map<String, Long> birthdays = new HashMap<String, Long>();
	private final Map<String, String> avatars = new HashMap<String, String>();

	/** The PDFs of the statements produced, by statement code. */
	private final Map<String, byte[]> pdfs = new HashMap<String, byte[]>();
	/** The statements each user produced, newest first, by user id. */
	private final Map<String, List<ObjectNode>> statements = new HashMap<String, List<ObjectNode>>();

	/** The e-card payment passwords as changed, by person id (else the seed's). */
	private final Map<String, String> payPasswords = new HashMap<String, String>();
	/** The persons who applied for an e-card here (with the 16-digit code). */
	private final java.util.Set<String> issued = new java.util.HashSet<String>();
	/** The persons whose e-card was unbound. */
	private final java.util.Set<String> unbound = new java.util.HashSet<String>();
	/** The ID numbers that claimed an e-card through another channel, not yet linked to a person. */
	private final java.util.Set<String> tempCards = new java.util.HashSet<String>();
	/** Whose face checks the e-card's face routes accept. */
	private InsuranceHandlers insurance;

	static void register(Router router, State state, final RsaKey key, InsuranceHandlers insurance) {

		final LegacyHandlers h = new LegacyHandlers(state);
		h.insurance = insurance;
		String b = StubServer.BASE;

		// 旧版首页广告 -> List<ComBannerEntity>
		router.post(b + "/banner/v1.0/list/{cityid}.action", call -> {
			JsonNode banners = h.seed.path("banners").path(call.var("cityid"));
			return banners.isArray() ? banners : NODES.arrayNode();
		});
		// 企业到期提醒（本人绑定的企业的缴费提醒） -> List<CompanyRemind>
		router.post(b + "/company/v1.0/remind.do", call -> h.reminds(call.session().userId));

		// 社保新闻 -> PaginationEntity<ComEbDynamicEntity>
		router.post(b + "/page/v1.0/ebDynamicList/{cityid}/{pageno}.action",
				call -> h.news(call.var("cityid"), pageNo(call)));

		// 新闻阅读数加一 -> String
		router.post(b + "/page/v1.0/addReadNum/{id}.action",
				call -> h.addReadNum(call.longVar("id", "新闻不存在")));

		// 旧版消息列表（0 系统消息，1 个人消息） -> PaginationEntity<MessageDto>
		router.post(b + "/message/v1.0/list/{msgtype}/{pageno}.do",
				call -> h.messages(call.session().userId, call.var("msgtype"), pageNo(call)));

		// 旧版消息详情 -> ComMessageEntity
		router.post(b + "/message/v1.0/get/{id}.do", call -> {
			JsonNode msg = h.message(call.session().userId, call.longVar("id", "消息不存在"));
			ObjectNode entity = NODES.objectNode();
			entity.put("title", msg.path("title").asText());
			entity.put("content", msg.path("content").asText());
			entity.put("createDate", h.daysAgo(msg.path("daysAgo").asInt()));
			return entity;
		});

		// 社保卡挂失 -> "OK"
		router.post(b + "/person/v1.2/lost/{personid}.do", call -> h.lose(call.session().userId, call.var("personid")));

		// 医疗支出记录 -> PaginationEntity<SIAccountExpenseDTO>
		router.post(b + "/person/v1.2/zc/{datetype}/{startdate}/{enddate}/{personid}/{pageno}.do",
				call -> h.expenses(call, pageNo(call)));

		// 就诊人的挂号记录，最近就诊的在前 -> PaginationEntity<HisRegisterEntity>
		router.post(b + "/register/v1.2/list/{personid}/{pageno}.do", call -> h.registrations(call, pageNo(call)));

		// 付款码（每次获取即换新码） -> String
		router.post(b + "/qrpay/v1.1/get/{personid}.do", call -> h.newPayCode(call));
		// 付款码上的订单（取走一次） -> QrOrderResult，没有时为空
		router.post(b + "/qrpay/v2.0/getOrder/{personid}.do", call -> h.takeScannedOrder(call));
		// 医院收款台扫付款码下单（应用之外的一方）
		router.post(b + "/qrpay/till/{code}/{orderType}/{orderNo}.action",
				call -> h.scan(call.var("code"), call.var("orderType"), call.var("orderNo")));

		// 电子社保卡 -> MgwCoreOnliceSiCard
		router.post(b + "/onlinecard/v1.1/get/{personid}.do", call -> h.ecard(call));

		// 修改电子社保卡支付密码（原密码、新密码均为 RSA 密文） -> "OK"
		router.post(b + "/bindecard/v3.0/updatePass/{personId}/{oldPass}/{payPassword}.do",
				call -> h.changePayPassword(call, key.decrypt(call.var("oldPass")), key.decrypt(call.var("payPassword"))));
		// 以16位码申领电子社保卡并设支付密码（type 1 为社保卡16位码） -> PersonInfoEntity
		router.post(b + "/bindecard/v3.0/authNo16/{personId}/{code}/{payPassword}/{type}.do",
				call -> h.applyByCode(call, key.decrypt(call.var("payPassword"))));
		// 以16位码重设电子社保卡支付密码（新密码为 RSA 密文） -> "OK"
		router.post(b + "/bindecard/v3.0/resetPass16/{personId}/{code}/{payPassword}.do",
				call -> h.resetPayPassword(call, key.decrypt(call.var("payPassword"))));
		// 以16位码解除电子社保卡关联 -> "OK"
		router.post(b + "/bindecard/v3.0/unbindCard16/{personId}/{code}.do", call -> h.unbindByCode(call));

		String e = b + "/bindecard/v3.0";
		// 是否有参保所（参保人库中为参保人员） IsSiTypeRequest -> IsSiTypeResponse
		router.post(e + "/isSiType.do", call -> {
			JsonNode entry = insurance.registryEntry(call.body().path("idNumber").asText(), call.body().path("name").asText());
			if (entry == null) {
				throw new ApiException("未查询到该人员的参保信息");
			}
			return NODES.objectNode().put("siType", entry.path("insured").asBoolean());
		});
		// 该身份证号是否已在其他渠道领卡（尚未关联到参保人） -> IsResult
		router.post(e + "/isTempCardExist/{idNumber}.do", call -> {
			synchronized (h) {
				return NODES.objectNode().put("result", h.tempCards.contains(call.var("idNumber").toUpperCase(Locale.US)));
			}
		});
		// 刷脸后把其他渠道领的卡关联到参保人 -> PersonInfoEntity
		router.post(e + "/getCardTemp/{personId}/{faceToken}.do", call -> h.bindTempCard(call));
		// 刷脸在线领卡并设支付密码（有参保所） -> PersonInfoEntity
		router.post(e + "/bindCardTemp/{personId}/{faceToken}/{payPassword}.do",
				call -> h.applyByFace(call, key.decrypt(call.var("payPassword"))));
		// 刷脸在线领卡（自费，无密码） -> PersonInfoEntity
		router.post(e + "/bindCardTemp/{personId}/{faceToken}.do", call -> h.applyByFace(call, null));
		// 刷脸解除电子社保卡关联 -> "OK"
		router.post(e + "/unbindCardTemp/{personId}/{faceToken}.do", call -> h.unbind(h.faceHolder(call)));
		// 刷脸重设电子社保卡支付密码（新密码为 RSA 密文） -> "OK"
		router.post(e + "/resetPass/{personId}/{faceToken}/{payPassword}.do", call -> {
			String personId = h.faceHolder(call);
			synchronized (h) {
				return h.setPayPassword(personId, key.decrypt(call.var("payPassword")));
			}
		});

		// 电子社保卡协议页面（.htm 开通协议，.html 支付服务协议）
		router.get(b + "/license/ecardlicense.htm", call -> h.agreement("open"));
		// 用户协议（关于我们）
		router.get(b + "/license/license.htm", call -> h.agreement("user"));
		router.get(b + "/license/ecardlicense.html", call -> h.agreement("pay"));

		// 会员资料 -> ComMemberInfo
		router.post(b + "/ohwyaa/v1.0/get.do", call -> h.member(call.session().userId));
		// 修改一项会员资料（userName、email、sex、birthday） -> ComMemberInfo
		router.post(b + "/ohwyaa/v1.0/update/{field}/{value}.do",
				call -> h.updateMember(call.session().userId, call.var("field"), call.var("value")));
		// 上传头像（multipart "file"） -> 图片 id，即会员的新头像
		router.post(b + "/ohwyaa/v1.0/photo/upload.do", call -> {
			String id = state.upload("avatar", call.part("file"));
			synchronized (h) {
				h.avatars.put(call.session().userId, id);
			}
			return id;
		});

		String r = b + "/interests";
		// 用药消费权益（datetype 0 近三个月，1 近半年，2 近一年，3 自定义） -> PersonRights / ComInterests
		router.post(r + "/consume/{datetype}/{personId}/{start}/{end}.do",
				call -> h.items(h.consume(call)));
		router.post(r + "/consume/produce/{datetype}/{personId}/{start}/{end}.do",
				call -> h.produce(call, "consume", h.consume(call)));
		// 在职参保权益 -> InServiceSiIncome / ComInterests
		router.post(r + "/work/{personId}.do", call -> h.items(h.work(call)));
		router.post(r + "/work/produce/{personId}.do", call -> h.produce(call, "work", h.work(call)));
		// 退休人员权益（datetype 1 近三个月，2 近半年，3 近一年） -> RetireSiIncome / ComInterests
		router.post(r + "/retirement/{personId}/{datetype}/{start}/{end}.do",
				call -> h.items(h.retirement(call)));
		router.post(r + "/retirement/produce/{personId}/{datetype}/{start}/{end}.do",
				call -> h.produce(call, "retirement", h.retirement(call)));
		// 历史权益凭证（本人生成过的，新的在前） -> PaginationEntity<ComInterests>
		router.post(r + "/1.0/list/{pageno}.do", call -> h.statements(call.session().userId, pageNo(call)));
		// 权益凭证 PDF（凭证里的 url）
		router.get(r + "/statement/{code}.pdf", call -> {
			byte[] pdf = h.pdf(call.var("code"));
			return pdf == null ? new Call.Raw(404, "text/plain;charset=UTF-8", "凭证不存在".getBytes(StandardCharsets.UTF_8))
					: new Call.Raw(200, "application/pdf", pdf);
		});
	}

	/** The payment reminder of each company the user is linked to (legacyb.json's companies and links). */
	private ArrayNode reminds(String userId) {

		JsonNode enterprise = state.areaSeed("legacyb");
		ArrayNode reminds = NODES.arrayNode();
		for (JsonNode auth : enterprise.path("companyAuths")) {
			if (!auth.path("userId").asText().equals(userId)) {
				continue;
			}
			for (JsonNode company : enterprise.path("companies")) {
				String remind = company.path("arrearage").path("remind").asText("");
				if (company.path("companyCode").asText().equals(auth.path("companyCode").asText()) && !remind.isEmpty()) {
					ObjectNode item = reminds.addObject();
					item.set("companyCode", company.path("companyCode"));
					item.put("remind", company.path("companyName").asText() + "：" + remind);
				}
			}
		}
		return reminds;
	}

	private static int pageNo(Call call) throws ApiException {

		try {
			int pageNo = Integer.parseInt(call.var("pageno"));
			if (pageNo >= 1) {
				return pageNo;
			}
		} catch (NumberFormatException e) {
			// falls through to the error
		}
		throw new ApiException("页码错误");
	}

	private long daysAgo(int days) {

		return now - days * DAY;
	}

	/** One page of the list, as a PaginationEntity. */
	private ObjectNode page(List<? extends JsonNode> items, int pageNo) {

		ObjectNode page = NODES.objectNode();
		page.put("pageNo", pageNo);
		ArrayNode list = page.putArray("list");
		for (int i = (pageNo - 1) * pageSize; i < Math.min(items.size(), pageNo * pageSize); i++) {
			list.add(items.get(i));
		}
		return page;
	}

	private synchronized ObjectNode news(String cityId, int pageNo) {

		List<ObjectNode> items = new ArrayList<ObjectNode>();
		for (JsonNode news : seed.path("news").path(cityId)) {
			ObjectNode entity = ((ObjectNode) news).deepCopy();
			entity.remove("daysAgo");
			entity.put("readNum", readNums.get(news.path("id").asLong()));
			entity.put("modifyDate", daysAgo(news.path("daysAgo").asInt()));
			items.add(entity);
		}
		return page(items, pageNo);
	}

	private synchronized String addReadNum(long id) throws ApiException {

		Integer count = readNums.get(id);
		if (count == null) {
			throw new ApiException("新闻不存在");
		}
		readNums.put(id, count + 1);
		return "OK";
	}

	/** The system messages (type "0") and the user's own personal messages (type "1"). */
	private boolean visible(JsonNode msg, String userId) {

		return "0".equals(msg.path("type").asText()) || userId.equals(msg.path("userId").asText());
	}

	private ObjectNode messages(String userId, String type, int pageNo) throws ApiException {

		if (!"0".equals(type) && !"1".equals(type)) {
			throw new ApiException("消息类型错误");
		}
		List<ObjectNode> items = new ArrayList<ObjectNode>();
		for (JsonNode msg : seed.path("messages")) {
			if (type.equals(msg.path("type").asText()) && visible(msg, userId)) {
				ObjectNode dto = NODES.objectNode();
				dto.put("id", msg.path("id").asLong());
				dto.put("title", msg.path("title").asText());
				dto.put("content", msg.path("content").asText());
				dto.put("createDate", daysAgo(msg.path("daysAgo").asInt()));
				items.add(dto);
			}
		}
		return page(items, pageNo);
	}

	private JsonNode message(String userId, long id) throws ApiException {

		for (JsonNode msg : seed.path("messages")) {
			if (msg.path("id").asLong() == id && visible(msg, userId)) {
				return msg;
			}
		}
		throw new ApiException("消息不存在");
	}

	/** Marks the card of the user's own person lost; a card not in use can't be reported. */
	private String lose(final String userId, final String personId) throws ApiException {

		return state.changePersons(persons -> {
			for (JsonNode person : persons) {
				if (userId.equals(person.path("userId").asText())
						&& personId.equals(person.path("id").asText())) {
					if (!"正常".equals(person.path("cardStatus").asText())) {
						throw new ApiException("社保卡状态异常，不能挂失");
					}
					((ObjectNode) person).put("cardStatus", "挂失");
					return "OK";
				}
			}
			throw new ApiException("参保人不存在");
		});
	}

	private ObjectNode expenses(Call call, int pageNo) throws ApiException {

		String personId = call.var("personid");
		boolean own = false;
		for (JsonNode person : state.persons(call.session().userId)) {
			own |= personId.equals(person.path("id").asText());
		}
		if (!own) {
			throw new ApiException("参保人不存在");
		}
		String[] range = range(call.var("datetype"), call.var("startdate"), call.var("enddate"));
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		List<ObjectNode> items = new ArrayList<ObjectNode>();
		for (JsonNode item : seed.path("expenses").path(personId)) {
			String day = format.format(daysAgo(item.path("daysAgo").asInt()));
			if (day.compareTo(range[0]) >= 0 && day.compareTo(range[1]) <= 0) {
				ObjectNode dto = ((ObjectNode) item).deepCopy();
				dto.remove("daysAgo");
				dto.put("zcDate", day);
				items.add(dto);
			}
		}
		return page(items, pageNo);
	}

	private String ownPersonId(Call call) throws ApiException {

		return ownPerson(call).path("id").asText();
	}

	private String newPayCode(Call call) throws ApiException {

		String personId = ownPersonId(call);
		StringBuilder code = new StringBuilder("28");
		for (int i = 0; i < 16; i++) {
			code.append(random.nextInt(10));
		}
		synchronized (this) {
			payCodes.put(personId, code.toString());
		}
		return code.toString();
	}

	private synchronized ObjectNode takeScannedOrder(Call call) throws ApiException {

		return scannedOrders.remove(ownPersonId(call));
	}

	/** The till's scan: an order of the type (register, recipe, medicineScan) on the current code. */
	private synchronized String scan(String code, String orderType, String orderNo) throws ApiException {

		if (!orderType.matches("register|recipe|medicineScan")) {
			throw new ApiException("订单类型错误");
		}
		for (Map.Entry<String, String> e : payCodes.entrySet()) {
			if (e.getValue().equals(code)) {
				ObjectNode order = NODES.objectNode();
				order.put("orderType", orderType);
				order.put("orderNo", orderNo);
				scannedOrders.put(e.getKey(), order);
				return "OK";
			}
		}
		throw new ApiException("付款码无效或已过期");
	}

	private Call.Raw agreement(String kind) {

		JsonNode page = seed.path("agreements").path(kind);
		String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + page.path("title").asText()
				+ "</title></head><body><h3>" + page.path("title").asText() + "</h3>";
		for (JsonNode paragraph : page.path("paragraphs")) {
			html += "<p>" + paragraph.asText() + "</p>";
		}
		html += "</body></html>";
		return new Call.Raw(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** The user's person of {personId} that holds an e-card (as seeded and not unbound). */
	private JsonNode ecardHolder(Call call) throws ApiException {

		JsonNode person = ownPerson(call);
		if (!holdsEcard(person.path("id").asText())) {
			throw new ApiException("该参保人尚未领取电子社保卡");
		}
		return person;
	}

	private synchronized boolean holdsEcard(String personId) {

		return (seed.path("ecards").has(personId) || issued.contains(personId)) && !unbound.contains(personId);
	}

	/** Issues the person an e-card with the password; the person is then verified through the code channel "1". */
	private synchronized JsonNode applyByCode(Call call, String payPassword) throws ApiException {

		final String personId = ownPerson(call).path("id").asText();
		if (holdsEcard(personId)) {
			throw new ApiException("该参保人已领取电子社保卡");
		}
		if (!call.var("code").equals(seed.path("offlineCodes").path(personId).asText())) {
			throw new ApiException("16位码错误");
		}
		setPayPassword(personId, payPassword);
		return issue(personId, "1", true);
	}

	/** Issues the person an e-card, verified through the channel (0 face, 1 code, 2 another channel) -> the person. */
	private JsonNode issue(final String personId, final String channel, final boolean sitype) throws ApiException {

		issued.add(personId);
		unbound.remove(personId);
		return state.changePersons(persons -> {
			for (JsonNode person : persons) {
				if (personId.equals(person.path("id").asText())) {
					ObjectNode p = (ObjectNode) person;
					p.put("auth", true);
					p.put("authChannel", channel);
					p.put("sitype", sitype);
					if (!sitype) {
						p.put("siTypeCode", InsuranceHandlers.SELF_PAY);
						p.put("siTypeName", "自费");
					}
					ObjectNode copy = p.deepCopy();
					copy.remove("userId");
					return copy;
				}
			}
			throw new ApiException("参保人不存在");
		});
	}

	/** The user's person of {personId} when {faceToken} is a passed face check of the person's identity. */
	private JsonNode faceChecked(JsonNode person, Call call) throws ApiException {

		if (!insurance.facePassed(call.session().userId, person.path("idCardNo").asText(), call.var("faceToken"))) {
			throw new ApiException("人脸核验未通过或已失效，请重新核验");
		}
		return person;
	}

	/** The e-card holder of the call, when the call's {faceToken} is a passed face check of the holder. */
	private String faceHolder(Call call) throws ApiException {

		return faceChecked(ecardHolder(call), call).path("id").asText();
	}

	/** Issues the face-checked person an e-card: with a pay password as insured, without one as paying their own way. */
	private synchronized JsonNode applyByFace(Call call, String payPassword) throws ApiException {

		String personId = faceChecked(ownPerson(call), call).path("id").asText();
		if (holdsEcard(personId)) {
			throw new ApiException("该参保人已领取电子社保卡");
		}
		if (call.var("payPassword") != null) {
			setPayPassword(personId, payPassword);
		}
		return issue(personId, "0", call.var("payPassword") != null);
	}

	/** Links the e-card claimed through another channel with the person's ID number to the face-checked person. */
	private synchronized JsonNode bindTempCard(Call call) throws ApiException {

		JsonNode person = faceChecked(ownPerson(call), call);
		if (!tempCards.remove(person.path("idCardNo").asText().toUpperCase(Locale.US))) {
			throw new ApiException("未查询到其他渠道领取的电子社保卡");
		}
		return issue(person.path("id").asText(), "2", person.path("sitype").asBoolean());
	}

	private synchronized String changePayPassword(Call call, String oldPass, String newPass) throws ApiException {

		String personId = ecardHolder(call).path("id").asText();
		String current = payPasswords.containsKey(personId) ? payPasswords.get(personId)
				: seed.path("ecards").path(personId).path("payPassword").asText();
		if (oldPass == null || !oldPass.equals(current)) {
			throw new ApiException("原密码错误");
		}
		return setPayPassword(personId, newPass);
	}

	private String setPayPassword(String personId, String newPass) throws ApiException {

		if (newPass == null || !newPass.matches("\\d{6}")) {
			throw new ApiException("新密码须为6位数字");
		}
		payPasswords.put(personId, newPass);
		return "OK";
	}

	/** The e-card holder of the call, when the call's {code} is the holder's 16-digit code. */
	private String codeHolder(Call call) throws ApiException {

		String personId = ecardHolder(call).path("id").asText();
		if (!call.var("code").equals(seed.path("offlineCodes").path(personId).asText())) {
			throw new ApiException("16位码错误");
		}
		return personId;
	}

	private synchronized String resetPayPassword(Call call, String newPass) throws ApiException {

		return setPayPassword(codeHolder(call), newPass);
	}

	private synchronized String unbindByCode(Call call) throws ApiException {

		return unbind(codeHolder(call));
	}

	/** Unbinds the e-card: the person is no longer verified through it (auth, mgwId, authChannel cleared). */
	private synchronized String unbind(final String personId) throws ApiException {

		unbound.add(personId);
		state.changePersons(persons -> {
			for (JsonNode person : persons) {
				if (personId.equals(person.path("id").asText())) {
					((ObjectNode) person).put("auth", false);
					((ObjectNode) person).putNull("mgwId");
					((ObjectNode) person).putNull("authChannel");
				}
			}
			return null;
		});
		return "OK";
	}

	/** The e-SI-card of the user's person; only a person with a (not unbound) e-card holds one. */
	private synchronized ObjectNode ecard(Call call) throws ApiException {

		JsonNode person = ecardHolder(call);
		String idNo = person.path("idCardNo").asText();
		JsonNode bank = seed.path("ecards").path(person.path("id").asText());
		ObjectNode card = NODES.objectNode();
		card.put("name", person.path("name").asText());
		card.put("siCode", person.path("siCardNo").asText());
		card.put("idCode", idNo.substring(0, 4) + "**********" + idNo.substring(idNo.length() - 4));
		card.put("bandType", bank.path("bandType").asText(null));
		card.put("bandNo", bank.path("bandNo").asText(null));
		return card;
	}

	private static final String[] SEX_NAMES = {"保密", "男", "女"};

	private synchronized ObjectNode member(String userId) {

		JsonNode user = state.user(userId);
		ObjectNode info = NODES.objectNode();
		info.put("userName", user.path("nickname").asText(null));
		info.put("userRandomNo", userId.replaceAll("\\D", ""));
		// Until the user sets one, the sex the ID number's 17th digit tells (odd 男, even 女), else 保密.
		String idNumber = user.path("idNumber").asText("");
		Integer sex = sexes.get(userId);
		if (sex == null) {
			sex = idNumber.length() == 18 ? 2 - (idNumber.charAt(16) - '0') % 2 : 0;
		}
		info.put("sex", sex);
		info.put("sexName", SEX_NAMES[sex]);
		Long birthday = birthdays.get(userId);
		if (birthday != null) {
			info.put("birthday", birthday);
		}
		info.put("email", user.path("email").asText(null));
		// The avatar is an image id; the seed names it by its full image address.
		String avatar = user.path("avatar").asText(null);
		info.put("avatar", avatars.containsKey(userId) ? avatars.get(userId)
				: avatar == null ? null : avatar.substring(avatar.lastIndexOf('=') + 1));
		info.put("entAuth", user.path("entAuth").asBoolean());
		info.put("queryCard", user.path("queryCard").asBoolean());
		return info;
	}

	private ObjectNode updateMember(final String userId, String field, final String value) throws ApiException {

		switch (field) {
			case "userName":
			case "email":
				if (value.trim().isEmpty() || ("email".equals(field) && !value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) {
					throw new ApiException("email".equals(field) ? "电子邮件格式不正确" : "昵称不能为空");
				}
				final String key = "userName".equals(field) ? "nickname" : "email";
				state.changeUsers(users -> {
					for (JsonNode user : users) {
						if (userId.equals(user.path("id").asText())) {
							((ObjectNode) user).put(key, value.trim());
						}
					}
					return null;
				});
				break;
			case "sex":
				if (!value.matches("[012]")) {
					throw new ApiException("性别错误");
				}
				synchronized (this) {
					sexes.put(userId, Integer.parseInt(value));
				}
				break;
			case "birthday":
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				format.setLenient(false);
				try {
					long day = format.parse(value).getTime();
					synchronized (this) {
						birthdays.put(userId, day);
					}
				} catch (java.text.ParseException e) {
					throw new ApiException("生日格式不正确");
				}
				break;
			default:
				throw new ApiException("不能修改该项资料");
		}
		return member(userId);
	}

	private ObjectNode registrations(Call call, int pageNo) throws ApiException {

		String userId = call.session().userId;
		String personId = call.var("personid");
		List<ObjectNode> items = new ArrayList<ObjectNode>();
		for (ObjectNode booking : HospitalHandlers.of(state).bookingsOf(userId)) {
			if (personId.equals(booking.path("patientId").asText())) {
				items.add(booking);
			}
		}
		items.sort((x, y) -> Long.compare(y.path("seenDate").asLong(), x.path("seenDate").asLong()));
		return page(items, pageNo);
	}

	/** The person of the call's {personId} (or {personid}), when the signed-in user holds that person. */
	private JsonNode ownPerson(Call call) throws ApiException {

		String personId = call.var("personId") != null ? call.var("personId") : call.var("personid");
		for (JsonNode person : state.persons(call.session().userId)) {
			if (person.path("id").asText().equals(personId)) {
				return person;
			}
		}
		throw new ApiException("参保人不存在");
	}

	private JsonNode rights(String kind, JsonNode person) {

		return seed.path("rights").path(kind).path(person.path("id").asText());
	}

	/** Consumption rows in the date type's period (0 3 months, 1 half a year, 2 a year, 3 start to end). */
	private List<ObjectNode> consume(Call call) throws ApiException {

		JsonNode person = ownPerson(call);
		// The menu position 0-3 stands for the same periods as the SI queries' date types 1-4.
		String type = call.var("datetype");
		if (!type.matches("[0-3]")) {
			throw new ApiException("查询类型错误");
		}
		String[] range = range(String.valueOf(Integer.parseInt(type) + 1), call.var("start"), call.var("end"));
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		List<ObjectNode> items = new ArrayList<ObjectNode>();
		for (JsonNode item : rights("consume", person)) {
			String day = format.format(daysAgo(item.path("daysAgo").asInt()));
			if (day.compareTo(range[0]) >= 0 && day.compareTo(range[1]) <= 0) {
				ObjectNode row = ((ObjectNode) item).deepCopy();
				row.remove("daysAgo");
				row.put("payTime", day);
				items.add(row);
			}
		}
		return items;
	}

	private List<ObjectNode> work(Call call) throws ApiException {

		List<ObjectNode> items = new ArrayList<ObjectNode>();
		for (JsonNode item : rights("work", ownPerson(call))) {
			items.add(((ObjectNode) item).deepCopy());
		}
		return items;
	}

	/** Monthly retirement remittances of the last 3, 6 or 12 months (date type 1, 2, 3). */
	private List<ObjectNode> retirement(Call call) throws ApiException {

		JsonNode person = ownPerson(call);
		int months;
		switch (call.var("datetype")) {
			case "1": months = 3; break;
			case "2": months = 6; break;
			case "3": months = 12; break;
			default: throw new ApiException("查询类型错误");
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMM", Locale.US);
		List<ObjectNode> items = new ArrayList<ObjectNode>();
		for (JsonNode item : rights("retirement", person)) {
			int ago = item.path("monthsAgo").asInt();
			if (ago < months) {
				Calendar month = Calendar.getInstance();
				month.setTimeInMillis(now);
				month.add(Calendar.MONTH, -ago);
				ObjectNode row = ((ObjectNode) item).deepCopy();
				row.remove("monthsAgo");
				row.put("startTime", format.format(month.getTime()));
				row.put("endTime", format.format(month.getTime()));
				items.add(row);
			}
		}
		return items;
	}

	/** PersonRights / InServiceSiIncome / RetireSiIncome: the rows under "items". */
	private ObjectNode items(List<ObjectNode> rows) {

		ObjectNode result = NODES.objectNode();
		result.putArray("items").addAll(rows);
		return result;
	}

	/** Numbers a statement of the rows, keeps its PDF and answers its ComInterests. */
	private synchronized ObjectNode produce(Call call, String type, List<ObjectNode> rows) throws ApiException {

		if (rows.isEmpty()) {
			throw new ApiException("该时间段内没有可生成凭证的记录");
		}
		String code = "QY" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now)
				+ String.format(Locale.US, "%04d", pdfs.size() + 1);
		ObjectNode statement = NODES.objectNode();
		statement.put("code", code);
		statement.put("type", type);
		statement.put("url", "interests/statement/" + code + ".pdf");
		statement.put("pdfName", code + ".pdf");
		statement.put("createDate", System.currentTimeMillis());
		statement.put("overDate", System.currentTimeMillis() + 90 * DAY);
		pdfs.put(code, onePagePdf("Statement " + code + " (" + type + "), " + rows.size() + " record(s)"));
		String userId = call.session().userId;
		if (!statements.containsKey(userId)) {
			statements.put(userId, new ArrayList<ObjectNode>());
		}
		statements.get(userId).add(0, statement);
		return statement;
	}

	/** The statements the user produced, a page of them. */
	private synchronized ObjectNode statements(String userId, int pageNo) {

		List<ObjectNode> items = statements.containsKey(userId) ? statements.get(userId) : new ArrayList<ObjectNode>();
		return page(new ArrayList<ObjectNode>(items), pageNo);
	}

	private synchronized byte[] pdf(String code) {

		return pdfs.get(code);
	}

	/** A one-page PDF with one line of ASCII text. */
	private static byte[] onePagePdf(String line) {

		String text = "BT /F1 14 Tf 40 780 Td (" + line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
				+ ") Tj ET";
		String[] objects = {
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
						+ " /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objects.length];
		for (int i = 0; i < objects.length; i++) {
			offsets[i] = pdf.length();
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			pdf.append(String.format(Locale.US, "%010d 00000 n \n", offset));
		}
		pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(xref).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.US_ASCII);
	}

	/** The first and last day (yyyyMMdd): 1 last 3 months, 2 half a year, 3 a year, 4 start to end. */
	private String[] range(String dateType, String start, String end) throws ApiException {

		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		Calendar from = Calendar.getInstance();
		from.setTimeInMillis(now);
		switch (dateType) {
			case "1": from.add(Calendar.MONTH, -3); break;
			case "2": from.add(Calendar.MONTH, -6); break;
			case "3": from.add(Calendar.YEAR, -1); break;
			case "4":
				if (!start.matches("\\d{8}") || !end.matches("\\d{8}") || start.compareTo(end) > 0) {
					throw new ApiException("查询日期错误");
				}
				return new String[] {start, end};
			default: throw new ApiException("查询类型错误");
		}
		return new String[] {format.format(from.getTime()), format.format(now)};
	}
}
