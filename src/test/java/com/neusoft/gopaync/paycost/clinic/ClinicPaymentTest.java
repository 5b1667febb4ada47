/*
 * Drives the clinic bill flow against a StubServer with a signed-in account. The first test goes
 * home tile, bill list, bill detail and then the online payment screen. Each screen is built from
 * the intent the previous one started, taken from the application's start queue by next(). The
 * second test opens a settled bill's detail straight from its id. A tall screen qualifier on the
 * class is set so more views exist to be read.
 */
package com.neusoft.gopaync.paycost.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.paycost.clinic.data.HisBalanceInfoEntity;
import com.neusoft.gopaync.payment.medicare.PayOnlineActivity;
import com.neusoft.gopaync.testsupport.AppServer;
import com.neusoft.gopaync.testsupport.Looping;
import com.neusoft.gopaync.testsupport.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.StubServer;

/** The clinic bills of the default person, reached from the home tile "诊间支付", and paying one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class ClinicPaymentTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
        // Signs in before each test because every screen shown loads data for the signed-in
        // account.
        AppServer.signIn(app, "13800138001", "Zm123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * getNextStartedActivity removes the intent from Robolectric's queue, so each call consumes
     * one start; if nothing started it returns null and getComponent throws.
     */
    private Intent next(Class<?> expected) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void paysAnUnpaidBillWithMedicalInsurance() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The home screen's function entry with these arguments is what starts the bill list.
        home.executeFunc("1", "3", "诊间支付");
        ClinicPaymentListActivity list = Robolectric.buildActivity(ClinicPaymentListActivity.class,
                next(ClinicPaymentListActivity.class)).setup().get();
        // The pull-to-refresh wrapper holds the real ListView, which is where rows and headers
        // live.
        ListView rows = ((com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView)
                list.findViewById(R.id.clinicListView)).getRefreshableView();
        // ListView.getCount includes header views, so waiting for more than one entry waits past a
        // lone header for loaded rows.
        Looping.until(() -> rows.getAdapter() != null && rows.getCount() > 1);
        // Gives row views time to settle before their texts are collected.
        Looping.run(100);
        List<String> texts = Screens.texts(list);
        // The hospital and the listed patients must appear, and a name belonging to another person
        // must not.
        assertTrue(texts.toString(), texts.contains("南昌大学第一附属医院") && texts.contains("陈建国")
                && texts.contains("吴立新"));
        assertFalse(texts.toString(), texts.contains("黄晓燕"));

        // Adapter positions include headers, so getHeaderViewsCount() is the index of the first
        // bill row.
        View first = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        first.performClick();
        ClinicPaymentDetailActivity detail = Robolectric.buildActivity(ClinicPaymentDetailActivity.class,
                next(ClinicPaymentDetailActivity.class)).setup().get();
        List<String> shown = Screens.texts(detail);
        // The first three of the four recipe items, the rest behind "展开全部".
        assertTrue(shown.toString(), shown.contains("苯磺酸氨氯地平片x2") && shown.contains("展开全部"));
        // The fourth item is hidden while the list is collapsed.
        assertFalse(shown.toString(), shown.contains("血脂四项x1"));
        // The add button on an unpaid bill starts the order and then the payment screen.
        detail.findViewById(R.id.buttonDetailAdd).performClick();

        // Peeking leaves the intent in the queue for next() to consume and check.
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent pay = next(PayOnlineActivity.class);
        assertEquals("recipe", String.valueOf(pay.getSerializableExtra("orderType")));
        HisBalanceInfoEntity order = (HisBalanceInfoEntity) pay.getSerializableExtra("balanceInfoEntity");
        // The order carries payment method 1 as a Long.
        assertEquals(1L, order.getPaymentMethod().longValue());
        // The order id extra and the order's unified id must match, so the payment screen pays the
        // same order.
        assertEquals(order.getUnifiedOrderId(), pay.getStringExtra("orderId"));
        // The serial number comes back from the server with the SN prefix.
        assertTrue(order.getSn().startsWith("SN"));

        // Nothing of the 286.50 is paid yet; the insurance share comes first.
        PayOnlineActivity online = Robolectric.buildActivity(PayOnlineActivity.class, pay).setup().get();
        Button okay = online.findViewById(R.id.buttonOkay);
        // The button text changes once the presettlement has answered, so the test waits for it.
        Looping.until(() -> okay.getText().toString().startsWith("医保支付"));
        // The button shows the insurance share; the full 286.50 appears elsewhere on the screen.
        assertEquals("医保支付229.20元", okay.getText().toString());
        assertTrue(Screens.texts(online).contains("286.50"));
    }

    @Test
    public void aPaidBillOpenedByItsIdShowsItsSettlementInsteadOfPaying() {
        // Only an id is passed, so the screen must fetch the bill itself.
        Intent byId = new Intent(app, ClinicPaymentDetailActivity.class).putExtra("id", "b3003");
        ClinicPaymentDetailActivity detail = Robolectric.buildActivity(ClinicPaymentDetailActivity.class, byId)
                .setup().get();
        // The settlement number appears once the fetch has answered.
        Looping.until(() -> Screens.texts(detail).contains("YB20251209000311"));

        List<String> shown = Screens.texts(detail);
        // Insurance-settled and not opened from the list: the fund's and the account's shares show.
        assertTrue(shown.toString(), shown.contains("79.20") && shown.contains("26.40"));
        // A settled bill offers no pay button.
        assertEquals(View.GONE, detail.findViewById(R.id.buttonDetailAdd).getVisibility());
    }
}
