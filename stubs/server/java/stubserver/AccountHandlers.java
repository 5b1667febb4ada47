/*
 * Stands in for the app's backend (the stub server): the account area. Login by password, by face
 * (a face check the server issued and passed) and by gesture, token renewal, registration, SMS
 * codes, finding a lost password, changing phone and password, the device gesture, WeChat and
 * QQ login, and the self-service kiosk sign-in (function.account.AccountService, gesturelock.api.GestureApi, the
 * logged-out face endpoints of insurance.api.InsuranceApi, ytj.YtjLoginActivity.LoginApi).
 * Passwords and gestures arrive encrypted by the app's RsaUtils and are decrypted with the
 * server's private key; a login opens a session whose access token the app then sends in its
 * "token" cookie. An SMS code is kept per phone number until it is used or replaced; a test reads
 * it through StubServer.lastSmsCode, as a user reads the phone. A face check passes when the name
 * given is the name on record for the ID number (users, insured persons, data/account.json).
 * WeChat and QQ are absent: data/account.json lists the accounts they know, each with the grant
 * its platform gave the app (a WeChat authorisation code, good for one login, or a QQ access
 * token) and the user it is bound to; a first login of an unbound account creates a user bound to
 * it, with no insured person yet.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class AccountHandlers {

	private static final JsonNodeFactory NODES = JsonNodeFactory.instance;

	/** A face check the server issued: who it is for and whether the live face matched. */
	private static final class FaceCheck {

		final String idNumber;
		final boolean passed;
		final String reason;

		FaceCheck(String idNumber, boolean passed, String reason) {

			this.idNumber = idNumber;
			this.passed = passed;
			this.reason = reason;
		}
	}

	private final State state;
	private final RsaKey key;
	private final JsonNode seed;
	private final SecureRandom random = new SecureRandom();

	/** The SMS code last sent to each phone number, until it is used. */
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	/** Face checks by request id (the certifyId the app hands to the verify SDK). */
	private final Map<String, FaceCheck> faceChecks = new HashMap<String, FaceCheck>();
	/** Each user's gesture on each device, keyed "userId/deviceId". */
	private final Map<String, String> gestures = new HashMap<String, String>();
	/** Kiosk codes already signed in, with the user each was signed in as. */
	private final Map<String, String> kioskLogins = new HashMap<String, String>();
	/** The user bound to each WeChat or QQ account, keyed "platform/openid". */
	private final Map<String, String> thirdPartyUsers = new HashMap<String, String>();
	/** WeChat authorisation codes already used. */
	private final Set<String> usedWechatCodes = new HashSet<String>();

	private AccountHandlers(State state, RsaKey key) {

		this.state = state;
		this.key = key;
		this.seed = state.areaSeed("account");
		for (String platform : new String[] {"wechat", "qq"}) {
			for (JsonNode account : seed.path("thirdParty").path(platform)) {
				if (account.hasNonNull("userId")) {
					thirdPartyUsers.put(platform + "/" + account.path("openid").asText(), account.path("userId").asText());
				}
			}
		}
	}

	static AccountHandlers register(Router router, final State state, final RsaKey key) {

		final AccountHandlers account = new AccountHandlers(state, key);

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

		// 按账号（手机号或身份证号）查姓名 -> String
		router.post(StubServer.BASE + "/login/v2.0/findName/{idNumber}.action",
				call -> account.registeredUser(call.var("idNumber")).path("name").asText());

		// 人脸登录 LoginDto -> LoginResponseData
		router.post(StubServer.BASE + "/login/v2.1/login.action", call -> {
			JsonNode dto = call.body();
			ObjectNode user = account.registeredUser(dto.path("username").asText(null));
			account.takePassedFace(dto.path("reqId").asText(null), user.path("idNumber").asText());
			return loginResponse(state, user, state.login(user.path("id").asText()));
		});

		// 未登录时申请人脸核验 PhotoCompareRequest -> PhotoCompareResponse
		router.post(StubServer.BASE + "/face/v2.0/photo/compare.action",
				call -> account.startFaceCheck(call.body()));

		// 未登录时查询人脸核验结果 -> PhotoCompareResultResponse
		router.post(StubServer.BASE + "/face/v3.0/photo/compare/result/{reqId}.action",
				call -> account.faceResult(call.var("reqId")));

		// 密码登录后补做人脸认证：记下该账号已刷脸 -> StatuData
		router.post(StubServer.BASE + "/LoginNanChangController/updateAuth/{idNo}.action",
				call -> account.markFaceVerified(key.decrypt(call.var("idNo"))));

		// 注册、修改手机号、修改密码时向手机号发验证码 CzauthSendByMobile -> "OK"
		router.post(StubServer.BASE + "/login/v1.1/sendSmsByMobile.action", call -> {
			JsonNode body = call.body();
			String phone = body.path("mobilenumber").asText(null);
			account.checkPhoneFree(phone, state.findUser(body.path("idNumber").asText(null)));
			return account.sendSms(phone);
		});

		// 向手机号发短信验证码（银行卡签约手机号验证等） SMSPushData -> "OK"
		router.post(StubServer.BASE + "/smsPush/v1.0/smsCodePush.action", call -> {
			String phone = call.body().path("mobile").asText("");
			if (!phone.matches("1\\d{10}")) {
				throw new ApiException("手机号格式不正确");
			}
			return account.sendSms(phone);
		});

		// 注册 BaseUser -> "OK"
		router.post(StubServer.BASE + "/login/v1.1/registUser/{verfCode}.action",
				call -> account.registerUser(call.var("verfCode"), call.body()));

		// 找回密码：按姓名和身份证号查绑定的手机号 -> CzauthMobileByIdNumberResponse
		router.post(StubServer.BASE + "/login/v1.1/getPhone.action", call -> {
			JsonNode body = call.body();
			ObjectNode user = account.namedUser(body.path("idNumber").asText(null), body.path("name").asText(null));
			ObjectNode phone = NODES.objectNode();
			phone.put("name", user.path("name").asText());
			phone.put("idNumber", user.path("idNumber").asText());
			phone.put("mobilenumber", masked(account.boundPhone(user)));
			return phone;
		});

		// 找回密码：向身份证号绑定的手机号发验证码 CzauthSendByIdNumber -> "OK"
		router.post(StubServer.BASE + "/login/v1.1/sendSmsByIdNumber.action", call -> {
			JsonNode body = call.body();
			ObjectNode user = account.namedUser(body.path("idNumber").asText(null), body.path("name").asText(null));
			return account.sendSms(account.boundPhone(user));
		});

		// 找回密码：凭验证码设新密码 PasswordData -> "OK"
		router.post(StubServer.BASE + "/login/v1.1/findPassword/{userIdentity}/{verfCode}.action", call -> {
			ObjectNode user = account.registeredUser(call.var("userIdentity"));
			JsonNode body = call.body();
			if (body.hasNonNull("name") && !body.path("name").asText().equals(user.path("name").asText())) {
				throw new ApiException("姓名与身份证号不一致");
			}
			String password = account.newPassword(body.path("newPassword").asText(null));
			account.takeSmsCode(account.boundPhone(user), call.var("verfCode"));
			account.setUserField(user.path("id").asText(), "password", password);
			return "OK";
		});

		// 找回密码：刷脸通过后设新密码 CzauthPasswordRestByFaceRequest -> "OK"
		router.post(StubServer.BASE + "/face/v2.0/photo/compareAndResetPass.action", call -> {
			JsonNode body = call.body();
			ObjectNode user = account.namedUser(body.path("idNumber").asText(null), body.path("name").asText(null));
			String password = account.newPassword(body.path("newPassword").asText(null));
			account.takePassedFace(body.path("requestId").asText(null), user.path("idNumber").asText());
			account.setUserField(user.path("id").asText(), "password", password);
			return "OK";
		});

		// 修改手机号 CzauthMobileNumberUpdateRequest -> "OK"
		router.post(StubServer.BASE + "/login/v1.0/changePhone.do", call -> {
			JsonNode body = call.body();
			ObjectNode user = state.user(call.session().userId);
			String phone = body.path("newMobileNumber").asText(null);
			account.checkPhoneFree(phone, user);
			account.takeSmsCode(phone, body.path("captcha").asText(null));
			return account.changePhone(user, phone);
		});

		// 修改登录密码 PasswordData -> "OK"
		router.post(StubServer.BASE + "/login/v1.0/changePassword.do", call -> {
			JsonNode body = call.body();
			ObjectNode user = state.user(call.session().userId);
			String original = key.decrypt(body.path("originalPassword").asText(null));
			String password = account.newPassword(body.path("newPassword").asText(null));
			account.takeSmsCode(account.boundPhone(user), body.path("captcha").asText(null));
			if (original == null || !original.equals(user.path("password").asText())) {
				throw new ApiException("原密码错误");
			}
			account.setUserField(user.path("id").asText(), "password", password);
			return "OK";
		});

		// 开启手势前验证登录密码 -> "OK"，密码不对时为 "FAIL"
		router.post(StubServer.BASE + "/login/v1.1/device/{password}.do", call -> {
			String password = key.decrypt(call.var("password"));
			ObjectNode user = state.user(call.session().userId);
			return password != null && password.equals(user.path("password").asText()) ? "OK" : "FAIL";
		});

		// 为本设备设置手势 -> "OK"
		router.post(StubServer.BASE + "/login/v1.1/device/{deviceId}/{patternPwd}.do", call -> {
			String pattern = key.decrypt(call.var("patternPwd"));
			if (pattern == null || pattern.isEmpty()) {
				throw new ApiException("手势密码格式错误");
			}
			account.putGesture(call.session().userId, call.var("deviceId"), pattern);
			return "OK";
		});

		// 修改手势前验证本设备的手势 -> "OK"，不对时为 "FAIL"
		router.post(StubServer.BASE + "/login/v1.1/device/patternPwd/{patternPwd}/{deviceId}.do", call -> {
			String pattern = key.decrypt(call.var("patternPwd"));
			String stored = account.gesture(call.session().userId, call.var("deviceId"));
			return stored != null && stored.equals(pattern) ? "OK" : "FAIL";
		});

		// 手势登录 -> LoginResponseData
		router.post(StubServer.BASE + "/login/v1.1/device/{username}/{patternPwd}/{deviceId}.action", call -> {
			ObjectNode user = account.registeredUser(call.var("username"));
			String stored = account.gesture(user.path("id").asText(), call.var("deviceId"));
			if (stored == null) {
				throw new ApiException("该账号在本设备未设置手势密码，请用其他方式登录");
			}
			if (!stored.equals(key.decrypt(call.var("patternPwd")))) {
				throw new ApiException("手势密码错误");
			}
			return loginResponse(state, user, state.login(user.path("id").asText()));
		});

		// 微信登录：以微信给的授权码登录 -> LoginResponseData
		router.post(StubServer.BASE + "/thirdLogin/wx/login/{code}.action",
				call -> account.thirdPartyLogin("wechat", account.wechatAccount(call.var("code"))));

		// QQ登录 QQLoginRequest -> LoginResponseData
		router.post(StubServer.BASE + "/thirdLogin/qq/login.action", call -> {
			JsonNode body = call.body();
			return account.thirdPartyLogin("qq",
					account.qqAccount(body.path("accessToken").asText(null), body.path("openid").asText(null)));
		});

		// 一体机扫码登录 OnlineCardLoginRequest -> "OK"
		router.post(StubServer.BASE + "/onlinecard/v1.0/uploadQrData.do", call -> {
			JsonNode body = call.body();
			ObjectNode user = state.findUser(body.path("useraccount").asText(null));
			if (user == null || !user.path("id").asText().equals(call.session().userId)) {
				throw new ApiException("登录账号与当前用户不一致");
			}
			account.signInKiosk(body.path("qrcode").asText(null), call.session().userId);
			return "OK";
		});

		return account;
	}

	// ---- users ----

	/** The user of the login name (account, phone or ID number), or a business error. */
	private ObjectNode registeredUser(String loginName) throws ApiException {

		ObjectNode user = state.findUser(loginName);
		if (user == null) {
			throw new ApiException("该账号未注册");
		}
		return user;
	}

	/** The user of the ID number whose name is the one given, or a business error. */
	private ObjectNode namedUser(String idNumber, String name) throws ApiException {

		ObjectNode user = state.findUser(idNumber);
		if (user == null || name == null || !name.equals(user.path("name").asText())) {
			throw new ApiException("姓名与身份证号不匹配或该用户未注册");
		}
		return user;
	}

	private String boundPhone(ObjectNode user) throws ApiException {

		String phone = user.path("phone").asText(null);
		if (phone == null || phone.isEmpty()) {
			throw new ApiException("该账号未绑定手机号");
		}
		return phone;
	}

	/** A phone number may serve one account only: another user's number is refused. */
	private void checkPhoneFree(final String phone, final ObjectNode requester) throws ApiException {

		if (phone == null || !phone.matches("1[0-9]{10}")) {
			throw new ApiException("手机号码格式错误");
		}
		boolean taken = state.changeUsers(users -> {
			for (JsonNode user : users) {
				if (phone.equals(user.path("phone").asText())
						&& (requester == null || !requester.path("id").asText().equals(user.path("id").asText()))) {
					return true;
				}
			}
			return false;
		});
		if (taken) {
			throw new ApiException("该手机号已被其他账号使用");
		}
	}

	/** The decrypted new password, which must follow the app's rule (8-16 characters, letters and digits). */
	private String newPassword(String encrypted) throws ApiException {

		String password = key.decrypt(encrypted);
		if (password == null || !password.matches("[\\x21-\\x7E]{8,16}")
				|| !password.matches(".*[A-Za-z].*") || !password.matches(".*[0-9].*")) {
			throw new ApiException("密码须为8-16位字母和数字的组合");
		}
		return password;
	}

	private void setUserField(final String userId, final String field, final String value) throws ApiException {

		state.changeUsers(users -> {
			for (JsonNode user : users) {
				if (userId.equals(user.path("id").asText())) {
					((ObjectNode) user).put(field, value);
				}
			}
			return null;
		});
	}

	/** The new number replaces the old one, and the login name too where that was the old number. */
	private String changePhone(final ObjectNode user, final String phone) throws ApiException {

		final String userId = user.path("id").asText();
		final String oldPhone = user.path("phone").asText(null);
		state.changeUsers(users -> {
			for (JsonNode live : users) {
				if (userId.equals(live.path("id").asText())) {
					if (oldPhone != null && oldPhone.equals(live.path("account").asText())) {
						((ObjectNode) live).put("account", phone);
					}
					((ObjectNode) live).put("phone", phone);
				}
			}
			return null;
		});
		return "OK";
	}

	/** Registers the user (BaseUser) with the SMS code sent to its phone, and binds the user as its own insured person. */
	private String registerUser(String code, JsonNode body) throws ApiException {

		final String name = body.path("username").asText(null);
		final String idNumber = body.path("idNumber").asText("").toUpperCase(Locale.US);
		final String phone = body.path("phone").asText(null);
		if (name == null || name.isEmpty() || idNumber.isEmpty()) {
			throw new ApiException("请填写姓名和身份证号");
		}
		if (state.findUser(idNumber) != null) {
			throw new ApiException("该身份证号已注册，请直接登录");
		}
		checkPhoneFree(phone, null);
		final String password = newPassword(body.path("password").asText(null));
		takeSmsCode(phone, code);

		final String siTypeCode = body.path("siTypeCode").asText(null);
		final boolean insured = body.path("sitype").asBoolean();
		final String userId = state.changeUsers(users -> {
			String id = "u" + (1001 + users.size());
			ObjectNode user = users.addObject();
			user.put("id", id);
			user.put("account", phone);
			user.put("phone", phone);
			user.put("idNumber", idNumber);
			user.put("name", name);
			user.putNull("nickname");
			user.putNull("email");
			user.put("password", password);
			user.putNull("avatar");
			// Registration itself went through the face check.
			user.put("faceVerified", true);
			user.put("realNameAuth", false);
			user.put("userType", "1");
			user.putNull("organization");
			user.put("siTypeCode", siTypeCode);
			user.putNull("siTypeName");
			user.put("entAuth", false);
			user.put("queryCard", false);
			user.put("recommendCode", body.path("recommendCode").asText(null));
			return id;
		});
		state.changePersons(persons -> {
			ObjectNode person = persons.addObject();
			person.put("userId", userId);
			person.put("id", "p" + userId.substring(1) + "0");
			person.put("name", name);
			person.put("idCardNo", idNumber);
			person.put("phone", phone);
			person.put("relation", "0");
			person.put("def", true);
			person.put("auth", false);
			person.put("sitype", insured);
			person.put("siTypeCode", siTypeCode);
			return null;
		});
		return "OK";
	}

	/** LoginNanChangController/updateAuth: the account has now passed the face check -> StatuData. */
	private ObjectNode markFaceVerified(String loginName) throws ApiException {

		ObjectNode status = NODES.objectNode();
		ObjectNode user = state.findUser(loginName);
		if (user == null) {
			status.put("flag", "false");
			status.put("message", "未找到该账号");
			return status;
		}
		state.changeUsers(users -> {
			for (JsonNode live : users) {
				if (user.path("id").asText().equals(live.path("id").asText())) {
					((ObjectNode) live).put("faceVerified", true);
				}
			}
			return null;
		});
		status.put("flag", "true");
		status.put("message", "认证信息已更新");
		return status;
	}

	// ---- SMS codes ----

	synchronized String sendSms(String phone) {

		int length = seed.path("smsCodeLength").asInt(6);
		StringBuilder code = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			code.append(random.nextInt(10));
		}
		smsCodes.put(phone, code.toString());
		return "OK";
	}

	/** Uses up the code sent to the phone; a wrong code leaves it in place. */
	synchronized void takeSmsCode(String phone, String code) throws ApiException {

		String sent = smsCodes.get(phone);
		if (sent == null || !sent.equals(code)) {
			throw new ApiException("验证码错误或已失效");
		}
		smsCodes.remove(phone);
	}

	synchronized String lastSmsCode(String phone) {

		return smsCodes.get(phone);
	}

	// ---- face checks ----

	/** PhotoCompareRequest -> PhotoCompareResponse: issues a check for the ID number (or the account's). */
	private ObjectNode startFaceCheck(JsonNode request) throws ApiException {

		String idNumber = request.path("idNumber").asText("").toUpperCase(Locale.US);
		String name = request.path("name").asText(null);
		String onRecord = nameOnRecord(idNumber);
		if (onRecord == null) {
			// The app may send the login account (a phone number) in place of the ID number.
			ObjectNode user = state.findUser(idNumber);
			if (user != null) {
				idNumber = user.path("idNumber").asText();
				onRecord = user.path("name").asText();
			}
		}
		FaceCheck check;
		if (onRecord == null) {
			check = new FaceCheck(idNumber, false, "未查到该证件号码的照片信息");
		} else if (!onRecord.equals(name)) {
			check = new FaceCheck(idNumber, false, "姓名与证件号码不一致");
		} else {
			check = new FaceCheck(idNumber, true, null);
		}
		String reqId = state.newToken();
		synchronized (this) {
			faceChecks.put(reqId, check);
		}
		ObjectNode response = NODES.objectNode();
		response.put("reqId", reqId);
		response.put("token", state.newToken());
		return response;
	}

	/** The name on the ID number's record: a user, an insured person or a known identity. */
	private String nameOnRecord(final String idNumber) throws ApiException {

		ObjectNode user = state.findUser(idNumber);
		String name = null;
		if (user != null && idNumber.equals(user.path("idNumber").asText().toUpperCase(Locale.US))) {
			name = user.path("name").asText();
		}
		if (name == null) {
			name = state.changePersons(persons -> {
				for (JsonNode person : persons) {
					if (idNumber.equals(person.path("idCardNo").asText().toUpperCase(Locale.US))) {
						return person.path("name").asText();
					}
				}
				return null;
			});
		}
		if (name == null) {
			for (JsonNode identity : seed.path("identities")) {
				if (idNumber.equals(identity.path("idNumber").asText())) {
					name = identity.path("name").asText();
				}
			}
		}
		return name;
	}

	private synchronized ObjectNode faceResult(String reqId) throws ApiException {

		FaceCheck check = faceChecks.get(reqId);
		if (check == null) {
			throw new ApiException("核验请求不存在");
		}
		ObjectNode result = NODES.objectNode();
		result.put("result", check.passed ? 1 : 0);
		result.put("reason", check.reason);
		return result;
	}

	/** Uses up a passed check of the ID number; any other is a business error. */
	private synchronized void takePassedFace(String reqId, String idNumber) throws ApiException {

		FaceCheck check = reqId == null ? null : faceChecks.get(reqId);
		if (check == null || !check.passed || !check.idNumber.equalsIgnoreCase(idNumber)) {
			throw new ApiException("人脸核验未通过");
		}
		faceChecks.remove(reqId);
	}

	// ---- WeChat and QQ logins ----

	/** The WeChat account that the authorisation code was given for; a code serves one login. */
	private synchronized JsonNode wechatAccount(String code) throws ApiException {

		for (JsonNode account : seed.path("thirdParty").path("wechat")) {
			if (account.path("code").asText().equals(code) && usedWechatCodes.add(code)) {
				return account;
			}
		}
		throw new ApiException("微信授权已失效，请重新登录");
	}

	/** The QQ account of the openid, when QQ gave it the access token. */
	private JsonNode qqAccount(String accessToken, String openid) throws ApiException {

		for (JsonNode account : seed.path("thirdParty").path("qq")) {
			if (account.path("openid").asText().equals(openid)
					&& account.path("accessToken").asText().equals(accessToken)) {
				return account;
			}
		}
		throw new ApiException("QQ授权已失效，请重新登录");
	}

	/** Logs in the user bound to the account; the first login of an unbound account creates one. */
	private synchronized ObjectNode thirdPartyLogin(String platform, JsonNode account) throws ApiException {

		String key = platform + "/" + account.path("openid").asText();
		String userId = thirdPartyUsers.get(key);
		if (userId == null) {
			final String nickname = account.path("nickname").asText(null);
			userId = state.changeUsers(users -> {
				String id = "u" + (1001 + users.size());
				ObjectNode user = users.addObject();
				user.put("id", id);
				// No phone, ID number or password yet: only the platform's nickname is known.
				user.put("nickname", nickname);
				user.put("userType", "1");
				return id;
			});
			thirdPartyUsers.put(key, userId);
		}
		return loginResponse(state, state.user(userId), state.login(userId));
	}

	// ---- gestures and kiosks ----

	private synchronized void putGesture(String userId, String deviceId, String pattern) {

		gestures.put(userId + "/" + deviceId, pattern);
	}

	private synchronized String gesture(String userId, String deviceId) {

		return gestures.get(userId + "/" + deviceId);
	}

	private synchronized void signInKiosk(String qrcode, String userId) throws ApiException {

		if (qrcode == null || !qrcode.startsWith("YTJ$$")) {
			throw new ApiException("无效的一体机二维码");
		}
		if (kioskLogins.containsKey(qrcode)) {
			throw new ApiException("二维码已失效，请在一体机上刷新后重新扫描");
		}
		kioskLogins.put(qrcode, userId);
	}


	/** 13800138001 -> 138****8001 */
	private static String masked(String phone) {

		return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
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
				// the account's associated-person id is a number (LoginModel.transferUserToPersonInfo)
				item.put("id", person.path("id").asText().replaceAll("\\D", ""));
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
