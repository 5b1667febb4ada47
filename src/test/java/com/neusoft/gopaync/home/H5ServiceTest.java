/*
 * Drives the home screen against a stub server to check how web services configured on the server
 * are opened. Each test signs in through AppServer when it needs a user, builds HomeActivity, and
 * triggers a tile. It does that either by clicking the tile or by calling executeFunc with a type
 * code, a URL and a title. It then reads the next launch, and nextWebPage requires that launch to
 * target AppSiWebViewActivity. Several tests build that container from the same intent and push
 * requests through its TenView with H5Bridge to check what each page's route answers.
 */
package com.neusoft.gopaync.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.jtcweb.subs.activity.AppSiWebViewActivity;
import com.neusoft.gopaync.testsupport.AppServer;
import com.neusoft.gopaync.testsupport.H5Bridge;
import com.neusoft.gopaync.testsupport.Looping;
import com.neusoft.gopaync.testsupport.Screens;
import com.neusoft.si.j2clib.webview.views.TenView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import stubserver.StubServer;

/** Server-configured H5 services opened from home tiles, and the gates in front of them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class H5ServiceTest {

    /**
     * Application that Robolectric supplies for each test; signIn uses it, and it owns the queue
     * of started activities that nextWebPage reads.
     */
    private Application app;
    /**
     * Stub backend started before each test and stopped after it; cmclUrl() gives the base of
     * every page URL asserted below.
     */
    private StubServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
    }

    @After
    public void tearDown() {
        // Runs after every test, failing or not, so no server outlives its test.
        server.stop();
    }

    private void signIn(String phone, String password) throws Exception {
        // Signs in before HomeActivity is built, so the screen starts as a logged-in user.
        AppServer.signIn(app, phone, password);
    }

    private Intent nextWebPage() {
        // getNextStartedActivity removes the intent from the queue, so a later call sees only
        // launches made after this one.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AppSiWebViewActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void aLoginTileOpensTheServersPageAndTheQueryPagesAnswerTheUsersRecords() throws Exception {
        signIn("13800138001", "Zm123456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager menu = home.findViewById(R.id.viewPagerMenu);
        // The tiles arrive after setup, so the test polls until the title appears in the pager
        // before it clicks.
        Looping.until(() -> Screens.texts(menu).contains("参保信息查询"));

        Screens.clickableWith(menu, "参保信息查询").performClick();

        Intent page = nextWebPage();
        // The container receives the page URL and its title through the INTENT_PARAM_URL and
        // INTENT_PARAM_TITLE extras.
        assertEquals(server.cmclUrl() + "/queryView/personalInsured.html", page.getStringExtra("INTENT_PARAM_URL"));
        assertEquals("参保信息查询", page.getStringExtra("INTENT_PARAM_TITLE"));

        // Each default query page asks its route for the user's (default person's) records.
        TenView web = Robolectric.buildActivity(AppSiWebViewActivity.class, page).setup().get().tenView;
        // Each row is {page name, route segment, text expected in the answer}. For example, the
        // first row checks that personalInsured.html mentions /api/query/insured.do and that this
        // route's answer contains the insured person's name.
        String[][] pages = {{"personalInsured", "insured", "张小宇"}, {"paymentQuery", "payment", "6500.00"},
                {"yanglaoAccount", "pension", "201801"}, {"yanglaoTreatment", "treatment", "189.00"}};
        for (String[] p : pages) {
            String route = "/api/query/" + p[1] + ".do";
            // The page source must reference its route, which ties the HTML to the request checked
            // on the next line.
            assertTrue(H5Bridge.fetch(server.cmclUrl() + "/queryView/" + p[0] + ".html").contains(route));
            // The route segment is the failure message, so a failing row names itself.
            assertTrue(p[1], H5Bridge.requestNet(web, server.cmclUrl() + route).contains(p[2]));
        }
    }

    @Test
    public void theMagnifierOpensTheSearchOverEveryList() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // There is no sign-in in this test, so the search opens for a logged-out user.
        home.findViewById(R.id.imageViewMultiSearch).performClick();

        Intent page = nextWebPage();
        String url = server.cmclUrl() + "/hudong/view/zonghelan.html";
        assertEquals(url, page.getStringExtra("INTENT_PARAM_URL"));
        assertTrue(H5Bridge.fetch(url).contains("/api/search/"));
        TenView web = Robolectric.buildActivity(AppSiWebViewActivity.class, page).setup().get().tenView;
        // The keyword is non-ASCII text in a query string, so it is URL-encoded as UTF-8.
        String found = H5Bridge.requestNet(web, server.cmclUrl() + "/api/search/drugstore.action?keyword=" + URLEncoder.encode("百草", "UTF-8"));
        // Checks the filter both ways: a matching store is in the answer and a non-matching one is
        // absent; the whole answer is printed on failure.
        assertTrue(found, found.contains("南昌百草堂大药房") && !found.contains("南昌仁和大药房"));
    }

    @Test
    public void aDefaultPersonPageGetsTheTokenAndThePersonFetchedFirst() throws Exception {
        signIn("13800138001", "Zm123456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // Type "2d" opens the page only after the default person has been fetched, so the launch
        // is asynchronous and the test waits for it.
        home.executeFunc("2d", server.cmclUrl() + "/query.html", "查询");
        // peekNextStartedActivity leaves the intent queued, so nextWebPage can still take it.
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);

        // The URL gains tokenid from the stored login, then aac002 and aac003 from the fetched
        // person, in that order.
        assertEquals(server.cmclUrl() + "/query.html?tokenid=" + LoginModel.readLoginAuthDTO().getToken()
                + "&aac002=36010219850312001X&aac003=张明", nextWebPage().getStringExtra("INTENT_PARAM_URL"));
    }

    /** Types the password into the e-card password dialog that the "3p" tile shows. */
    private void enterEcardPassword(HomeActivity home, String password) {
        // Type "3p" shows a password dialog instead of opening the page at once.
        home.executeFunc("3p", server.cmclUrl() + "/ecard.html", "电子社保卡");
        Looping.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The dialog's grid holds the input, and the password is typed into its first child. No
        // button is pressed, so setting the text alone triggers the check.
        ViewGroup grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridPwdView);
        ((EditText) grid.getChildAt(0)).setText(password);
    }

    @Test
    public void anEcardPasswordTileOpensItsPageOnlyAfterTheRightPassword() throws Exception {
        signIn("13800138001", "Zm123456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // A wrong password first: it must produce the error toast and start nothing.
        enterEcardPassword(home, "123456");
        Looping.until(() -> "电子社保卡密码错误，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The same tile again with the right password; enterEcardPassword waits for the newly
        // shown dialog.
        enterEcardPassword(home, "580314");
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Unlike "2d", the URL is passed unchanged, with no token or person appended.
        assertEquals(server.cmclUrl() + "/ecard.html", nextWebPage().getStringExtra("INTENT_PARAM_URL"));
    }

    /**
     * After a failed attempt for one page, the right password given on a second request must open
     * the page from that second request, not the first.
     */
    @Test
    public void theRightEcardPasswordOpensThePageItWasAskedFor() throws Exception {
        signIn("13800138001", "Zm123456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        enterEcardPassword(home, "123456");
        Looping.until(() -> "电子社保卡密码错误，请重试".equals(ShadowToast.getTextOfLatestToast()));

        home.executeFunc("3p", server.cmclUrl() + "/query.html", "查询");
        // getLatestDialog is already non-null from the first attempt, so only isShowing is polled
        // here.
        Looping.until(() -> ShadowDialog.getLatestDialog().isShowing());
        ViewGroup grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridPwdView);
        ((EditText) grid.getChildAt(0)).setText("580314");
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(server.cmclUrl() + "/query.html", nextWebPage().getStringExtra("INTENT_PARAM_URL"));
    }

    @Test
    public void anUnverifiedUserIsAskedToVerifyInsteadOfOpeningTheInsuredPage() throws Exception {
        // A second account that has not completed real-name verification.
        signIn("13900139002", "Lf123456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // Type "3a" checks verification before opening the page.
        home.executeFunc("3a", server.cmclUrl() + "/insured.html", "参保");
        // Instead of a launch, the refusal appears as a popup window, so the test waits for one.
        Looping.until(() -> shadowOf(app).getLatestPopupWindow() != null);

        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The note names the user and asks them to verify first.
        assertEquals("李芳尚未完成实名认证或未参加医保，请先完成认证",
                ((TextView) popup.getContentView().findViewById(R.id.textViewNote)).getText().toString());
        // The refusal must not start the web container.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
