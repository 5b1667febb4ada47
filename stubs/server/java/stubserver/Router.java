/*
 * Stands in for the app's backend (the stub server): the routing part. It maps a method and a
 * path pattern such as "/t-core/page/v1.0/home/{cityid}.action" to a handler and pulls out the
 * path variables.
 */
package stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes by method and path pattern. A {name} in a pattern matches one path segment (up to the
 * next "/" or the literal text that follows it in the same segment); its value is percent-decoded
 * as a path segment, so "+" stays "+" (Retrofit sends a space as %20).
 */
final class Router {

	/** A request handler; what it returns becomes the data of the answer's envelope. */
	interface Handler {

		Object handle(Call call) throws ApiException;
	}

	/** One route match: the handler and the path variables. */
	static final class Match {

		final Handler handler;
		final Map<String, String> vars;

		Match(Handler handler, Map<String, String> vars) {

			this.handler = handler;
			this.vars = vars;
		}
	}

	private static final Pattern VAR = Pattern.compile("\\{([A-Za-z0-9_]+)\\}");

	private static final class Route {

		final String method;
		final Pattern pattern;
		final List<String> names;
		final Handler handler;

		Route(String method, Pattern pattern, List<String> names, Handler handler) {

			this.method = method;
			this.pattern = pattern;
			this.names = names;
			this.handler = handler;
		}
	}

	private final List<Route> routes = new ArrayList<Route>();

	void post(String pattern, Handler handler) {

		add("POST", pattern, handler);
	}

	void get(String pattern, Handler handler) {

		add("GET", pattern, handler);
	}

	void add(String method, String pattern, Handler handler) {

		List<String> names = new ArrayList<String>();
		StringBuilder regex = new StringBuilder("^");
		Matcher m = VAR.matcher(pattern);
		int last = 0;
		while (m.find()) {
			regex.append(Pattern.quote(pattern.substring(last, m.start())));
			// The rest of the segment after the variable (e.g. ".action") is literal text.
			regex.append("([^/]+?)");
			names.add(m.group(1));
			last = m.end();
		}
		regex.append(Pattern.quote(pattern.substring(last))).append("$");
		routes.add(new Route(method, Pattern.compile(regex.toString()), names, handler));
	}

	/**
	 * Finds the route for the raw (still percent-encoded) path. Where several patterns match, the
	 * one with the fewest variables wins, so "/login/v1.0/refreshToken/{t}.action" goes before
	 * "/login/v1.0/{username}/{password}.action". Returns null when no pattern matches; a path
	 * that matches only under another method also gives null.
	 */
	Match find(String method, String rawPath) {

		Route best = null;
		Matcher bestMatcher = null;
		for (Route route : routes) {
			if (!route.method.equals(method)) {
				continue;
			}
			Matcher m = route.pattern.matcher(rawPath);
			if (m.matches() && (best == null || route.names.size() < best.names.size())) {
				best = route;
				bestMatcher = m;
			}
		}
		if (best == null) {
			return null;
		}
		Map<String, String> vars = new LinkedHashMap<String, String>();
		for (int i = 0; i < best.names.size(); i++) {
			vars.put(best.names.get(i), decodeSegment(bestMatcher.group(i + 1)));
		}
		return new Match(best.handler, vars);
	}

	static String decodeSegment(String raw) {

		try {
			return URLDecoder.decode(raw.replace("+", "%2B"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		} catch (IllegalArgumentException e) {
			// A malformed escape is taken as plain text.
			return raw;
		}
	}
}
