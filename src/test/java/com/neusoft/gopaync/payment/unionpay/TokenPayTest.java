/*
 * Pays a registration order with a saved UnionPay card against a StubServer that records SMS
 * codes. orderRow finds the order's row in 订单管理 after a forced reload. payWithSavedCard goes
 * through PayThirdActivity and its card popup, asks for a code and types it. The tests then check
 * the order's status by loading the row again. The StubServer keeps the last code for each phone,
 * which is how the test gets it.
 */
package com.neusoft.gopaync.payment.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.ui.gridpwdview.GridPasswordView;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.home.OrderManagementActivity;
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
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * An unpaid order paid with the user's saved UnionPay card (token pay); the payment goes
 * through only with the SMS code the bank sent to the card's phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class TokenPayTest {

    /**
     * The registration order paid by card.
     */
    private static final String ORDER_ROW = "孙强（心血管内科）";
    /**
     * The account and the card's phone share this number, so the code the server records for it is
     * the one to type.
     */
    private static final String CARD_PHONE = "13800138001";

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted before any screen starts, so the flow runs with the phone-state permission
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        server = AppServer.start(app);
        AppServer.signIn(app, CARD_PHONE, "Zm123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The order's row in 订单管理 (registrations), once the list has loaded. */
    private View orderRow() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.executeFunc("1", "6", "订单管理");
        OrderManagementActivity orders = Robolectric.buildActivity(OrderManagementActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ((TabLayout) orders.findViewById(R.id.tabs)).getTabAt(0).select();
        // The pager's current page holds the list of the selected tab.
        ViewPager pager = orders.findViewById(R.id.container);
        // instantiateItem returns the page fragment the adapter already made for that position.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        RecyclerView list = page.getView().findViewById(R.id.swipe_target);
        ((SwipeToLoadLayout) page.getView().findViewById(R.id.swipeLoadView)).setRefreshing(true);
        // Allows up to 30000 for the first rows to arrive.
        Looping.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 30000);
        Looping.run(200);
        Screens.texts(list);
        // Only child views are searched, so the order must be among the rows on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(ORDER_ROW)) {
                return list.getChildAt(i);
            }
        }
        // Reports the texts present when the order is not found.
        throw new AssertionError(ORDER_ROW + " not in " + Screens.texts(list));
    }

    /** Pays the order with the saved card: 银联卡支付, 确认支付, 获取验证码, then types the code. */
    private void payWithSavedCard(boolean rightCode) {
        // The pay button of this order starts the third-party screen.
        orderRow().findViewById(R.id.buttonPay).performClick();
        Intent third = shadowOf(app).getNextStartedActivity();
        assertEquals(PayThirdActivity.class.getName(), third.getComponent().getClassName());
        PayThirdActivity screen = Robolectric.buildActivity(PayThirdActivity.class, third).setup().get();
        View unionPay = screen.findViewById(R.id.layoutUnionPay);
        // The card channel shows once the channels load.
        Looping.until(() -> unionPay.getVisibility() == View.VISIBLE);
        unionPay.performClick();
        screen.findViewById(R.id.textViewPay).performClick();

        // Confirming payment opens a popup with the saved card; both its existence and showing
        // state are checked.
        Looping.until(() -> shadowOf(app).getLatestPopupWindow() != null
                && shadowOf(app).getLatestPopupWindow().isShowing());
        View pop = shadowOf(app).getLatestPopupWindow().getContentView();
        // The card number shows masked, with only the last four digits.
        assertTrue(Screens.texts(pop).toString(), Screens.texts(pop).toString().contains("6222****1234"));
        // Asking for a code makes the server record a new one for the card's phone.
        pop.findViewById(R.id.buttonSend).performClick();
        Looping.until(() -> server.lastSmsCode(CARD_PHONE) != null);
        // Lets the popup finish handling the send before typing.
        Looping.run(200);
        String code = server.lastSmsCode(CARD_PHONE);
        assertNotNull(code);
        // The wrong code always differs from the real one: "000000" unless the real code is that,
        // then "111111".
        String typed = rightCode ? code : (code.equals("000000") ? "111111" : "000000");
        // The grid's first child is the EditText that receives the digits.
        EditText input = (EditText) ((GridPasswordView) pop.findViewById(R.id.gridpwd)).getChildAt(0);
        // One append per digit, so the text listeners see each digit as typing would and the full
        // code submits the payment.
        for (char c : typed.toCharArray()) {
            input.append(String.valueOf(c));
        }
    }

    @Test
    public void theRightSmsCodePaysTheOrder() {
        payWithSavedCard(true);
        // A started screen means the payment answered; the status is then read from the reloaded
        // list.
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        String status = Screens.texts(orderRow()).toString();
        assertTrue(status, status.contains("已支付"));
    }

    @Test
    public void aWrongSmsCodeLeavesTheOrderUnpaid() {
        payWithSavedCard(false);
        // The server's refusal shows as a toast; the order is then still unpaid.
        Looping.until(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        String status = Screens.texts(orderRow()).toString();
        assertTrue(status, status.contains("待支付"));
    }
}
