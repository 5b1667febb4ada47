/*
 * Stands in for the app's backend (the stub server): the message centre (message.api.MessageApi) -
 * categories with their newest message, each category's messages page by page (a page read marks
 * its messages read, so the home badge drops), the push receiving switch - and the feedback box
 * (aboutus.FeedbackActivity.FeedbackApi), which keeps what it is sent. Seeded from
 * stubs/server/data/messages.json; the user's own messages take their texts and read flags from
 * seed.json's messages.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class MessageHandlers {

	private static final JsonNodeFactory NODES = JsonNodeFactory.instance;

	private final State state;
	private final JsonNode seed;
	private final int pageSize;
	/** Each user's push switch, "1" receive or "0" not, once the user has set it. */
	private final Map<String, String> receive = new HashMap<String, String>();
	/** The feedback received, in order: FeebackRequestData plus the sender's user id (or null). */
	private final ArrayNode feedback = NODES.arrayNode();

	private MessageHandlers(State state) {

		this.state = state;
		this.seed = state.areaSeed("messages");
		this.pageSize = seed.path("pageSize").asInt(10);
	}

	static void register(Router router, final State state) {

		final MessageHandlers h = new MessageHandlers(state);

		// 所有分类的未读消息数 -> Integer
		router.post(StubServer.BASE + "/messagecenter/v1.4/messageCount.do",
				call -> state.unreadMessages(call.session().userId));

		// 消息分类 -> List<MessageCategoryEntity>
		router.post(StubServer.BASE + "/messagecenter/v1.4/categorylist.do",
				call -> h.categories(call.session().userId));

		// 分类下的消息 -> PaginationEntity<MessageCategoryDto>
		router.post(StubServer.BASE + "/messagecenter/v1.4/messagelist/{categoryId}/{pageno}.do",
				call -> h.page(call.session().userId, call.longVar("categoryId", "消息分类错误"),
						(int) call.longVar("pageno", "页码错误")));

		// 保存消息接收状态 (1 接收, 0 不接收) -> "OK"
		router.post(StubServer.BASE + "/messagecenter/v1.4/receive/{flag}.do", call -> {
			String flag = call.var("flag");
			if (!"1".equals(flag) && !"0".equals(flag)) {
				throw new ApiException("消息接收状态错误");
			}
			h.setReceive(call.session().userId, flag);
			return "OK";
		});

		// 当前消息接收状态 -> "1" / "0"
		router.post(StubServer.BASE + "/messagecenter/v1.4/getreceiveswitch.do",
				call -> h.receive(call.session().userId));

		// 意见反馈（已登录 .do，未登录 .ch） -> "OK"
		router.post(StubServer.BASE + "/feeback/v1.1/add.do",
				call -> h.addFeedback(call.session().userId, call.body()));
		router.post(StubServer.BASE + "/feeback/v1.1/add.ch",
				call -> h.addFeedback(null, call.body()));
	}

	/** message.data.MessageCategoryEntity for each category, with its newest message. */
	private ArrayNode categories(String userId) {

		List<ObjectNode> visible = messagesOf(userId);
		ArrayNode result = NODES.arrayNode();
		for (JsonNode category : seed.path("categories")) {
			ObjectNode item = result.addObject();
			long categoryId = category.path("categoryId").asLong();
			item.put("categoryId", categoryId);
			item.put("categoryName", category.path("categoryName").asText());
			item.set("imgUrl", category.path("imgUrl"));
			ObjectNode newest = null;
			for (ObjectNode message : visible) {
				if (message.path("categoryId").asLong() == categoryId
						&& (newest == null || message.path("sendDate").asLong() > newest.path("sendDate").asLong())) {
					newest = message;
				}
			}
			item.set("content", newest == null ? NODES.nullNode() : newest.path("content"));
			item.set("sendDate", newest == null ? NODES.nullNode() : newest.path("sendDate"));
		}
		return result;
	}

	/**
	 * function.pagination.PaginationEntity of message.data.MessageCategoryDto: the category's
	 * messages newest first, the page asked for; the user's messages on it are read from now on.
	 */
	private ObjectNode page(String userId, long categoryId, int pageNo) throws ApiException {

		if (pageNo < 1) {
			throw new ApiException("页码错误");
		}
		boolean known = false;
		for (JsonNode category : seed.path("categories")) {
			known |= category.path("categoryId").asLong() == categoryId;
		}
		if (!known) {
			throw new ApiException("消息分类不存在");
		}
		List<ObjectNode> inCategory = new ArrayList<ObjectNode>();
		for (ObjectNode message : messagesOf(userId)) {
			if (message.path("categoryId").asLong() == categoryId) {
				inCategory.add(message);
			}
		}
		inCategory.sort((a, b) -> Long.compare(b.path("sendDate").asLong(), a.path("sendDate").asLong()));

		ObjectNode page = NODES.objectNode();
		page.put("pageNo", pageNo);
		ArrayNode list = page.putArray("list");
		for (int i = (pageNo - 1) * pageSize; i < Math.min(inCategory.size(), pageNo * pageSize); i++) {
			ObjectNode message = inCategory.get(i);
			ObjectNode dto = list.addObject();
			for (String field : new String[] {"type", "title", "content", "imgUrl", "enable", "linkUrl",
					"params", "sendDate"}) {
				dto.set(field, message.path(field).isMissingNode() ? NODES.nullNode() : message.get(field));
			}
			if (message.hasNonNull("seedId")) {
				state.markMessageRead(userId, message.path("seedId").asText());
			}
		}
		return page;
	}

	/**
	 * The messages the user sees: the user's own seed messages (texts from seed.json) and the
	 * messages to everyone.
	 */
	private List<ObjectNode> messagesOf(String userId) {

		List<ObjectNode> result = new ArrayList<ObjectNode>();
		for (JsonNode entry : seed.path("messages")) {
			ObjectNode message = ((ObjectNode) entry).deepCopy();
			if (entry.hasNonNull("seedId")) {
				ObjectNode own = state.message(entry.path("seedId").asText());
				if (own == null || !userId.equals(own.path("userId").asText())) {
					continue;
				}
				message.set("title", own.path("title"));
				message.set("content", own.path("content"));
			} else if (entry.hasNonNull("userId") && !userId.equals(entry.path("userId").asText())) {
				continue;
			}
			result.add(message);
		}
		return result;
	}

	private synchronized String receive(String userId) {

		String flag = receive.get(userId);
		return flag != null ? flag : seed.path("receiveDefault").asText("1");
	}

	private synchronized void setReceive(String userId, String flag) {

		receive.put(userId, flag);
	}

	/** aboutus.data.FeebackRequestData; the content is required. */
	private synchronized String addFeedback(String userId, JsonNode body) throws ApiException {

		String content = body.path("content").asText("").trim();
		if (content.isEmpty()) {
			throw new ApiException("请输入反馈内容");
		}
		ObjectNode saved = feedback.addObject();
		saved.put("userId", userId);
		saved.set("cityid", body.path("cityid"));
		saved.put("phone", body.path("phone").asText(null));
		saved.put("content", content);
		saved.put("version", body.path("version").asText(null));
		return "OK";
	}
}
