/*
 * Stands in for the app's backend (the stub server): the online pharmacy on the Store address
 * (/mshop) - pharmacies and their drugs (StoreDetailApi, DrugDetailActivity.DrugDetailService),
 * promotions and coupons (PromotionApi, CouponService), each user's cart (CartApi), delivery
 * addresses (AddressManagementActivity.AddressApi), pharmacy orders and their payment from the
 * medical-insurance personal account (OrderSetupActivity.OrderSubmitApi,
 * PayOnlineStoreActivity.MedicarePayApi). It starts from stubs/server/data/store.json and holds
 * what the calls change: carts, claimed and used coupons, addresses, orders created and paid.
 * Favourite products and pharmacies live in ClinicHandlers' store; adding one is served here.
 * The personal accounts (balance, payment password, phone) start from the wallets of
 * stubs/server/data/orders.json; the insurance types from stubs/server/data/insurance.json.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class StoreHandlers {

	private static final JsonNodeFactory NODES = JsonNodeFactory.instance;
	private static final long DAY = 24L * 3600 * 1000;
	private static final int PAGE_SIZE = 10;

	private final State state;
	private final RsaKey key;
	private final JsonNode seed;
	private final JsonNode siTypes;
	private final Map<Long, JsonNode> stores = new LinkedHashMap<Long, JsonNode>();
	private final Map<Long, JsonNode> products = new LinkedHashMap<Long, JsonNode>();
	private final ObjectNode userCoupons;
	private final ObjectNode carts;
	private final ObjectNode addresses;
	/** Personal accounts by person id: balance, password, phone. */
	private final ObjectNode wallets;
	/** Orders by user id, newest last. */
	private final Map<String, List<ObjectNode>> orders = new HashMap<String, List<ObjectNode>>();
	/** Orders already created for a submit token, so a repeated submit creates none. */
	private final Map<String, ArrayNode> submitted = new HashMap<String, ArrayNode>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private long serial = 1;

	private StoreHandlers(State state, RsaKey key) {

		this.state = state;
		this.key = key;
		seed = state.areaSeed("store");
		for (JsonNode store : seed.path("stores")) {
			stores.put(store.path("id").asLong(), store);
		}
		for (JsonNode product : seed.path("products")) {
			products.put(product.path("productid").asLong(), product);
		}
		userCoupons = (ObjectNode) seed.path("userCoupons");
		carts = (ObjectNode) seed.path("carts");
		addresses = (ObjectNode) seed.path("addresses");
		wallets = (ObjectNode) state.areaSeed("orders").path("wallets");
		siTypes = state.areaSeed("insurance").path("siTypes");
		seed.path("orders").fields().forEachRemaining(entry -> {
			for (JsonNode order : entry.getValue()) {
				ObjectNode copy = (ObjectNode) order.deepCopy();
				copy.put("createdate", System.currentTimeMillis() + copy.remove("createDay").asLong() * DAY);
				ownOrders(entry.getKey()).add(copy);
			}
		});
	}

	static StoreHandlers register(Router router, State state, RsaKey key) {

		final StoreHandlers s = new StoreHandlers(state, key);
		String m = StubServer.STORE;

		// 药店、药品 -> StoreEntity, PaginationEntity<VProductListFilterEntity>, ProductSimpleEntity
		router.post(m + "/store/detail/{storeid}.ch", call -> s.storeView(s.store(call.var("storeid"))));
		router.post(m + "/dhgy/storedetail/{storeid}.ch", call -> s.storeView(s.store(call.var("storeid"))));
		router.post(m + "/dhgy/storedetail/distance/{storeid}.ch",
				call -> s.store(call.var("storeid")).path("distance").asText());
		router.post(m + "/dhgy/storelist/{cityid}/{pageno}.ch", s::storeList);
		router.post(m + "/merchandise/store/druglist/{storeid}/{pageno}.ch", s::storeDrugs);
		router.post(m + "/merchandise/searchextend/{ordertype}/{pageno}.do", s::searchDrugs);
		router.post(m + "/merchandise/searchextend/{ordertype}/{pageno}.action", s::searchDrugs);
		// 热搜词 -> HotWordsMongoEntity
		router.post(m + "/hotwords/listhotwords.ch", call -> s.hotWords());
		router.post(m + "/hotwords/listhotwords.do", call -> s.hotWords());
		router.post(m + "/merchandise/detail/{itemid}/list.ch", call -> s.productDetail(call.var("itemid"), null));
		router.post(m + "/merchandise/detail/{itemid}/{merchantid}/list.ch",
				call -> s.productDetail(call.var("itemid"), null));
		router.post(m + "/merchandise/detail/{itemid}/{merchantid}/{storeid}/list.ch",
				call -> s.productDetail(call.var("itemid"), call.var("storeid")));

		// 促销 -> List<EcPromotion>, List<ProductPromotionData>
		router.post(m + "/promotion/{storeproductid}/getpromotion.action", call -> s.promotions(call.var("storeproductid")));
		router.post(m + "/promotion/{productids}/getpromotiontitles.do", call -> s.promotionTitles(call.var("productids")));

		// 优惠券 -> List<CouponEntity>, Boolean, List<CouponCodeEntity>, StatusRecordNum
		router.post(m + "/coupon/getmerchantcoupon/{storeid}.action", call -> s.merchantCoupons(call.var("storeid"), null));
		router.post(m + "/coupon/getmerchantcoupon/{storeid}.do",
				call -> s.merchantCoupons(call.var("storeid"), call.session().userId));
		router.post(m + "/coupon/bindcoupon/{couponid}.do", s::bindCoupon);
		router.post(m + "/coupon/getcoupon/{status}.do", s::userCouponList);
		router.post(m + "/coupon/getstatusnum.do", s::couponCounts);

		// 收藏药品、药店 (the list, check and delete are ClinicHandlers') -> FavoriteInfo
		router.post(m + "/favor/operate/add/{type}.do", s::addFavourite);

		// 购物车 -> UserCartListResponseData, CartViewData
		router.get(m + "/cart/{cityid}/list.do", call -> s.cartList(call));
		router.post(m + "/cart/{operate}/{cityid}/modify.do", s::modifyCart);
		router.post(m + "/cart/{operate}/{cityid}/butchmodify.do", s::modifyCartBatch);
		router.post(m + "/cart/{cityid}/finish.do", s::replaceCart);
		router.post(m + "/cart/clear.do", s::clearCart);
		router.post(m + "/cart/v1.5.0/viewcart/{cityid}/list.do", s::viewCart);

		// 收货地址 -> List<AddressEntity>, AddressEntity, String
		router.post(m + "/address/list.do", call -> s.addressList(call, null));
		router.post(m + "/address/list/{cityid}.do", call -> s.addressList(call, call.var("cityid")));
		router.post(m + "/address/detail/{aid}.do", call -> s.ownAddress(call, call.var("aid")).deepCopy());
		router.post(m + "/address/setdef/{aid}.do", s::setDefaultAddress);
		router.post(m + "/address/{operater}.do", s::operateAddress);

		// 参保类型 -> List<SITypeEntity>, SITypeEntity; 支付方式 -> List<Object>
		router.post(m + "/insu/{cityid}/fetch.action", call -> s.siTypeList(call.var("cityid")));
		router.post(StubServer.BASE + "/sitype/v1.0/list/{cityid}.action", call -> s.siTypeList(call.var("cityid")));
		router.post(m + "/sitype/v1.1/getByCode/{orgcode}.action", call -> s.siTypeByCode(call.var("orgcode")));
		router.post(m + "/paymethod/list.do", call -> s.seed.path("payMethods"));

		// 订单 -> OrderCreateResponseData
		router.post(m + "/trade/orders/v1.5.0/submit.do", s::submitOrder);
		router.post(m + "/trade/orders/v1.3.2/list/{ordertype}/{orderstatus}/{pageno}.do", s::orderList);
		router.post(m + "/trade/orders/v1.3.2/count.do", s::orderCounts);
		router.post(m + "/trade/orders/v1.3.2/{orderid}/cancel.do", s::cancelOrder);
		router.post(m + "/trade/orders/v1.3.2/purchaseagain/{orderid}.do", s::purchaseAgain);

		// 医保个人账户支付 -> MedicareMsgResponseData, Boolean, OrderCreateResponseData
		router.post(m + "/wallet/v1.3.2/getmedicaremsg.do", s::medicareMessage);
		router.post(m + "/sicard/sendsmsvericode/{phonenumber}.do", s::sendSms);
		router.post(m + "/wallet/v1.3.2/medicarepayment.do", s::medicarePayment);
		return s;
	}

	/** For tests: the wallet payment's SMS code last sent to the phone and not yet used, else null. */
	synchronized String lastSmsCode(String phone) {

		return smsCodes.get(phone);
	}

	// ---- pharmacies and drugs ----

	private JsonNode store(String id) throws ApiException {

		try {
			JsonNode store = stores.get(Long.valueOf(id));
			if (store != null) {
				return store;
			}
		} catch (NumberFormatException e) {
			// not a store id: no such store
		}
		throw new ApiException("药店不存在");
	}

	/** StoreEntity */
	private ObjectNode storeView(JsonNode store) {

		ObjectNode view = NODES.objectNode();
		for (String field : new String[]{"id", "shortname", "address", "tel", "distance", "deliverytime",
				"deliverytype", "deliveryarea", "workingTime", "isprovsi", "iscitysi", "ischronic"}) {
			view.set(field, store.path(field));
		}
		return view;
	}

	private JsonNode product(String id) throws ApiException {

		try {
			JsonNode product = products.get(Long.valueOf(id));
			if (product != null) {
				return product;
			}
		} catch (NumberFormatException e) {
			// not a product id: no such product
		}
		throw new ApiException("商品不存在");
	}

	private static String thumbnail(JsonNode product) {

		JsonNode images = product.path("images");
		return images.size() > 0 ? images.get(0).asText() : null;
	}

	/** VProductListFilterEntity: a drug as lists (store page, favourites) show it. */
	private ObjectNode listView(JsonNode product) {

		JsonNode store = stores.get(product.path("storeid").asLong());
		ObjectNode view = NODES.objectNode();
		for (String field : new String[]{"productid", "storeproductid", "fullname", "name", "facturername", "storeid",
				"cityprice", "marketprice", "stock", "insurance", "prescribed", "marketable", "monthsales",
				"specification_value", "drugform", "category"}) {
			view.set(field, product.path(field));
		}
		view.set("merchantid", store.path("merchantid"));
		view.set("storename", store.path("shortname"));
		view.set("shortname", store.path("shortname"));
		for (String field : new String[]{"deliveryarea", "deliverytime", "deliverytype", "address", "cityid"}) {
			view.set(field, store.path(field));
		}
		view.set("phone", store.path("tel"));
		view.put("thumbnail", thumbnail(product));
		view.set("syz", product.path("adaptation"));
		return view;
	}

	/**
	 * PaginationEntity of the city's pharmacies for a StoreFilterData: name keyword, within radius
	 * metres of lat/lng (0: any distance), yb 1 only those of the medical insurance; nearest first
	 * when a position is given, ten a page.
	 */
	private Object storeList(Call call) throws ApiException {

		int pageNo = (int) call.longVar("pageno", "页码错误");
		JsonNode filter = call.body();
		String name = filter.path("name").asText("");
		boolean located = filter.hasNonNull("lat") && filter.hasNonNull("lng");
		int radius = filter.path("radius").asInt(0);
		List<ObjectNode> found = new ArrayList<ObjectNode>();
		for (JsonNode store : stores.values()) {
			ObjectNode view = storeView(store);
			if (located) {
				view.put("distance", String.valueOf(Math.round(metres(filter.path("lat").asDouble(),
						filter.path("lng").asDouble(), store.path("lat").asDouble(), store.path("lng").asDouble()))));
			}
			if (!store.path("cityid").asText().equals(call.var("cityid"))
					|| !store.path("shortname").asText().contains(name)
					|| (located && radius > 0 && view.path("distance").asLong() > radius)
					|| (filter.path("yb").asInt() == 1 && !(store.path("isprovsi").asBoolean() || store.path("iscitysi").asBoolean()))) {
				continue;
			}
			found.add(view);
		}
		if (located) {
			found.sort((a, b) -> Long.compare(a.path("distance").asLong(), b.path("distance").asLong()));
		}
		ArrayNode list = NODES.arrayNode();
		for (int i = Math.max(0, (pageNo - 1) * PAGE_SIZE); i < Math.min(found.size(), pageNo * PAGE_SIZE); i++) {
			list.add(found.get(i));
		}
		ObjectNode page = NODES.objectNode();
		page.put("pageNo", pageNo);
		page.set("list", list);
		return page;
	}

	/** Great-circle distance in metres. */
	private static double metres(double lat1, double lng1, double lat2, double lng2) {

		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** PaginationEntity of the store's marketable drugs, ten a page from page 1. */
	private Object storeDrugs(Call call) throws ApiException {

		JsonNode store = store(call.var("storeid"));
		int pageNo = (int) call.longVar("pageno", "页码错误");
		List<JsonNode> own = new ArrayList<JsonNode>();
		for (JsonNode product : products.values()) {
			if (product.path("storeid").asLong() == store.path("id").asLong() && product.path("marketable").asBoolean()) {
				own.add(product);
			}
		}
		ArrayNode list = NODES.arrayNode();
		for (int i = Math.max(0, (pageNo - 1) * PAGE_SIZE); i < Math.min(own.size(), pageNo * PAGE_SIZE); i++) {
			list.add(listView(own.get(i)));
		}
		ObjectNode page = NODES.objectNode();
		page.put("pageNo", pageNo);
		page.set("list", list);
		return page;
	}

	/**
	 * PaginationEntity of the marketable drugs matching a ProductFilterExtend (city, category,
	 * keyword in the names or maker, insurance only, stores), sorted by the ordertype, ten a page.
	 */
	private Object searchDrugs(Call call) throws ApiException {

		String order = call.var("ordertype");
		int pageNo = (int) call.longVar("pageno", "页码错误");
		JsonNode filter = call.body();
		String keyword = filter.path("keyword").asText("");
		List<String> wantedStores = new ArrayList<String>();
		for (JsonNode store : filter.path("stores")) {
			wantedStores.add(store.asText());
		}
		List<JsonNode> found = new ArrayList<JsonNode>();
		for (JsonNode product : products.values()) {
			JsonNode store = stores.get(product.path("storeid").asLong());
			if (!product.path("marketable").asBoolean()
					|| (filter.hasNonNull("cityid") && !filter.path("cityid").asText().equals(store.path("cityid").asText()))
					|| (filter.hasNonNull("typeid") && filter.path("typeid").asLong() != product.path("category").asLong())
					|| (filter.path("insurance").asBoolean() && !product.path("insurance").asBoolean())
					|| (!wantedStores.isEmpty() && !wantedStores.contains(store.path("id").asText()))
					|| !(product.path("fullname").asText().contains(keyword) || product.path("name").asText().contains(keyword)
							|| product.path("facturername").asText().contains(keyword))) {
				continue;
			}
			found.add(product);
		}
		if ("priceasc".equals(order) || "pricedesc".equals(order)) {
			found.sort((a, b) -> a.path("cityprice").decimalValue().compareTo(b.path("cityprice").decimalValue()));
			if ("pricedesc".equals(order)) {
				java.util.Collections.reverse(found);
			}
		} else if ("sales".equals(order)) {
			found.sort((a, b) -> b.path("monthsales").asInt() - a.path("monthsales").asInt());
		}
		ArrayNode list = NODES.arrayNode();
		for (int i = Math.max(0, (pageNo - 1) * PAGE_SIZE); i < Math.min(found.size(), pageNo * PAGE_SIZE); i++) {
			list.add(listView(found.get(i)));
		}
		ObjectNode page = NODES.objectNode();
		page.put("pageNo", pageNo);
		page.set("list", list);
		return page;
	}

	/** HotWordsMongoEntity: the seeded hot search words. */
	private Object hotWords() {

		ObjectNode words = NODES.objectNode();
		words.set("words", seed.path("hotWords").deepCopy());
		return words;
	}

	/** ProductSimpleEntity; a store id that is not the drug's own is an error. */
	private Object productDetail(String itemId, String storeId) throws ApiException {

		JsonNode product = product(itemId);
		if (storeId != null && !storeId.equals(product.path("storeid").asText())) {
			throw new ApiException("该药店没有此商品");
		}
		JsonNode store = stores.get(product.path("storeid").asLong());
		ObjectNode view = NODES.objectNode();
		for (String field : new String[]{"productid", "fullname", "name", "insurance", "prescribed", "marketprice",
				"cityprice", "stock", "monthsales", "specification_value", "drugform", "adaptation", "storeid"}) {
			view.set(field, product.path(field));
		}
		view.set("manufacturer", product.path("facturername"));
		view.put("merchantid", store.path("merchantid").asText());
		ArrayNode images = view.putArray("productImageList");
		for (JsonNode id : product.path("images")) {
			ObjectNode image = images.addObject();
			image.set("thumbnail", id);
			image.set("medium", id);
			image.set("large", id);
		}
		for (String field : new String[]{"deliveryarea", "deliverytime", "deliverytype"}) {
			view.set(field, store.path(field));
		}
		view.set("storeshortname", store.path("shortname"));
		view.set("storeaddress", store.path("address"));
		view.set("storephone", store.path("tel"));
		view.set("provsi", store.path("isprovsi"));
		view.set("citySi", store.path("iscitysi"));
		view.set("chronic", store.path("ischronic"));
		return view;
	}

	// ---- promotions ----

	private Object promotions(String productId) throws ApiException {

		return product(productId).path("promotions");
	}

	/** Each listed drug with promotions and their titles joined by commas. */
	private Object promotionTitles(String productIds) {

		ArrayNode result = NODES.arrayNode();
		for (String id : productIds.split(",")) {
			JsonNode product;
			try {
				product = products.get(Long.valueOf(id.trim()));
			} catch (NumberFormatException e) {
				continue;
			}
			if (product == null || product.path("promotions").size() == 0) {
				continue;
			}
			StringBuilder titles = new StringBuilder();
			for (JsonNode promotion : product.path("promotions")) {
				if (titles.length() > 0) {
					titles.append(",");
				}
				titles.append(promotion.path("title").asText());
			}
			ObjectNode item = result.addObject();
			item.put("productId", product.path("productid").asLong());
			item.put("promotionTitles", titles.toString());
		}
		return result;
	}

	// ---- coupons ----

	private JsonNode coupon(long id) {

		for (JsonNode coupon : seed.path("coupons")) {
			if (coupon.path("id").asLong() == id) {
				return coupon;
			}
		}
		return null;
	}

	private static long day(int days) {

		return System.currentTimeMillis() / DAY * DAY + days * DAY;
	}

	/** CouponEntity */
	private static ObjectNode couponView(JsonNode coupon) {

		ObjectNode view = NODES.objectNode();
		for (String field : new String[]{"id", "name", "parValue", "minimumAmount", "limits", "introduction", "prefix",
				"merchantId"}) {
			view.set(field, coupon.path(field));
		}
		view.put("beginDate", day(coupon.path("beginDay").asInt()));
		view.put("endDate", day(coupon.path("endDay").asInt()));
		view.put("enabled", true);
		view.put("over", coupon.path("endDay").asInt() < 0);
		view.put("cityId", 360100L);
		return view;
	}

	/**
	 * The coupons of the store's merchant that are running now; for a signed-in user status 2 marks
	 * those held up to their limit, status 1 those still to claim.
	 */
	private synchronized Object merchantCoupons(String storeId, String userId) throws ApiException {

		long merchant = store(storeId).path("merchantid").asLong();
		ArrayNode result = NODES.arrayNode();
		for (JsonNode coupon : seed.path("coupons")) {
			if (coupon.path("merchantId").asLong() == merchant && coupon.path("beginDay").asInt() <= 0
					&& coupon.path("endDay").asInt() >= 0) {
				ObjectNode view = couponView(coupon);
				int held = 0;
				for (JsonNode code : userId == null ? NODES.arrayNode() : ownCoupons(userId)) {
					if (code.path("couponId").asLong() == coupon.path("id").asLong()) {
						held++;
					}
				}
				view.put("status", held >= Math.max(1, coupon.path("limits").asInt(1)) ? 2 : 1);
				result.add(view);
			}
		}
		return result;
	}

	private ArrayNode ownCoupons(String userId) {

		return userCoupons.withArray(userId);
	}

	/** Claims a coupon: a new code for the user, as many as the coupon's limit allows. */
	private synchronized Object bindCoupon(Call call) throws ApiException {

		JsonNode coupon = coupon(call.longVar("couponid", "优惠券不存在"));
		if (coupon == null) {
			throw new ApiException("优惠券不存在");
		}
		if (coupon.path("endDay").asInt() < 0) {
			throw new ApiException("优惠券已过期");
		}
		ArrayNode own = ownCoupons(call.session().userId);
		int held = 0;
		for (JsonNode code : own) {
			if (code.path("couponId").asLong() == coupon.path("id").asLong()) {
				held++;
			}
		}
		if (held >= Math.max(1, coupon.path("limits").asInt(1))) {
			throw new ApiException("您已领取过该优惠券");
		}
		ObjectNode code = own.addObject();
		code.put("code", coupon.path("prefix").asText() + String.format(Locale.US, "%08d", serial++));
		code.put("couponId", coupon.path("id").asLong());
		code.put("used", false);
		return true;
	}

	/** CouponCodeEntity of one of the user's codes. */
	private ObjectNode codeView(JsonNode code) {

		JsonNode coupon = coupon(code.path("couponId").asLong());
		ObjectNode view = NODES.objectNode();
		view.set("code", code.path("code"));
		view.set("couponName", coupon.path("name"));
		view.put("parValue", coupon.path("parValue").asInt());
		view.set("minimumAmount", coupon.path("minimumAmount"));
		view.put("beginDate", day(coupon.path("beginDay").asInt()));
		view.put("endDate", day(coupon.path("endDay").asInt()));
		view.set("merchantid", coupon.path("merchantId"));
		JsonNode store = stores.get(coupon.path("merchantId").asLong());
		view.set("merchantName", store == null ? NODES.nullNode() : store.path("shortname"));
		return view;
	}

	/** Status 0 unused, 1 used, 2 expired. */
	private static int status(JsonNode code, JsonNode coupon) {

		if (code.path("used").asBoolean()) {
			return 1;
		}
		return coupon.path("endDay").asInt() < 0 ? 2 : 0;
	}

	/** The user's codes of one status as the app asks it: 1 unused, 2 used, 3 expired. */
	private synchronized Object userCouponList(Call call) throws ApiException {

		int wanted = (int) call.longVar("status", "优惠券状态错误") - 1;
		ArrayNode result = NODES.arrayNode();
		for (JsonNode code : ownCoupons(call.session().userId)) {
			if (status(code, coupon(code.path("couponId").asLong())) == wanted) {
				result.add(codeView(code));
			}
		}
		return result;
	}

	/** StatusRecordNum: the counts of unused, used and expired codes. */
	private synchronized Object couponCounts(Call call) {

		int[] counts = new int[3];
		for (JsonNode code : ownCoupons(call.session().userId)) {
			counts[status(code, coupon(code.path("couponId").asLong()))]++;
		}
		ObjectNode result = NODES.objectNode();
		result.put("unUsed", counts[0]);
		result.put("used", counts[1]);
		result.put("expired", counts[2]);
		return result;
	}

	// ---- favourites ----

	/** Adds the product (productid, its store as merchantid) or the shop (merchantid) to the favourites. */
	private Object addFavourite(Call call) throws ApiException {

		String type = call.var("type");
		JsonNode info = call.body();
		ObjectNode entry;
		String kind;
		if ("product".equals(type)) {
			JsonNode product = product(info.path("productid").asText());
			if (!product.path("storeid").asText().equals(info.path("merchantid").asText())) {
				throw new ApiException("该药店没有此商品");
			}
			entry = listView(product);
			kind = "products";
		} else if ("shop".equals(type)) {
			entry = storeView(store(info.path("merchantid").asText()));
			kind = "shops";
		} else {
			throw new ApiException("不支持的收藏类型");
		}
		ClinicHandlers clinic = ClinicHandlers.of(state);
		synchronized (clinic) {
			ArrayNode items = clinic.favourites(call.session().userId, kind);
			for (JsonNode item : items) {
				boolean same = "products".equals(kind)
						? item.path("productid").asLong() == entry.path("productid").asLong()
								&& item.path("storeid").asLong() == entry.path("storeid").asLong()
						: item.path("id").asLong() == entry.path("id").asLong();
				if (same) {
					throw new ApiException("已收藏");
				}
			}
			items.add(entry);
		}
		return info;
	}

	// ---- cart ----

	private ArrayNode cart(String userId) {

		return carts.withArray(userId);
	}

	/** A cart item can be bought while its drug is on sale and in stock for the quantity. */
	private boolean abled(JsonNode item) {

		JsonNode product = products.get(item.path("productid").asLong());
		return product != null && product.path("marketable").asBoolean()
				&& product.path("stock").asInt() >= item.path("quantity").asInt();
	}

	private static BigDecimal lineTotal(JsonNode product, JsonNode item) {

		return product.path("cityprice").decimalValue().multiply(BigDecimal.valueOf(item.path("quantity").asInt()));
	}

	/** CartProductListItem */
	private ObjectNode cartItemView(JsonNode item) {

		JsonNode product = products.get(item.path("productid").asLong());
		JsonNode store = stores.get(product.path("storeid").asLong());
		ObjectNode view = NODES.objectNode();
		view.set("cartitemid", item.path("cartitemid"));
		view.put("productid", product.path("productid").asInt());
		view.set("name", product.path("name"));
		view.set("fullname", product.path("fullname"));
		view.set("brandname", product.path("facturername"));
		view.put("thumbnail", thumbnail(product));
		view.set("cityprice", product.path("cityprice"));
		view.set("oldcityprice", product.path("marketprice"));
		view.set("quantity", item.path("quantity"));
		view.put("merchantid", store.path("merchantid").asText());
		view.put("storeid", store.path("id").asText());
		view.set("storename", store.path("shortname"));
		view.put("abled", abled(item));
		view.put("check", item.path("check").asBoolean());
		return view;
	}

	/** UserCartListResponseData: the items and the total of those checked and buyable. */
	private ObjectNode cartResponse(String userId) {

		ArrayNode list = NODES.arrayNode();
		BigDecimal total = BigDecimal.ZERO;
		for (JsonNode item : cart(userId)) {
			list.add(cartItemView(item));
			if (item.path("check").asBoolean() && abled(item)) {
				total = total.add(lineTotal(products.get(item.path("productid").asLong()), item));
			}
		}
		ObjectNode response = NODES.objectNode();
		response.set("list", list);
		response.put("totalPrice", total);
		response.put("updateDate", System.currentTimeMillis());
		return response;
	}

	private synchronized Object cartList(Call call) {

		return cartResponse(call.session().userId);
	}

	private ObjectNode findCartItem(ArrayNode cart, JsonNode data) {

		for (JsonNode item : cart) {
			if (data.hasNonNull("cartitemid") && item.path("cartitemid").asText().equals(data.path("cartitemid").asText())) {
				return (ObjectNode) item;
			}
		}
		for (JsonNode item : cart) {
			if (item.path("productid").asLong() == data.path("productid").asLong()
					&& item.path("storeid").asText().equals(data.path("storeid").asText())) {
				return (ObjectNode) item;
			}
		}
		return null;
	}

	/** add puts the drug in (or adds to its quantity), update sets quantity and check, delete takes it out. */
	private void applyCart(String userId, String operation, JsonNode data) throws ApiException {

		ArrayNode cart = cart(userId);
		ObjectNode item = findCartItem(cart, data);
		if ("add".equals(operation)) {
			JsonNode product = product(data.path("productid").asText());
			if (!product.path("storeid").asText().equals(data.path("storeid").asText())) {
				throw new ApiException("该药店没有此商品");
			}
			if (!product.path("marketable").asBoolean()) {
				throw new ApiException("该商品已下架");
			}
			int quantity = Math.max(1, data.path("quantity").asInt(1));
			if (item == null) {
				item = cart.addObject();
				item.put("cartitemid", "c" + serial++);
				item.put("productid", product.path("productid").asLong());
				item.put("storeid", product.path("storeid").asText());
				item.put("quantity", 0);
				item.put("check", true);
			}
			item.put("quantity", item.path("quantity").asInt() + quantity);
		} else if ("update".equals(operation)) {
			if (item == null) {
				throw new ApiException("购物车中没有此商品");
			}
			if (data.path("quantity").asInt() < 1) {
				throw new ApiException("商品数量不正确");
			}
			item.put("quantity", data.path("quantity").asInt());
			item.put("check", data.path("check").asBoolean());
		} else if ("delete".equals(operation)) {
			if (item != null) {
				cart.remove(indexOf(cart, item));
			}
		} else {
			throw new ApiException("不支持的购物车操作");
		}
	}

	private static int indexOf(ArrayNode array, JsonNode node) {

		for (int i = 0; i < array.size(); i++) {
			if (array.get(i) == node) {
				return i;
			}
		}
		return -1;
	}

	private synchronized Object modifyCart(Call call) throws ApiException {

		applyCart(call.session().userId, call.var("operate"), call.body());
		return cartResponse(call.session().userId);
	}

	private synchronized Object modifyCartBatch(Call call) throws ApiException {

		for (JsonNode data : call.body()) {
			applyCart(call.session().userId, call.var("operate"), data);
		}
		return cartResponse(call.session().userId);
	}

	/** The user's cart becomes the list sent: items left out go, quantities follow the list. */
	private synchronized Object replaceCart(Call call) throws ApiException {

		ArrayNode cart = cart(call.session().userId);
		ArrayNode kept = NODES.arrayNode();
		for (JsonNode data : call.body()) {
			ObjectNode item = findCartItem(cart, data);
			if (item != null) {
				item.put("quantity", Math.max(1, data.path("quantity").asInt(1)));
				kept.add(item);
			}
		}
		cart.removeAll();
		cart.addAll(kept);
		return cartResponse(call.session().userId);
	}

	private synchronized Object clearCart(Call call) {

		cart(call.session().userId).removeAll();
		return cartResponse(call.session().userId);
	}

	/**
	 * CartViewData: the checked, buyable items by store with their subtotals and freight, the
	 * total, and the user's unused coupons split into those a store of the cart can take and the
	 * others.
	 */
	private synchronized Object viewCart(Call call) throws ApiException {

		String userId = call.session().userId;
		Map<Long, ObjectNode> byStore = new LinkedHashMap<Long, ObjectNode>();
		BigDecimal total = BigDecimal.ZERO;
		for (JsonNode item : cart(userId)) {
			if (!item.path("check").asBoolean() || !abled(item)) {
				continue;
			}
			JsonNode product = products.get(item.path("productid").asLong());
			long storeId = product.path("storeid").asLong();
			ObjectNode group = byStore.get(storeId);
			if (group == null) {
				JsonNode store = stores.get(storeId);
				group = NODES.objectNode();
				group.put("storeid", Long.toString(storeId));
				group.put("merchantid", store.path("merchantid").asText());
				group.set("storename", store.path("shortname"));
				group.putArray("cartItemList");
				group.put("subtotal", BigDecimal.ZERO);
				group.put("promotionDiscount", BigDecimal.ZERO);
				group.put("yf", store.path("freight").asText("0"));
				group.put("couponValue", 0);
				group.put("isCouponAllowed", true);
				byStore.put(storeId, group);
			}
			((ArrayNode) group.get("cartItemList")).add(cartItemView(item));
			group.put("subtotal", group.path("subtotal").decimalValue().add(lineTotal(product, item)));
		}
		if (byStore.isEmpty()) {
			throw new ApiException("请选择要结算的商品");
		}
		ArrayNode storeList = NODES.arrayNode();
		for (ObjectNode group : byStore.values()) {
			BigDecimal payment = group.path("subtotal").decimalValue().add(new BigDecimal(group.path("yf").asText()));
			group.put("payment", payment);
			total = total.add(payment);
			storeList.add(group);
		}
		ArrayNode usable = NODES.arrayNode();
		ArrayNode unusable = NODES.arrayNode();
		for (JsonNode code : ownCoupons(userId)) {
			JsonNode coupon = coupon(code.path("couponId").asLong());
			if (status(code, coupon) != 0) {
				continue;
			}
			boolean fits = false;
			for (ObjectNode group : byStore.values()) {
				fits |= group.path("merchantid").asText().equals(coupon.path("merchantId").asText())
						&& group.path("subtotal").decimalValue().compareTo(coupon.path("minimumAmount").decimalValue()) >= 0;
			}
			(fits ? usable : unusable).add(codeView(code));
		}
		ObjectNode view = NODES.objectNode();
		view.set("cartStoreList", storeList);
		view.put("total", total);
		view.set("couponCodeList", usable);
		view.set("unCouponCodeList", unusable);
		return view;
	}

	// ---- addresses ----

	private ArrayNode ownAddresses(String userId) {

		return addresses.withArray(userId);
	}

	private synchronized ObjectNode ownAddress(Call call, String aid) throws ApiException {

		for (JsonNode address : ownAddresses(call.session().userId)) {
			if (address.path("aid").asText().equals(aid)) {
				return (ObjectNode) address;
			}
		}
		throw new ApiException("收货地址不存在");
	}

	/** All the user's addresses, or those in the city (360100 is 南昌市 by the city list). */
	private synchronized Object addressList(Call call, String cityId) {

		String cityName = cityId == null ? null : state.city(cityId).path("name").asText(null);
		ArrayNode result = NODES.arrayNode();
		for (JsonNode address : ownAddresses(call.session().userId)) {
			if (cityId == null || address.path("regionid").asText().equals(cityName)) {
				result.add(address.deepCopy());
			}
		}
		return result;
	}

	private synchronized Object setDefaultAddress(Call call) throws ApiException {

		ObjectNode chosen = ownAddress(call, call.var("aid"));
		for (JsonNode address : ownAddresses(call.session().userId)) {
			((ObjectNode) address).put("def", address == chosen);
		}
		return "OK";
	}

	/** add (the first address becomes the default), update or delete an address. */
	private synchronized Object operateAddress(Call call) throws ApiException {

		String operation = call.var("operater");
		JsonNode body = call.body();
		ArrayNode own = ownAddresses(call.session().userId);
		if ("add".equals(operation) || "update".equals(operation)) {
			for (String field : new String[]{"name", "phone", "regionid", "address"}) {
				if (body.path(field).asText("").trim().isEmpty()) {
					throw new ApiException("请填写完整的收货地址");
				}
			}
			ObjectNode address = "add".equals(operation) ? own.addObject() : ownAddress(call, body.path("aid").asText());
			if ("add".equals(operation)) {
				address.put("aid", "a" + (4000 + serial++));
				address.put("def", own.size() == 1);
			}
			for (String field : new String[]{"name", "phone", "regionid", "lbsAddr", "address", "lat", "lng"}) {
				address.set(field, body.path(field).isMissingNode() ? NODES.nullNode() : body.get(field));
			}
			return address.deepCopy();
		}
		if ("delete".equals(operation)) {
			ObjectNode address = ownAddress(call, body.path("aid").asText());
			own.remove(indexOf(own, address));
			if (address.path("def").asBoolean() && own.size() > 0) {
				((ObjectNode) own.get(0)).put("def", true);
			}
			return "OK";
		}
		throw new ApiException("不支持的地址操作");
	}

	// ---- insurance types ----

	private Object siTypeList(String cityId) throws ApiException {

		JsonNode types = siTypes.path(cityId);
		if (!types.isArray()) {
			throw new ApiException("该城市暂无参保类型");
		}
		ArrayNode enabled = NODES.arrayNode();
		for (JsonNode type : types) {
			if (type.path("enable").asBoolean()) {
				enabled.add(type);
			}
		}
		return enabled;
	}

	private Object siTypeByCode(String code) throws ApiException {

		for (JsonNode city : siTypes) {
			for (JsonNode type : city) {
				if (type.path("code").asText().equals(code)) {
					return type;
				}
			}
		}
		throw new ApiException("参保类型不存在");
	}

	// ---- orders ----

	private synchronized String nextSn() {

		return "YD" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new java.util.Date())
				+ String.format(Locale.US, "%04d", serial++);
	}

	private List<ObjectNode> ownOrders(String userId) {

		List<ObjectNode> own = orders.get(userId);
		if (own == null) {
			own = new ArrayList<ObjectNode>();
			orders.put(userId, own);
		}
		return own;
	}

	/**
	 * Creates one unpaid order per store from the cart items named, with the store's freight and a
	 * coupon the store may take; the items leave the cart and the coupons are used. A token already
	 * submitted answers the orders it created.
	 */
	private synchronized Object submitOrder(Call call) throws ApiException {

		String userId = call.session().userId;
		JsonNode req = call.body();
		String token = userId + "/" + req.path("orderToken").asText("");
		if (!req.path("orderToken").asText("").isEmpty() && submitted.containsKey(token)) {
			return created(submitted.get(token));
		}
		if (req.path("consignee").asText("").isEmpty() || req.path("address").asText("").isEmpty()) {
			throw new ApiException("请选择收货地址");
		}
		int method = req.path("paymentmethod").asInt();
		if (method != 1 && method != 2) {
			throw new ApiException("请选择支付方式");
		}
		ArrayNode cart = cart(userId);
		Map<Long, List<ObjectNode>> byStore = new LinkedHashMap<Long, List<ObjectNode>>();
		for (JsonNode id : req.path("cartItemlist")) {
			ObjectNode item = null;
			for (JsonNode c : cart) {
				if (c.path("cartitemid").asText().equals(id.asText())) {
					item = (ObjectNode) c;
				}
			}
			if (item == null) {
				throw new ApiException("购物车已变化，请重新结算");
			}
			if (!abled(item)) {
				throw new ApiException("商品库存不足或已下架");
			}
			long storeId = item.path("storeid").asLong();
			if (!byStore.containsKey(storeId)) {
				byStore.put(storeId, new ArrayList<ObjectNode>());
			}
			byStore.get(storeId).add(item);
		}
		if (byStore.isEmpty()) {
			throw new ApiException("请选择要结算的商品");
		}
		ArrayNode result = NODES.arrayNode();
		for (Map.Entry<Long, List<ObjectNode>> entry : byStore.entrySet()) {
			JsonNode store = stores.get(entry.getKey());
			ObjectNode order = NODES.objectNode();
			order.put("orderid", 50000 + serial++);
			order.put("sn", nextSn());
			order.put("createdate", System.currentTimeMillis());
			order.put("showstatus", 1);
			order.put("paymentstatus", 0);
			order.set("storename", store.path("shortname"));
			order.put("storeid", store.path("id").asText());
			ArrayNode lines = order.putArray("list");
			BigDecimal total = BigDecimal.ZERO;
			BigDecimal insured = BigDecimal.ZERO;
			for (ObjectNode item : entry.getValue()) {
				JsonNode product = products.get(item.path("productid").asLong());
				ObjectNode line = lines.addObject();
				line.set("product", product.path("productid"));
				line.set("fullname", product.path("fullname"));
				line.put("thumbnail", thumbnail(product));
				line.set("quantity", item.path("quantity"));
				line.set("price", product.path("cityprice"));
				line.put("merchantid", store.path("merchantid").asText());
				line.put("storeid", store.path("id").asText());
				line.set("storename", store.path("shortname"));
				total = total.add(lineTotal(product, item));
				if (product.path("insurance").asBoolean()) {
					insured = insured.add(lineTotal(product, item));
				}
			}
			BigDecimal couponValue = useCoupon(userId, req.path("storeCouponRelationList"), store, total);
			BigDecimal freight = new BigDecimal(store.path("freight").asText("0"));
			order.set("consignee", req.path("consignee"));
			order.set("phone", req.path("phone"));
			order.set("address", req.path("address"));
			order.put("shippingmethodname", store.path("deliverytype").asText());
			order.put("paymentmethodname", method == 2 ? "在线支付" : "货到付款");
			order.put("paymentmethod", method);
			order.set("gukeyaoqiu", req.path("gukeyaoqiu"));
			order.put("totalprice", total);
			order.put("freight", freight);
			order.put("promotiondiscount", BigDecimal.ZERO);
			order.put("coupondiscount", couponValue);
			order.put("insuredprice", insured.subtract(couponValue).max(BigDecimal.ZERO));
			order.put("cashprice", BigDecimal.ZERO);
			order.put("yibaoprice", BigDecimal.ZERO);
			order.put("tcprice", BigDecimal.ZERO);
			order.put("allprice", total.add(freight).subtract(couponValue));
			ownOrders(userId).add(order);
			result.add(order);
			for (ObjectNode item : entry.getValue()) {
				cart.remove(indexOf(cart, item));
			}
		}
		if (!req.path("orderToken").asText("").isEmpty()) {
			submitted.put(token, result);
		}
		return created(result);
	}

	/** PaginationEntity of the user's orders, newest first; status 0 all, else that showstatus (1-5). */
	private synchronized Object orderList(Call call) throws ApiException {

		int status = (int) call.longVar("orderstatus", "订单状态错误");
		int pageNo = (int) call.longVar("pageno", "页码错误");
		List<ObjectNode> found = new ArrayList<ObjectNode>();
		for (ObjectNode order : ownOrders(call.session().userId)) {
			if (status == 0 || order.path("showstatus").asInt() == status) {
				found.add(0, order);
			}
		}
		ArrayNode list = NODES.arrayNode();
		for (int i = Math.max(0, (pageNo - 1) * PAGE_SIZE); i < Math.min(found.size(), pageNo * PAGE_SIZE); i++) {
			list.add(found.get(i).deepCopy());
		}
		ObjectNode page = NODES.objectNode();
		page.put("pageNo", pageNo);
		page.set("list", list);
		return page;
	}

	/** The number of the user's orders by showstatus ("1" to "5"). */
	private synchronized Object orderCounts(Call call) {

		ObjectNode counts = NODES.objectNode();
		for (int status = 1; status <= 5; status++) {
			counts.put(String.valueOf(status), 0);
		}
		for (ObjectNode order : ownOrders(call.session().userId)) {
			String key = order.path("showstatus").asText();
			counts.put(key, counts.path(key).asInt() + 1);
		}
		return counts;
	}

	private ObjectNode ownOrder(Call call) throws ApiException {

		for (ObjectNode order : ownOrders(call.session().userId)) {
			if (order.path("orderid").asText().equals(call.var("orderid"))) {
				return order;
			}
		}
		throw new ApiException("订单不存在");
	}

	/** Cancels an order not yet sent out (showstatus 1 or 2): it becomes 5, answered "OK". */
	private synchronized Object cancelOrder(Call call) throws ApiException {

		ObjectNode order = ownOrder(call);
		int status = order.path("showstatus").asInt();
		if (status != 1 && status != 2) {
			throw new ApiException("该订单不能取消");
		}
		order.put("showstatus", 5);
		return "OK";
	}

	/** Puts the order's drugs back into the cart, answered "OK". */
	private synchronized Object purchaseAgain(Call call) throws ApiException {

		ObjectNode order = ownOrder(call);
		for (JsonNode line : order.path("list")) {
			ObjectNode data = NODES.objectNode();
			data.set("productid", line.path("product"));
			data.set("storeid", line.path("storeid"));
			data.set("quantity", line.path("quantity"));
			applyCart(call.session().userId, "add", data);
		}
		return "OK";
	}

	/** The coupon the relations give the store, used up; it must be the user's, unused, of the store's merchant, and fit. */
	private BigDecimal useCoupon(String userId, JsonNode relations, JsonNode store, BigDecimal total)
			throws ApiException {

		for (JsonNode relation : relations) {
			if (relation.path("storeid").asLong() != store.path("id").asLong()) {
				continue;
			}
			for (JsonNode c : ownCoupons(userId)) {
				JsonNode coupon = coupon(c.path("couponId").asLong());
				if (c.path("code").asText().equals(relation.path("code").asText())) {
					if (status(c, coupon) != 0
							|| coupon.path("merchantId").asLong() != store.path("merchantid").asLong()
							|| total.compareTo(coupon.path("minimumAmount").decimalValue()) < 0
							|| total.compareTo(coupon.path("parValue").decimalValue()) <= 0) {
						throw new ApiException("优惠券不可用");
					}
					((ObjectNode) c).put("used", true);
					return coupon.path("parValue").decimalValue();
				}
			}
			throw new ApiException("优惠券不可用");
		}
		return BigDecimal.ZERO;
	}

	/** OrderCreateResponseData: the orders as the app sees them. */
	private static ObjectNode created(ArrayNode list) {

		ArrayNode views = NODES.arrayNode();
		for (JsonNode order : list) {
			ObjectNode view = ((ObjectNode) order).deepCopy();
			view.remove("insuredprice");
			view.remove("storeid");
			view.remove("paymentmethod");
			view.remove("gukeyaoqiu");
			views.add(view);
		}
		ObjectNode response = NODES.objectNode();
		response.set("list", views);
		return response;
	}

	/** The user's unpaid online-pay orders with these ids; any other id is an error. */
	private List<ObjectNode> payableOrders(Call call, JsonNode ids) throws ApiException {

		List<ObjectNode> result = new ArrayList<ObjectNode>();
		for (JsonNode id : ids) {
			ObjectNode found = null;
			for (ObjectNode order : ownOrders(call.session().userId)) {
				if (order.path("orderid").asLong() == id.asLong()) {
					found = order;
				}
			}
			if (found == null) {
				throw new ApiException("订单不存在");
			}
			if (found.path("paymentstatus").asInt() == 1 || found.path("showstatus").asInt() != 1) {
				throw new ApiException("订单已支付或已取消");
			}
			result.add(found);
		}
		if (result.isEmpty()) {
			throw new ApiException("订单不存在");
		}
		return result;
	}

	/** The person's account; the person must be one of the user's and have one. */
	private ObjectNode wallet(Call call, JsonNode person) throws ApiException {

		String personId = person.path("id").asText();
		boolean own = false;
		for (JsonNode p : state.persons(call.session().userId)) {
			own |= p.path("id").asText().equals(personId);
		}
		JsonNode wallet = wallets.path(personId);
		if (!own || !wallet.isObject()) {
			throw new ApiException("该参保人未开通医保移动支付");
		}
		return (ObjectNode) wallet;
	}

	/** The split of the orders: the insured part from the personal account as far as it goes, the rest in cash. */
	private static BigDecimal[] split(List<ObjectNode> orders, BigDecimal balance) {

		BigDecimal total = BigDecimal.ZERO;
		BigDecimal account = BigDecimal.ZERO;
		for (ObjectNode order : orders) {
			total = total.add(order.path("allprice").decimalValue());
			account = account.add(order.path("insuredprice").decimalValue());
		}
		account = account.min(balance.max(BigDecimal.ZERO));
		return new BigDecimal[]{total, account, total.subtract(account)};
	}

	/** MedicareMsgResponseData */
	private synchronized Object medicareMessage(Call call) throws ApiException {

		JsonNode req = call.body();
		ObjectNode wallet = wallet(call, req.path("personInfoEntity"));
		BigDecimal balance = wallet.path("balance").decimalValue();
		BigDecimal[] split = split(payableOrders(call, req.path("orderId")), balance);
		ObjectNode msg = NODES.objectNode();
		msg.set("phoneNumber", wallet.path("phone"));
		msg.put("money", balance.toPlainString());
		msg.put("totalCost", split[0]);
		msg.put("pubCost", BigDecimal.ZERO);
		msg.put("payCost", split[1]);
		msg.put("ownCost", split[2]);
		return msg;
	}

	private synchronized Object sendSms(Call call) throws ApiException {

		String phone = call.var("phonenumber");
		if (phone == null || !phone.matches("1\\d{10}")) {
			throw new ApiException("手机号码格式错误");
		}
		smsCodes.put(phone, String.format(Locale.US, "%06d", random.nextInt(1000000)));
		return true;
	}

	/**
	 * Pays the orders: the payment password (RSA, like the login's) and the SMS code sent to the
	 * account's phone, each that the app sends, must match; the account pays the insured part, the rest is cash on
	 * delivery, and the orders wait for delivery.
	 */
	private synchronized Object medicarePayment(Call call) throws ApiException {

		JsonNode req = call.body();
		JsonNode person = req.path("personInfoEntity");
		ObjectNode wallet = wallet(call, person);
		List<ObjectNode> payable = payableOrders(call, req.path("orderId"));
		String password = person.path("password").asText("");
		String sms = person.path("smsVeriCode").asText("");
		if (password.isEmpty() && sms.isEmpty()) {
			throw new ApiException("请输入支付密码或短信验证码");
		}
		if (!password.isEmpty() && !wallet.path("password").asText().equals(key.decrypt(password))) {
			throw new ApiException("支付密码错误");
		}
		if (!sms.isEmpty() && !sms.equals(smsCodes.get(wallet.path("phone").asText()))) {
			throw new ApiException("短信验证码错误");
		}
		smsCodes.remove(wallet.path("phone").asText());
		BigDecimal balance = wallet.path("balance").decimalValue();
		ArrayNode paid = NODES.arrayNode();
		for (ObjectNode order : payable) {
			BigDecimal account = order.path("insuredprice").decimalValue().min(balance);
			balance = balance.subtract(account);
			BigDecimal freight = order.path("freight").decimalValue();
			order.put("yibaoprice", account);
			order.put("tcprice", BigDecimal.ZERO);
			order.put("cashprice", order.path("allprice").decimalValue().subtract(account).subtract(freight));
			order.put("paymentstatus", 1);
			order.put("showstatus", 2);
			order.set("gyr", person.path("name"));
			paid.add(order);
		}
		wallet.put("balance", balance);
		return created(paid);
	}
}
