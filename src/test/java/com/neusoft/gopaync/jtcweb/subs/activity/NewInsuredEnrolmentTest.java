/*
 * Makes a signed-in user with no insured person by deleting her only one through the insurance API
 * and signing in again. The home tile for insurance details must then load the enrolment page
 * instead. The page's token carries no associated persons. Enrolling through the bridge's network
 * relay must return infocode 1 and add the enrolment to the progress list. The test needs the
 * delete, the fresh login and the login model's new-insured check in that order before it opens
 * any tile.
 */
package com.neusoft.gopaync.jtcweb.subs.activity;

import static com.neusoft.gopaync.testsupport.H5Bridge.argument;
import static com.neusoft.gopaync.testsupport.H5Bridge.call;
import static com.neusoft.gopaync.testsupport.H5Bridge.lastScript;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.RsaUtils;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.insurance.api.InsuranceApi;
import com.neusoft.gopaync.testsupport.AppServer;
import com.neusoft.gopaync.testsupport.H5Bridge;
import com.neusoft.gopaync.testsupport.Looping;
import com.neusoft.gopaync.testsupport.Screens;
import com.neusoft.si.j2clib.webview.views.TenView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import retrofit.client.Header;
import stubserver.StubServer;

/** A signed-in user with no insured person is sent from any H5 tile to the enrolment page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class NewInsuredEnrolmentTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Unlike the other H5 tests, setUp signs nobody in, because the test must choose the
        // account and change it first.
        server = AppServer.start(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** 李芳 removes her only insured person, then signs in again. */
    private void signInWithoutInsuredPersons() throws Exception {
        // Signs in so the API calls below are made for this account.
        AppServer.signIn(app, "13900139002", "Lf123456");
        // The API shares the app's cookie store, so the delete goes out with the session's
        // cookies.
        InsuranceApi api = new ServiceBuilder<InsuranceApi>(app, HttpUrlStore.loadBaseHttpUrl(app), InsuranceApi.class)
                .setCookie(new CookieStore(app)).create();
        // A one-element array lets the anonymous callback hand its result back to the test.
        String[] answer = new String[1];
        // The failure path stores its message too, so a failed delete shows up in the assert below
        // instead of the test hanging.
        api.delModList("p2004", new ApiCallback<String>(app, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String entity) {
                answer[0] = entity;
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMsg, Throwable e) {
                answer[0] = "failed: " + errorMsg;
            }
        });
        Looping.until(() -> answer[0] != null);
        assertEquals("OK", answer[0]);
        // Signs in again through the login model with the RSA-encrypted password, so it reloads
        // the account without the deleted person.
        LoginModel.Instance(app).doLoginBackend("13900139002", RsaUtils.encryptByRSA("Lf123456"));
        // Waits until the login model reports a new-insured user; only then do H5 tiles redirect.
        Looping.until(() -> LoginModel.Instance(app).checkNewInsu());
    }

    /**
     * Builds a requestNet argument in the shape the bridge expects. body may be null, as for the
     * GET below.
     */
    private static String request(String serial, String method, String url, String token, String body) {
        JSONObject request = new JSONObject();
        request.put("serialNum", serial);
        request.put("requestMethod", method);
        request.put("requestUrl", url);
        request.put("requestHeaders", "{\"Cookie\":\"token=" + token + "\"}");
        request.put("requestQueries", "{}");
        request.put("requestBody", body);
        return request.toJSONString();
    }

    @Test
    public void aUserWithoutInsuredPersonsFilesAnEnrolmentInsteadOfTheChosenPage() throws Exception {
        signInWithoutInsuredPersons();

        AppSiWebViewActivity h5 = H5Bridge.openFromHome(app, "3",
                server.cmclUrl() + "/queryView/personalInsured.html", "参保信息查询");
        TenView page = h5.tenView;
        // The tile asked for the insurance details page, but the container loaded the enrolment
        // page in its place.
        assertEquals(server.cmclUrl() + "/unitaddition/unitaddition.html", shadowOf(page.webView).getLastLoadedUrl());
        assertTrue(Screens.texts(h5).contains("新参保注册"));

        JSONObject login = JSON.parseObject(argument(call(page, "Native.requestGetToken4Nanning", ""),
                "onGetTokenSuccessed4NanNing"));
        // The person info has no associatedPersons array, matching the deleted insured person.
        assertNull(login.getJSONObject("personInfo").getJSONArray("associatedPersons"));
        String token = login.getString("token");

        // Posts the enrolment with the page's token; the reply comes as the callback tagged enrol.
        call(page, "Native.requestNet", request("enrol", "POST", server.cmclUrl() + "/api/unitaddition.do", token,
                "{\"name\":\"李芳\",\"idNumber\":\"360111199002150043\",\"phone\":\"13900139002\","
                        + "\"siTypeName\":\"城乡居民基本医疗保险\"}"));
        Looping.until(() -> lastScript(page).startsWith("javascript:J2C.onRequestNetSuccessed('enrol'"));
        // infocode 1 in the reply marks the enrolment as accepted.
        assertTrue(lastScript(page), lastScript(page).contains("\"infocode\":1"));

        // The progress list is fetched with the same token after the enrolment.
        call(page, "Native.requestNet", request("list", "GET", server.cmclUrl() + "/api/progress.do", token, null));
        Looping.until(() -> lastScript(page).startsWith("javascript:J2C.onRequestNetSuccessed('list'"));
        // The new enrolment shows up in the list under the applicant's name.
        assertTrue(lastScript(page), lastScript(page).contains("\"item\":\"新参保登记\",\"applicant\":\"李芳\""));
    }
}
