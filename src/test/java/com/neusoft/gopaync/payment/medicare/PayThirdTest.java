/*
 * Pays a registration order through the bank's Alipay channel on PayThirdActivity against a
 * StubServer. payThroughBankAlipay follows the order row's pay button to the third-party screen,
 * checks which channels show, then picks the bank channel and pays. Both tests then read the toast
 * or the started intent and reopen the orders for the status. PayTask.payNextForTest, called
 * first, decides that the payment goes through.
 */
package com.neusoft.gopaync.payment.medicare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.neusoft.gopaync.R;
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
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * An order paid online goes straight to the third-party screen, which offers the hospital's
 * channels; the bank's Alipay channel pays it only when the payment goes through.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class PayThirdTest {

    /**
     * The registration order the tests pay; its row starts the third-party screen directly.
     */
    private static final String ORDER_ROW = "孙强（心血管内科）";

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

    private PayThirdActivity payThroughBankAlipay() {
        Intent third = OrderScreens.pay(app, OrderScreens.REGISTRATIONS, ORDER_ROW);
        // This order skips the presettlement screen and goes straight to the third-party screen.
        assertEquals(PayThirdActivity.class.getName(), third.getComponent().getClassName());
        PayThirdActivity screen = Robolectric.buildActivity(PayThirdActivity.class, third).setup().get();
        View bankAlipay = screen.findViewById(R.id.layoutAliJN);
        // Channels become visible once the hospital's channel list loads.
        Looping.until(() -> bankAlipay.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutAlipay).getVisibility());
        // The hospital offers Alipay and the bank channel but not WeChat.
        assertEquals(View.GONE, screen.findViewById(R.id.layoutWechat).getVisibility());
        assertTrue(Screens.texts(screen).contains("8.00"));

        // The channel must be chosen before pay is pressed.
        bankAlipay.performClick();
        screen.findViewById(R.id.textViewPay).performClick();
        return screen;
    }

    /**
     * Reopens 订单管理 each call, so the status is read fresh from the server.
     */
    private String orderStatus() {
        View row = OrderScreens.row(OrderScreens.openOrders(app, OrderScreens.REGISTRATIONS), ORDER_ROW);
        return Screens.texts(row).toString();
    }

    @Test
    public void aCancelledPaymentLeavesTheOrderUnpaid() {
        payThroughBankAlipay();
        // Without payNextForTest the payment is cancelled and a toast says so.
        Looping.until(() -> "支付被取消".equals(ShadowToast.getTextOfLatestToast()));

        // A cancelled payment starts no result screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(orderStatus(), orderStatus().contains("待支付"));
    }

    @Test
    public void aPaymentThatGoesThroughMarksTheOrderPaid() {
        // Set before paying so this attempt goes through.
        PayTask.payNextForTest();
        payThroughBankAlipay();
        // Peeking waits for the start without taking it from the queue.
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent result = OrderScreens.next(app, PayResultActivity.class);
        // The result screen shows the order's amount.
        assertEquals("8.00", result.getStringExtra("orderAmt"));
        assertTrue(orderStatus(), orderStatus().contains("已支付"));
    }
}
