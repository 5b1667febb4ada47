/*
 * Stands in for the app's backend (the stub server): one request as the handlers see it, with
 * its path variables, query, JSON body, headers and the session its token cookie names.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.NullNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class Call {

	/** An answer that is not JSON in the envelope, such as an image; headers may add response headers. */
	static final class Raw {

		final int status;
		final String contentType;
		final byte[] bytes;
		final Map<String, String> headers;

		Raw(int status, String contentType, byte[] bytes) {

			this(status, contentType, bytes, Collections.<String, String>emptyMap());
		}

		Raw(int status, String contentType, byte[] bytes, Map<String, String> headers) {

			this.status = status;
			this.contentType = contentType;
			this.bytes = bytes;
			this.headers = headers;
		}
	}

	private final Map<String, String> vars;
	private final Map<String, String> query;
	private final byte[] body;
	private final State.Session session;
	private final Map<String, List<String>> headers;

	Call(Map<String, String> vars, Map<String, String> query, byte[] body, State.Session session,
			Map<String, List<String>> headers) {

		this.vars = vars;
		this.query = query;
		this.body = body;
		this.session = session;
		this.headers = headers;
	}

	/** The first value of the request header (the name in any case), else null. */
	String header(String name) {

		List<String> values = headers.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	/** The value of the named cookie in the request's Cookie headers, else null. */
	String cookie(String name) {

		List<String> values = headers.get("Cookie");
		for (String header : values == null ? Collections.<String>emptyList() : values) {
			for (String pair : header.split(";")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && name.equals(pair.substring(0, eq).trim())) {
					return pair.substring(eq + 1).trim();
				}
			}
		}
		return null;
	}

	/** The body as UTF-8 text, such as a form. */
	String text() {

		return new String(body, StandardCharsets.UTF_8);
	}

	String var(String name) {

		return vars.get(name);
	}

	String query(String name) {

		return query.get(name);
	}

	/** The path variable as a number; a path that names no number is a business error. */
	long longVar(String name, String message) throws ApiException {

		try {
			return Long.parseLong(vars.get(name));
		} catch (NumberFormatException e) {
			throw new ApiException(message);
		}
	}

	/** The JSON body; an empty body reads as a null node, one that is no JSON is an error. */
	JsonNode body() throws ApiException {

		if (body.length == 0) {
			return NullNode.getInstance();
		}
		try {
			return StubServer.MAPPER.readTree(body);
		} catch (IOException e) {
			throw new ApiException("请求数据格式错误");
		}
	}

	/**
	 * The content of the multipart body's part of that name (a file that Retrofit's @Part sends),
	 * or a business error when there is none or it is empty.
	 */
	byte[] part(String name) throws ApiException {

		String text = new String(body, StandardCharsets.ISO_8859_1);
		int firstLine = text.indexOf("\r\n");
		if (text.startsWith("--") && firstLine > 0) {
			String boundary = "\r\n" + text.substring(0, firstLine);
			for (int start = 0, end; (end = text.indexOf(boundary, start + 1)) > 0; start = end + 2) {
				int head = text.indexOf("\r\n\r\n", start);
				if (head > 0 && head < end && text.substring(start, head).contains("name=\"" + name + "\"") && end > head + 4) {
					return text.substring(head + 4, end).getBytes(StandardCharsets.ISO_8859_1);
				}
			}
		}
		throw new ApiException("请选择图片");
	}

	/** The session of a logged-in call; .do paths reach a handler only with one. */
	State.Session session() {

		return session;
	}
}
