/*
 * Runs GotoAlipayActivity three times against one StubServer, so the bill's state carries over
 * between the attempts. pay() starts the screen for one bill and waits until it finishes. The test
 * then reads the result code and the latest toast. PayTask.payNextForTest sets which attempt goes
 * through.
 */
package com.neusoft.gopaync.payment.alipay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.payment.payment.data.OrderType;
import com.neusoft.gopaync.testsupport.AppServer;
import com.neusoft.gopaync.testsupport.Looping;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Paying an unpaid clinic bill with Alipay through the helper screen. */
@RunWith(RobolectricTestRunner.class)
public class GotoAlipayTest {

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

    private GotoAlipayActivity pay() {
        // The bill id and order type are the extras the screen reads to start paying.
        Intent start = new Intent(app, GotoAlipayActivity.class)
                .putExtra("orderId", "b3005").putExtra("orderType", OrderType.recipe);
        GotoAlipayActivity screen = Robolectric.buildActivity(GotoAlipayActivity.class, start).setup().get();
        // The screen finishes by itself once payment ends either way, so waiting for isFinishing
        // waits for the outcome.
        Looping.until(screen::isFinishing);
        return screen;
    }

    @Test
    public void aCancelledPaymentEndsCancelledAndAPaidOneIsReported() {
        GotoAlipayActivity cancelled = pay();
        // Without payNextForTest the payment ends cancelled.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertEquals("支付被取消", ShadowToast.getTextOfLatestToast());

        // Only the next attempt goes through; the third call of pay() is refused by the server,
        // not by PayTask.
        PayTask.payNextForTest();
        assertEquals(Activity.RESULT_OK, shadowOf(pay()).getResultCode());
        // The bill is paid now, so the server refuses a new attempt and the screen ends failed.
        GotoAlipayActivity again = pay();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        // The failure toast replaces the earlier cancellation toast.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }
}
