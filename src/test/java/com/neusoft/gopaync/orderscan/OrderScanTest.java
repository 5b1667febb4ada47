/*
 * Tests the scan path from the home screen. The scan helper drives the home screen's function
 * entry, checks that the scanner started and feeds it a result holding the code. For a known order
 * code, the home screen starts the order screen. That screen shows the bound person and the items,
 * and its pay button starts online payment with the order type, order id and person id. An unknown
 * code produces only a toast, and no screen is started.
 */
package com.neusoft.gopaync.orderscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.payment.payment.data.OrderType;
import com.neusoft.gopaync.home.HomeActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** A code scanned from the home screen opens the pharmacy order, which is bound to the person and paid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class OrderScanTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
        AppServer.signIn(app, "13800138001", "Zm123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps 扫一扫 on the home screen and hands back what the scanner read. */
    private HomeActivity scan(String code) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The three arguments are the ones this test uses for the 扫一扫 entry; the test goes
        // straight to the home screen's handler and does not tap a view.
        home.executeFunc("1", "7", "扫一扫");
        Intent scanner = shadowOf(app).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), scanner.getComponent().getClassName());
        // The result goes to the home activity as if the scanner had returned, with the code in
        // the value extra.
        shadowOf(home).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("value", code));
        return home;
    }

    @Test
    public void aScannedOrderIsBoundToTheDefaultPersonAndGoesToPayment() {
        scan("MSO-S001-9001");
        // peekNextStartedActivity waits without consuming, so the same intent can then be taken
        // and checked.
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent orderIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(OrderScanActivity.class.getName(), orderIntent.getComponent().getClassName());

        OrderScanActivity order = Robolectric.buildActivity(OrderScanActivity.class, orderIntent).setup().get();
        TextView person = order.findViewById(R.id.textViewTitle);
        // The person's name shows once the order is bound to the default person, which is the
        // signal that loading is done.
        Looping.until(() -> "张明".equals(person.getText().toString()));
        List<String> texts = Screens.texts(order);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("复方甘草片", "板蓝根颗粒", "68.00", "医保结算")));

        order.findViewById(R.id.textViewPay).performClick();
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals(PayOnlineActivity.class.getName(), pay.getComponent().getClassName());
        // The payment screen gets the order type as a serializable extra, together with the order
        // and person ids it must pay.
        assertEquals(OrderType.medicineScan, pay.getSerializableExtra("orderType"));
        assertEquals("UO9001", pay.getStringExtra("orderId"));
        assertEquals("p2001", pay.getStringExtra("PersonInfoId"));
    }

    @Test
    public void anUnknownCodeOpensNothing() {
        scan("NOT-AN-ORDER");
        // The code is checked asynchronously, so the test waits for a toast before reading it.
        Looping.until(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("无法识别的二维码", ShadowToast.getTextOfLatestToast());
        // A null next intent shows the unknown code started no screen at all.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
