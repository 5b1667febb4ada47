/*
 * Stands in for the app's backend (the stub server): the logged-in user's insured persons
 * (insurance.api.InsuranceApi, InsuranceSiTypeListActivity.SiTypeApi): list, add, edit, delete and
 * the default person, the add limit, each city's SI types, and real-name verification by face.
 * The persons live in State (seed.json); the limit, the SI types and the identity/SI registry
 * that a face check and an SI status check consult come from data/insurance.json. Face checks
 * really run here: a check is asked for (compare.do), its outcome is read (compare/result) and
 * passes only for a name and ID number the registry holds; only the token of a passed check may
 * then set a person's auth flag, and the e-card pay password set with it (or seeded) is what the
 * password check of the protected H5 services compares.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

final class InsuranceHandlers {

	private static final JsonNodeFactory NODES = JsonNodeFactory.instance;

	/** The SI type code of paying one's own way. */
	static final String SELF_PAY = "999999999";

	/** Fields of ModifyPersonInfoDto that an update may change. */
	private static final String[] UPDATABLE = {"idCardNo", "sex", "birthday", "phone", "imageUrl"};

	/** A face check asked for by a user: whose identity it checks and whether it passed. */
	private static final class FaceCheck {

		final String userId;
		final String idNumber;
		final String name;
		final String token;
		boolean passed;

		FaceCheck(String userId, String idNumber, String name, String token) {

			this.userId = userId;
			this.idNumber = idNumber;
			this.name = name;
			this.token = token;
		}
	}

	private final State state;
	private final JsonNode seed;
	private final RsaKey key;
	/** Face checks by request id. */
	private final Map<String, FaceCheck> faceChecks = new HashMap<String, FaceCheck>();
	/** The e-card (pay) password each verified person set, by person id. */
	private final Map<String, String> payPasswords = new HashMap<String, String>();

	private InsuranceHandlers(State state, RsaKey key) {

		this.state = state;
		this.key = key;
		this.seed = state.areaSeed("insurance");
		seed.path("payPasswords").fields().forEachRemaining(e -> payPasswords.put(e.getKey(), e.getValue().asText()));
	}

	/** The SI type, of any city, whose field (code or id) is the value. */
	private JsonNode siType(String field, String value) throws ApiException {

		for (JsonNode city : seed.path("siTypes")) {
			for (JsonNode type : city) {
				if (type.path(field).asText().equals(value)) {
					return type;
				}
			}
		}
		throw new ApiException("参保类型不存在");
	}

	static InsuranceHandlers register(Router router, final State state, final RsaKey key) {

		InsuranceHandlers insurance = new InsuranceHandlers(state, key);
		insurance.routes(router);
		return insurance;
	}

	private void routes(Router router) {

		String bindcard = StubServer.BASE + "/bindcard/v1.0";

		// 参保人列表 -> List<PersonInfoEntity>
		router.post(bindcard + "/list.do", call -> state.persons(call.session().userId));

		// 允许添加参保人的最大数量 -> Integer
		router.post(bindcard + "/enableBindNum.action", call -> seed.path("enableBindNum").asInt());

		// 新增参保人 PersonInfoEntity -> PersonInfoEntity
		router.post(bindcard + "/add.do", call -> add(call.session().userId, call.body()));

		// 修改参保人 ModifyPersonInfoDto -> "OK"
		router.post(bindcard + "/update.do", call -> update(call.session().userId, call.body()));

		// 删除参保人 -> "OK"
		router.post(bindcard + "/delete/{personid}.do", call -> {
			final String userId = call.session().userId;
			final String personId = call.var("personid");
			return state.changePersons(persons -> {
				int index = indexOf(persons, userId, personId);
				if (index < 0) {
					throw new ApiException("参保人不存在");
				}
				persons.remove(index);
				return "OK";
			});
		});

		// 设为默认参保人 -> "OK"
		router.post(bindcard + "/setDefault/{personid}.do", call -> {
			final String userId = call.session().userId;
			final String personId = call.var("personid");
			return state.changePersons(persons -> {
				if (indexOf(persons, userId, personId) < 0) {
					throw new ApiException("参保人不存在");
				}
				for (JsonNode person : persons) {
					if (userId.equals(person.path("userId").asText())) {
						((ObjectNode) person).put("def", personId.equals(person.path("id").asText()));
					}
				}
				return "OK";
			});
		});

		// 已在其他账号实名认证的同一身份 -> PersonInfoEntity, or null when there is none
		router.post(bindcard + "/getAuthPerson/{idCardNo}.do", call -> {
			final String userId = call.session().userId;
			final String idCardNo = call.var("idCardNo").toUpperCase(Locale.US);
			return state.changePersons(persons -> {
				for (JsonNode person : persons) {
					if (!userId.equals(person.path("userId").asText())
							&& idCardNo.equals(person.path("idCardNo").asText().toUpperCase(Locale.US))
							&& person.path("auth").asBoolean()) {
						return withoutOwner(person);
					}
				}
				return null;
			});
		});

		// 是否参加医保（是则须设置电子卡密码） -> Boolean
		router.post(bindcard + "/getSiStatus/{name}/{idCardNo}.do", call -> {
			JsonNode entry = registryEntry(call.var("idCardNo"), call.var("name"));
			return entry != null && entry.path("insured").asBoolean();
		});

		// 险种列表 -> List<SITypeEntity>; "own" (本人参保查询) lists the same types
		router.post(StubServer.BASE + "/sitype/v2.0/list/{cityid}/{own}.action", call -> {
			JsonNode types = seed.path("siTypes").path(call.var("cityid"));
			if (!types.isArray()) {
				throw new ApiException("该城市暂无参保类型");
			}
			return types;
		});

		// 险种（按编码、按 id） -> SITypeEntity with its attribute rows
		router.post(StubServer.BASE + "/sitype/v1.1/getByCode/{orgcode}.action",
				call -> siType("code", call.var("orgcode")));
		router.post(StubServer.BASE + "/sitype/v1.1/get/{orgid}.action", call -> siType("id", call.var("orgid")));

		// 社保卡照片上传（multipart "file"） -> 图片 id
		router.post(StubServer.BASE + "/sicard/image/upload.do", call -> state.upload("sicard", call.part("file")));

		// 人脸核验申请 PhotoCompareRequest -> PhotoCompareResponse
		router.post(StubServer.BASE + "/face/v2.0/photo/compare.do", call -> {
			JsonNode request = call.body();
			String idNumber = request.path("idNumber").asText("");
			String name = request.path("name").asText("");
			if (idNumber.isEmpty() || name.isEmpty()) {
				throw new ApiException("姓名或身份证号为空");
			}
			String reqId = UUID.randomUUID().toString().replace("-", "");
			FaceCheck check = new FaceCheck(call.session().userId, idNumber.toUpperCase(Locale.US),
					name, UUID.randomUUID().toString().replace("-", ""));
			synchronized (faceChecks) {
				faceChecks.put(reqId, check);
			}
			ObjectNode response = NODES.objectNode();
			response.put("reqId", reqId);
			response.put("token", check.token);
			return response;
		});

		// 人脸核验结果 -> PhotoCompareResultResponse (result > 0 passed)
		router.post(StubServer.BASE + "/face/v2.0/photo/compare/result/{reqId}.do", call -> {
			FaceCheck check;
			synchronized (faceChecks) {
				check = faceChecks.get(call.var("reqId"));
			}
			if (check == null || !check.userId.equals(call.session().userId)) {
				throw new ApiException("核验请求不存在");
			}
			ObjectNode result = NODES.objectNode();
			if (registryEntry(check.idNumber, check.name) != null) {
				check.passed = true;
				result.put("result", 1);
				result.putNull("reason");
			} else {
				result.put("result", 0);
				result.put("reason", "姓名与身份证号不一致，核验未通过");
			}
			return result;
		});

		// 验证默认参保人的电子社保卡密码（RSA 加密，同登录密码） -> Boolean
		router.post(StubServer.BASE + "/bindcard/v2.0/validatePayPassword/{payPass}.do", call -> {
			String password = key.decrypt(call.var("payPass"));
			for (JsonNode person : state.persons(call.session().userId)) {
				if (person.path("def").asBoolean()) {
					synchronized (payPasswords) {
						return password != null && password.equals(payPasswords.get(person.path("id").asText()));
					}
				}
			}
			return false;
		});

		String pass = StubServer.BASE + "/bindcard/v2.0";
		// 修改社保卡密码（原密码、新密码 RSA 加密） -> "OK"
		router.post(pass + "/updatePass/{personId}/{oldPass}/{payPassword}.do", call -> {
			String personId = ownPerson(call).path("id").asText();
			String oldPass = key.decrypt(call.var("oldPass"));
			synchronized (payPasswords) {
				if (oldPass == null || !oldPass.equals(payPasswords.get(personId))) {
					throw new ApiException("原密码错误");
				}
			}
			return setPayPassword(personId, call.var("payPassword"));
		});
		// 人脸核验后重置社保卡密码 -> "OK"
		router.post(pass + "/resetPass/{personId}/{faceToken}/{payPassword}.do", call -> {
			JsonNode person = ownPerson(call);
			if (passedCheck(call.session().userId, person.path("idCardNo").asText(), call.var("faceToken")) == null) {
				throw new ApiException("人脸核验未通过或已失效，请重新核验");
			}
			return setPayPassword(person.path("id").asText(), call.var("payPassword"));
		});
		// 凭社保卡卡号（type 1）实名认证并设置社保卡密码 -> "OK"
		router.post(StubServer.BASE + "/face/v1.0/authNo16/{personId}/{passOffLine}/{payPassword}/{type}.do", call -> {
			JsonNode person = ownPerson(call);
			String cardNo = person.path("siCardNo").asText("");
			if (!"1".equals(call.var("type")) || cardNo.isEmpty() || !cardNo.equalsIgnoreCase(call.var("passOffLine"))) {
				throw new ApiException("1".equals(call.var("type")) ? "社保卡卡号错误" : "验证码错误");
			}
			String personId = person.path("id").asText();
			String result = setPayPassword(personId, call.var("payPassword"));
			state.changePersons(persons -> {
				ObjectNode p = (ObjectNode) persons.get(indexOf(persons, call.session().userId, personId));
				p.put("auth", true);
				p.put("authChannel", "1");
				p.put("sitype", true);
				return null;
			});
			return result;
		});

		String authFlag = StubServer.BASE + "/face/v1.0/updateAuthFlag/{personId}/{faceToken}";
		// 人脸实名认证（自费） -> "OK"
		router.post(authFlag + ".do", call -> authByFace(call, null, null));
		// 人脸实名认证并设置电子卡密码（医保） -> "OK"
		router.post(authFlag + "/{payPassword}.do",
				call -> authByFace(call, call.var("payPassword"), null));
		// 同上，并指定社保卡号 -> "OK"
		router.post(authFlag + "/{payPassword}/{siCardNo}.do",
				call -> authByFace(call, call.var("payPassword"), call.var("siCardNo")));
	}

	private Object add(final String userId, JsonNode body) throws ApiException {

		if (!body.isObject()) {
			throw new ApiException("参保人信息为空");
		}
		final ObjectNode person = ((ObjectNode) body).deepCopy();
		final String idCardNo = person.path("idCardNo").asText("").toUpperCase(Locale.US);
		if (idCardNo.isEmpty() || person.path("name").asText("").trim().isEmpty()) {
			throw new ApiException("姓名或身份证号为空");
		}
		final int limit = seed.path("enableBindNum").asInt();
		return state.changePersons(persons -> {
			int count = 0;
			long lastId = 0;
			boolean hasDefault = false;
			for (JsonNode other : persons) {
				lastId = Math.max(lastId, number(other.path("id").asText()));
				if (!userId.equals(other.path("userId").asText())) {
					continue;
				}
				count++;
				hasDefault |= other.path("def").asBoolean();
				if (idCardNo.equals(other.path("idCardNo").asText().toUpperCase(Locale.US))) {
					throw new ApiException("该参保人已添加");
				}
			}
			if (limit > 0 && count >= limit) {
				throw new ApiException("参保人数量已达上限");
			}
			boolean def = person.path("def").asBoolean() || !hasDefault;
			if (def) {
				for (JsonNode other : persons) {
					if (userId.equals(other.path("userId").asText())) {
						((ObjectNode) other).put("def", false);
					}
				}
			}
			person.put("userId", userId);
			person.put("id", "p" + (lastId + 1));
			person.put("idCardNo", idCardNo);
			person.put("def", def);
			person.put("auth", false);
			person.putNull("authChannel");
			person.put("age", age(person.path("birthday").asText(null)));
			person.remove("password");
			persons.add(person);
			return withoutOwner(person);
		});
	}

	private Object update(final String userId, final JsonNode dto) throws ApiException {

		final String personId = dto.path("id").asText("");
		return state.changePersons(persons -> {
			int index = indexOf(persons, userId, personId);
			if (index < 0) {
				throw new ApiException("参保人不存在");
			}
			ObjectNode person = (ObjectNode) persons.get(index);
			for (String field : UPDATABLE) {
				if (dto.hasNonNull(field)) {
					person.put(field, dto.path(field).asText());
				}
			}
			if (dto.hasNonNull("birthday")) {
				person.put("age", age(dto.path("birthday").asText()));
			}
			return "OK";
		});
	}

	/**
	 * Sets the person's auth flag once the face token is one of a passed check of this person's
	 * identity. With a pay password the person is verified as insured (the password is kept for
	 * the e-card), without one as paying their own way.
	 */
	private Object authByFace(Call call, String encryptedPassword, final String siCardNo)
			throws ApiException {

		final String userId = call.session().userId;
		final String personId = call.var("personId");
		final String faceToken = call.var("faceToken");
		final String password = encryptedPassword == null ? null : key.decrypt(encryptedPassword);
		if (encryptedPassword != null && (password == null || !password.matches("\\d{6}"))) {
			throw new ApiException("密码须为6位数字");
		}
		final Map<String, FaceCheck> checks;
		synchronized (faceChecks) {
			checks = new HashMap<String, FaceCheck>(faceChecks);
		}
		return state.changePersons(persons -> {
			int index = indexOf(persons, userId, personId);
			if (index < 0) {
				throw new ApiException("参保人不存在");
			}
			ObjectNode person = (ObjectNode) persons.get(index);
			String idCardNo = person.path("idCardNo").asText().toUpperCase(Locale.US);
			FaceCheck passed = null;
			for (FaceCheck check : checks.values()) {
				if (check.passed && check.token.equals(faceToken) && check.userId.equals(userId)
						&& check.idNumber.equals(idCardNo)) {
					passed = check;
				}
			}
			if (passed == null) {
				throw new ApiException("人脸核验未通过或已失效，请重新核验");
			}
			person.put("auth", true);
			person.put("authChannel", "face");
			if (password != null) {
				person.put("sitype", true);
				if (siCardNo != null) {
					person.put("siCardNo", siCardNo);
				}
				synchronized (payPasswords) {
					payPasswords.put(personId, password);
				}
			} else {
				person.put("sitype", false);
				person.put("siTypeCode", SELF_PAY);
				person.put("siTypeName", "自费");
			}
			return "OK";
		});
	}

	/** The call's {personId} among the user's persons. */
	private JsonNode ownPerson(Call call) throws ApiException {

		String personId = call.var("personId");
		for (JsonNode person : state.persons(call.session().userId)) {
			if (person.path("id").asText().equals(personId)) {
				return person;
			}
		}
		throw new ApiException("参保人不存在");
	}

	/** Keeps the person's new pay password (RSA-encrypted, six digits). */
	private String setPayPassword(String personId, String encryptedPassword) throws ApiException {

		String password = key.decrypt(encryptedPassword);
		if (password == null || !password.matches("\\d{6}")) {
			throw new ApiException("密码须为6位数字");
		}
		synchronized (payPasswords) {
			payPasswords.put(personId, password);
		}
		return "OK";
	}

	/** Whether the token is that of a passed face check of this user and ID number (the e-card's face routes). */
	boolean facePassed(String userId, String idCardNo, String token) {

		return passedCheck(userId, idCardNo, token) != null;
	}

	/** The passed face check of this user and ID number with the token, else null. */
	private FaceCheck passedCheck(String userId, String idCardNo, String token) {

		synchronized (faceChecks) {
			for (FaceCheck check : faceChecks.values()) {
				if (check.passed && check.token.equals(token) && check.userId.equals(userId)
						&& check.idNumber.equals(idCardNo.toUpperCase(Locale.US))) {
					return check;
				}
			}
		}
		return null;
	}

	/** The registry's entry of this ID number and name, else null. */
	JsonNode registryEntry(String idCardNo, String name) {

		String id = idCardNo == null ? "" : idCardNo.toUpperCase(Locale.US);
		for (JsonNode entry : seed.path("registry")) {
			if (id.equals(entry.path("idCardNo").asText()) && entry.path("name").asText().equals(name)) {
				return entry;
			}
		}
		return null;
	}

	private static int indexOf(ArrayNode persons, String userId, String personId) {

		for (int i = 0; i < persons.size(); i++) {
			JsonNode person = persons.get(i);
			if (userId.equals(person.path("userId").asText())
					&& person.path("id").asText().equals(personId)) {
				return i;
			}
		}
		return -1;
	}

	private static ObjectNode withoutOwner(JsonNode person) {

		ObjectNode copy = ((ObjectNode) person).deepCopy();
		copy.remove("userId");
		return copy;
	}

	/** The digits of an id such as "p2003", else 0. */
	private static long number(String id) {

		String digits = id.replaceAll("\\D", "");
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}

	/** Whole years since a yyyyMMdd birthday, or -1 (unknown) when there is none. */
	static int age(String birthday) {

		if (birthday == null || !birthday.matches("\\d{8}")) {
			return -1;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		format.setLenient(false);
		format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		Calendar born = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			born.setTime(format.parse(birthday));
		} catch (ParseException e) {
			return -1;
		}
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
		int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
			age--;
		}
		return age < 0 ? -1 : age;
	}
}
