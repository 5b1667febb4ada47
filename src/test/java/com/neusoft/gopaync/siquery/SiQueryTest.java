/*
 * Covers SiQueryActivity in four ways: opened from home tile 40, opened from an SI message's AID
 * extra, its rows leading to the balance screen and to two H5 pages, and the prompt shown when the
 * default person is not verified. openFromTile signs in the given user, calls the home screen's
 * executeFunc for tile 40, and builds the started activity from its intent. The account money text
 * is the signal that the overview has loaded. The H5 checks use H5Bridge to fetch each page and to
 * send its route through the web view's TenView. A new stub server is started for each test.
 */
package com.neusoft.gopaync.siquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.insurance.InsuranceAuthInfoActivity;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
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

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The SI overview of home tile 40, the balance page, the H5 rows, and the auth gate before them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class SiQueryTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Signs in before the home screen is built, so the tile opens for that user's default person;
     * the last test passes a second user for this reason.
     */
    private SiQueryActivity openFromTile(String phone, String password) throws Exception {
        AppServer.signIn(app, phone, password);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.executeFunc("1", "40", "医保账户查询");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SiQueryActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SiQueryActivity.class, next).setup().get();
    }

    @Test
    public void tileFortyShowsTheDefaultPersonsCardThenTheBalances() throws Exception {
        SiQueryActivity query = openFromTile("13800138001", "Zm123456");
        TextView money = query.findViewById(R.id.textViewAccMoney);
        // The balance text is the readiness signal; the other texts are read only after it
        // matches.
        Looping.until(() -> "1523.60".equals(money.getText().toString()));
        List<String> texts = Screens.texts(query);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("张明", "360100100001", "300.00", "正常")));

        query.findViewById(R.id.layoutAccounts).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SiBalanceActivity.class.getName(), next.getComponent().getClassName());
        SiBalanceActivity balance = Robolectric.buildActivity(SiBalanceActivity.class, next).setup().get();
        TextView personBalance = balance.findViewById(R.id.textViewPersonYe);
        // The balance screen loads on its own, so it gets its own wait on the person balance
        // before its texts are read.
        Looping.until(() -> "1523.60".equals(personBalance.getText().toString()));
        texts = Screens.texts(balance);
        // ext6 loses its trailing "|"; ext8 "12" shows the civil-servant rows.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("高血压|糖尿病", "3600.00", "300.00",
                "2000.00", "1200.50", "3000.00")));
    }

    @Test
    public void anSiMessageOpensTheCardOfThePersonItNames() throws Exception {
        AppServer.signIn(app, "13800138001", "Zm123456");
        // As MessageDetailAdapter starts it for a message of type 51.
        Intent message = new Intent(app, SiQueryActivity.class).putExtra("AID", "p2002");
        // Built directly from an intent that carries another person's id, so the card shown
        // belongs to that person and not to the signed-in user's default person.
        SiQueryActivity query = Robolectric.buildActivity(SiQueryActivity.class, message).setup().get();

        TextView money = query.findViewById(R.id.textViewAccMoney);
        Looping.until(() -> "860.25".equals(money.getText().toString()));
        assertTrue(Screens.texts(query).containsAll(Arrays.asList("王丽", "360100100002")));
    }

    @Test
    public void theH5RowsOpenTheCmclPages() throws Exception {
        SiQueryActivity query = openFromTile("13800138001", "Zm123456");
        TextView money = query.findViewById(R.id.textViewAccMoney);
        Looping.until(() -> "1523.60".equals(money.getText().toString()));

        query.findViewById(R.id.layoutReceipts).performClick();
        // Each H5 row starts AppSiWebViewActivity with the page address, under the stub's cmcl
        // URL, in the INTENT_PARAM_URL extra.
        Intent transfers = shadowOf(app).getNextStartedActivity();
        assertEquals(AppSiWebViewActivity.class.getName(), transfers.getComponent().getClassName());
        assertEquals(server.cmclUrl() + "/personalInterest/view/medical_account_include.html",
                transfers.getStringExtra("INTENT_PARAM_URL"));

        query.findViewById(R.id.layoutExpenses).performClick();
        assertEquals(server.cmclUrl() + "/personalInterest/view/medical_consumption.html",
                shadowOf(app).getNextStartedActivity().getStringExtra("INTENT_PARAM_URL"));

        // Each page asks its route for the default person's records.
        TenView web = Robolectric.buildActivity(AppSiWebViewActivity.class, transfers).setup().get().tenView;
        // Each entry holds a page name, a route name, and a text the route's reply must contain;
        // for example, the first entry builds /api/query/account.do and expects the reply to hold
        // its third text.
        String[][] pages = {{"medical_account_include", "account", "个人账户划入"}, {"medical_consumption", "consumption", "市中医院"}};
        for (String[] p : pages) {
            String route = "/api/query/" + p[1] + ".do";
            // The fetched page source must mention its route, which ties each page to the route
            // queried on the next line.
            assertTrue(H5Bridge.fetch(server.cmclUrl() + "/personalInterest/view/" + p[0] + ".html").contains(route));
            // The route name is the failure message, so a failing entry shows which one failed.
            assertTrue(p[1], H5Bridge.requestNet(web, server.cmclUrl() + route).contains(p[2]));
        }
    }

    @Test
    public void anUnverifiedDefaultPersonGetsTheAuthPromptInstead() throws Exception {
        SiQueryActivity query = openFromTile("13900139002", "Lf123456");
        // The auth prompt is a popup window, not a dialog, so the wait checks that the latest
        // popup is showing.
        Looping.until(() -> shadowOf(app).getLatestPopupWindow() != null
                && shadowOf(app).getLatestPopupWindow().isShowing());
        android.view.View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("就诊人李芳尚未实名认证，请先完成认证",
                ((TextView) popup.findViewById(R.id.textViewNote)).getText().toString());

        // Confirming the prompt starts the auth screen, with the person to verify passed as a
        // serializable PersonInfoEntity extra whose id is checked below.
        popup.findViewById(R.id.buttonOkay).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(InsuranceAuthInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p2004", ((PersonInfoEntity) next.getSerializableExtra("personInfoEntity")).getId());
    }
}
