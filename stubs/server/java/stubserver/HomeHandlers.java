/*
 * Stands in for the app's backend (the stub server): the home page (HomeActivity.HomeApi) - page
 * data with banners and news, the city's function entries and each user's own home entries.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

final class HomeHandlers {

	private static final JsonNodeFactory NODES = JsonNodeFactory.instance;

	/** What is kept of a saved entry (MainEntryModel's data; orders and cityId are set apart). */
	private static final String[] ENTRY_FIELDS =
			{"id", "title", "subtitle", "icon", "domains", "eventContent", "eventType"};

	private HomeHandlers() {
	}

	static void register(Router router, final State state) {

		// 首页数据（未登录） -> HomePageResponseDto
		router.post(StubServer.BASE + "/page/v1.0/home/{cityid}.action",
				call -> homePage(state, call, null));

		// 首页数据（已登录） -> HomePageResponseDto with the user's unread message count
		router.post(StubServer.BASE + "/page/v1.0/home/{cityid}.do",
				call -> homePage(state, call, call.session().userId));

		// 获取所有功能入口 -> List<MainEntryModel>
		router.post(StubServer.BASE + "/homebutton/v1.0/list/{cityId}.action",
				call -> entries(state, call.var("cityId")));

		// 个性化功能列表 -> List<MainEntryModel>: the user's saved set, else the city's default set
		router.post(StubServer.BASE + "/homebutton/v1.0/custom/{cityId}.do", call -> {
			String cityId = call.var("cityId");
			ArrayNode own = state.customButtons(call.session().userId, cityId);
			return own != null ? own : defaultButtons(state, cityId);
		});

		// 设置个性化入口 (body ButtonRequest) -> "OK"
		router.post(StubServer.BASE + "/homebutton/v1.0/put/{cityId}.do", call -> {
			String cityId = call.var("cityId");
			long city = call.longVar("cityId", "城市编码错误");
			JsonNode buttons = call.body().path("buttons");
			if (!buttons.isArray()) {
				throw new ApiException("请选择首页功能");
			}
			ArrayNode saved = NODES.arrayNode();
			for (JsonNode button : buttons) {
				if (!button.isObject()) {
					throw new ApiException("请求数据格式错误");
				}
				ObjectNode copy = NODES.objectNode();
				for (String field : ENTRY_FIELDS) {
					copy.set(field, button.path(field).isMissingNode() ? NODES.nullNode() : button.get(field));
				}
				copy.put("orders", button.path("orders").asInt());
				copy.put("cityId", city);
				saved.add(copy);
			}
			sortByOrders(saved);
			state.putCustomButtons(call.session().userId, cityId, saved);
			return "OK";
		});
	}

	/** home.data.HomePageResponseDto; userId is null for the anonymous page. */
	private static ObjectNode homePage(State state, Call call, String userId) throws ApiException {

		call.longVar("cityid", "城市编码错误");
		JsonNode city = state.city(call.var("cityid"));
		ObjectNode page = NODES.objectNode();
		page.set("bannerList", arrayOf(city.path("banners")));
		page.set("ebDynamicList", arrayOf(city.path("news")));
		page.put("regedCnt", state.userCount());
		page.putArray("companyRemind");
		page.put("unReadMsgCnt", userId == null ? 0 : state.unreadMessages(userId));
		return page;
	}

	/** Every entry of the city, grouped by domain in the seed's order, ordered within a group. */
	private static ArrayNode entries(State state, String cityId) {

		JsonNode city = state.city(cityId);
		ArrayNode result = NODES.arrayNode();
		for (JsonNode entry : city.path("entries")) {
			result.add(entry(entry, cityId));
		}
		return result;
	}

	/** The city's default home entries, numbered in the seed's order. */
	private static ArrayNode defaultButtons(State state, String cityId) {

		JsonNode city = state.city(cityId);
		ArrayNode result = NODES.arrayNode();
		for (JsonNode id : city.path("defaultButtons")) {
			for (JsonNode entry : city.path("entries")) {
				if (id.asText().equals(entry.path("id").asText())) {
					ObjectNode copy = entry(entry, cityId);
					copy.put("orders", result.size());
					result.add(copy);
				}
			}
		}
		return result;
	}

	/** home.data.MainEntryModel */
	private static ObjectNode entry(JsonNode seedEntry, String cityId) {

		ObjectNode entry = ((ObjectNode) seedEntry).deepCopy();
		try {
			entry.put("cityId", Long.parseLong(cityId));
		} catch (NumberFormatException e) {
			entry.putNull("cityId");
		}
		return entry;
	}

	private static ArrayNode arrayOf(JsonNode node) {

		return node.isArray() ? (ArrayNode) node : NODES.arrayNode();
	}

	private static void sortByOrders(ArrayNode buttons) {

		List<JsonNode> list = new ArrayList<JsonNode>();
		buttons.forEach(list::add);
		list.sort((a, b) -> Integer.compare(a.path("orders").asInt(), b.path("orders").asInt()));
		buttons.removeAll();
		buttons.addAll(list);
	}
}
