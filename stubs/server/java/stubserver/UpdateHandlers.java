/*
 * Stands in for the app's backend (the stub server): the version check
 * (base.update.api.UpdateService). It answers the newest version the seed names for the app; the
 * app itself compares it with its own version code.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

final class UpdateHandlers {

	private UpdateHandlers() {
	}

	static void register(Router router, final State state) {

		// 检查版本信息 -> AppInfoEntity
		router.get(StubServer.BASE + "/app/{appId}/{versionCode}/checkupdate.action", call -> {
			call.longVar("versionCode", "版本号错误");
			JsonNode app = state.app(call.var("appId"));
			if (!app.isObject()) {
				throw new ApiException("应用不存在");
			}
			ObjectNode info = (ObjectNode) app;
			if (!info.has("necessary")) {
				info.put("necessary", false);
			}
			return info;
		});
	}
}
