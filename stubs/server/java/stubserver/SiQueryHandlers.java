/*
 * Stands in for the app's backend (the stub server): the social-insurance queries
 * (siquery.data.SiQueryApi, SiBaseQueryActivity.SiBaseQueryApi): a person's SI card and balances,
 * the account balance details, card info by number, personal-account transfers, contribution
 * payments, flexible-employment arrears and settlement receipts. The data comes from
 * data/siquery.json by person id; a record's date is its daysAgo counted back from the day the
 * server starts. Lists are filtered by the app's date type (1 last 3 months, 2 last half year,
 * 3 last year, 4 from start to end, both yyyyMMdd), newest first, 10 to a page. Only the signed-in
 * user's own persons may be queried.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

final class SiQueryHandlers {

	private static final JsonNodeFactory NODES = JsonNodeFactory.instance;
	private static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Shanghai");
	static final int PAGE_SIZE = 10;

	private final State state;
	private final JsonNode seed;
	/** The day the server started, at midnight. */
	private final Calendar today;

	private SiQueryHandlers(State state) {

		this.state = state;
		this.seed = state.areaSeed("siquery");
		Calendar now = Calendar.getInstance(ZONE, Locale.US);
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		this.today = now;
	}

	static void register(Router router, State state) {

		new SiQueryHandlers(state).routes(router);
	}

	private void routes(Router router) {

		String base = StubServer.BASE;

		// 社保信息（含余额） -> PersonInfoEntity
		router.post(base + "/bindcard/v1.0/getById/{personid}.do", call -> {
			ObjectNode person = person(call);
			JsonNode account = seed.path("accounts").path(person.path("id").asText());
			if (!account.isMissingNode()) {
				person.set("account", account.path("account"));
				person.set("mbBalance", account.path("mbBalance"));
			}
			return person;
		});

		// 人员账户信息 -> MgwCorePersonGetCommonInfo
		router.post(base + "/person/v1.3/accountinfo/{personid}.do", call -> {
			ObjectNode person = person(call);
			if (!person.path("sitype").asBoolean()) {
				throw new ApiException("该参保人未参加医疗保险");
			}
			JsonNode account = seed.path("accounts").path(person.path("id").asText());
			if (account.isMissingNode()) {
				throw new ApiException("未查询到该参保人的账户信息");
			}
			ObjectNode info = NODES.objectNode();
			info.set("balance", account.path("balance"));
			// The chronic diseases the person is entitled to, as the balance's ext6 names them ("A|B|").
			ArrayNode chronics = info.putArray("chronics");
			for (String name : account.path("balance").path("ext6").asText("").split("\\|")) {
				if (!name.isEmpty()) {
					chronics.add(name);
				}
			}
			return info;
		});

		// 社保卡基本信息（按社保号或身份证号） -> List<SiCardBasicInfo>
		router.post(base + "/person/v1.1/query/cardinfo/{sino}.do", call -> {
			String sino = call.var("sino").toUpperCase(Locale.US);
			ArrayNode cards = NODES.arrayNode();
			for (JsonNode person : state.persons(call.session().userId)) {
				if (sino.equals(person.path("siNo").asText().toUpperCase(Locale.US))
						|| sino.equals(person.path("idCardNo").asText().toUpperCase(Locale.US))) {
					JsonNode bank = seed.path("cards").path(person.path("id").asText());
					if (bank.isMissingNode()) {
						continue;
					}
					ObjectNode card = cards.addObject();
					card.put("name", person.path("name").asText());
					card.put("personNo", person.path("personNo").asText(null));
					card.put("bankType", bank.path("bankType").asText(null));
					card.put("bankNo", bank.path("bankNo").asText(null));
					card.put("status", person.path("cardStatus").asText(null));
					card.put("isDefaultPwd", bank.path("isDefaultPwd").asText(null));
				}
			}
			// An unknown number has no cards: the app says 查无记录.
			return cards;
		});

		// 个人账户划入流水 -> PaginationEntity<SIAccountTransferDTO>
		router.post(base + "/person/v1.2/hr/{datetype}/{startdate}/{enddate}/{personid}/{pageno}.do",
				call -> page(call, "transfers", (item, day) -> {
					ObjectNode dto = NODES.objectNode();
					dto.put("changeType", item.path("changeType").asText());
					dto.put("changeTime", day);
					ArrayNode contents = dto.putArray("belongTimeContents");
					BigDecimal sum = BigDecimal.ZERO;
					for (JsonNode amount : item.path("belong")) {
						ObjectNode content = contents.addObject();
						content.put("belongTime", day.substring(0, 6));
						content.put("changeAmount", amount.asText());
						sum = sum.add(new BigDecimal(amount.asText()));
					}
					dto.put("changeAmountSum", sum.toPlainString());
					return dto;
				}));

		// 缴费记录 -> PaginationEntity<SIAccountPayDTO>
		router.post(base + "/person/v1.2/jf/{datetype}/{startdate}/{enddate}/{personid}/{pageno}.do",
				call -> page(call, "payments", (item, day) -> {
					ObjectNode dto = ((ObjectNode) item).deepCopy();
					dto.remove("daysAgo");
					dto.put("accountDate", day.substring(0, 6));
					dto.put("payDate", day);
					return dto;
				}));

		// 灵活就业人员欠费记录 -> PaginationEntity<PersonArrearageItem>
		router.post(base + "/person/v1.3/lhjy/{datetype}/{startdate}/{enddate}/{personid}/{pageno}.do",
				call -> page(call, "arrears", (item, day) -> {
					ObjectNode dto = ((ObjectNode) item).deepCopy();
					dto.remove("daysAgo");
					dto.put("periodNo", day.substring(0, 6));
					return dto;
				}));

		// 灵活就业人员欠费合计 -> PersonTotalArrearage
		router.post(base + "/person/v1.3/lhjy/total/{personid}.do", call -> {
			ObjectNode person = person(call);
			JsonNode total = seed.path("arrears").path(person.path("id").asText()).path("total");
			if (total.isMissingNode()) {
				ObjectNode none = NODES.objectNode();
				none.put("money", 0);
				none.put("reminderInfo", "您当前没有欠费记录");
				return none;
			}
			return total;
		});

		// 结算单 -> SiReceiptInfoDTO
		router.post(base + "/receipt/v1.0/get/{id}.do", call -> {
			JsonNode receipt = seed.path("receipts").path(call.var("id"));
			if (receipt.isMissingNode() || !owns(call, receipt.path("personId").asText())) {
				throw new ApiException("结算单不存在");
			}
			ObjectNode dto = ((ObjectNode) receipt).deepCopy();
			dto.remove("personId");
			dto.remove("daysAgo");
			dto.put("time", daysAgo(receipt.path("daysAgo").asInt()).getTimeInMillis());
			return dto;
		});
	}

	/** Turns one seeded record, dated day (yyyyMMdd), into the bean the app reads. */
	private interface Row {

		ObjectNode make(JsonNode item, String day);
	}

	/** One page of the person's records of the kind, filtered by the call's date type. */
	private ObjectNode page(Call call, String kind, Row row) throws ApiException {

		ObjectNode person = person(call);
		int pageNo;
		try {
			pageNo = Integer.parseInt(call.var("pageno"));
		} catch (NumberFormatException e) {
			throw new ApiException("页码错误");
		}
		if (pageNo < 1) {
			throw new ApiException("页码错误");
		}
		String[] range = range(call.var("datetype"), call.var("startdate"), call.var("enddate"));

		JsonNode records = seed.path(kind).path(person.path("id").asText());
		if (records.has("items")) {
			records = records.path("items");
		}
		List<JsonNode> sorted = new ArrayList<JsonNode>();
		for (JsonNode item : records) {
			sorted.add(item);
		}
		Collections.sort(sorted, (a, b) -> a.path("daysAgo").asInt() - b.path("daysAgo").asInt());
		List<ObjectNode> matched = new ArrayList<ObjectNode>();
		for (JsonNode item : sorted) {
			String day = format(daysAgo(item.path("daysAgo").asInt()));
			if (day.compareTo(range[0]) >= 0 && day.compareTo(range[1]) <= 0) {
				matched.add(row.make(item, day));
			}
		}
		ObjectNode page = NODES.objectNode();
		page.put("pageNo", pageNo);
		ArrayNode list = page.putArray("list");
		for (int i = (pageNo - 1) * PAGE_SIZE; i < Math.min(matched.size(), pageNo * PAGE_SIZE); i++) {
			list.add(matched.get(i));
		}
		return page;
	}

	/** The first and last day (yyyyMMdd) a date type covers, up to today. */
	private String[] range(String dateType, String start, String end) throws ApiException {

		Calendar from = (Calendar) today.clone();
		switch (dateType) {
			case "1":
				from.add(Calendar.MONTH, -3);
				break;
			case "2":
				from.add(Calendar.MONTH, -6);
				break;
			case "3":
				from.add(Calendar.YEAR, -1);
				break;
			case "4":
				if (!start.matches("\\d{8}") || !end.matches("\\d{8}") || start.compareTo(end) > 0) {
					throw new ApiException("查询时间段错误");
				}
				return new String[] {start, end};
			default:
				throw new ApiException("查询类型错误");
		}
		return new String[] {format(from), format(today)};
	}

	/** The signed-in user's person that the path's personid names. */
	private ObjectNode person(Call call) throws ApiException {

		String personId = call.var("personid");
		for (JsonNode person : state.persons(call.session().userId)) {
			if (person.path("id").asText().equals(personId)) {
				return (ObjectNode) person;
			}
		}
		throw new ApiException("参保人不存在");
	}

	private boolean owns(Call call, String personId) {

		for (JsonNode person : state.persons(call.session().userId)) {
			if (person.path("id").asText().equals(personId)) {
				return true;
			}
		}
		return false;
	}

	private Calendar daysAgo(int days) {

		Calendar day = (Calendar) today.clone();
		day.add(Calendar.DAY_OF_MONTH, -days);
		return day;
	}

	private static String format(Calendar day) {

		return String.format(Locale.US, "%04d%02d%02d", day.get(Calendar.YEAR),
				day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
	}
}
