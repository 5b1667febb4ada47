/*
 * Tests ApiCallback by calling its success and failure methods directly, as Retrofit would. decode
 * turns a JSON envelope into the exact ApiResponse<JsonNode> type ApiCallback declares, so success
 * receives realistic input. Recorder counts callbacks and keeps the last arguments, so each test
 * can check both which path ran and what was passed. The cases cover data bound by Class or by
 * TypeReference, missing or null data, a non-success infocode, network errors with and without
 * cancel, and HTTP errors, including the one that triggers a logout broadcast.
 */
package com.neusoft.gopaync.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.neusoft.gopaync.core.net.converter.JacksonConverter;
import com.neusoft.gopaync.core.net.response.ApiResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Drives ApiCallback the way Retrofit does: the envelope is decoded by JacksonConverter into the
 * type ApiCallback declares, then handed to success; errors go to failure.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiCallbackTest {

	private static final String URL = "http://api.example.org/app/item.do";
	/**
	 * A single recognisable header lets the tests check that response headers reach the callbacks
	 * unchanged.
	 */
	private static final List<Header> HEADERS = Collections.singletonList(new Header("X-Id", "7"));

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Public fields let Jackson bind the envelope's data object without setters.
	 */
	public static class Item {
		public String name;
		public int count;
	}

	/** Records the last outcome. */
	private static class Recorder<T> extends ApiCallback<T> {
		/**
		 * calls counts both onSuccess and onFailure. A value of 0 therefore proves nothing was
		 * reported, while the other fields keep only the most recent outcome.
		 */
		int calls;
		int status;
		List<Header> headers;
		T object;
		int infoCode;
		String infoMessage;
		Throwable error;

		/**
		 * The two constructors mirror ApiCallback's: one takes a plain Class, the other a
		 * TypeReference for generic targets.
		 */
		Recorder(Class<T> clazz) {
			super(RuntimeEnvironment.getApplication(), clazz);
		}

		Recorder(TypeReference<T> typeRef) {
			super(RuntimeEnvironment.getApplication(), typeRef);
		}

		@Override
		public void onSuccess(int statusCode, List<Header> headers, T object) {
			calls++;
			this.status = statusCode;
			this.headers = headers;
			this.object = object;
		}

		@Override
		public void onFailure(int statusCode, List<Header> headers, int infoCode,
				String infoMessage, Throwable error) {
			calls++;
			this.status = statusCode;
			this.headers = headers;
			this.infoCode = infoCode;
			this.infoMessage = infoMessage;
			this.error = error;
		}
	}

	@SuppressWarnings("unchecked")
	private static ApiResponse<JsonNode> decode(String json) throws Exception {
		// This is the first type argument of the first interface ApiCallback implements, the
		// envelope type it expects. The result is cast unchecked to ApiResponse<JsonNode>, hence
		// the suppression.
		Type type = ((ParameterizedType) ApiCallback.class.getGenericInterfaces()[0])
				.getActualTypeArguments()[0];
		// The body is encoded as UTF-8 with a matching mime type, so the Chinese messages decode
		// intact.
		return (ApiResponse<JsonNode>) new JacksonConverter().fromBody(
				new TypedByteArray("application/json; charset=UTF-8", json.getBytes("UTF-8")), type);
	}

	private static Response response(int status, String reason) {
		// The body is null because the callbacks read only the URL, status, reason and headers
		// from a Response.
		return new Response(URL, status, reason, HEADERS, null);
	}

	@Test
	public void fineResponseDecodesDataIntoClassOrTypeReference() throws Exception {
		Recorder<Item> byClass = new Recorder<>(Item.class);
		// infocode 1 with a data object reaches onSuccess. The data is bound into Item, while the
		// status and headers come from the Response.
		byClass.success(decode("{\"infocode\":1,\"infomessage\":\"成功\",\"extra\":0,"
				+ "\"data\":{\"name\":\"阿莫西林\",\"count\":2}}"), response(200, "OK"));
		assertEquals(1, byClass.calls);
		assertEquals(200, byClass.status);
		assertEquals(HEADERS, byClass.headers);
		assertEquals("阿莫西林", byClass.object.name);
		assertEquals(2, byClass.object.count);

		// The anonymous TypeReference subclass keeps List<Item> available at runtime, so data can
		// be bound as a typed list.
		Recorder<List<Item>> byType = new Recorder<>(new TypeReference<List<Item>>() {});
		byType.success(decode("{\"infocode\":1,\"data\":[{\"name\":\"a\"},{\"name\":\"b\"}]}"),
				response(200, "OK"));
		assertEquals(2, byType.object.size());
		assertEquals("b", byType.object.get(1).name);
	}

	@Test
	public void fineWithoutDataAndNotFineAreFailuresWithServerCodes() throws Exception {
		Recorder<Item> noData = new Recorder<>(Item.class);
		// Without a data key, infocode 1 still ends in onFailure. The server's code and message
		// are passed on, and the error's cause reads "No Data!".
		noData.success(decode("{\"infocode\":1,\"infomessage\":\"成功\"}"), response(200, "OK"));
		assertEquals(1, noData.calls);
		assertNull(noData.object);
		assertEquals(1, noData.infoCode);
		assertEquals("成功", noData.infoMessage);
		assertEquals("No Data!", noData.error.getCause().getMessage());

		// "data": null is an answer: a null object, e.g. no person verified under an ID number.
		Recorder<Item> nullData = new Recorder<>(Item.class);
		nullData.success(decode("{\"infocode\":1,\"infomessage\":\"成功\",\"data\":null}"),
				response(200, "OK"));
		assertEquals(1, nullData.calls);
		assertNull(nullData.object);
		// Unlike the missing-key case above, no error is recorded.
		assertNull(nullData.error);

		Recorder<Item> known = new Recorder<>(Item.class);
		// infocode 0 is a failure even though data is present, so the object is never set.
		known.success(decode("{\"infocode\":0,\"infomessage\":\"参数错误\",\"data\":{\"name\":\"x\"}}"),
				response(200, "OK"));
		assertEquals(1, known.calls);
		assertNull(known.object);
		assertEquals(0, known.infoCode);
		assertEquals("参数错误", known.infoMessage);
		assertEquals("Known Error!", known.error.getMessage());
	}

	@Test
	public void networkErrorReportsMinus1000UnlessCancelled() {
		IOException cause = new IOException("timeout");
		Recorder<Item> callback = new Recorder<>(Item.class);
		// A network error reports -1000 as both status and infoCode, passes empty headers, and
		// forwards the original IOException. Its message "timeout" is appended to "NET Error!".
		callback.failure(RetrofitError.networkError(URL, cause));
		assertEquals(-1000, callback.status);
		assertTrue(callback.headers.isEmpty());
		assertEquals(-1000, callback.infoCode);
		assertEquals("NET Error!timeout", callback.infoMessage);
		assertSame(cause, callback.error);

		Recorder<Item> cancelled = new Recorder<>(Item.class);
		// Cancelling first suppresses the callback entirely, so calls stays 0.
		cancelled.cancel();
		cancelled.failure(RetrofitError.networkError(URL, cause));
		assertEquals(0, cancelled.calls);
	}

	@Test
	public void httpErrorsReportStatusAndRefreshTokenErrorLogsOut() {
		Recorder<Item> serverError = new Recorder<>(Item.class);
		// For a plain HTTP error the status code becomes infoCode, with a user-facing message that
		// begins with a fixed prefix.
		serverError.failure(RetrofitError.httpError(URL, response(500, "Server Error"), null, null));
		assertEquals(500, serverError.infoCode);
		assertTrue(serverError.infoMessage.startsWith("抱歉"));

		Recorder<Item> forbidden = new Recorder<>(Item.class);
		forbidden.failure(RetrofitError.httpError(URL, response(403, "Forbidden"), null, null));
		assertEquals(403, forbidden.infoCode);
		// A 403 with an ordinary reason sends no broadcast.
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

		Recorder<Item> expired = new Recorder<>(Item.class);
		// When the 403 reason is REFRESH_TOKEN_ERROR, the status stays 403 but infoCode becomes
		// -1001 and a logout broadcast is sent.
		expired.failure(RetrofitError.httpError(URL, response(403, "REFRESH_TOKEN_ERROR"), null, null));
		assertEquals(403, expired.status);
		assertEquals(-1001, expired.infoCode);
		boolean loggedOut = false;
		// Other broadcasts may be present, so the loop accepts a match anywhere in the list.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			loggedOut |= "MAINACTIVITY_LOGOUT_ACTION".equals(intent.getAction());
		}
		assertTrue(loggedOut);
	}
}
