/*
 * Checks the stub backend's login rules with plain HttpURLConnection calls and decodes the answers
 * with Jackson into the app's ApiResponse and login beans. login builds the path
 * AccountService.login would send, with the password encrypted by RsaUtils. open sets POST and an
 * optional "token" cookie, post reads the body, and status reads only the response code. One test
 * follows the sequence of login, a guarded call with and without the cookie, a refresh, then the
 * old token refused and the new one accepted. The other checks that a wrong password and an
 * unknown account are both refused.
 */
package com.neusoft.gopaync.function.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.neusoft.gopaync.base.util.RsaUtils;
import com.neusoft.gopaync.core.net.response.ApiResponse;
import com.neusoft.gopaync.function.account.data.LoginData;
import com.neusoft.gopaync.function.account.data.LoginResponseData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import stubserver.StubServer;

/**
 * The login rule the app's password login rests on, against the stub backend: the password
 * encrypted by the app's RsaUtils opens a session whose access token rides on the "token"
 * cookie; ".do" paths refuse a call without it with HTTP 403, and the refresh token swaps the
 * pair. Answers are read with the app's own envelope and beans.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StubServerLoginTest {

    /**
     * Unknown properties are ignored so that fields the app's beans lack do not make decoding
     * fail.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Started when the test instance is built; JUnit makes one instance per test, so each test
     * gets its own server, and the After method stops it.
     */
    private final StubServer server = StubServer.start();

    @After
    public void stopServer() {
        server.stop();
    }

    /** What AccountService.login sends: both values as Retrofit 1 path segments. */
    private ApiResponse<LoginResponseData> login(String account, String password) throws IOException {
        // A null token means the login call carries no cookie.
        return MAPPER.readValue(post("/login/v1.0/" + segment(account) + "/"
                        + segment(RsaUtils.encryptByRSA(password)) + ".action", null),
                new TypeReference<ApiResponse<LoginResponseData>>() { });
    }

    private static String segment(String value) throws IOException {
        // URLEncoder writes form encoding, which turns a space into '+', and a '+' in a path is a
        // literal plus; replacing it gives %20, so "a b" becomes "a+b" and then "a%20b". A real
        // '+' in the input was already encoded as %2B and is left alone.
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
    }

    private HttpURLConnection open(String path, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        if (token != null) {
            // The token is sent only as a cookie named token, which is the cookie the guarded
            // ".do" paths are checked against.
            connection.setRequestProperty("Cookie", "token=" + token);
        }
        return connection;
    }

    private byte[] post(String path, String token) throws IOException {
        HttpURLConnection connection = open(path, token);
        // getInputStream throws IOException for error statuses such as 403, so post only suits
        // calls expected to succeed; refusals are checked through status instead.
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private int status(String path, String token) throws IOException {
        // getResponseCode returns 403 without throwing, so this helper can assert refusals.
        return open(path, token).getResponseCode();
    }

    @Test
    public void rightPasswordOpensSessionOnTokenCookieAndRefreshSwapsIt() throws IOException {
        // The login screen upper-cases the account, so an ID number ending in x arrives as X.
        ApiResponse<LoginResponseData> answer = login("36010219850312001X", "Zm123456");

        assertTrue(answer.fine());
        LoginResponseData data = answer.fetchData();
        // The stub answers with this user for this account, whose ID number ends in X.
        assertEquals("u1001", data.getUid());
        assertEquals("张明", data.getLoginData().getUser().getUsername());
        String token = data.getLoginData().getAccess_token();

        // The same path without the cookie is refused, and with the new session's token it is
        // allowed.
        assertEquals(403, status("/bindcard/v1.0/list.do", null));
        assertEquals(200, status("/bindcard/v1.0/list.do", token));

        // The refresh token travels in the path of a ".action" call, so this call needs no cookie.
        ApiResponse<LoginData> renewed = MAPPER.readValue(post("/login/v1.0/refreshToken/"
                        + data.getLoginData().getRefresh_token() + ".action", null),
                new TypeReference<ApiResponse<LoginData>>() { });
        assertTrue(renewed.fine());
        String newToken = renewed.fetchData().getAccess_token();
        assertNotEquals(token, newToken);
        // Once swapped, the old access token no longer works.
        assertEquals(403, status("/bindcard/v1.0/list.do", token));
        assertEquals(200, status("/bindcard/v1.0/list.do", newToken));
    }

    @Test
    public void wrongPasswordOrUnknownAccountIsRefused() throws IOException {
        ApiResponse<LoginResponseData> wrong = login("13800138001", "Zm1234567");
        ApiResponse<LoginResponseData> unknown = login("13800000000", "Zm123456");

        // The refusal comes inside the envelope as infocode 0 and not as an HTTP error, because
        // post read the body; the unknown account gets the same code.
        assertEquals(0, wrong.getInfocode());
        assertEquals("用户名或密码错误", wrong.getInfomessage());
        assertNull(wrong.fetchData());
        assertEquals(0, unknown.getInfocode());
    }
}
