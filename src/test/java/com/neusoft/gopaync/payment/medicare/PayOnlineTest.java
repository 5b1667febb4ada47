/*
 * Checks the presettlement split of a clinic bill order against a StubServer. Each test reaches
 * PayOnlineActivity through OrderScreens.pay and waits for the insurance button. The first test
 * reads the split and sends the insurance share on to the wallet screen. The second hands back a
 * paid result with receiveResult, then goes on to the third-party payment screen for the self-pay
 * share.
 */
package com.neusoft.gopaync.payment.medicare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.function.payment.payment.data.OrderPayment;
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

/** Paying an order first shows the presettlement's split into the insurance and the self-pay share. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class PayOnlineTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
        OrderScreens.signIn(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheSplitAndSendsTheInsuranceShareToTheWallet() {
        // The row is picked by its item summary on the clinic bills tab.
        Intent payOnline = OrderScreens.pay(app, OrderScreens.CLINIC_BILLS, "阿托伐他汀钙片 等3项");
        assertEquals(PayOnlineActivity.class.getName(), payOnline.getComponent().getClassName());
        PayOnlineActivity screen = Robolectric.buildActivity(PayOnlineActivity.class, payOnline).setup().get();
        Button okay = screen.findViewById(R.id.buttonOkay);
        Looping.until(() -> okay.getText().toString().startsWith("医保支付"));

        // 186.50 in all: 150.00 insured, 60 % of it from the pooled fund, the rest from the wallet.
        List<String> texts = Screens.texts(screen);
        // Own pay is 186.50 − 150.00 = 36.50, and 90.00 plus 60.00 make the 150.00 insured.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("186.50", "90.00", "60.00", "36.50")));
        assertEquals("医保支付150.00元", okay.getText().toString());

        okay.performClick();
        Intent insurance = OrderScreens.next(app, PayInsuranceActivity.class);
        OrderPayment split = (OrderPayment) insurance.getSerializableExtra("OrderPayment");
        // The split travels as a float, so a small delta is allowed.
        assertEquals(36.5f, split.getOwnPayAmt(), 0.001f);
    }

    @Test
    public void aPaidInsuranceShareLeavesTheSelfPayShareForAThirdParty() {
        Intent payOnline = OrderScreens.pay(app, OrderScreens.CLINIC_BILLS, "阿托伐他汀钙片 等3项");
        PayOnlineActivity screen = Robolectric.buildActivity(PayOnlineActivity.class, payOnline).setup().get();
        Button okay = screen.findViewById(R.id.buttonOkay);
        Looping.until(() -> okay.getText().toString().startsWith("医保支付"));
        okay.performClick();
        Intent insurance = OrderScreens.next(app, PayInsuranceActivity.class);

        // The same OrderPayment goes back as if the wallet screen had paid it.
        Intent paid = new Intent().putExtra("OrderPayment", insurance.getSerializableExtra("OrderPayment"));
        // receiveResult calls onActivityResult with the wallet intent as the request that produced
        // it.
        shadowOf(screen).receiveResult(insurance, android.app.Activity.RESULT_OK, paid);
        // After the insurance share is paid, the button offers only the self-pay share.
        assertEquals("自费支付36.50元", okay.getText().toString());

        okay.performClick();
        Intent third = OrderScreens.next(app, PayThirdActivity.class);
        // The self-pay amount reaches the third-party screen as a formatted string.
        assertEquals("36.50", third.getStringExtra("OwnPayAmt"));
    }
}
