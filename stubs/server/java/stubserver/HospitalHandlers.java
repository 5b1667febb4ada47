/*
 * Stands in for the app's backend (the stub server): hospitals and registration - hospital and
 * area lists, hospital detail pages, divisions and departments, doctors and their schedules and
 * time slots, search, favourite hospitals and doctors, and bookings that are made, read and
 * cancelled (HospitalListActivity.HospitalApi, DepartmentActivity.DepartmentApi,
 * DoctorListNoFilterActivity.DoctorScheduleService, DoctorDetailActivity.DoctorApi,
 * SearchActivity / *SearchListActivity search services, RegConfirmActivity.RegisterApi,
 * AppointService, FavoriteApi's hospital and doctor lists, the recent-hospital list). It is the one
 * store of bookings: OrderHandlers lists, presettles and marks them paid through of(state). It
 * starts from stubs/server/data/hospital.json.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;

final class HospitalHandlers {

	private static final JsonNodeFactory NODES = JsonNodeFactory.instance;

	/** Each server's bookings, so the order and payment handlers list and pay the same ones. */
	private static final Map<State, HospitalHandlers> BY_STATE =
			java.util.Collections.synchronizedMap(new WeakHashMap<State, HospitalHandlers>());

	/** Rows a page of a paged list holds. */
	private static final int PAGE_SIZE = 10;
	/** Rows of each kind a grouped search answers (SearchResultActivity offers "more" from three). */
	private static final int GROUP_SIZE = 3;

	/** Seed fields of a hospital that are the server's own and not part of HisHospitalEntity. */
	private static final String[] HOSPITAL_PRIVATE = {"categoryCode", "payMethods"};

	private static final List<String> GRADES =
			java.util.Arrays.asList("threeAGrade", "threeGrade", "twoGrade", "oneGrade", "othersGrade");
	private static final List<String> TITLES =
			java.util.Arrays.asList("chiefPhysician", "deputyChiefPhysician", "physician");

	/** Registration status (HisRegisterEntity.regStatus): booked, seen, cancelled. */
	private static final int REG_BOOKED = 0;
	private static final int REG_CANCELLED = 2;

	/** Payment status (HisRegisterEntity.paymentStatus) after a paid booking is cancelled. */
	private static final int PAY_REFUNDING = 4;

	private final State state;
	private final JsonNode seed;
	/** Midnight of the day the server started: schedule days count from it. */
	private final LocalDate today = LocalDate.now();

	/** Every booking ever made, by id (cancelled ones stay, with their status). */
	private final Map<Long, ObjectNode> bookings = new HashMap<Long, ObjectNode>();
	/** The owner of each booking. */
	private final Map<Long, String> bookingUsers = new HashMap<Long, String>();
	/** Time slot ids held by an active booking. */
	private final Set<String> takenSlots = new HashSet<String>();
	private long nextBookingId = 10001;

	private HospitalHandlers(State state) {

		this.state = state;
		this.seed = state.areaSeed("hospital");
		for (JsonNode b : seed.path("bookings")) {
			JsonNode schedule;
			try {
				schedule = schedule(b.path("scheduleId").asLong());
			} catch (ApiException e) {
				throw new IllegalStateException("hospital seed inconsistent: " + e.getMessage(), e);
			}
			String slotId = slotId(schedule, b.path("slot").asInt());
			ObjectNode booking = newBooking(b.path("id").asLong(), b.path("userId").asText(),
					b.path("personId").asText(), schedule, slotId, b);
			booking.put("paymentStatus", b.path("paymentStatus").asInt());
			// As book() leaves it: the hospital's number once it has the booking (paid, or paid
			// at its window), and a unified order id for a booking paid online.
			if (b.path("paymentMethod").asInt() == 0 || b.path("paymentStatus").asInt() >= 2) {
				booking.put("hosRegid", "GH" + booking.path("id").asLong());
			}
			if (b.path("paymentMethod").asInt() != 0) {
				booking.put("unifiedOrderId", "RO" + booking.path("id").asLong());
			}
			applyMedicalType(booking, b.path("userId").asText(), b.path("personId").asText(), b.path("medicalType").asText(""));
			for (String cost : new String[] {"pubCost", "payCost", "ownCost"}) {
				booking.set(cost, b.path(cost));
			}
		}
	}

	/** The bookings of the server that holds this state (null before register). */
	static HospitalHandlers of(State state) {

		return BY_STATE.get(state);
	}

	static void register(Router router, State state) {

		final HospitalHandlers h = new HospitalHandlers(state);
		BY_STATE.put(state, h);
		final String b = StubServer.BASE;

		// ---- hospitals ----
		// 医院列表 (body HospitalFilter) -> PaginationEntity<HisHospitalEntity>
		router.post(b + "/hospital/v1.0/list/{cityid}/{order}/{pageno}.action", call -> h.hospitalList(call));
		// 城市的行政区划 -> List<AreaEntity>
		router.post(b + "/city/v1.0/list/{cityid}.ch", call -> h.seed.path("areas").path(call.var("cityid")).isArray()
				? h.seed.path("areas").path(call.var("cityid")) : NODES.arrayNode());
		// 医院详情 -> HisHospitalEntity
		router.post(b + "/hospital/v1.0/get/{hosid}.action",
				call -> publicHospital(h.hospital(call.longVar("hosid", "医院编号错误"))));
		// 医院简介、特色科室 (web pages)
		router.get(b + "/hospital/v1.0/get/introduction/{hosid}.action",
				call -> h.page(call, "introduction", "医院简介"));
		router.get(b + "/hospital/v1.0/get/specialdept/{hosid}.action",
				call -> h.page(call, "specialDept", "特色科室"));
		// 关注医院 -> "OK"; 是否关注 -> Boolean
		router.post(b + "/favorhos/v1.0/add/{hosid}.do", call -> h.favor(call, "hospitals",
				h.hospital(call.longVar("hosid", "医院编号错误")).path("id").asLong(), true));
		router.post(b + "/favorhos/v1.0/delete/{hosid}.do", call -> h.favor(call, "hospitals",
				call.longVar("hosid", "医院编号错误"), false));
		router.post(b + "/favorhos/v1.0/isfavor/{hosid}.do", call -> h.isFavor(call, "hospitals",
				call.longVar("hosid", "医院编号错误")));
		// 收藏的医院 -> List<HisHospitalEntity>
		router.post(b + "/favorhos/v1.0/list.do", call -> {
			ArrayNode result = NODES.arrayNode();
			for (long id : h.favouriteIds(call, "hospitals")) {
				result.add(publicHospital(h.hospital(id)));
			}
			return result;
		});
		// 有预约的医院 (最近就诊的在前), 只含开通该业务的 -> List<HisHospitalEntity>
		router.post(b + "/hospital/v1.1/getRegedListByOpenType/{openType}/{patientid}.do", call -> h.regedHospitals(call));

		// ---- departments ----
		// 科室大类 -> List<DivisionEntity>
		router.post(b + "/division/v1.0/list/{hosid}.action", call -> {
			long hosId = h.hospital(call.longVar("hosid", "医院编号错误")).path("id").asLong();
			ArrayNode result = NODES.arrayNode();
			for (JsonNode d : h.seed.path("divisions")) {
				if (d.path("hosId").asLong() == hosId) {
					result.add(NODES.objectNode().put("id", d.path("id").asLong()).put("name", d.path("name").asText()));
				}
			}
			return result;
		});
		// 科室大类下的医院科室 -> List<HisDepartmentEntity>
		router.post(b + "/hisdept/v1.0/list/{hosid}/{divisionid}.action", call -> {
			long hosId = call.longVar("hosid", "医院编号错误");
			long divisionId = call.longVar("divisionid", "科室编号错误");
			return h.departments(d -> d.path("hosId").asLong() == hosId && d.path("divisionId").asLong() == divisionId);
		});
		// 医生出诊的科室 -> List<HisDepartmentEntity>
		router.post(b + "/hisdept/v1.0/list/{doctid}.action", call -> {
			JsonNode doctor = h.doctor(call.longVar("doctid", "医生编号错误"));
			return h.departments(d -> contains(doctor.path("depts"), d.path("id").asLong()));
		});

		// ---- doctors and schedules ----
		// 医生列表 (body DoctorFilterData) -> PaginationEntity<HisDoctorEntity>
		router.post(b + "/doctor/v1.0/list/{type}/{deptid}/{order}/{pageno}.action", call -> h.doctorList(call));
		// 医生详情 -> HisDoctorEntity
		router.post(b + "/doctor/v1.0/get/{doctorid}.action",
				call -> h.publicDoctor(h.doctor(call.longVar("doctorid", "医生编号错误")), null));
		// 今后几天有号的日期 -> List<Date>
		router.post(b + "/schedule/v1.0/list/day/{type}/{deptid}/{days}.action", call -> {
			Set<Long> depts = h.deptScope(call.var("type"), call.longVar("deptid", "科室编号错误"));
			long days = call.longVar("days", "天数错误");
			return h.dates(s -> depts.contains(s.path("deptId").asLong())
					&& s.path("day").asLong() >= 0 && s.path("day").asLong() <= days);
		});
		// 某月有号的日期 -> List<Date>
		router.post(b + "/schedule/v1.0/list/month/{deptid}/{year}/{month}.action", call -> {
			long deptId = call.longVar("deptid", "科室编号错误");
			long year = call.longVar("year", "年份错误");
			long month = call.longVar("month", "月份错误");
			return h.dates(s -> {
				LocalDate date = h.today.plusDays(s.path("day").asLong());
				return s.path("deptId").asLong() == deptId && s.path("day").asLong() >= 0
						&& date.getYear() == year && date.getMonthValue() == month;
			});
		});
		// 医生在某科室的排班 -> PaginationEntity<HisScheduleEntity>
		router.post(b + "/schedule/v1.1/list/{hosid}/{deptid}/{doctid}/{pageno}.action", call -> {
			long deptId = call.longVar("deptid", "科室编号错误");
			long doctId = call.longVar("doctid", "医生编号错误");
			List<JsonNode> rows = new ArrayList<JsonNode>();
			for (JsonNode s : h.seed.path("schedules")) {
				if (s.path("deptId").asLong() == deptId && s.path("doctId").asLong() == doctId
						&& s.path("day").asLong() >= 0) {
					rows.add(h.publicSchedule(s));
				}
			}
			rows.sort(Comparator.comparingLong((JsonNode s) -> s.path("seeDate").asLong())
					.thenComparing(s -> s.path("noon").asText()));
			return page(rows, (int) call.longVar("pageno", "页码错误"));
		});
		// 排班的可约时段 -> List<HisTimeIntervalEntity>
		router.post(b + "/timeinterval/v1.0/list/{scheduleid}.action", call -> {
			JsonNode schedule = h.schedule(call.longVar("scheduleid", "排班编号错误"));
			if (schedule.path("stopped").asBoolean()) {
				throw new ApiException("该排班已停诊");
			}
			ArrayNode result = NODES.arrayNode();
			for (int i = 1; i <= schedule.path("slots").asInt(); i++) {
				String id = slotId(schedule, i);
				if (!h.isTaken(id)) {
					result.add(NODES.objectNode().put("id", id).put("beginTime", slotTime(schedule, i - 1))
							.put("endTime", slotTime(schedule, i)));
				}
			}
			return result;
		});
		// 关注医生 -> "OK"; 取消关注 (the doctor's id) -> "OK"; 是否关注 -> Boolean
		router.post(b + "/favordoctor/v1.0/add/{doctid}.do", call -> h.favor(call, "doctors",
				h.doctor(call.longVar("doctid", "医生编号错误")).path("id").asLong(), true));
		router.post(b + "/favordoctor/v1.0/delete/{favorid}.do", call -> h.favor(call, "doctors",
				call.longVar("favorid", "医生编号错误"), false));
		router.post(b + "/favordoctor/v1.0/isfavor/{doctid}.do", call -> h.isFavor(call, "doctors",
				call.longVar("doctid", "医生编号错误")));
		// 收藏的医生 -> List<HisDoctorEntity>
		router.post(b + "/favordoctor/v1.0/list.do", call -> {
			ArrayNode result = NODES.arrayNode();
			for (long id : h.favouriteIds(call, "doctors")) {
				result.add(h.publicDoctor(h.doctor(id), null));
			}
			return result;
		});

		// ---- search ----
		// 分组搜索 (body FilterDTO) -> SResultDTO with the first page of each kind
		router.post(b + "/search/v1.0/search/group.action", call -> h.search(call.body(), 1, true));
		// 按类别搜索 (body FilterDTO) -> SResultDTO with one page of the filter's kind
		router.post(b + "/search/v1.0/search/{pageno}.action",
				call -> h.search(call.body(), (int) call.longVar("pageno", "页码错误"), false));

		// ---- booking ----
		// 医院挂号的支付方式 -> List<PayMethodEntity>
		router.post(b + "/paymethod/v1.2/regster/{hosid}/{scheduleid}.do", call -> {
			JsonNode hospital = h.hospital(call.longVar("hosid", "医院编号错误"));
			h.schedule(call.longVar("scheduleid", "排班编号错误"));
			ArrayNode result = NODES.arrayNode();
			for (JsonNode id : hospital.path("payMethods")) {
				result.add(NODES.objectNode().put("id", id.asInt()));
			}
			return result;
		});
		// 参保类型的医疗类别 -> List<MdicalTypeEntity>
		router.post(b + "/mdicaltype/v1.0/getList/{sitypeCode}.do", call -> {
			JsonNode types = h.seed.path("medicalTypes").path(call.var("sitypeCode"));
			return types.isArray() ? types : NODES.arrayNode();
		});
		// 挂号 (body AppointmentInfo) -> HisRegisterEntity
		router.post(b + "/register/v1.5/regist.do", call -> h.book(call));
		// 挂号详情 -> HisRegisterEntity
		router.post(b + "/register/v1.0/get/{id}.do", call -> h.ownBooking(call).deepCopy());
		// 取消挂号 -> "OK"
		router.post(b + "/register/v1.0/cancel/{id}.do", call -> h.cancel(call));
	}

	// ---- hospitals ----

	private ObjectNode hospitalList(Call call) throws ApiException {

		long cityId = call.longVar("cityid", "城市编码错误");
		String order = call.var("order");
		int pageNo = (int) call.longVar("pageno", "页码错误");
		JsonNode filter = call.body();
		List<JsonNode> rows = new ArrayList<JsonNode>();
		for (JsonNode hos : seed.path("hospitals")) {
			if (hos.path("cityId").asLong() == cityId && matchesHospitalFilter(hos, filter)) {
				rows.add(hos);
			}
		}
		rows.sort(hospitalOrder(order));
		List<JsonNode> result = new ArrayList<JsonNode>();
		for (JsonNode hos : rows) {
			result.add(publicHospital(hos));
		}
		return page(result, pageNo);
	}

	/** HospitalFilter / FilterDTO: category, grade and area; a missing criterion matches all. */
	private static boolean matchesHospitalFilter(JsonNode hos, JsonNode filter) {

		String category = filter.path("hosCategory").asText("");
		String grade = filter.path("hosGrade").asText("");
		String areaId = filter.path("areaId").asText("");
		return (category.isEmpty() || category.equals(hos.path("categoryCode").asText()))
				&& (grade.isEmpty() || grade.equals(hos.path("hosGrade").asText()))
				&& (areaId.isEmpty() || areaId.equals(hos.path("areaId").asText()));
	}

	/**
	 * HosOrderType: "register" and "report" put the hospitals that offer that service first,
	 * "grade" goes from the highest grade down; ties and "hosdefault" keep the seed's orders.
	 */
	private static Comparator<JsonNode> hospitalOrder(String order) {

		Comparator<JsonNode> byOrders = Comparator.comparingInt(hos -> hos.path("orders").asInt());
		switch (order == null ? "" : order) {
			case "register":
				return Comparator.comparing((JsonNode hos) -> !hos.path("regOpened").asBoolean()).thenComparing(byOrders);
			case "report":
				return Comparator.comparing((JsonNode hos) -> !hos.path("reportOpened").asBoolean()).thenComparing(byOrders);
			case "grade":
				return Comparator.comparingInt((JsonNode hos) -> rank(GRADES, hos.path("hosGrade").asText()))
						.thenComparing(byOrders);
			default:
				return byOrders;
		}
	}

	private JsonNode hospital(long id) throws ApiException {

		for (JsonNode hos : seed.path("hospitals")) {
			if (hos.path("id").asLong() == id) {
				return hos;
			}
		}
		throw new ApiException("医院不存在");
	}

	/** HisHospitalEntity: the seed's hospital without the server's own fields. */
	private static ObjectNode publicHospital(JsonNode hos) {

		ObjectNode copy = ((ObjectNode) hos).deepCopy();
		copy.remove(java.util.Arrays.asList(HOSPITAL_PRIVATE));
		return copy;
	}

	/** A small HTML page with one text of the hospital. */
	private Call.Raw page(Call call, String field, String title) throws ApiException {

		JsonNode hos = hospital(call.longVar("hosid", "医院编号错误"));
		String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body>"
				+ "<h3>" + escape(hos.path("name").asText()) + "</h3><p>" + escape(hos.path(field).asText("暂无"))
				+ "</p></body></html>";
		return new Call.Raw(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String text) {

		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---- favourites ----

	/**
	 * The user's favourites of one kind ("hospitals": ids, "doctors": HisDoctorEntity rows), kept
	 * by the clinic area that lists them.
	 */
	private ArrayNode favourites(Call call, String kind) {

		ClinicHandlers clinic = ClinicHandlers.of(state);
		if (clinic == null) {
			throw new IllegalStateException("clinic area not registered");
		}
		return clinic.favourites(call.session().userId, kind);
	}

	private static long favouriteId(JsonNode item) {

		return item.isObject() ? item.path("id").asLong() : item.asLong();
	}

	/** Adds (once) or removes the hospital or doctor; the answer is "OK". */
	private String favor(Call call, String kind, long id, boolean add) throws ApiException {

		ArrayNode items = favourites(call, kind);
		JsonNode row = add && "doctors".equals(kind) ? publicDoctor(doctor(id), null) : NODES.numberNode(id);
		synchronized (ClinicHandlers.of(state)) {
			for (int i = items.size() - 1; i >= 0; i--) {
				if (favouriteId(items.get(i)) == id) {
					items.remove(i);
				}
			}
			if (add) {
				items.add(row);
			}
		}
		return "OK";
	}

	/** The ids of the user's favourites of one kind, in the order they were added. */
	private List<Long> favouriteIds(Call call, String kind) {

		ArrayNode items = favourites(call, kind);
		List<Long> ids = new ArrayList<Long>();
		synchronized (ClinicHandlers.of(state)) {
			for (JsonNode item : items) {
				ids.add(favouriteId(item));
			}
		}
		return ids;
	}

	private boolean isFavor(Call call, String kind, long id) {

		ArrayNode items = favourites(call, kind);
		synchronized (ClinicHandlers.of(state)) {
			for (JsonNode item : items) {
				if (favouriteId(item) == id) {
					return true;
				}
			}
		}
		return false;
	}

	/** HosOrderType -> the HisHospitalEntity flag of the service it opens a hospital list for. */
	private static final Map<String, String> OPENED_FLAGS = new HashMap<String, String>();
	static {
		OPENED_FLAGS.put("register", "regOpened");
		OPENED_FLAGS.put("offerNo", "regOpened");
		OPENED_FLAGS.put("report", "reportOpened");
		OPENED_FLAGS.put("recipe", "balanceOpened");
		OPENED_FLAGS.put("inPrePay", "inPrePayOpened");
	}

	/**
	 * The hospitals where the user's person has bookings that are not cancelled, the one of the
	 * latest visit first (ties in the seed's order), each once, that offer the service of the
	 * open type.
	 */
	private List<JsonNode> regedHospitals(Call call) throws ApiException {

		String personId = call.var("patientid");
		boolean own = false;
		for (JsonNode p : state.persons(call.session().userId)) {
			own |= p.path("id").asText().equals(personId);
		}
		if (!own) {
			throw new ApiException("就诊人不存在");
		}
		String flag = OPENED_FLAGS.get(call.var("openType"));
		List<ObjectNode> visits = new ArrayList<ObjectNode>();
		for (ObjectNode booking : bookingsOf(call.session().userId)) {
			if (personId.equals(booking.path("patientId").asText()) && booking.path("regStatus").asInt() != REG_CANCELLED) {
				visits.add(booking);
			}
		}
		List<JsonNode> hospitals = new ArrayList<JsonNode>();
		for (ObjectNode visit : visits) {
			JsonNode hos = hospital(visit.path("hosId").asLong());
			if (!hospitals.contains(hos) && (flag == null || hos.path(flag).asBoolean())) {
				hospitals.add(hos);
			}
		}
		hospitals.sort(Comparator.comparingLong((JsonNode hos) -> -latestVisit(visits, hos))
				.thenComparingInt(hos -> hos.path("orders").asInt()));
		List<JsonNode> result = new ArrayList<JsonNode>();
		for (JsonNode hos : hospitals) {
			result.add(publicHospital(hos));
		}
		return result;
	}

	private static long latestVisit(List<ObjectNode> visits, JsonNode hospital) {

		long latest = Long.MIN_VALUE;
		for (ObjectNode visit : visits) {
			if (visit.path("hosId").asLong() == hospital.path("id").asLong()) {
				latest = Math.max(latest, visit.path("seenDate").asLong());
			}
		}
		return latest;
	}

	// ---- departments ----

	private ArrayNode departments(Predicate<JsonNode> which) {

		ArrayNode result = NODES.arrayNode();
		for (JsonNode d : seed.path("departments")) {
			if (which.test(d)) {
				result.add(publicDepartment(d));
			}
		}
		return result;
	}

	/** HisDepartmentEntity */
	private static ObjectNode publicDepartment(JsonNode d) {

		return NODES.objectNode().put("id", d.path("id").asLong()).put("name", d.path("name").asText())
				.put("hosId", d.path("hosId").asLong());
	}

	private JsonNode department(long id) throws ApiException {

		for (JsonNode d : seed.path("departments")) {
			if (d.path("id").asLong() == id) {
				return d;
			}
		}
		throw new ApiException("科室不存在");
	}

	/**
	 * The hospital departments a doctor list covers: type 0 names one hospital department, type 1
	 * a standard department (every hospital department of that kind).
	 */
	private Set<Long> deptScope(String type, long deptId) {

		Set<Long> ids = new HashSet<Long>();
		for (JsonNode d : seed.path("departments")) {
			long id = d.path("id").asLong();
			if ("1".equals(type) ? d.path("baseDeptId").asLong() == deptId : id == deptId) {
				ids.add(id);
			}
		}
		return ids;
	}

	// ---- doctors and schedules ----

	private JsonNode doctor(long id) throws ApiException {

		for (JsonNode d : seed.path("doctors")) {
			if (d.path("id").asLong() == id) {
				return d;
			}
		}
		throw new ApiException("医生不存在");
	}

	/**
	 * HisDoctorEntity. deptName is the department of the list it is shown in (one of the scope),
	 * else the doctor's first; appoint tells whether any of those schedules still takes bookings.
	 */
	private ObjectNode publicDoctor(JsonNode d, Set<Long> scope) throws ApiException {

		Long deptId = null;
		for (JsonNode id : d.path("depts")) {
			if (deptId == null && (scope == null || scope.contains(id.asLong()))) {
				deptId = id.asLong();
			}
		}
		ObjectNode result = NODES.objectNode();
		result.put("id", d.path("id").asLong());
		result.put("name", d.path("name").asText());
		result.put("title", d.path("title").asText());
		result.set("imgUrl", d.path("imgUrl").isMissingNode() ? NODES.nullNode() : d.path("imgUrl"));
		result.set("skills", d.path("skills"));
		result.set("introduction", d.path("introduction"));
		result.put("hosId", d.path("hosId").asLong());
		result.put("hosName", hospital(d.path("hosId").asLong()).path("name").asText());
		result.put("deptName", deptId == null ? null : department(deptId).path("name").asText());
		boolean appoint = false;
		for (JsonNode s : seed.path("schedules")) {
			if (s.path("doctId").asLong() == d.path("id").asLong()
					&& (scope == null || scope.contains(s.path("deptId").asLong()))
					&& status(s) == 1) {
				appoint = true;
			}
		}
		result.put("appoint", appoint);
		return result;
	}

	private ObjectNode doctorList(Call call) throws ApiException {

		Set<Long> scope = deptScope(call.var("type"), call.longVar("deptid", "科室编号错误"));
		String order = call.var("order");
		int pageNo = (int) call.longVar("pageno", "页码错误");
		JsonNode filter = call.body();
		String title = filter.path("doctorTitle").asText("");
		String grade = filter.path("hosGrade").asText("");
		String seeDate = filter.path("seeDate").asText("");
		List<JsonNode> rows = new ArrayList<JsonNode>();
		for (JsonNode d : seed.path("doctors")) {
			boolean inScope = false;
			for (JsonNode id : d.path("depts")) {
				inScope |= scope.contains(id.asLong());
			}
			if (inScope && (title.isEmpty() || title.equals(d.path("titleCode").asText()))
					&& (grade.isEmpty() || grade.equals(hospital(d.path("hosId").asLong()).path("hosGrade").asText()))
					&& (seeDate.isEmpty() || seesOn(d, scope, seeDate))) {
				rows.add(d);
			}
		}
		rows.sort(doctorOrder(order));
		List<JsonNode> result = new ArrayList<JsonNode>();
		for (JsonNode d : rows) {
			result.add(publicDoctor(d, scope));
		}
		return page(result, pageNo);
	}

	/** DoctorOrderType / FilterDTO.OrderType: by title, by the hospital's grade, else as seeded. */
	private Comparator<JsonNode> doctorOrder(String order) {

		Comparator<JsonNode> byId = Comparator.comparingLong(d -> d.path("id").asLong());
		if ("title".equals(order)) {
			return Comparator.comparingInt((JsonNode d) -> rank(TITLES, d.path("titleCode").asText())).thenComparing(byId);
		}
		if ("hosgrade".equals(order) || "grade".equals(order)) {
			return Comparator.comparingInt((JsonNode d) -> {
				try {
					return rank(GRADES, hospital(d.path("hosId").asLong()).path("hosGrade").asText());
				} catch (ApiException e) {
					return GRADES.size();
				}
			}).thenComparing(byId);
		}
		return byId;
	}

	/** Whether the doctor has a schedule in the scope on the day "yyyy-MM-dd". */
	private boolean seesOn(JsonNode doctor, Set<Long> scope, String seeDate) throws ApiException {

		LocalDate date;
		try {
			date = LocalDate.parse(seeDate);
		} catch (RuntimeException e) {
			throw new ApiException("就诊日期格式错误");
		}
		for (JsonNode s : seed.path("schedules")) {
			if (s.path("doctId").asLong() == doctor.path("id").asLong() && scope.contains(s.path("deptId").asLong())
					&& today.plusDays(s.path("day").asLong()).equals(date)) {
				return true;
			}
		}
		return false;
	}

	private JsonNode schedule(long id) throws ApiException {

		for (JsonNode s : seed.path("schedules")) {
			if (s.path("id").asLong() == id) {
				return s;
			}
		}
		throw new ApiException("排班不存在");
	}

	/** HisScheduleEntity.status: 0 stopped, 1 bookable, 2 fully booked. */
	private synchronized int status(JsonNode schedule) {

		if (schedule.path("stopped").asBoolean()) {
			return 0;
		}
		for (int i = 1; i <= schedule.path("slots").asInt(); i++) {
			if (!takenSlots.contains(slotId(schedule, i))) {
				return 1;
			}
		}
		return 2;
	}

	private synchronized boolean isTaken(String slotId) {

		return takenSlots.contains(slotId);
	}

	/** HisScheduleEntity */
	private ObjectNode publicSchedule(JsonNode s) throws ApiException {

		ObjectNode result = NODES.objectNode();
		result.put("id", s.path("id").asLong());
		result.put("hosId", department(s.path("deptId").asLong()).path("hosId").asLong());
		result.put("deptId", s.path("deptId").asLong());
		result.put("doctId", s.path("doctId").asLong());
		result.put("seeDate", millis(s));
		result.put("noon", s.path("noon").asText());
		result.put("reglevlName", s.path("reglevlName").asText());
		result.put("regFee", s.path("regFee").decimalValue());
		result.put("status", status(s));
		return result;
	}

	/** The distinct days (as epoch millis of their midnight) of the schedules that match, in order. */
	private ArrayNode dates(Predicate<JsonNode> which) {

		Set<Long> days = new java.util.TreeSet<Long>();
		for (JsonNode s : seed.path("schedules")) {
			if (which.test(s)) {
				days.add(millis(s));
			}
		}
		ArrayNode result = NODES.arrayNode();
		days.forEach(result::add);
		return result;
	}

	private long millis(JsonNode schedule) {

		return today.plusDays(schedule.path("day").asLong()).atStartOfDay(ZoneId.systemDefault())
				.toInstant().toEpochMilli();
	}

	/** The id of the schedule's n-th time slot (1-based). */
	private static String slotId(JsonNode schedule, int n) {

		return schedule.path("id").asLong() + "-" + n;
	}

	/** "HH:mm" at the end of the first n slots. */
	private static String slotTime(JsonNode schedule, int n) {

		LocalTime start = LocalTime.parse(schedule.path("start").asText("08:00"));
		return start.plusMinutes((long) n * schedule.path("minutes").asInt(30)).toString();
	}

	// ---- search ----

	/**
	 * FilterDTO: the keyword in names (and a doctor's skills), within the city. A group search
	 * answers the first few of every kind, a paged one a page of the kind that searchType names.
	 */
	private ObjectNode search(JsonNode filter, int pageNo, boolean group) throws ApiException {

		String keyword = filter.path("keyword").asText("").trim();
		String city = filter.path("city").asText("");
		String type = group ? "ALL" : filter.path("searchType").asText("ALL");
		String order = filter.path("orderType").asText("Default");
		int size = group ? GROUP_SIZE : PAGE_SIZE;
		ObjectNode result = NODES.objectNode();

		if ("ALL".equals(type) || "HOS".equals(type)) {
			List<JsonNode> rows = new ArrayList<JsonNode>();
			for (JsonNode hos : seed.path("hospitals")) {
				if ((city.isEmpty() || city.equals(hos.path("cityId").asText()))
						&& (has(hos, "name", keyword) || has(hos, "aliasName", keyword))
						&& matchesHospitalFilter(hos, filter)) {
					rows.add(hos);
				}
			}
			rows.sort(hospitalOrder("grade".equals(order) ? "grade" : "hosdefault"));
			List<JsonNode> out = new ArrayList<JsonNode>();
			for (JsonNode hos : rows) {
				out.add(publicHospital(hos));
			}
			result.set("hoss", page(out, pageNo, size));
		}
		if ("ALL".equals(type) || "DEPT".equals(type)) {
			List<JsonNode> rows = new ArrayList<JsonNode>();
			for (JsonNode d : seed.path("baseDepartments")) {
				if (has(d, "name", keyword)) {
					rows.add(NODES.objectNode().put("id", d.path("id").asLong()).put("name", d.path("name").asText()));
				}
			}
			result.set("depts", page(rows, pageNo, size));
		}
		if ("ALL".equals(type) || "DOCT".equals(type)) {
			String title = filter.path("doctTitle").asText("");
			List<JsonNode> rows = new ArrayList<JsonNode>();
			for (JsonNode d : seed.path("doctors")) {
				JsonNode hos = hospital(d.path("hosId").asLong());
				if ((city.isEmpty() || city.equals(hos.path("cityId").asText()))
						&& (has(d, "name", keyword) || has(d, "skills", keyword))
						&& (title.isEmpty() || title.equals(d.path("titleCode").asText()))
						&& (filter.path("hosGrade").asText("").isEmpty()
								|| filter.path("hosGrade").asText().equals(hos.path("hosGrade").asText()))) {
					rows.add(d);
				}
			}
			rows.sort(doctorOrder(order));
			List<JsonNode> out = new ArrayList<JsonNode>();
			for (JsonNode d : rows) {
				out.add(publicDoctor(d, null));
			}
			result.set("docts", page(out, pageNo, size));
		}
		return result;
	}

	private static boolean has(JsonNode node, String field, String keyword) {

		return !node.path(field).isNull() && node.path(field).asText("").contains(keyword);
	}

	// ---- bookings ----

	/**
	 * Books a time slot (body AppointmentInfo). The person must be the user's, the schedule open,
	 * the slot free, the person not yet booked on that schedule, and the pay method one that the
	 * hospital offers: 0 (pay at the hospital) where it offers 1, 1 or 2 (online, with or
	 * without insurance) where it offers 2.
	 */
	private synchronized ObjectNode book(Call call) throws ApiException {

		JsonNode body = call.body();
		String userId = call.session().userId;
		String personId = body.path("personId").asText("");
		JsonNode person = null;
		for (JsonNode p : state.persons(userId)) {
			if (personId.equals(p.path("id").asText())) {
				person = p;
			}
		}
		if (person == null) {
			throw new ApiException("请选择就诊人");
		}
		JsonNode schedule = schedule(body.path("scheduleId").asLong());
		if (schedule.path("stopped").asBoolean()) {
			throw new ApiException("该排班已停诊");
		}
		String slotId = body.path("timeintervalId").asText("");
		boolean slotOfSchedule = false;
		for (int i = 1; i <= schedule.path("slots").asInt(); i++) {
			slotOfSchedule |= slotId.equals(slotId(schedule, i));
		}
		if (!slotOfSchedule) {
			throw new ApiException("预约时段不存在");
		}
		if (takenSlots.contains(slotId)) {
			throw new ApiException("该时段已被预约，请选择其他时段");
		}
		for (ObjectNode b : bookings.values()) {
			if (b.path("regStatus").asInt() == REG_BOOKED && personId.equals(b.path("patientId").asText())
					&& b.path("scheduleId").asLong() == schedule.path("id").asLong()) {
				throw new ApiException("该就诊人已预约此排班，请勿重复预约");
			}
		}
		JsonNode hospital = hospital(department(schedule.path("deptId").asLong()).path("hosId").asLong());
		int method = body.path("paymentMethod").asInt(-1);
		int offered = method == 0 ? 1 : (method == 1 || method == 2) ? 2 : -1;
		if (!contains(hospital.path("payMethods"), offered)) {
			throw new ApiException("该医院不支持此支付方式");
		}

		long id = nextBookingId++;
		ObjectNode booking = newBooking(id, userId, personId, schedule, slotId, body);
		applyMedicalType(booking, userId, personId, body.path("mdicalType").asText(""));
		if (method == 0) {
			// The hospital takes the booking at once; the fee is paid at its window.
			booking.put("hosRegid", "GH" + id);
			booking.put("hosResponse", "预约成功，请于就诊当日到医院挂号窗口缴费取号。");
		} else {
			booking.put("unifiedOrderId", "RO" + id);
		}
		return booking.deepCopy();
	}

	/** A new active booking of the slot, as HisRegisterEntity, kept in the server's state. */
	private ObjectNode newBooking(long id, String userId, String personId, JsonNode schedule, String slotId,
			JsonNode request) {

		String personName = null;
		for (JsonNode p : state.persons(userId)) {
			if (personId.equals(p.path("id").asText())) {
				personName = p.path("name").asText();
			}
		}
		JsonNode doctor = null;
		JsonNode dept = null;
		JsonNode hospital = null;
		try {
			doctor = doctor(schedule.path("doctId").asLong());
			dept = department(schedule.path("deptId").asLong());
			hospital = hospital(dept.path("hosId").asLong());
		} catch (ApiException e) {
			throw new IllegalStateException("hospital seed inconsistent: " + e.getMessage(), e);
		}
		int slot = Integer.parseInt(slotId.substring(slotId.lastIndexOf('-') + 1));
		ObjectNode b = NODES.objectNode();
		b.put("id", id);
		b.put("sn", String.format(Locale.US, "REG%010d", id));
		b.put("hosId", hospital.path("id").asLong());
		b.put("hosName", hospital.path("name").asText());
		b.putNull("hosRegid");
		b.put("deptName", dept.path("name").asText());
		b.put("doctId", doctor.path("id").asLong());
		b.put("doctName", doctor.path("name").asText());
		b.put("doctTitle", doctor.path("title").asText());
		b.put("patientId", personId);
		b.put("patientName", personName);
		b.put("regDate", System.currentTimeMillis());
		b.put("seenDate", millis(schedule));
		b.put("noon", schedule.path("noon").asText());
		b.put("beginTime", slotTime(schedule, slot - 1));
		b.put("endTime", slotTime(schedule, slot));
		b.put("seeNo", String.valueOf(slot));
		b.put("reglevlName", schedule.path("reglevlName").asText());
		b.put("regFee", schedule.path("regFee").decimalValue());
		b.putNull("pubCost");
		b.putNull("payCost");
		b.putNull("ownCost");
		b.put("regStatus", REG_BOOKED);
		b.put("paymentStatus", 0);
		b.put("paymentMethod", request.path("paymentMethod").asLong());
		b.put("paymentMethodMame", request.path("paymentMethodName").asText(null));
		b.putNull("unifiedOrderId");
		b.putNull("hosResponse");
		b.put("first", request.path("first").asBoolean());
		b.putNull("sitypeCode");
		b.putNull("mdicaltypeName");
		b.put("diagName", request.path("diagName").asText(null));
		// Kept for the server: which schedule and slot the booking holds.
		b.put("scheduleId", schedule.path("id").asLong());
		b.put("timeintervalId", slotId);
		bookings.put(id, b);
		bookingUsers.put(id, userId);
		takenSlots.add(slotId);
		return b;
	}

	/** The person's insurance type and the name of the chosen medical type of that insurance. */
	private void applyMedicalType(ObjectNode booking, String userId, String personId, String medicalType) {

		for (JsonNode p : state.persons(userId)) {
			if (personId.equals(p.path("id").asText())) {
				booking.set("sitypeCode", p.path("siTypeCode"));
				for (JsonNode t : seed.path("medicalTypes").path(p.path("siTypeCode").asText())) {
					if (medicalType.equals(t.path("mdicaltype_code").asText())) {
						booking.put("mdicaltypeName", t.path("mdicaltype_name").asText());
					}
				}
			}
		}
	}

	private synchronized ObjectNode ownBooking(Call call) throws ApiException {

		long id = call.longVar("id", "预约编号错误");
		ObjectNode booking = bookings.get(id);
		if (booking == null || !call.session().userId.equals(bookingUsers.get(id))) {
			throw new ApiException("预约记录不存在");
		}
		return booking;
	}

	/** For the order handlers: copies of the user's bookings (HisRegisterEntity), cancelled ones too. */
	synchronized List<ObjectNode> bookingsOf(String userId) {

		List<ObjectNode> result = new ArrayList<ObjectNode>();
		for (Map.Entry<Long, ObjectNode> e : bookings.entrySet()) {
			if (userId.equals(bookingUsers.get(e.getKey()))) {
				result.add(e.getValue().deepCopy());
			}
		}
		return result;
	}

	/**
	 * For the payment handlers: the user's booking whose id or unified order id is the given one,
	 * live (its payment split is written on it), else null.
	 */
	synchronized ObjectNode booking(String userId, String id) {

		for (Map.Entry<Long, ObjectNode> e : bookings.entrySet()) {
			ObjectNode b = e.getValue();
			if (userId.equals(bookingUsers.get(e.getKey()))
					&& (b.path("id").asText().equals(id) || b.path("unifiedOrderId").asText("").equals(id))) {
				return b;
			}
		}
		return null;
	}

	/**
	 * For the payment handlers: the booking's fee is paid (HisRegisterEntity.paymentStatus 2) and
	 * the hospital has the booking.
	 */
	synchronized void markBookingPaid(ObjectNode booking) {

		booking.put("paymentStatus", 2);
		booking.put("hosRegid", "GH" + booking.path("id").asLong());
	}

	/** Cancels an active booking: its slot is free again, and a paid fee goes to be refunded. */
	private synchronized String cancel(Call call) throws ApiException {

		ObjectNode booking = ownBooking(call);
		if (booking.path("regStatus").asInt() != REG_BOOKED) {
			throw new ApiException("该预约已取消或已就诊，不能取消");
		}
		booking.put("regStatus", REG_CANCELLED);
		int paid = booking.path("paymentStatus").asInt();
		if (paid == 2 || paid == 3) {
			booking.put("paymentStatus", PAY_REFUNDING);
		}
		takenSlots.remove(booking.path("timeintervalId").asText());
		return "OK";
	}

	// ---- helpers ----

	/** PaginationEntity: the 1-based page of the rows. */
	private static ObjectNode page(List<? extends JsonNode> rows, int pageNo) {

		return page(rows, pageNo, PAGE_SIZE);
	}

	private static ObjectNode page(List<? extends JsonNode> rows, int pageNo, int pageSize) {

		ObjectNode page = NODES.objectNode();
		page.put("pageNo", pageNo);
		ArrayNode list = page.putArray("list");
		int from = Math.max(0, (pageNo - 1) * pageSize);
		for (int i = from; i < rows.size() && i < from + pageSize; i++) {
			list.add(rows.get(i));
		}
		return page;
	}

	private static boolean contains(JsonNode array, long value) {

		for (JsonNode item : array) {
			if (item.asLong() == value) {
				return true;
			}
		}
		return false;
	}

	private static int rank(List<String> order, String value) {

		int i = order.indexOf(value);
		return i < 0 ? order.size() : i;
	}
}
