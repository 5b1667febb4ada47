/*
 * Stands in for the app's backend (the stub server): its in-memory data. It starts from
 * stubs/server/data/seed.json (users, their insured persons, messages, each city's splash ads,
 * banners, news and function entries, the app versions, placeholder images) and holds what the
 * calls change: sessions, each user's own home entries.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

final class State {

	/** A login: the access token rides on the app's "token" cookie, the refresh token renews it. */
	static final class Session {

		final String userId;
		final String accessToken;
		final String refreshToken;
		final long expiresAt;

		Session(String userId, String accessToken, String refreshToken, long expiresAt) {

			this.userId = userId;
			this.accessToken = accessToken;
			this.refreshToken = refreshToken;
			this.expiresAt = expiresAt;
		}
	}

	private static final JsonNodeFactory NODES = JsonNodeFactory.instance;

	private final ObjectNode seed;
	private final Path dataDir;
	private final Map<String, String> placeholders;
	private final long tokenSeconds;
	private final SecureRandom random = new SecureRandom();

	private final Map<String, Session> byAccessToken = new HashMap<String, Session>();
	private final Map<String, Session> byRefreshToken = new HashMap<String, Session>();
	/** Each user's own home entries, keyed by user id and city id. */
	private final Map<String, ArrayNode> customButtons = new HashMap<String, ArrayNode>();
	/** The pictures the app uploaded (avatars, SI card photos), by the image id they were given. */
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	/**
	 * Reads the seed; every "${name}" in its texts is replaced by the value the server gives for
	 * it (its own addresses, known only once the port is bound).
	 */
	State(Path seedFile, Map<String, String> placeholders) throws IOException {

		JsonNode root = StubServer.MAPPER.readTree(Files.readAllBytes(seedFile));
		this.dataDir = seedFile.getParent();
		this.placeholders = placeholders;
		this.seed = (ObjectNode) expand(root, placeholders);
		this.tokenSeconds = seed.path("tokenSeconds").asLong(7200L);
	}

	/**
	 * The seed of one area of the backend (data/NAME.json beside seed.json), its "${name}"s
	 * replaced like the main seed's.
	 */
	JsonNode areaSeed(String name) {

		try {
			return expand(StubServer.MAPPER.readTree(Files.readAllBytes(dataDir.resolve(name + ".json"))),
					placeholders);
		} catch (IOException e) {
			throw new IllegalStateException("stub server seed unreadable: " + name, e);
		}
	}

	private static JsonNode expand(JsonNode node, Map<String, String> placeholders) {

		if (node.isTextual()) {
			String text = node.textValue();
			for (Map.Entry<String, String> p : placeholders.entrySet()) {
				text = text.replace("${" + p.getKey() + "}", p.getValue());
			}
			return new TextNode(text);
		}
		if (node.isObject()) {
			ObjectNode copy = NODES.objectNode();
			Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
			while (fields.hasNext()) {
				Map.Entry<String, JsonNode> field = fields.next();
				copy.set(field.getKey(), expand(field.getValue(), placeholders));
			}
			return copy;
		}
		if (node.isArray()) {
			ArrayNode copy = NODES.arrayNode();
			for (JsonNode item : node) {
				copy.add(expand(item, placeholders));
			}
			return copy;
		}
		return node;
	}

	// ---- catalogue data (read only) ----

	/** The city's data, or a missing node for a city the seed does not serve. */
	synchronized JsonNode city(String cityId) {

		return seed.path("cities").path(cityId).deepCopy();
	}

	synchronized JsonNode app(String appId) {

		return seed.path("apps").path(appId).deepCopy();
	}

	synchronized JsonNode image(String imageId) {

		return seed.path("images").path(imageId).deepCopy();
	}

	/** Keeps an uploaded picture under a new image id, which it answers. */
	synchronized String upload(String kind, byte[] picture) {

		String id = kind + "-" + (uploads.size() + 1) + "-" + Long.toHexString(random.nextLong() & 0xffffffL);
		uploads.put(id, picture);
		return id;
	}

	/** The uploaded picture of that image id, else null. */
	synchronized byte[] uploaded(String imageId) {

		return uploads.get(imageId);
	}

	// ---- users and sessions ----

	synchronized int userCount() {

		return seed.path("users").size();
	}

	/** The user whose account, phone or ID number (X in either case) is the given login name. */
	synchronized ObjectNode findUser(String loginName) {

		if (loginName == null) {
			return null;
		}
		String name = loginName.trim().toUpperCase(Locale.US);
		for (JsonNode user : seed.path("users")) {
			if (name.equals(user.path("account").asText().toUpperCase(Locale.US))
					|| name.equals(user.path("phone").asText())
					|| name.equals(user.path("idNumber").asText().toUpperCase(Locale.US))) {
				return ((ObjectNode) user).deepCopy();
			}
		}
		return null;
	}

	synchronized ObjectNode user(String userId) {

		for (JsonNode user : seed.path("users")) {
			if (userId.equals(user.path("id").asText())) {
				return ((ObjectNode) user).deepCopy();
			}
		}
		return null;
	}

	/** What a change to the users answers (register, new phone, new password); it runs under the state's lock. */
	interface UsersChange<T> {

		T apply(ArrayNode users) throws ApiException;
	}

	/** Runs the change on the live list of users. */
	synchronized <T> T changeUsers(UsersChange<T> change) throws ApiException {

		return change.apply((ArrayNode) seed.path("users"));
	}

	/** Opens a session for the user with a fresh token pair. */
	synchronized Session login(String userId) {

		Session session = new Session(userId, newToken(), newToken(),
				System.currentTimeMillis() + tokenSeconds * 1000L);
		byAccessToken.put(session.accessToken, session);
		byRefreshToken.put(session.refreshToken, session);
		return session;
	}

	/**
	 * Swaps the session of the refresh token for a new one: both old tokens stop working.
	 * Returns null for a refresh token that names no session.
	 */
	synchronized Session refresh(String refreshToken) {

		Session old = refreshToken == null ? null : byRefreshToken.remove(refreshToken);
		if (old == null) {
			return null;
		}
		byAccessToken.remove(old.accessToken);
		return login(old.userId);
	}

	/** Lets every access token run out, as time would; the refresh tokens stay good. */
	synchronized void expireAccessTokens() {

		for (Map.Entry<String, Session> e : byAccessToken.entrySet()) {
			Session old = e.getValue();
			Session expired = new Session(old.userId, old.accessToken, old.refreshToken, 0);
			e.setValue(expired);
			byRefreshToken.put(old.refreshToken, expired);
		}
	}

	/** The session of an unexpired access token, else null. */
	synchronized Session session(String accessToken) {

		Session session = accessToken == null ? null : byAccessToken.get(accessToken);
		if (session == null || session.expiresAt <= System.currentTimeMillis()) {
			return null;
		}
		return session;
	}

	long tokenSeconds() {

		return tokenSeconds;
	}

	/** A new random token: 32 hex digits. */
	String newToken() {

		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder token = new StringBuilder(32);
		for (byte b : bytes) {
			token.append(String.format(Locale.US, "%02x", b & 0xff));
		}
		return token.toString();
	}

	// ---- insured persons and messages ----

	/** The user's insured persons in the order they were bound, without the owner field. */
	synchronized ArrayNode persons(String userId) {

		ArrayNode result = NODES.arrayNode();
		for (JsonNode person : seed.path("persons")) {
			if (userId.equals(person.path("userId").asText())) {
				ObjectNode copy = ((ObjectNode) person).deepCopy();
				copy.remove("userId");
				result.add(copy);
			}
		}
		return result;
	}

	/** What a change to the insured persons (all users') answers; it runs under the state's lock. */
	interface PersonsChange<T> {

		T apply(ArrayNode persons) throws ApiException;
	}

	/** Runs the change on the live list of every user's insured persons (each with its userId). */
	synchronized <T> T changePersons(PersonsChange<T> change) throws ApiException {

		return change.apply((ArrayNode) seed.path("persons"));
	}

	synchronized int unreadMessages(String userId) {

		int count = 0;
		for (JsonNode message : seed.path("messages")) {
			if (userId.equals(message.path("userId").asText()) && !message.path("read").asBoolean()) {
				count++;
			}
		}
		return count;
	}

	/** The seed's message of the given id as it stands now (a copy), or null. */
	synchronized ObjectNode message(String id) {

		for (JsonNode message : seed.path("messages")) {
			if (id.equals(message.path("id").asText())) {
				return ((ObjectNode) message).deepCopy();
			}
		}
		return null;
	}

	/** Marks the user's seed message read; the unread count drops with it. */
	synchronized void markMessageRead(String userId, String id) {

		for (JsonNode message : seed.path("messages")) {
			if (id.equals(message.path("id").asText()) && userId.equals(message.path("userId").asText())) {
				((ObjectNode) message).put("read", true);
			}
		}
	}

	// ---- home entries ----

	/** The user's own entries for the city, or null when the user has not saved any there. */
	synchronized ArrayNode customButtons(String userId, String cityId) {

		ArrayNode buttons = customButtons.get(userId + "/" + cityId);
		return buttons == null ? null : buttons.deepCopy();
	}

	synchronized void putCustomButtons(String userId, String cityId, ArrayNode buttons) {

		customButtons.put(userId + "/" + cityId, buttons.deepCopy());
	}
}
