/*
 * Pays a registration order's insurance share from the wallet against a StubServer.
 * payWithPassword walks the order row's pay button, PayOnlineActivity, PayInsuranceActivity and
 * the password dialog. Each step takes the intent the previous one started. The tests then check
 * the result screen, the toast and the order's status shown by reopening 订单管理. A last test starts
 * the wallet screen with no order.
 */
package com.neusoft.gopaync.payment.medicare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The insurance share of an order is paid from the person's wallet with the wallet password. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class PayInsuranceTest {

    /**
     * The row text of the registration order all tests pay.
     */
    private static final String ORDER_ROW = "刘慧（眼科）";

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
        // Signs in first, since the order list and wallet belong to the signed-in account.
        OrderScreens.signIn(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** From the order's 支付 through the presettlement to the wallet screen, then types the password. */
    private PayInsuranceActivity payWithPassword(String password) {
        // Consumes the started intent, so the next start read belongs to the wallet screen.
        Intent payOnline = OrderScreens.pay(app, OrderScreens.REGISTRATIONS, ORDER_ROW);
        PayOnlineActivity online = Robolectric.buildActivity(PayOnlineActivity.class, payOnline).setup().get();
        Button okay = online.findViewById(R.id.buttonOkay);
        // The insurance button appears once the presettlement answers; clicking earlier would act
        // on the wrong share.
        Looping.until(() -> okay.getText().toString().startsWith("医保支付"));
        okay.performClick();

        // Fails unless the wallet screen was started next.
        Intent walletIntent = OrderScreens.next(app, PayInsuranceActivity.class);
        PayInsuranceActivity wallet = Robolectric.buildActivity(PayInsuranceActivity.class, walletIntent).setup().get();
        // Lets the wallet screen's load answer before pay is pressed.
        Looping.run(300);
        wallet.findViewById(R.id.textViewPay).performClick();
        // Pressing pay opens the password dialog, the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup grid = dialog.findViewById(R.id.gridPwdView);
        ((EditText) grid.getChildAt(0)).setText(password);
        // Typing the sixth digit sends the password; this wait lets the server answer.
        Looping.run(500);
        return wallet;
    }

    @Test
    public void theRightPasswordPaysTheOrder() {
        payWithPassword("135790");

        // A correct password starts the result screen with the paid amount.
        Intent result = OrderScreens.next(app, PayResultActivity.class);
        assertEquals("15.00", result.getStringExtra("orderAmt"));
        // Reopening the orders reloads them from the server, so the status reflects the payment.
        View row = OrderScreens.row(OrderScreens.openOrders(app, OrderScreens.REGISTRATIONS), ORDER_ROW);
        assertTrue(Screens.texts(row).toString(), Screens.texts(row).contains("已支付"));
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheOrderStaysUnpaid() {
        PayInsuranceActivity wallet = payWithPassword("111111");

        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        // The wallet intent was already consumed, so an empty queue means the wrong password
        // started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The wallet screen stays open so the user can try again.
        assertTrue(!wallet.isFinishing());
        View row = OrderScreens.row(OrderScreens.openOrders(app, OrderScreens.REGISTRATIONS), ORDER_ROW);
        assertTrue(Screens.texts(row).toString(), Screens.texts(row).contains("待支付"));
    }

    @Test
    public void openedWithoutAnOrderThePageClosesAsCancelled() {
        // No order extra is given, so the screen closes right away.
        PayInsuranceActivity wallet = Robolectric.buildActivity(PayInsuranceActivity.class).setup().get();
        assertTrue(wallet.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(wallet).getResultCode());
    }
}
