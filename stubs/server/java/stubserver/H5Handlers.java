/*
 * Stands in for the app's backend (the stub server): the H5 pages' host (CMCL, /wechat/html).
 * It serves the static H5 pages the app opens in its web container from stubs/server/data/h5
 * (pages, their script, a PDF), and the two services those pages call through the app's
 * Native.requestNet bridge with the signed-in user's token cookie: the user's business progress
 * (seeded from data/h5.json) and the new-insured enrolment, which files an application that then
 * shows in the progress list.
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
import java.util.Date;
import java.util.Locale;

final class H5Handlers {

	private static final JsonNodeFactory NODES = JsonNodeFactory.instance;

	private final State state;
	private final Path pages;
	/** Every person's business items (progress), seeded and then added to by enrolments. */
	private final ArrayNode progress;
	private int nextNo = 1;

	private H5Handlers(State state, Path pages) {

		this.state = state;
		this.pages = pages.toAbsolutePath().normalize();
		this.progress = (ArrayNode) state.areaSeed("h5").path("progress");
	}

	static void register(Router router, State state, Path pages) {

		new H5Handlers(state, pages).routes(router);
	}

	private void routes(Router router) {

		String cmcl = StubServer.CMCL;

		// 办事进度 -> the signed-in user's business items, newest first
		router.get(cmcl + "/api/progress.do", call -> progressOf(idNumberOf(call)));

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

	private synchronized ArrayNode progressOf(String idNumber) {

		ArrayNode result = NODES.arrayNode();
		for (int i = progress.size() - 1; i >= 0; i--) {
			if (idNumber.equalsIgnoreCase(progress.get(i).path("idNumber").asText())) {
				result.add(progress.get(i));
			}
		}
		return result;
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
