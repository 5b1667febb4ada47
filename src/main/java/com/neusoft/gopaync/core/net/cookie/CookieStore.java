package com.neusoft.gopaync.core.net.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Cookie store kept in a private preferences file, so the cookies outlive the instance and the
 * process; every instance on the same preferences sees the same cookies.
 * <p>
 * Each domain has one entry holding its cookies as a JSON array. A cookie is filed under its own
 * domain, or under the host of the uri it was added for when it has none. Within a domain a
 * cookie is known by its name (case-insensitive) and path, where no path counts as "/". The
 * expiry is kept as a point in time, and expired cookies are dropped when they are read.
 */
public class CookieStore {

	private static final String PREFS_NAME = "com.neusoft.gopaync.core.net.cookie";
	private static final Object LOCK = new Object();

	private static final String KEY_NAME = "name";
	private static final String KEY_VALUE = "value";
	private static final String KEY_DOMAIN = "domain";
	private static final String KEY_PATH = "path";
	private static final String KEY_VERSION = "version";
	private static final String KEY_SECURE = "secure";
	private static final String KEY_COMMENT = "comment";
	private static final String KEY_EXPIRES = "expires";

	private final SharedPreferences prefs;

	public CookieStore(Context context) {

		this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Stores the cookie, replacing one with the same name and path in the same domain. A cookie
	 * with max-age 0 only deletes that stored cookie.
	 */
	public void add(URI uri, HttpCookie cookie) {

		synchronized (LOCK) {
			String domain = domainOf(uri, cookie);
			Map<String, HttpCookie> cookies = readDomain(domain);
			cookies.remove(keyOf(cookie));
			if (cookie.getMaxAge() != 0) {
				cookies.put(keyOf(cookie), cookie);
			}
			writeDomain(domain, cookies);
		}
	}

	/**
	 * Returns the unexpired cookies to send to the uri: those of its host's domain and of the
	 * parent domains, whose path holds the uri's path; secure cookies only over https.
	 */
	public List<HttpCookie> get(URI uri) {

		List<HttpCookie> result = new ArrayList<HttpCookie>();
		String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.US);
		String path = (uri.getPath() == null || uri.getPath().length() == 0) ? "/" : uri.getPath();
		boolean https = "https".equalsIgnoreCase(uri.getScheme());

		synchronized (LOCK) {
			for (String domain : prefs.getAll().keySet()) {
				if (!domainMatches(domain, host)) {
					continue;
				}
				// Reading drops the expired cookies; the domain is rewritten only if any were.
				Map<String, HttpCookie> cookies = readDomain(domain);
				if (cookies.size() != storedCount(domain)) {
					writeDomain(domain, cookies);
				}
				for (HttpCookie cookie : cookies.values()) {
					if (pathMatches(cookie.getPath(), path) && (https || !cookie.getSecure())) {
						result.add(cookie);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Removes the stored cookie with the same name and path from the cookie's domain, or from
	 * the uri's host when the cookie has none. Returns whether one was stored.
	 */
	public boolean remove(URI uri, HttpCookie cookie) {

		synchronized (LOCK) {
			String domain = domainOf(uri, cookie);
			Map<String, HttpCookie> cookies = readDomain(domain);
			boolean removed = cookies.remove(keyOf(cookie)) != null;
			if (removed) {
				writeDomain(domain, cookies);
			}
			return removed;
		}
	}

	/**
	 * Removes every stored cookie. Returns whether any was stored.
	 */
	public boolean removeAll() {

		synchronized (LOCK) {
			boolean any = !prefs.getAll().isEmpty();
			prefs.edit().clear().commit();
			return any;
		}
	}

	private static String domainOf(URI uri, HttpCookie cookie) {

		String domain = cookie.getDomain();
		if (domain == null && uri != null) {
			domain = uri.getHost();
		}
		if (domain == null) {
			return "";
		}
		domain = domain.toLowerCase(Locale.US);
		return domain.startsWith(".") ? domain.substring(1) : domain;
	}

	private static String keyOf(HttpCookie cookie) {

		String path = cookie.getPath() == null ? "/" : cookie.getPath();
		return cookie.getName().toLowerCase(Locale.US) + ";" + path;
	}

	/** The host is the domain or lies below it, e.g. "a.example.org" in "example.org". */
	private static boolean domainMatches(String domain, String host) {

		if (domain.length() == 0) {
			return false;
		}
		return host.equals(domain) || host.endsWith("." + domain);
	}

	/** No path holds every path; "/app" holds "/app" and "/app/x" but not "/application". */
	private static boolean pathMatches(String cookiePath, String path) {

		if (cookiePath == null || path.equals(cookiePath)) {
			return true;
		}
		if (!path.startsWith(cookiePath)) {
			return false;
		}
		return cookiePath.endsWith("/") || path.charAt(cookiePath.length()) == '/';
	}

	private int storedCount(String domain) {

		try {
			return new JSONArray(prefs.getString(domain, "[]")).length();
		} catch (JSONException e) {
			return 0;
		}
	}

	/** The unexpired cookies of the domain in the order they were stored. */
	private Map<String, HttpCookie> readDomain(String domain) {

		Map<String, HttpCookie> cookies = new LinkedHashMap<String, HttpCookie>();
		String stored = prefs.getString(domain, null);
		if (stored == null) {
			return cookies;
		}
		long now = System.currentTimeMillis();
		try {
			JSONArray array = new JSONArray(stored);
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				HttpCookie cookie = new HttpCookie(item.getString(KEY_NAME),
						item.optString(KEY_VALUE, ""));
				if (item.has(KEY_DOMAIN)) {
					cookie.setDomain(item.getString(KEY_DOMAIN));
				}
				if (item.has(KEY_PATH)) {
					cookie.setPath(item.getString(KEY_PATH));
				}
				if (item.has(KEY_COMMENT)) {
					cookie.setComment(item.getString(KEY_COMMENT));
				}
				cookie.setVersion(item.optInt(KEY_VERSION, 0));
				cookie.setSecure(item.optBoolean(KEY_SECURE, false));
				long expires = item.optLong(KEY_EXPIRES, -1L);
				if (expires >= 0) {
					long remaining = (expires - now) / 1000L;
					if (remaining <= 0) {
						continue;
					}
					cookie.setMaxAge(remaining);
				}
				cookies.put(keyOf(cookie), cookie);
			}
		} catch (JSONException e) {
			// An unreadable entry holds no usable cookie; it is overwritten on the next write.
			cookies.clear();
		}
		return cookies;
	}

	private void writeDomain(String domain, Map<String, HttpCookie> cookies) {

		SharedPreferences.Editor editor = prefs.edit();
		if (cookies.isEmpty()) {
			editor.remove(domain);
		} else {
			long now = System.currentTimeMillis();
			JSONArray array = new JSONArray();
			try {
				for (HttpCookie cookie : cookies.values()) {
					JSONObject item = new JSONObject();
					item.put(KEY_NAME, cookie.getName());
					item.put(KEY_VALUE, cookie.getValue());
					if (cookie.getDomain() != null) {
						item.put(KEY_DOMAIN, cookie.getDomain());
					}
					if (cookie.getPath() != null) {
						item.put(KEY_PATH, cookie.getPath());
					}
					if (cookie.getComment() != null) {
						item.put(KEY_COMMENT, cookie.getComment());
					}
					item.put(KEY_VERSION, cookie.getVersion());
					item.put(KEY_SECURE, cookie.getSecure());
					// A negative max-age means no expiry; otherwise the end is kept as a time.
					item.put(KEY_EXPIRES, cookie.getMaxAge() < 0 ? -1L
							: now + cookie.getMaxAge() * 1000L);
					array.put(item);
				}
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			editor.putString(domain, array.toString());
		}
		editor.commit();
	}
}
