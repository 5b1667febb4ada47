/*
 * Stand-in for the vendor jar's Retrofit 1 client over OkHttp3 (com.http.client), which no
 * registry serves. It hands each Retrofit request to the given okhttp3.OkHttpClient and hands
 * the answer back to Retrofit.
 */
package com.http.client;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Retrofit 1 {@link Client} that runs its requests on OkHttp3, so OkHttp3 interceptors (cookies,
 * token renewal) apply to Retrofit 1 services.
 */
public class OkHttp3Client implements Client {

	private final OkHttpClient client;

	public OkHttp3Client(OkHttpClient client) {

		this.client = client;
	}

	@Override
	public Response execute(Request request) throws IOException {

		Call call = client.newCall(createRequest(request));
		return parseResponse(call.execute());
	}

	static okhttp3.Request createRequest(Request request) {

		String method = request.getMethod();
		RequestBody body = createRequestBody(request.getBody());
		// OkHttp refuses a body-carrying method without a body; Retrofit leaves it out when a
		// POST or PUT has nothing to send.
		if (body == null && requiresBody(method)) {
			body = RequestBody.create(null, new byte[0]);
		}

		okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
				.url(request.getUrl())
				.method(method, body);

		for (Header header : request.getHeaders()) {
			String value = header.getValue();
			builder.addHeader(header.getName(), value == null ? "" : value);
		}
		return builder.build();
	}

	static Response parseResponse(okhttp3.Response response) {

		return new Response(response.request().url().toString(), response.code(),
				response.message(), createHeaders(response.headers()),
				createResponseBody(response.body()));
	}

	private static boolean requiresBody(String method) {

		return "POST".equals(method) || "PUT".equals(method) || "PATCH".equals(method)
				|| "PROPPATCH".equals(method) || "REPORT".equals(method);
	}

	private static RequestBody createRequestBody(final TypedOutput body) {

		if (body == null) {
			return null;
		}
		final MediaType mediaType = body.mimeType() == null ? null
				: MediaType.parse(body.mimeType());
		return new RequestBody() {
			@Override
			public MediaType contentType() {
				return mediaType;
			}

			@Override
			public long contentLength() {
				return body.length();
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				body.writeTo(sink.outputStream());
			}
		};
	}

	/** An empty body is handed on as none, as Retrofit expects. */
	private static TypedInput createResponseBody(final ResponseBody body) {

		if (body == null) {
			return null;
		}
		if (body.contentLength() == 0) {
			body.close();
			return null;
		}
		return new TypedInput() {
			@Override
			public String mimeType() {
				MediaType mediaType = body.contentType();
				return mediaType == null ? null : mediaType.toString();
			}

			@Override
			public long length() {
				return body.contentLength();
			}

			@Override
			public InputStream in() throws IOException {
				return body.byteStream();
			}
		};
	}

	private static List<Header> createHeaders(Headers headers) {

		List<Header> result = new ArrayList<Header>(headers.size());
		for (int i = 0; i < headers.size(); i++) {
			result.add(new Header(headers.name(i), headers.value(i)));
		}
		return result;
	}
}
