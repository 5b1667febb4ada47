/*
 * Walks the inpatient-stay flow from the home tile under Robolectric, signed in against a stub
 * server: the stay summary, a deposit top-up that ends in a third-party payment order, the fee
 * detail stepped back by day, and the deposit history. Each screen is built from the intent the
 * previous screen started, which next() waits for and takes from the shadow application, so the
 * chain follows the app's own navigation. Two tests stop the server partway through to check what
 * the screens show or open when loading fails.
 */
package com.neusoft.gopaync.inhospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.inhospital.data.HisInPrePayEntity;
import com.neusoft.gopaync.payment.medicare.PayThirdActivity;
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

import java.math.BigDecimal;
import java.util.List;

import stubserver.StubServer;

/** The default person's inpatient stay, reached from the home tile "住院缴费". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class InHospitalTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
        // Every test in this class runs signed in to the account set up here.
        AppServer.signIn(app, "13800138001", "Zm123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent next(Class<?> expected) {
        // Some starts only happen after an asynchronous response, so this waits with peek, which
        // leaves the intent queued, before taking it.
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Taking the intent removes it, so each later call to next() checks the following start.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The stay screen once it shows the stay. */
    private InHosMainActivity openStay() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The arguments are the ones the home tile for inpatient payment passes.
        home.executeFunc("1", "5", "住院缴费");
        InHosMainActivity main = Robolectric.buildActivity(InHosMainActivity.class,
                next(InHosMainActivity.class)).setup().get();
        TextView code = main.findViewById(R.id.textViewCode);
        // The stay counts as loaded once its stay number appears; until then the summary rows are
        // not filled.
        Looping.until(() -> "ZY2025120088".equals(code.getText().toString()));
        return main;
    }

    @Test
    public void topsUpTheDepositThroughAThirdPartyPayment() {
        InHosMainActivity main = openStay();
        // The texts are read once and passed as the assertion's message, so a failure shows
        // everything on screen; the expected balance is 3000.00 − 455.80 = 2544.20.
        List<String> texts = Screens.texts(main);
        // 3000.00 paid in, 455.80 of fees used.
        assertTrue(texts.toString(), texts.contains("455.80") && texts.contains("2544.20"));

        main.findViewById(R.id.layoutPay).performClick();
        InHosToPayActivity pay = Robolectric.buildActivity(InHosToPayActivity.class,
                next(InHosToPayActivity.class)).setup().get();
        // Picks a preset amount; the order checked below carries 2000 for it.
        pay.findViewById(R.id.buttonM2).performClick();
        pay.findViewById(R.id.buttonSubmit).performClick();

        Intent third = next(PayThirdActivity.class);
        HisInPrePayEntity order = (HisInPrePayEntity) third.getSerializableExtra("hisInPrePayEntity");
        // compareTo ignores scale, so 2000 and 2000.00 both pass, where BigDecimal.equals would
        // tell them apart.
        assertEquals(0, new BigDecimal("2000").compareTo(order.getAddMoney()));
        // The payment screen gets the order's serial number as its "tn" extra.
        assertEquals(order.getSn(), third.getStringExtra("tn"));
        // String.valueOf compares the extra's text form, whatever type the screen put it in as.
        assertEquals("inPrePay", String.valueOf(third.getSerializableExtra("orderType")));
    }

    @Test
    public void beforeAStayHasLoadedItsRowsOpenNothing() {
        // The server is gone, so neither the person nor the stay loads.
        server.stop();
        // The home screen still starts the stay screen without the server; only the data loads
        // fail.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.executeFunc("1", "5", "住院缴费");
        InHosMainActivity main = Robolectric.buildActivity(InHosMainActivity.class,
                next(InHosMainActivity.class)).setup().get();
        // Lets the failed requests finish before the taps.
        Looping.run(500);

        main.findViewById(R.id.layoutPay).performClick();
        main.findViewById(R.id.layoutQuery).performClick();
        main.findViewById(R.id.layoutDetail).performClick();
        // peek sees a start from any of the three taps, so one check covers all of them.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void aLoneDecimalPointIsNoAmountAndKeepsSubmitOff() {
        InHosMainActivity main = openStay();
        main.findViewById(R.id.layoutPay).performClick();
        InHosToPayActivity pay = Robolectric.buildActivity(InHosToPayActivity.class,
                next(InHosToPayActivity.class)).setup().get();
        // The first key of an amount such as ".5".
        pay.<EditText>findViewById(R.id.editTextAmt).setText(".");
        // A text of "." alone is not taken as an amount, so submit stays disabled.
        assertFalse(pay.findViewById(R.id.buttonSubmit).isEnabled());
    }

    /** The stay's fee details, once the last day's fees (85.80) have loaded. */
    private InHosPayDetailActivity feeDetailOfTheLastDay() {
        InHosMainActivity main = openStay();
        main.findViewById(R.id.layoutDetail).performClick();
        // The fee detail opens on the stay's last day.
        InHosPayDetailActivity detail = Robolectric.buildActivity(InHosPayDetailActivity.class,
                next(InHosPayDetailActivity.class)).setup().get();
        TextView total = detail.findViewById(R.id.textViewTotal);
        // The day's total on screen tells that the day's fee rows have loaded.
        Looping.until(() -> "85.80".equals(total.getText().toString()));
        return detail;
    }

    @Test
    public void listsOneDaysFeesAndStepsToThePreviousDay() {
        InHosPayDetailActivity detail = feeDetailOfTheLastDay();
        TextView total = detail.findViewById(R.id.textViewTotal);
        assertTrue(Screens.texts(detail).contains("阿司匹林肠溶片"));

        // The up control moves one day back; the total changing to 325.00 shows the previous day
        // has loaded.
        detail.findViewById(R.id.textViewUp).performClick();
        Looping.until(() -> "325.00".equals(total.getText().toString()));
        assertTrue(Screens.texts(detail).contains("心脏彩超"));
    }

    @Test
    public void listsTheDepositsPaid() {
        InHosMainActivity main = openStay();
        main.findViewById(R.id.layoutQuery).performClick();
        InHosPayHistoryActivity history = Robolectric.buildActivity(InHosPayHistoryActivity.class,
                next(InHosPayHistoryActivity.class)).setup().get();
        // Waits until the deposit's serial number is on screen, which shows the history has
        // loaded.
        Looping.until(() -> Screens.texts(history).contains("YJ2025121202"));
        // The paid amount is shown with a currency sign and a space before it.
        assertTrue(Screens.texts(history).contains("¥ 2000.00"));
    }

    @Test
    public void aDayThatFailsToLoadShowsNoneOfTheDayBeforesFees() {
        InHosPayDetailActivity detail = feeDetailOfTheLastDay();

        // The server is gone, so the previous day's fees can't be loaded.
        server.stop();
        detail.findViewById(R.id.textViewUp).performClick();
        // Lets the failed request finish before the texts are read.
        Looping.run(1000);

        List<String> texts = Screens.texts(detail);
        // Neither the last day's fee row nor its total may stay on screen once the step to the
        // previous day has failed.
        assertFalse(texts.toString(), texts.contains("阿司匹林肠溶片") || texts.contains("85.80"));
    }
}
