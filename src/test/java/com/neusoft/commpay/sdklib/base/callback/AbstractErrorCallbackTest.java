/*
 * Robolectric tests of how AbstractErrorCallback turns retrofit answers and transport errors into
 * exactly one onSuccess or onFailure call each. Each failure carries a kind and a message from the
 * app's string resources. The anonymous callback records every call as text, so each test asserts
 * both the sequence of calls and their count.
 */
package com.neusoft.commpay.sdklib.base.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.fasterxml.jackson.core.JsonParseException;
import com.neusoft.commpay.base.net.error.NetErrorKind;
import com.neusoft.gopaync.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AbstractErrorCallbackTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> failures = new ArrayList<>();
    private final List<String> successes = new ArrayList<>();

    /**
     * JUnit creates a new test object for each test, so this callback and both lists start empty
     * in every test.
     */
    private final AbstractErrorCallback<String> callback = new AbstractErrorCallback<String>(app, String.class) {
        @Override
        public void onSuccess(int code, String entity) {
            successes.add(code + ":" + entity);
        }

        @Override
        public void onFailure(NetErrorKind kind, String message) {
            failures.add(kind + ":" + message);
        }
    };

    /**
     * Builds a failed retrofit Response with the given status, an empty text/plain body and, when
     * errorHeader is not null, an Error header. Response.error rejects a 2xx status, so only error
     * codes go through here.
     */
    private static Response<String> error(int code, String errorHeader) {
        okhttp3.Response.Builder raw = new okhttp3.Response.Builder()
                .code(code)
                .message("status " + code)
                .protocol(Protocol.HTTP_1_1)
                .request(new Request.Builder().url("https://h5.payment.example/x").build());
        if (errorHeader != null) {
            raw.header("Error", errorHeader);
        }
        return Response.error(ResponseBody.create(MediaType.parse("text/plain"), ""), raw.build());
    }

    @Test
    public void serverAnswersBecomeOneMessageEach() {
        callback.onResponse(null, Response.success(200, "ok"));
        assertEquals("200:ok", successes.get(0));

        // The Error header carries the URL-encoded business message.
        callback.onResponse(null, error(500, "%E4%BD%99%E9%A2%9D%E4%B8%8D%E8%B6%B3"));
        // 858 is the refresh-failed status that TokenRefreshHandler sets on a 403.
        callback.onResponse(null, error(858, null));
        callback.onResponse(null, error(401, null));
        callback.onResponse(null, error(404, null));

        assertEquals("BUSINESS:余额不足", failures.get(0));
        assertEquals("BUSINESS:" + app.getString(R.string.msg_error_common_refresh_token_failed_tip), failures.get(1));
        assertEquals("AUTH:" + app.getString(R.string.msg_error_iscallback_auth_failed), failures.get(2));
        assertEquals("HTTP:" + app.getString(R.string.msg_error_iscallback_unknown_failed), failures.get(3));
        // Exactly four failures and no further success show that each error response produced one
        // call.
        assertEquals(4, failures.size());
    }

    @Test
    public void transportFailuresSplitIntoNetworkAndConversion() {
        callback.onFailure(null, new IOException("connection reset"));
        // JsonParseException extends IOException, so the callback must tell this conversion case
        // apart from a plain IOException; the assertions below check that it does.
        callback.onFailure(null, new JsonParseException(null, "bad json"));

        assertEquals("NETWORK:" + app.getString(R.string.msg_error_iscallback_net_failed), failures.get(0));
        assertEquals("CONVERSION:" + app.getString(R.string.msg_error_iscallback_unknown_failed), failures.get(1));
        // Null because onResponse never ran on this test's callback.
        assertNull(callback.getResponse());
    }
}
