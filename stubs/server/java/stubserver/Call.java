/*
 * Stands in for the app's backend (the stub server): one request as the handlers see it, with
 * its path variables, query, JSON body and the session its token cookie names.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.NullNode;

import java.io.IOException;
import java.util.Map;

final class Call {

	/** An answer that is not JSON in the envelope, such as an image. */
	static final class Raw {

		final int status;
		final String contentType;
		final byte[] bytes;

		Raw(int status, String contentType, byte[] bytes) {

			this.status = status;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	private final Map<String, String> vars;
	private final Map<String, String> query;
	private final byte[] body;
	private final State.Session session;

	Call(Map<String, String> vars, Map<String, String> query, byte[] body, State.Session session) {

		this.vars = vars;
		this.query = query;
		this.body = body;
		this.session = session;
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

	/** The session of a logged-in call; .do paths reach a handler only with one. */
	State.Session session() {

		return session;
	}
}
