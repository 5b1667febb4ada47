/*
 * Stands in for the app's backend (the stub server): a small working replacement of the
 * services the app calls, on the JDK's com.sun.net.httpserver. It binds 127.0.0.1 on a free port
 * and serves every kind of the app's addresses under one port:
 *   Base     /t-core                       (the core API, HttpUrlStore base URL)
 *   Store    /mshop                        (the mall)
 *   Passport /passport, SMS /sms           (only cookie targets for the app)
 *   Image    /resource/r/image.action?id=  (images by id)
 *   CMCL     /wechat/html                  (the H5 pages' host)
 *   Yunbaobao /uaa, /mobile                (its code login and persons, HttpUrlStore's Yunbaobao URL)
 *   Cashier  /payment/pub                  (the commpay SDK's payment and SI-card hosts)
 * Answers come in the app's envelope {"infocode":1,"infomessage":"...","data":...}; infocode 1
 * is success, 0 a business error (Yunbaobao and the cashier answer plain JSON, as their SDKs
 * read). Paths ending in ".do" need the session that the app's "token" cookie names and answer
 * HTTP 403 without one; ".action" paths are open.
 */
package stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

	static final ObjectMapper MAPPER = new ObjectMapper();

	/** The folder with seed.json and the private key, relative to the project's root. */
	private static final String DATA_DIR = "stubs/server/data";

	static final String BASE = "/t-core";
	static final String STORE = "/mshop";
	static final String PASSPORT = "/passport";
	static final String SMS = "/sms";
	static final String IMAGE = "/resource/r/image.action";
	static final String CMCL = "/wechat/html";

	/** The name of the cookie the app sends its access token in (LoginModel.saveToken). */
	static final String TOKEN_COOKIE = "token";

	private final HttpServer http;
	private final ExecutorService executor;
	private final String root;
	private final Router router = new Router();
	private State state;
	private AccountHandlers account;
	private OrderHandlers orders;
	private CashierHandlers cashier;
	private StoreHandlers store;

	private StubServer() throws IOException {

		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		root = "http://127.0.0.1:" + http.getAddress().getPort();
		executor = Executors.newFixedThreadPool(4);
	}

	/** Starts a server on a free port of 127.0.0.1 with the data under stubs/server/data. */
	public static StubServer start() {

		return start(Paths.get(DATA_DIR));
	}

	/** Starts a server on a free port of 127.0.0.1 with seed.json and the key in dataDir. */
	public static StubServer start(Path dataDir) {

		try {
			StubServer server = new StubServer();
			server.init(dataDir);
			return server;
		} catch (IOException e) {
			throw new IllegalStateException("stub server did not start: " + e, e);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("stub server key unreadable: " + e, e);
		}
	}

	private void init(Path dataDir) throws IOException, GeneralSecurityException {

		Map<String, String> placeholders = new HashMap<String, String>();
		placeholders.put("base", baseUrl());
		placeholders.put("store", storeUrl());
		placeholders.put("image", imageUrl());
		placeholders.put("cmcl", cmclUrl());
		state = new State(dataDir.resolve("seed.json"), placeholders);
		RsaKey key = new RsaKey(dataDir.resolve("rsa_private_key.pem"));

		account = AccountHandlers.register(router, state, key);
		HomeHandlers.register(router, state);
		InsuranceHandlers insurance = InsuranceHandlers.register(router, state, key);
		SiQueryHandlers.register(router, state);
		PromotionHandlers.register(router, state);
		UpdateHandlers.register(router, state);
		ImageHandlers.register(router, state);
		orders = OrderHandlers.register(router, state, key);
		MessageHandlers.register(router, state);
		ClinicHandlers.register(router, state);
		HospitalHandlers.register(router, state);
		H5Handlers.register(router, state, dataDir.resolve("h5"));
		store = StoreHandlers.register(router, state, key);
		LegacyBHandlers.register(router, state, account);
		LegacyHandlers.register(router, state, key, insurance);
		YunbaobaoHandlers.register(router, state);
		cashier = CashierHandlers.register(router, state);

		http.createContext("/", this::dispatch);
		http.setExecutor(executor);
		http.start();
	}

	/** For tests: the SMS code (account, wallet, card or pharmacy payment) last sent to the phone and not yet used, as the user reads it; else null. */
	public String lastSmsCode(String phone) {

		String code = account.lastSmsCode(phone);
		code = code != null ? code : orders.lastSmsCode(phone);
		return code != null ? code : store.lastSmsCode(phone);
	}

	/**
	 * For tests: a merchant (a hospital's server) places an unpaid order with the cashier's payment platform, to be
	 * paid by the holder of the SI card cardNo (or null); returns the order token that the app hands to PayLauncher.
	 */
	public String placePaymentOrder(String goodsName, String goodsType, String goodsDetail, String totalFee,
			String cardNo) {

		return cashier.placeOrder(goodsName, goodsType, goodsDetail, totalFee, cardNo);
	}

	/** For tests: every signed-in app's access token runs out now. */
	public void expireAccessTokens() {

		state.expireAccessTokens();
	}

	public void stop() {

		http.stop(0);
		executor.shutdownNow();
	}

	/** http://127.0.0.1:PORT */
	public String rootUrl() {

		return root;
	}

	public String baseUrl() {

		return root + BASE;
	}

	public String storeUrl() {

		return root + STORE;
	}

	public String passportUrl() {

		return root + PASSPORT;
	}

	public String smsUrl() {

		return root + SMS;
	}

	/** The image address the app appends an image id to. */
	public String imageUrl() {

		return root + IMAGE + "?id=";
	}

	public String cmclUrl() {

		return root + CMCL;
	}

	private void dispatch(HttpExchange exchange) throws IOException {

		try {
			String rawPath = exchange.getRequestURI().getRawPath();
			Router.Match match = router.find(exchange.getRequestMethod(), rawPath);
			if (match == null) {
				sendText(exchange, 404, "没有这个地址");
				return;
			}
			State.Session session = state.session(tokenCookie(exchange));
			if (rawPath.endsWith(".do") && session == null) {
				sendText(exchange, 403, "未登录或登录已过期");
				return;
			}
			Call call = new Call(match.vars, query(exchange.getRequestURI().getRawQuery()),
					readAll(exchange.getRequestBody()), session, exchange.getRequestHeaders());

			ObjectNode envelope = MAPPER.createObjectNode();
			try {
				Object data = match.handler.handle(call);
				if (data instanceof Call.Raw) {
					Call.Raw raw = (Call.Raw) data;
					for (Map.Entry<String, String> header : raw.headers.entrySet()) {
						exchange.getResponseHeaders().set(header.getKey(), header.getValue());
					}
					send(exchange, raw.status, raw.contentType, raw.bytes);
					return;
				}
				envelope.put("infocode", 1);
				envelope.put("infomessage", "成功");
				envelope.set("data", MAPPER.valueToTree(data));
			} catch (ApiException e) {
				envelope.put("infocode", e.infocode);
				envelope.put("infomessage", e.getMessage());
				envelope.putNull("data");
			}
			send(exchange, 200, "application/json;charset=UTF-8", MAPPER.writeValueAsBytes(envelope));
		} catch (RuntimeException e) {
			sendText(exchange, 500, "服务器内部错误：" + e);
		} finally {
			exchange.close();
		}
	}

	/** The value of the "token" cookie in the request's Cookie headers, else null. */
	private static String tokenCookie(HttpExchange exchange) {

		List<String> headers = exchange.getRequestHeaders().get("Cookie");
		if (headers == null) {
			return null;
		}
		for (String header : headers) {
			for (String pair : header.split(";")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && TOKEN_COOKIE.equals(pair.substring(0, eq).trim())) {
					String value = pair.substring(eq + 1).trim();
					if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
						value = value.substring(1, value.length() - 1);
					}
					return value;
				}
			}
		}
		return null;
	}

	private static Map<String, String> query(String rawQuery) {

		if (rawQuery == null || rawQuery.isEmpty()) {
			return Collections.emptyMap();
		}
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			result.put(Router.decodeSegment(name), Router.decodeSegment(value.replace('+', ' ')));
		}
		return result;
	}

	private static byte[] readAll(InputStream in) throws IOException {

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void sendText(HttpExchange exchange, int status, String text) throws IOException {

		send(exchange, status, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body)
			throws IOException {

		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}
