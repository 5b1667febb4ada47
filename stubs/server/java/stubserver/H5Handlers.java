/*
 * Stands in for the app's backend (the stub server): the H5 pages' host (CMCL, /wechat/html).
 * It serves the static H5 pages the app opens in its web container from stubs/server/data/h5
 * (pages, their script, a PDF), and the services those pages call through the app's
 * Native.requestNet bridge with the signed-in user's token cookie: the user's business progress
 * (seeded from data/h5.json) and the new-insured enrolment, which files an application that then
 * shows in the progress list; the user's own queries (insured persons, contributions, pension,
 * account transfers, medical expenses: the data of siquery.json and legacy.json for the user's
 * default person); the convenience queries, which search the seeded drugs, pharmacies,
 * institutions, companies, medical items and nursing homes by the typed keyword; the user's
 * questions to the 12333 hotline; and the news items of the seeds as pages.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class H5Handlers {

	private static final JsonNodeFactory NODES = JsonNodeFactory.instance;

	private final State state;
	private final Path pages;
	/** Every person's business items (progress), seeded and then added to by enrolments. */
	private final ArrayNode progress;
	private int nextNo = 1;
	/** Every user's questions to the 12333 hotline, seeded and then asked. */
	private final ArrayNode consults;
	/** The seeds the user's own queries read. */
	private final JsonNode siquery;
	private final JsonNode legacy;
	/** The convenience-query lists by kind: {kind, seed, list, the field the keyword is looked for in}. */
	private static final String[][] LISTS = { { "drug", "store", "products", "name" },
			{ "drugstore", "store", "stores", "shortname" }, { "medical", "hospital", "hospitals", "name" },
			{ "company", "legacyb", "companies", "companyName" }, { "item", "h5", "items", "name" },
			{ "nurse", "h5", "nurses", "name" } };
	private final Map<String, JsonNode> lists = new HashMap<String, JsonNode>();
	/** The news items of the seeds (home page and old news list) by id. */
	private final Map<String, JsonNode> news = new HashMap<String, JsonNode>();

	private H5Handlers(State state, Path pages) {

		this.state = state;
		this.pages = pages.toAbsolutePath().normalize();
		JsonNode seed = state.areaSeed("h5");
		this.progress = (ArrayNode) seed.path("progress");
		this.consults = (ArrayNode) seed.path("consults");
		this.siquery = state.areaSeed("siquery");
		this.legacy = state.areaSeed("legacy");
		for (String[] list : LISTS) {
			lists.put(list[0], state.areaSeed(list[1]).path(list[2]));
		}
		for (JsonNode city : state.areaSeed("seed").path("cities")) {
			city.path("news").forEach(item -> news.put(item.path("id").asText(), item));
		}
		for (JsonNode city : legacy.path("news")) {
			city.forEach(item -> news.put(item.path("id").asText(), item));
		}
	}

	static void register(Router router, State state, Path pages) {

		new H5Handlers(state, pages).routes(router);
	}

	private void routes(Router router) {

		String cmcl = StubServer.CMCL;

		// 办事进度 -> the signed-in user's business items, newest first
		router.get(cmcl + "/api/progress.do", call -> mine(progress, idNumberOf(call)));

		// 参保、缴费、养老、划拨、消费查询 -> the user's records of the kind
		router.get(cmcl + "/api/query/{kind}.do", call -> query(call.session().userId, call.var("kind")));

		// 便民查询 ?keyword= -> the kind's entries whose name holds the keyword
		router.get(cmcl + "/api/search/{kind}.action", call -> search(call.var("kind"), call.query("keyword")));

		// 12333 互动 {content}: asks the question, if any -> the user's questions, newest first
		router.post(cmcl + "/api/hudong.do", call -> hudong(idNumberOf(call), call.body()));

		// 新闻 -> the news item as a page
		router.get(cmcl + "/news/{id}.html", call -> newsPage(call.var("id")));

		// 新参保登记 {name, idNumber, phone, siTypeName} -> the new item
		router.post(cmcl + "/api/unitaddition.do", call -> enrol(idNumberOf(call), call.body()));

		// The pages and files, up to four folders deep.
		String path = cmcl;
		for (int depth = 1; depth <= 4; depth++) {
			path += "/{p" + depth + "}";
			final int n = depth;
			router.get(path, call -> file(call, n));
		}
	}

	private String idNumberOf(Call call) throws ApiException {

		ObjectNode user = state.user(call.session().userId);
		if (user == null) {
			throw new ApiException("用户不存在");
		}
		return user.path("idNumber").asText("");
	}

	/** The person's items of the list, newest first. */
	private synchronized ArrayNode mine(ArrayNode items, String idNumber) {

		ArrayNode result = NODES.arrayNode();
		for (int i = items.size() - 1; i >= 0; i--) {
			if (idNumber.equalsIgnoreCase(items.get(i).path("idNumber").asText())) {
				result.add(items.get(i));
			}
		}
		return result;
	}

	private JsonNode query(String userId, String kind) throws ApiException {

		ArrayNode persons = state.persons(userId);
		String id = "";
		for (JsonNode person : persons) {
			if (person.path("def").asBoolean()) {
				id = person.path("id").asText();
			}
		}
		switch (kind) {
			case "insured":
				return persons;
			case "payment":
				return dated(siquery.path("payments").path(id));
			case "account":
				return dated(siquery.path("transfers").path(id));
			case "consumption":
				return dated(legacy.path("expenses").path(id));
			case "pension":
				return dated(legacy.path("rights").path("work").path(id));
			case "treatment":
				return dated(legacy.path("rights").path("retirement").path(id));
			default:
				throw new ApiException("没有这项查询");
		}
	}

	/** The records with their "daysAgo"/"monthsAgo" as a date. */
	private static ArrayNode dated(JsonNode items) {

		ArrayNode result = NODES.arrayNode();
		for (JsonNode item : items) {
			ObjectNode row = result.addObject();
			row.setAll((ObjectNode) item);
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DATE, -row.path("daysAgo").asInt());
			day.add(Calendar.MONTH, -row.path("monthsAgo").asInt());
			row.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()));
		}
		return result;
	}

	private ArrayNode search(String kind, String keyword) throws ApiException {

		JsonNode list = lists.get(kind);
		if (list == null) {
			throw new ApiException("没有这项查询");
		}
		String field = "";
		for (String[] entry : LISTS) {
			field = entry[0].equals(kind) ? entry[3] : field;
		}
		ArrayNode result = NODES.arrayNode();
		for (JsonNode item : list) {
			if (item.path(field).asText().contains(keyword == null ? "" : keyword.trim())) {
				result.add(item);
			}
		}
		return result;
	}

	private synchronized ArrayNode hudong(String idNumber, JsonNode form) {

		String content = form.path("content").asText("").trim();
		if (!content.isEmpty()) {
			ObjectNode question = consults.addObject();
			question.put("idNumber", idNumber);
			question.put("question", content);
			question.put("answer", "");
			question.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
		}
		return mine(consults, idNumber);
	}

	private Call.Raw newsPage(String id) {

		JsonNode item = news.get(id);
		if (item == null) {
			return new Call.Raw(404, "text/plain;charset=UTF-8", "新闻不存在".getBytes(StandardCharsets.UTF_8));
		}
		String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + item.path("title").asText()
				+ "</title></head><body><h3>" + item.path("title").asText() + "</h3><p>"
				+ item.path("content").asText() + "</p></body></html>";
		return new Call.Raw(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private synchronized ObjectNode enrol(String userIdNumber, JsonNode form) throws ApiException {

		String name = form.path("name").asText("").trim();
		String idNumber = form.path("idNumber").asText("").trim().toUpperCase(Locale.US);
		if (name.isEmpty() || idNumber.isEmpty()) {
			throw new ApiException("请填写姓名和身份证号");
		}
		if (!idNumber.matches("\\d{17}[\\dX]")) {
			throw new ApiException("身份证号格式不正确");
		}
		for (JsonNode item : progress) {
			if ("新参保登记".equals(item.path("item").asText())
					&& idNumber.equals(item.path("applicantIdNumber").asText())
					&& !"已驳回".equals(item.path("status").asText())) {
				throw new ApiException("该身份证号已提交过参保登记");
			}
		}
		ObjectNode item = progress.addObject();
		item.put("idNumber", userIdNumber);
		item.put("no", String.format(Locale.US, "XCB%06d", nextNo++));
		item.put("item", "新参保登记");
		item.put("applicant", name);
		item.put("applicantIdNumber", idNumber);
		item.put("phone", form.path("phone").asText(""));
		item.put("siTypeName", form.path("siTypeName").asText(""));
		item.put("status", "受理中");
		item.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
		return item;
	}

	private Object file(Call call, int depth) {

		Path file = pages;
		for (int i = 1; i <= depth; i++) {
			file = file.resolve(call.var("p" + i));
		}
		file = file.normalize();
		if (!file.startsWith(pages) || !Files.isRegularFile(file)) {
			return new Call.Raw(404, "text/plain;charset=UTF-8", "页面不存在".getBytes(StandardCharsets.UTF_8));
		}
		try {
			return new Call.Raw(200, contentType(file.getFileName().toString()), Files.readAllBytes(file));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static String contentType(String name) {

		if (name.endsWith(".html")) {
			return "text/html;charset=UTF-8";
		}
		if (name.endsWith(".js")) {
			return "application/javascript;charset=UTF-8";
		}
		if (name.endsWith(".pdf")) {
			return "application/pdf";
		}
		return "application/octet-stream";
	}
}
