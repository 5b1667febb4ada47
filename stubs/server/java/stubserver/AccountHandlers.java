/*
 * Stands in for the app's backend (the stub server): login and token renewal
 * (function.account.AccountService). The password arrives encrypted by the app's RsaUtils and is
 * decrypted with the server's private key; a login opens a session whose access token the app
 * then sends in its "token" cookie.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

final class AccountHandlers {

	private static final JsonNodeFactory NODES = JsonNodeFactory.instance;

	private AccountHandlers() {
	}

	static void register(Router router, final State state, final RsaKey key) {

		// 账号密码登录 -> LoginResponseData
		router.post(StubServer.BASE + "/login/v1.0/{username}/{password}.action", call -> {
			ObjectNode user = state.findUser(call.var("username"));
			String password = key.decrypt(call.var("password"));
			if (user == null || password == null
					|| !password.equals(user.path("password").asText())) {
				throw new ApiException("用户名或密码错误");
			}
			return loginResponse(state, user, state.login(user.path("id").asText()));
		});

		// 刷新令牌 -> LoginData (read by CookieInterceptor as LoginDataRefresh)
		router.post(StubServer.BASE + "/login/v1.0/refreshToken/{refreshToken}.action", call -> {
			State.Session session = state.refresh(call.var("refreshToken"));
			if (session == null) {
				throw new ApiException("登录已失效，请重新登录");
			}
			return loginData(state, state.user(session.userId), session);
		});
	}

	/** function.account.data.LoginResponseData */
	static ObjectNode loginResponse(State state, ObjectNode user, State.Session session) {

		ObjectNode response = NODES.objectNode();
		response.set("loginData", loginData(state, user, session));
		response.put("uid", user.path("id").asText());
		response.set("comMemberInfo", memberInfo(user));
		// "1" makes the app keep the user as level II (real-name verified).
		response.put("userLevel", user.path("realNameAuth").asBoolean() ? "1" : "0");
		response.put("siTypeCode", user.path("siTypeCode").asText(null));
		response.put("siTypeName", user.path("siTypeName").asText(null));
		return response;
	}

	/** function.account.data.LoginData */
	static ObjectNode loginData(State state, ObjectNode user, State.Session session) {

		ObjectNode data = NODES.objectNode();
		data.put("access_token", session.accessToken);
		data.put("refresh_token", session.refreshToken);
		data.put("expires_in", state.tokenSeconds());
		data.set("user", user(state, user));
		return data;
	}

	/** function.account.data.User with its czUser (BaseUserForcz). */
	private static ObjectNode user(State state, ObjectNode user) {

		String userId = user.path("id").asText();
		ObjectNode result = NODES.objectNode();
		result.put("account", user.path("account").asText(null));
		result.put("username", user.path("name").asText(null));
		result.put("idNumber", user.path("idNumber").asText(null));
		result.put("phone", user.path("phone").asText(null));
		result.put("email", user.path("email").asText(null));

		ObjectNode czUser = result.putObject("czUser");
		ArrayNode associated = czUser.putArray("associatedPersons");
		for (JsonNode person : state.persons(userId)) {
			if (person.hasNonNull("personNo")) {
				ObjectNode item = associated.addObject();
				item.put("id", person.path("id").asText());
				item.put("name", person.path("name").asText());
				item.put("personNumber", person.path("personNo").asText());
			}
		}
		czUser.put("userType", user.path("userType").asText(null));
		// The login screen reads a head image of "true" as "face check not done yet".
		czUser.put("headImgUrl", user.path("faceVerified").asBoolean()
				? user.path("avatar").asText(null) : "true");
		czUser.put("hasRealNameAuth", user.path("realNameAuth").asBoolean());
		czUser.put("organization", user.path("organization").asText(null));
		czUser.putNull("mainCompanyNumber");
		return result;
	}

	/** account.data.ComMemberInfo; sex and birthday come from the ID number. */
	private static ObjectNode memberInfo(ObjectNode user) {

		String idNumber = user.path("idNumber").asText("");
		ObjectNode info = NODES.objectNode();
		info.put("userName", user.path("nickname").asText(null));
		info.put("userRandomNo", user.path("id").asText());
		if (idNumber.length() == 18) {
			boolean male = (idNumber.charAt(16) - '0') % 2 == 1;
			info.put("sex", male ? 1 : 2);
			info.put("sexName", male ? "男" : "女");
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
			try {
				info.put("birthday", format.parse(idNumber.substring(6, 14)).getTime());
			} catch (ParseException e) {
				info.putNull("birthday");
			}
		} else {
			info.put("sex", 0);
			info.put("sexName", "保密");
			info.putNull("birthday");
		}
		info.put("email", user.path("email").asText(null));
		info.put("avatar", user.path("avatar").asText(null));
		info.put("entAuth", user.path("entAuth").asBoolean());
		info.put("queryCard", user.path("queryCard").asBoolean());
		return info;
	}
}
