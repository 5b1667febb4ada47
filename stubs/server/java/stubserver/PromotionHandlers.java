/*
 * Stands in for the app's backend (the stub server): the city's splash ads
 * (store.promotion.PromotionApi).
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

final class PromotionHandlers {

	private PromotionHandlers() {
	}

	static void register(Router router, final State state) {

		// 启动画面图片列表 -> List<ECSplashScreenEntity>; a city without ads gets an empty list
		router.post(StubServer.BASE + "/splashscreen/getList/{cityid}.action", call -> {
			JsonNode splash = state.city(call.var("cityid")).path("splash");
			return splash.isArray() ? splash : JsonNodeFactory.instance.arrayNode();
		});
	}
}
