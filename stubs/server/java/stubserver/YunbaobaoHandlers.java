/*
 * Stands in for the app's backend (the stub server): the Yunbaobao login service that
 * j2clib's SimpleSiWebView4YunActivity calls on its own address (HttpUrlStore's Yunbaobao
 * setting). A third-party authorisation code (seeded in data/yunbaobao.json, each for one of
 * seed.json's users and good once) logs in and gives a bearer token with the user's insured
 * persons that have a person number; the token then lists those persons' base information.
 * Answers are plain JSON; a code or token that names nobody answers HTTP 401.
 */
package stubserver;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class YunbaobaoHandlers {

	private static final JsonNodeFactory NODES = JsonNodeFactory.instance;

	private final State state;
	/** Unused authorisation codes: code -> login name. */
	private final Map<String, String> codes = new HashMap<String, String>();
	/** Bearer tokens -> user id. */
	private final Map<String, String> tokens = new HashMap<String, String>();

	private YunbaobaoHandlers(State state) {

		this.state = state;
		for (JsonNode code : state.areaSeed("yunbaobao").path("codes")) {
			codes.put(code.path("code").asText(), code.path("account").asText());
		}
	}

	static void register(Router router, State state) {

		new YunbaobaoHandlers(state).routes(router);
	}

	private void routes(Router router) {

		// 第三方 code 登录 (form code=...) -> LoginResult
		router.post("/uaa/api/third/login", call -> login(formValue(call.text(), "code")));

		// 多人员基本信息 ?applySrc&idNumber, Authorization: bearer <token> -> [PersonInfo2]
		router.get("/mobile/ehrss-si-person/api/homepage/person/baseInfo/forMultiple", call -> {
			ObjectNode user = userOf(call.header("Authorization"));
			if (user == null) {
				return json(401, "登录已过期");
			}
			if (!user.path("idNumber").asText().equalsIgnoreCase(call.query("idNumber"))) {
				return json(403, "只能查询本人关联的人员");
			}
			return json(200, persons(user));
		});
	}

	private synchronized Call.Raw login(String code) {

		String account = code == null ? null : codes.remove(code);
		ObjectNode user = state.findUser(account);
		if (user == null) {
			return json(401, "授权码无效或已使用");
		}
		String token = state.newToken();
		tokens.put(token, user.path("id").asText());
		ObjectNode result = NODES.objectNode();
		result.put("accessToken", token);
		result.put("name", user.path("name").asText());
		result.put("mobile", user.path("phone").asText());
		result.put("idNumber", user.path("idNumber").asText());
		result.set("associatedPersons", persons(user));
		return json(200, result);
	}

	private synchronized ObjectNode userOf(String authorization) {

		if (authorization == null || !authorization.toLowerCase(Locale.US).startsWith("bearer ")) {
			return null;
		}
		String userId = tokens.get(authorization.substring("bearer ".length()).trim());
		return userId == null ? null : state.user(userId);
	}

	/** The user's insured persons that have a person number: id, name, personNumber. */
	private ArrayNode persons(ObjectNode user) {

		ArrayNode result = NODES.arrayNode();
		for (JsonNode person : state.persons(user.path("id").asText())) {
			if (person.hasNonNull("personNo")) {
				ObjectNode p = result.addObject();
				p.put("id", person.path("id").asText());
				p.put("name", person.path("name").asText());
				p.put("personNumber", person.path("personNo").asText());
			}
		}
		return result;
	}

	private static String formValue(String form, String name) {

		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && name.equals(pair.substring(0, eq))) {
				return Router.decodeSegment(pair.substring(eq + 1).replace('+', ' '));
			}
		}
		return null;
	}

	/** A plain JSON answer; a text is sent as {"message": text}. */
	private static Call.Raw json(int status, Object body) {

		Object value = body instanceof String ? NODES.objectNode().put("message", (String) body) : body;
		try {
			return new Call.Raw(status, "application/json;charset=UTF-8", StubServer.MAPPER.writeValueAsBytes(value));
		} catch (JsonProcessingException e) {
			throw new IllegalStateException(e);
		}
	}
}
