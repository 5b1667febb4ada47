/*
 * Stands in for the app's backend (the stub server) for screens no menu of the app reaches: the
 * city list (city.RegionService), laws and policies by city and category, page by page
 * (law.api.LawService, and the policy text page LawDetailActivity shows), and the designated
 * outpatient institution of an insured person (designated.api.MzPubApi: the person's apply info,
 * the institutions of a district by sign type, and the application, which the apply info then
 * shows), and the employer screens (enterprise.api.EnterpriseApi: the user's linked company
 * accounts, linking one with its tax number and an SMS code sent to its registered phone (the
 * account area's codes), unlinking one, a company's name by code, its basic information and arrears, and the
 * contribution declaration, after which the check answers), and the institutions near a point,
 * nearest first, or those whose name holds a keyword (org.NearByOrgMapActivity.NearByOrgApi). Seeded from
 * stubs/server/data/legacyb.json; applications, links and declarations are kept in memory.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class LegacyBHandlers {

	private static final JsonNodeFactory NODES = JsonNodeFactory.instance;

	private final State state;
	private final JsonNode seed;
	private final int pageSize;
	/** Each person's designated outpatient apply info (persontype, hosnum, hosname, enable). */
	private final Map<String, ObjectNode> applyInfo = new HashMap<String, ObjectNode>();

	/** The linked company accounts of every user: id, userId, companyCode, operatorId, siType. */
	private final List<ObjectNode> companyAuths = new ArrayList<ObjectNode>();
	/** The companies whose contributions of the current period have been declared. */
	private final List<String> declared = new ArrayList<String>();
	/** Sends and checks the SMS codes of linking a company. */
	private AccountHandlers account;

	private LegacyBHandlers(State state) {

		this.state = state;
		this.seed = state.areaSeed("legacyb");
		this.pageSize = seed.path("pageSize").asInt(10);
		for (JsonNode auth : seed.path("companyAuths")) {
			companyAuths.add(((ObjectNode) auth).deepCopy());
		}
		seed.path("mzPubApply").fields().forEachRemaining(e -> applyInfo.put(e.getKey(), ((ObjectNode) e.getValue()).deepCopy()));
	}

	static void register(Router router, State state, AccountHandlers account) {

		final LegacyBHandlers h = new LegacyBHandlers(state);
		h.account = account;
		final String b = StubServer.BASE;

		// 地区字典 -> List<AreaEntity>
		router.post(b + "/city/list.ch", call -> h.seed.path("cities"));

		// 政策法规分类 -> List<SiPolicyCategoryEntity>
		router.post(b + "/policycategory/v1.0/list.action", call -> h.seed.path("policyCategories"));
		// 政策法规（按分类 / 不按分类） -> PaginationEntity<SiPoliciesDto>
		router.post(b + "/policies/v1.0/list/{cityid}/{categoryid}/{pageno}.action",
				call -> h.policies(call.var("cityid"), call.longVar("categoryid", "分类错误"),
						(int) call.longVar("pageno", "页码错误")));
		router.post(b + "/policies/v1.0/list/{cityid}/{pageno}.action",
				call -> h.policies(call.var("cityid"), null, (int) call.longVar("pageno", "页码错误")));
		// 政策法规正文（LawDetailActivity 的网页）-> the policy's title and text as a page
		router.get(b + "/policies/v1.0/getcotent/{id}.action", call -> h.policyContent(call.var("id")));

		// 指定医院申请信息 -> MzPubApplyInfoDto
		router.post(b + "/person/v1.2/queryMzPubApplyInfo/{personid}.do",
				call -> h.applyInfo(call.session().userId, call.var("personid")));
		// 指定医院列表 -> List<ComMzPubHosEntity>
		router.post(b + "/mzpubhos/getList/{hosarea}/{signtype}.do",
				call -> h.hospitals(call.var("hosarea"), call.var("signtype")));
		// 申请指定医院 -> "OK"
		router.post(b + "/person/v1.2/updateMzPubInfo/{personid}/{hosnum}.do",
				call -> h.apply(call.session().userId, call.var("personid"), call.var("hosnum")));

		registerCompany(router, h);

		// 附近的机构 / 机构搜索 -> PaginationEntity<InstitutionDTO>
		router.post(b + "/institutionlbs/v1.0/getAreaList/{cityid}/{locate}/{orgtype}/{pageno}.action",
				call -> h.institutions(call, call.var("locate"), null));
		router.post(b + "/institutionlbs/v1.0/getKeyWordList/{cityid}/{location}/{orgtype}/{pageno}.action",
				call -> h.institutions(call, call.var("location"), call.query("keyword")));
	}

	/**
	 * The city's institutions of the type ("全部" for all) around "longitude,latitude", nearest
	 * first, each with its distance in metres; with a keyword only those whose name holds it.
	 */
	private ObjectNode institutions(Call call, String location, String keyword) throws ApiException {

		int pageNo = (int) call.longVar("pageno", "页码错误");
		String[] point = location.split(",");
		if (pageNo < 1 || point.length != 2) {
			throw new ApiException("参数错误");
		}
		final double lng;
		final double lat;
		try {
			lng = Double.parseDouble(point[0]);
			lat = Double.parseDouble(point[1]);
		} catch (NumberFormatException e) {
			throw new ApiException("位置错误");
		}
		String type = call.var("orgtype");
		List<ObjectNode> found = new ArrayList<ObjectNode>();
		for (JsonNode org : seed.path("institutions")) {
			if (org.path("cityId").asText().equals(call.var("cityid"))
					&& ("全部".equals(type) || org.path("orgtype").asText().equals(type))
					&& (keyword == null || org.path("title").asText().contains(keyword))) {
				ObjectNode dto = ((ObjectNode) org).deepCopy();
				dto.remove("cityId");
				dto.put("distance", String.valueOf(Math.round(metres(lng, lat,
						org.path("location").path(0).asDouble(), org.path("location").path(1).asDouble()))));
				found.add(dto);
			}
		}
		found.sort((x, y) -> Long.compare(x.path("distance").asLong(), y.path("distance").asLong()));
		ObjectNode page = NODES.objectNode();
		page.put("pageNo", pageNo);
		ArrayNode list = page.putArray("list");
		for (int i = (pageNo - 1) * pageSize; i < Math.min(found.size(), pageNo * pageSize); i++) {
			list.add(found.get(i));
		}
		return page;
	}

	/** Great-circle distance in metres. */
	private static double metres(double lng1, double lat1, double lng2, double lat2) {

		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static void registerCompany(Router router, final LegacyBHandlers h) {

		final String c = StubServer.BASE + "/company/v1.0";
		// 已绑定的企业 -> List<CompanyAuthInfoEntity>
		router.post(c + "/list.do", call -> h.companyList(call.session().userId));
		// 校验企业编码与登记的手机号并向其发验证码 CompanyAuthInfoEntity -> "OK"
		router.post(c + "/sendSmsVeriCode.do", call -> {
			JsonNode body = call.body();
			return h.account.sendSms(h.companyPhone(body, body.path("phone").asText()));
		});
		// 凭税号、手机号和验证码绑定企业 CompanyAuthInfoEntity -> "OK"
		router.post(c + "/loginauth.do", call -> h.link(call.session().userId, call.body()));
		// 解除绑定 -> "OK"
		router.post(c + "/deleteauth/{id}.do",
				call -> h.unlink(call.session().userId, call.longVar("id", "认证信息错误")));
		// 企业名称 -> String
		router.post(c + "/companyinfo/{companycode}/{sitype}.do",
				call -> h.company(call.var("companycode"), call.var("sitype")).path("companyName").asText());
		// 企业基本信息 -> CompanyBasicInfo
		router.post(c + "/basicinfo/{companycode}/{operatorid}/{sitype}.do", call -> {
			JsonNode company = h.linked(call);
			ObjectNode info = NODES.objectNode();
			for (String field : new String[] {"companyName", "companyCode", "taxNo", "operatorName", "phone"}) {
				info.set(field, company.path(field));
			}
			return info;
		});
		// 欠费查询 -> CompanyArrearage
		router.post(c + "/arrearage/{companycode}/{operatorid}/{sitype}.do", call -> h.linked(call).path("arrearage"));
		// 核定查询 -> CompanyCheck (only once declared)
		router.post(c + "/check/{companycode}/{operatorid}/{sitype}.do", call -> {
			JsonNode company = h.linked(call);
			synchronized (h) {
				if (!h.declared.contains(company.path("companyCode").asText())) {
					throw new ApiException("本期尚未申报，暂无核定信息");
				}
			}
			return company.path("check");
		});
		// 申报 -> "OK"
		router.post(c + "/apply/{companycode}/{operatorid}/{sitype}.do", call -> {
			String code = h.linked(call).path("companyCode").asText();
			synchronized (h) {
				if (h.declared.contains(code)) {
					throw new ApiException("本期已申报，请勿重复提交");
				}
				h.declared.add(code);
			}
			return "OK";
		});
	}

	private JsonNode company(String code, String siType) throws ApiException {

		for (JsonNode company : seed.path("companies")) {
			if (company.path("companyCode").asText().equals(code) && company.path("siType").asText().equals(siType)) {
				return company;
			}
		}
		throw new ApiException("未查询到该企业");
	}

	/** The company the path names, which must be linked to the user under that operator. */
	private synchronized JsonNode linked(Call call) throws ApiException {

		String userId = call.session().userId;
		for (ObjectNode auth : companyAuths) {
			if (auth.path("userId").asText().equals(userId)
					&& auth.path("companyCode").asText().equals(call.var("companycode"))
					&& auth.path("operatorId").asText().equals(call.var("operatorid"))
					&& auth.path("siType").asText().equals(call.var("sitype"))) {
				return company(call.var("companycode"), call.var("sitype"));
			}
		}
		throw new ApiException("未绑定该企业");
	}

	/** enterprise.data.CompanyAuthInfoEntity for each company the user has linked. */
	private synchronized ArrayNode companyList(String userId) throws ApiException {

		ArrayNode result = NODES.arrayNode();
		for (ObjectNode auth : companyAuths) {
			if (auth.path("userId").asText().equals(userId)) {
				JsonNode company = company(auth.path("companyCode").asText(), auth.path("siType").asText());
				ObjectNode entity = result.addObject();
				entity.set("id", auth.path("id"));
				entity.set("companyCode", auth.path("companyCode"));
				entity.set("companyName", company.path("companyName"));
				entity.set("taxNo", company.path("taxNo"));
				entity.set("operatorId", auth.path("operatorId"));
				entity.set("operatorName", company.path("operatorName"));
				entity.set("phone", company.path("phone"));
				entity.set("siType", auth.path("siType"));
			}
		}
		return result;
	}

	/** The phone of the company the entity names (code and SI type), which must be the one given. */
	private String companyPhone(JsonNode entity, String phone) throws ApiException {

		JsonNode company = company(entity.path("companyCode").asText(), entity.path("siType").asText());
		if (!company.path("phone").asText().equals(phone)) {
			throw new ApiException("手机号与企业登记的手机号不一致");
		}
		return phone;
	}

	/** Links the company to the user once its tax number, phone and the SMS code sent to that phone match. */
	private synchronized String link(String userId, JsonNode entity) throws ApiException {

		String code = entity.path("companyCode").asText();
		String siType = entity.path("siType").asText();
		if (!company(code, siType).path("taxNo").asText().equalsIgnoreCase(entity.path("taxNo").asText())) {
			throw new ApiException("税号与企业不符");
		}
		String phone = companyPhone(entity, entity.path("phone").asText());
		long id = 0;
		for (ObjectNode auth : companyAuths) {
			if (auth.path("userId").asText().equals(userId) && auth.path("companyCode").asText().equals(code)
					&& auth.path("siType").asText().equals(siType)) {
				throw new ApiException("已绑定该企业");
			}
			id = Math.max(id, auth.path("id").asLong());
		}
		account.takeSmsCode(phone, entity.path("smsCode").asText(null));
		ObjectNode auth = NODES.objectNode();
		auth.put("id", id + 1);
		auth.put("userId", userId);
		auth.put("companyCode", code);
		auth.put("operatorId", "op" + (id + 1));
		auth.put("siType", siType);
		companyAuths.add(auth);
		return "OK";
	}

	private synchronized String unlink(String userId, long id) throws ApiException {

		for (ObjectNode auth : companyAuths) {
			if (auth.path("id").asLong() == id && auth.path("userId").asText().equals(userId)) {
				companyAuths.remove(auth);
				return "OK";
			}
		}
		throw new ApiException("认证信息不存在");
	}

	private Call.Raw policyContent(String id) {

		for (JsonNode policy : seed.path("policies")) {
			if (policy.path("id").asText().equals(id)) {
				String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + policy.path("title").asText()
						+ "</title></head><body><h3>" + policy.path("title").asText() + "</h3><p>"
						+ policy.path("content").asText() + "</p></body></html>";
				return new Call.Raw(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
			}
		}
		return new Call.Raw(404, "text/plain;charset=UTF-8", "政策不存在".getBytes(StandardCharsets.UTF_8));
	}

	/** function.pagination.PaginationEntity of law.data.SiPoliciesDto, newest first. */
	private ObjectNode policies(String cityId, Long categoryId, int pageNo) throws ApiException {

		if (pageNo < 1) {
			throw new ApiException("页码错误");
		}
		List<JsonNode> found = new ArrayList<JsonNode>();
		for (JsonNode policy : seed.path("policies")) {
			if (policy.path("cityId").asText().equals(cityId)
					&& (categoryId == null || policy.path("categoryId").asLong() == categoryId)) {
				found.add(policy);
			}
		}
		found.sort((x, y) -> Long.compare(y.path("publishDate").asLong(), x.path("publishDate").asLong()));
		ObjectNode page = NODES.objectNode();
		page.put("pageNo", pageNo);
		ArrayNode list = page.putArray("list");
		for (int i = (pageNo - 1) * pageSize; i < Math.min(found.size(), pageNo * pageSize); i++) {
			ObjectNode dto = list.addObject();
			dto.set("id", found.get(i).path("id"));
			dto.set("title", found.get(i).path("title"));
			dto.set("publishDate", found.get(i).path("publishDate"));
		}
		return page;
	}

	/** The person must be one of the signed-in user's insured persons. */
	private void ownPerson(String userId, String personId) throws ApiException {

		for (JsonNode person : state.persons(userId)) {
			if (personId.equals(person.path("id").asText())) {
				return;
			}
		}
		throw new ApiException("参保人不存在");
	}

	/** designated.data.MzPubApplyInfoDto: the apply info, and whether it may be changed. */
	private synchronized ObjectNode applyInfo(String userId, String personId) throws ApiException {

		ownPerson(userId, personId);
		ObjectNode stored = applyInfo.get(personId);
		if (stored == null) {
			throw new ApiException("该参保人无门诊统筹信息");
		}
		ObjectNode dto = NODES.objectNode();
		ObjectNode info = dto.putObject("mzPubApplyInfo");
		info.set("persontype", stored.path("persontype"));
		info.set("hosnum", stored.path("hosnum"));
		info.set("hosname", stored.path("hosname"));
		dto.put("enable", stored.path("enable").asBoolean());
		return dto;
	}

	/** The district's institutions that take the sign type (zgsign, jmsign, or all). */
	private ArrayNode hospitals(String area, String signType) throws ApiException {

		if (!"all".equals(signType) && !"zgsign".equals(signType) && !"jmsign".equals(signType)) {
			throw new ApiException("签约类型错误");
		}
		ArrayNode result = NODES.arrayNode();
		for (JsonNode hos : seed.path("mzPubHospitals")) {
			if (hos.path("hosArea").asText().equals(area)
					&& ("all".equals(signType) || hos.path(signType).asBoolean())) {
				result.add(hos);
			}
		}
		return result;
	}

	/** Sets the person's designated institution, if the record may be changed and takes it. */
	private synchronized String apply(String userId, String personId, String hosNum) throws ApiException {

		ownPerson(userId, personId);
		ObjectNode stored = applyInfo.get(personId);
		if (stored == null || !stored.path("enable").asBoolean()) {
			throw new ApiException("当前不能申请定点医疗机构");
		}
		String sign = "职工".equals(stored.path("persontype").asText()) ? "zgsign" : "jmsign";
		for (JsonNode hos : seed.path("mzPubHospitals")) {
			if (hos.path("hosNum").asText().equals(hosNum)) {
				if (!hos.path(sign).asBoolean()) {
					throw new ApiException("该医疗机构不受理此类人员");
				}
				stored.put("hosnum", hosNum);
				stored.set("hosname", hos.path("hosName"));
				return "OK";
			}
		}
		throw new ApiException("医疗机构不存在");
	}
}
