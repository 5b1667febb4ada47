/*
 * Exercises the H5 container opened from a home tile through the JavaScript bridge that H5Bridge
 * drives. Each test opens the progress page as the root of a page stack and makes bridge calls
 * from the current TenView. It then reads the answer either as the script the call returned or as
 * the page's last loaded script. The calls cover the token and network relay, the page stack with
 * results and back navigation, native storage, in-app broadcasts, back-key handling, title
 * buttons, toasts and handing a link to a browser. New pages replace h5.tenView, so tests re-read
 * that field after each stack change.
 */
package com.neusoft.gopaync.jtcweb.subs.activity;

import static com.neusoft.gopaync.testsupport.H5Bridge.argument;
import static com.neusoft.gopaync.testsupport.H5Bridge.call;
import static com.neusoft.gopaync.testsupport.H5Bridge.lastScript;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.function.account.LoginModel;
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
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The H5 container opened from a home tile, its page stack and the native bridge. The
 * pages are the stub server's (stubs/server/data/h5); their bridge calls go through H5Bridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class AppSiWebViewActivityTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Every test starts signed in, because the token and login calls below answer from the
        // stored login.
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
        AppServer.signIn(app, "13800138001", "Zm123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The home tile "办事进度查询" (a login-only H5 entry of the seed) opens the container. */
    private AppSiWebViewActivity openProgressFromHome() {
        // The tile's id, URL and title go through the home screen, so the container starts the way
        // a user's tap starts it.
        return H5Bridge.openFromHome(app, "3", server.cmclUrl() + "/queryView/businessProgress.html", "办事进度查询");
    }

    @Test
    public void progressPageGetsTheTokenAndLoadsTheUsersItemsThroughTheApp() throws Exception {
        AppSiWebViewActivity h5 = openProgressFromHome();
        TenView page = h5.tenView;
        // The root page loads the tile's URL directly, which the shadow web view records as its
        // last loaded URL.
        assertEquals(server.cmclUrl() + "/queryView/businessProgress.html", shadowOf(page.webView).getLastLoadedUrl());
        assertTrue(Screens.texts(h5).contains("办事进度查询"));

        // call returns the callback script that the token request produced. argument pulls out the
        // JSON given to onGetTokenSuccessed4NanNing, and that JSON is parsed here.
        JSONObject login = JSON.parseObject(argument(call(page, "Native.requestGetToken4Nanning", ""),
                "onGetTokenSuccessed4NanNing"));
        String token = login.getString("token");
        // The token handed to the page must be the one stored at sign-in, not one issued for the
        // page.
        assertEquals(LoginModel.readLoginAuthDTO().getToken(), token);
        assertEquals("张明", login.getJSONObject("personInfo").getString("name"));
        // The first entry of the person info's familyexpand array must carry the seeded person
        // number.
        assertEquals("3601000001", login.getJSONObject("personInfo").getJSONArray("familyexpand")
                .getJSONObject(0).getString("personNo"));

        // requestHeaders and requestQueries are JSON written as strings inside the request, not
        // nested objects. The Cookie header carries the page's token back to the server.
        JSONObject request = new JSONObject();
        request.put("serialNum", "req1");
        request.put("requestMethod", "GET");
        request.put("requestUrl", server.cmclUrl() + "/api/progress.do");
        request.put("requestHeaders", "{\"Cookie\":\"token=" + token + "\"}");
        request.put("requestQueries", "{}");
        call(page, "Native.requestNet", request.toJSONString());
        // requestNet answers asynchronously, so the test waits until the page's last script is the
        // success callback tagged with this request's serial, req1.
        Looping.until(() -> lastScript(page).startsWith("javascript:J2C.onRequestNetSuccessed('req1'"));

        String answer = lastScript(page);
        // The answer must be a code-200 response.
        assertTrue(answer, answer.contains("{\"code\":200"));
        assertTrue(answer, answer.contains("异地就医备案") && answer.contains("医保关系转移接续"));
        // The third item must be missing, so the list holds only the signed-in user's items.
        assertFalse(answer, answer.contains("灵活就业参保登记"));
    }

    @Test
    public void aPageLearnsTheUserIsSignedInAndStoresThePersonItChose() throws Exception {
        TenView root = openProgressFromHome().tenView;

        // The sign-in query is answered at once, as the script returned by the call itself.
        assertEquals("javascript:J2C.requestISLoginSuccessed('yes')", call(root, "Native.requestISLogin", ""));
        // The page's choice of person is stored natively and read back through LoginModel, so
        // later screens see the same person.
        call(root, "Native.upDatePersonId", "{\"personNumber\":\"3601000002\"}");

        assertEquals("3601000002", LoginModel.Instance(app).readSelectPnum());
    }

    /**
     * Builds the JSON argument of createNewWebPage. param is itself a JSON string, which the new
     * page gets back unchanged through fetchParam.
     */
    private static String newPage(String pageId, String url, String param, String title) {
        JSONObject page = new JSONObject();
        page.put("pageId", pageId);
        page.put("url", url);
        page.put("param", param);
        page.put("titleName", title);
        return page.toJSONString();
    }

    @Test
    public void pagesStackUpPassResultsDownAndGoBackToTheRoot() throws Exception {
        AppSiWebViewActivity h5 = openProgressFromHome();
        TenView root = h5.tenView;

        // Pushes a detail page on top of the root; h5.tenView then points at the new page.
        call(root, "Native.createNewWebPage", newPage("detail", server.cmclUrl() + "/queryView/progressDetail.html",
                "{\"no\":\"YW2024052000388\"}", "办理详情"));
        TenView detail = h5.tenView;
        // The new page's pageTitle holds the pageId it was created with, and backToPage looks
        // pages up by that id.
        assertEquals("detail", detail.pageTitle);
        // A freshly created page's last script is its own URL, since loading it is all it has done
        // so far.
        assertEquals(server.cmclUrl() + "/queryView/progressDetail.html", lastScript(detail));
        assertTrue(Screens.texts(h5).contains("办理详情"));

        // fetchParam hands the new page the param string it was created with, so the number given
        // at creation comes back.
        JSONObject param = JSON.parseObject(argument(call(detail, "Native.fetchParam", ""), "onFetchParamSuccessed"));
        assertEquals("YW2024052000388", param.getString("no"));

        // The result goes down to the page beneath, and the root receives it through
        // onReceiverResult.
        call(detail, "Native.sendResultToOtherPage", "{\"no\":\"YW2024052000388\"}");
        assertEquals("YW2024052000388", JSON.parseObject(argument(lastScript(root), "onReceiverResult")).getString("no"));

        // Going back to the root pops every page above it. The activity must stay open and the
        // detail title must leave the screen.
        call(detail, "Native.backToPage", "{\"toPageId\":\"root\"}");
        assertSame(root, h5.tenView);
        assertFalse(h5.isFinishing());
        assertFalse(Screens.texts(h5).contains("办理详情"));

        // Without a target page, back shows the page under the top one.
        call(root, "Native.createNewWebPage", newPage("detail", server.cmclUrl() + "/queryView/progressDetail.html",
                "{}", "办理详情"));
        // An empty toPageId counts as no target, so only the top page is popped.
        call(h5.tenView, "Native.backToPage", "{\"toPageId\":\"\"}");
        assertSame(root, h5.tenView);
        assertFalse(h5.isFinishing());
    }

    @Test
    public void aPageWithoutItsUrlIsNotOpened() throws Exception {
        AppSiWebViewActivity h5 = openProgressFromHome();
        TenView root = h5.tenView;

        // The page description lacks a url, so no page is pushed and the user sees the
        // missing-parameters toast.
        call(root, "Native.createNewWebPage", "{\"pageId\":\"detail\",\"titleName\":\"办理详情\"}");

        assertSame(root, h5.tenView);
        assertEquals("缺少必要参数，请检查！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nativeStorageKeepsObjectsFlagsAndTextForLaterPages() throws Exception {
        AppSiWebViewActivity h5 = openProgressFromHome();
        TenView root = h5.tenView;
        // One storage call saves three kinds of value at once: an object, a boolean and a string.
        call(root, "Native.saveNativeStorage", "{\"filter\":{\"status\":\"审核中\"},\"agreed\":true,\"city\":\"南昌\"}");
        call(root, "Native.createNewWebPage", newPage("detail", server.cmclUrl() + "/queryView/progressDetail.html", "{}", "办理详情"));
        TenView detail = h5.tenView;

        // Reading each key from a later page shows how values come back. The object returns as its
        // JSON, true returns as the quoted string 1, and the text returns quoted. An unknown key
        // yields the bare word undefined.
        assertEquals("{\"status\":\"审核中\"}", argument(call(detail, "Native.getNativeStorage", "filter"), "onGetNativeStorageSuccessed"));
        assertEquals("\"1\"", argument(call(detail, "Native.getNativeStorage", "agreed"), "onGetNativeStorageSuccessed"));
        assertEquals("\"南昌\"", argument(call(detail, "Native.getNativeStorage", "city"), "onGetNativeStorageSuccessed"));
        assertEquals("undefined", argument(call(detail, "Native.getNativeStorage", "none"), "onGetNativeStorageSuccessed"));
    }

    @Test
    public void aBroadcastReachesThePagesRegisteredForIt() throws Exception {
        AppSiWebViewActivity h5 = openProgressFromHome();
        TenView root = h5.tenView;
        // The root registers for progressChanged under the serial progress, which tags the script
        // it receives.
        call(root, "Native.registerBroadcast", "{\"feature\":\"progressChanged\",\"serialNum\":\"progress\"}");
        // Remembers the root's last script so a broadcast that must not reach it can be detected.
        String rootBefore = lastScript(root);
        call(root, "Native.createNewWebPage", newPage("detail", server.cmclUrl() + "/queryView/progressDetail.html", "{}", "办理详情"));
        TenView detail = h5.tenView;

        // A broadcast for another feature must leave the root untouched.
        call(detail, "Native.sendBroadcast", "{\"feature\":\"otherFeature\",\"obj\":{}}");
        assertEquals(rootBefore, lastScript(root));

        call(detail, "Native.sendBroadcast", "{\"feature\":\"progressChanged\",\"obj\":{\"no\":\"XCB000001\"}}");
        // A matching broadcast calls the root's onBroadcastInvoked with its serial and the
        // broadcast's obj.
        assertEquals("javascript:J2C.onBroadcastInvoked('progress',{\"no\":\"XCB000001\"})", lastScript(root));
    }

    @Test
    public void backOnTheRootPageLeavesOnlyWhenPressedTwice() throws Exception {
        AppSiWebViewActivity h5 = openProgressFromHome();

        // The first back press on the root only warns with the press-again toast.
        h5.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(h5.isFinishing());

        // A second press right after the first finishes the activity.
        h5.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(h5.isFinishing());
    }

    @Test
    public void aPageThatReplacesBackGetsTheBackPress() throws Exception {
        AppSiWebViewActivity h5 = openProgressFromHome();
        TenView root = h5.tenView;
        // After this call the page owns the back key, so the activity must not handle it itself.
        call(root, "Native.replaceBackBtnAction", "");

        h5.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // The back press reaches the page as onCustomBackAction with an empty pageId, and the
        // activity stays open.
        assertEquals("javascript:J2C.onCustomBackAction({\"pageId\":\"\"})", lastScript(root));
        assertFalse(h5.isFinishing());
    }

    @Test
    public void aTitleButtonTellsThePageItWasTapped() throws Exception {
        AppSiWebViewActivity h5 = openProgressFromHome();
        TenView root = h5.tenView;
        // A single image button is requested; its id comes back to the page when the button is
        // tapped.
        call(root, "Native.buildTitleButtonGroup", "[{\"type\":\"image\",\"content\":\"IMG_ME\",\"id\":\"mine\"}]");

        // The group is looked up inside the page's own view, since each page has its own title
        // bar.
        LinearLayout group = root.findViewById(R.id.titleButtonGroup);
        assertEquals(1, group.getChildCount());
        group.getChildAt(0).performClick();

        assertEquals("javascript:J2C.onBuildTitleButtonGroupSuccessed({\"id\":\"mine\"})", lastScript(root));
    }

    @Test
    public void aPageShowsAToastAndOpensALinkInTheBrowser() throws Exception {
        AppSiWebViewActivity h5 = openProgressFromHome();
        TenView root = h5.tenView;

        // showToast shows the param text as a native toast.
        call(root, "Native.showToast", "{\"param\":\"已提交\"}");
        assertEquals("已提交", ShadowToast.getTextOfLatestToast());

        // With nothing on the device able to open the URL, the user gets the download-a-browser
        // toast and no activity starts.
        call(root, "Native.openInBrowser", "{\"url\":\"" + server.cmclUrl() + "/queryView/businessProgress.html\"}");
        assertEquals("请下载浏览器", ShadowToast.getTextOfLatestToast());

        // Registers a made-up browser activity for this exact VIEW intent, so the package manager
        // can now resolve the link.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(server.cmclUrl() + "/queryView/businessProgress.html")), browser);
        // The same call now starts a chooser that wraps a VIEW intent for the URL, rather than
        // opening a browser directly.
        call(root, "Native.openInBrowser", "{\"url\":\"" + server.cmclUrl() + "/queryView/businessProgress.html\"}");
        Intent chooser = shadowOf(h5).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(server.cmclUrl() + "/queryView/businessProgress.html", target.getDataString());
    }
}
