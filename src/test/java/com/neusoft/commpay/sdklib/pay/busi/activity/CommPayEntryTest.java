/*
 * Drives the payment SDK's entry screen under Robolectric. PayLauncher.run starts
 * CommPayEntryActivity as a new task, and the test builds that activity from the captured intent.
 * Every outcome comes back through the shared callback, which appends one word per call to the
 * events list, so each test compares that list's text. The offline tests cut the network through
 * the ConnectivityManager shadow. The cashier tests start a StubServer, place an order on it and
 * use Looping to wait until each screen has filled. setUp calls Looping.retrofit2OnMainLooper
 * before every test, and tearDown stops whichever server a test started.
 */
package com.neusoft.commpay.sdklib.pay.busi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.neusoft.commpay.base.custom.ui.widget.PayPwdEditText;

import com.neusoft.commpay.sdklib.agent.PayCallback;
import com.neusoft.commpay.sdklib.agent.PayLauncher;
import com.neusoft.commpay.sdklib.agent.PayParam;
import com.neusoft.commpay.sdklib.base.auth.CardAuthManager;
import com.neusoft.commpay.sdklib.base.auth.PaymentAuthManager;
import com.neusoft.commpay.sdklib.base.bean.AuthToken;
import com.neusoft.commpay.sdklib.pay.card.activity.CardPayActivity;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.testsupport.AppServer;
import com.neusoft.gopaync.testsupport.Looping;
import com.neusoft.gopaync.testsupport.Screens;
import com.neusoft.gopaync.wxapi.WXPayEntryActivity;
import com.tencent.b.a.g.d_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * The payment SDK's entry: launch, the offline error path, the UnionPay result and the token cookies; the
 * cashier against the stub server, each channel's stand-in; the SI-card payment with its password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "retrofit2")
public class CommPayEntryTest {

    /**
     * The Robolectric application used for every launch; its shadow records each activity the SDK
     * starts, and tests read those intents from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each callback call adds one entry, so toString gives the outcomes in order, for example
     * "[success, error 订单已支付]". The list belongs to the test instance, so it starts empty in each
     * test.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Stays null unless a test starts the stub server.
     */
    private StubServer server;

    @Before
    public void setUp() {
        Looping.retrofit2OnMainLooper();
    }

    @After
    public void tearDown() {
        // The offline tests never start a server, hence the null check.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Records every outcome the SDK reports; onError keeps its message after "error " so asserts
     * can compare the exact text.
     */
    private final PayCallback callback = new PayCallback() {
        @Override
        public void onDealing() {
            events.add("dealing");
        }

        @Override
        public void onSuccess(Map<String, String> params) {
            events.add("success");
        }

        @Override
        public void onError(String failMsg) {
            events.add("error " + failMsg);
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }
    };

    /** Launches the entry through PayLauncher and opens the screen it starts, with no network. */
    private CommPayEntryActivity launchOffline() {
        PayParam param = new PayParam();
        // A non-empty param is needed, because a launch with an empty PayParam starts nothing, as
        // the first test checks.
        param.setParam("order-1");
        PayLauncher.run(app, callback, param);
        // PayLauncher starts the entry from the application context, so the intent is read from
        // the application's shadow and must carry FLAG_ACTIVITY_NEW_TASK.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CommPayEntryActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is removed before the activity is built, so its setup already finds
        // the device offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        return Robolectric.buildActivity(CommPayEntryActivity.class, intent).setup().get();
    }

    @Test
    public void launchNeedsAParamAndAnOfflineEntryReportsTheNetworkError() {
        PayLauncher.run(app, callback, new PayParam());
        // Without setParam no activity is started, so getNextStartedActivity returns null.
        assertNull(shadowOf(app).getNextStartedActivity());

        CommPayEntryActivity entry = launchOffline();
        // The offline entry reports exactly one error carrying the network message, and then
        // finishes itself.
        assertEquals("[error " + app.getString(R.string.msg_error_iscallback_net_failed) + "]", events.toString());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void onlyASuccessfulUnionPayResultReachesTheCaller() {
        CommPayEntryActivity entry = launchOffline();
        // Drops the network error that launchOffline already recorded, so only the results below
        // are counted.
        events.clear();

        // Request code 10 with a pay_result extra: cancel and fail each only show a toast and
        // leave events empty, and only success calls onSuccess.
        entry.onActivityResult(10, 0, new Intent().putExtra("pay_result", "cancel"));
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        entry.onActivityResult(10, 0, new Intent().putExtra("pay_result", "fail"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", events.toString());

        entry.onActivityResult(10, 0, new Intent().putExtra("pay_result", "success"));
        assertEquals("[success]", events.toString());
    }

    @Test
    public void eachAuthManagerKeepsItsOwnTokenCookie() {
        // Both stores are cleared first, so the null checks start with no saved token.
        PaymentAuthManager.clearAuthToken(app);
        CardAuthManager.clearAuthToken(app);
        assertNull(PaymentAuthManager.loadHttpCookie(app));

        AuthToken token = new AuthToken();
        token.setToken("t1");
        token.setRefreshToken("r1");
        PaymentAuthManager.saveAuthToken(app, token);
        HttpCookie cookie = PaymentAuthManager.loadHttpCookie(app);
        // The cookie is named PAYMENT_TOKEN and carries the token t1, while loadToken returns the
        // refresh token r1.
        assertEquals("PAYMENT_TOKEN", cookie.getName());
        assertEquals("t1", cookie.getValue());
        assertEquals("r1", PaymentAuthManager.loadToken(app));
        // Saving through PaymentAuthManager leaves CardAuthManager without a cookie.
        assertNull(CardAuthManager.loadHttpCookie(app));

        AuthToken next = new AuthToken();
        next.setToken("t2");
        // A second save replaces the first token, so the cookie now carries t2.
        PaymentAuthManager.saveAuthToken(app, next);
        assertEquals("t2", PaymentAuthManager.loadHttpCookie(app).getValue());

        PaymentAuthManager.clearAuthToken(app);
        assertNull(PaymentAuthManager.loadHttpCookie(app));
    }

    /** The next screen started, once the app's background calls have started one. */
    private static Intent nextStarted() {
        // A one-slot array lets the lambda keep the intent it polled; each poll consumes one
        // started intent from the shadow.
        Intent[] next = new Intent[1];
        Looping.until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** A merchant's order of 12.50 for the holder of 张明's SI card, opened in the cashier as its host would. */
    private CommPayEntryActivity openCashier(String token) {
        PayParam param = new PayParam();
        param.setParam(token);
        PayLauncher.run(app, callback, param);
        CommPayEntryActivity entry = Robolectric.buildActivity(CommPayEntryActivity.class, nextStarted()).setup().get();
        // Returns only once ll_payment is visible, so callers see the order already on screen.
        Looping.until(() -> entry.findViewById(R.id.ll_payment).getVisibility() == View.VISIBLE);
        return entry;
    }

    private static void payWith(CommPayEntryActivity entry, int channel) {
        // performItemClick chooses a row by position, and btn_pay then pays with it. Positions
        // follow the row order checked in the cashier test: 0 is the SI card, 1 WeChat, 2 Alipay,
        // 3 to 5 the UnionPay rows.
        ListView channels = entry.findViewById(R.id.lv_channels);
        shadowOf(channels).performItemClick(channel);
        entry.findViewById(R.id.btn_pay).performClick();
    }

    private static String toastAfterwards() {
        // Resetting first makes the wait see only a toast shown after this call, not an older one.
        ShadowToast.reset();
        Looping.until(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theCashierListsTheOrdersChannelsReachesTheirStandInsAndReportsAPaidWeChatAnswer() {
        server = AppServer.start(app);
        // Only the host part of the root URL is kept, so the web page URLs can be checked under
        // both http and https.
        String host = server.rootUrl().substring("http://".length());
        CommPayEntryActivity entry = openCashier(server.placePaymentOrder("门诊缴费", "医疗服务", "内科 诊察费", "12.50",
                "E36010000001"));
        // The first seven texts are the header and the order lines, with the amount followed by 元.
        // The last text is the pay button.
        List<String> shown = Screens.texts(entry);
        assertEquals("[返回, 收银台, 门诊缴费, 医疗服务, 内科 诊察费, 12.50 元, 社保卡支付]", shown.subList(0, 7).toString());
        assertEquals("立即支付", shown.get(shown.size() - 1));
        // The channel list scrolls under the order: each row names its channel.
        ListView channels = entry.findViewById(R.id.lv_channels);
        List<String> rows = new ArrayList<>();
        // Rows are built straight from the adapter rather than read from the screen, so rows
        // scrolled out of view are counted too.
        for (int i = 0; i < channels.getAdapter().getCount(); i++) {
            View row = channels.getAdapter().getView(i, null, channels);
            rows.add(((TextView) row.findViewById(R.id.chb_chanel)).getText().toString());
        }
        assertEquals("[社保卡支付, 微信支付, 支付宝支付, 银联支付, 银联无卡支付, 银联在线支付]", rows.toString());

        // Positions 2 and 3 each end with a 支付取消 toast and call nothing on the callback.
        payWith(entry, 2);
        assertEquals("支付取消", toastAfterwards());
        payWith(entry, 3);
        assertEquals("支付取消", toastAfterwards());
        // Positions 4 and 5 open PaymentWebViewActivity on the stub host: the first page is on
        // http, the second on https.
        payWith(entry, 4);
        Intent page = nextStarted();
        assertEquals(PaymentWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("INTENT_PARAM_URL").startsWith("http://" + host + "/payment/mobile/opentoken.html"));
        payWith(entry, 5);
        page = nextStarted();
        assertTrue(page.getStringExtra("INTENT_PARAM_URL").startsWith("https://" + host + "/payment/mobile/unionpay.html?token="));
        // None of these four channels reports to the caller.
        assertEquals("[]", events.toString());

        d_2.payNextForTest();
        payWith(entry, 1);
        Intent weixin = nextStarted();
        assertEquals(WXPayEntryActivity.class.getName(), weixin.getComponent().getClassName());
        // Building the WXPayEntryActivity that position 1 started delivers success to the callback
        // and finishes the cashier.
        Robolectric.buildActivity(WXPayEntryActivity.class, weixin).setup();
        assertEquals("[success]", events.toString());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aPaidAlipayAnswerReachesTheCallerAndClosesTheCashier() {
        server = AppServer.start(app);
        CommPayEntryActivity entry = openCashier(server.placePaymentOrder("门诊缴费", "医疗服务", "内科 诊察费", "12.50",
                "E36010000001"));

        PayTask.payNextForTest();
        // Position 2 is the Alipay row; this time the payment shows 支付成功, calls onSuccess and
        // finishes the cashier.
        payWith(entry, 2);
        assertEquals("支付成功", toastAfterwards());
        assertEquals("[success]", events.toString());
        assertTrue(entry.isFinishing());
    }

    private void payByCard(String password) {
        // Reset so that getLatestDialog below returns the password dialog of this card screen, not
        // one left from earlier.
        ShadowDialog.reset();
        CardPayActivity card = Robolectric.buildActivity(CardPayActivity.class, nextStarted()).setup().get();
        // The pay message layout fills once the server answers. Its four children match the four
        // label and value pairs asserted next.
        Looping.until(() -> ((ViewGroup) card.findViewById(R.id.llayout_pay_msg)).getChildCount() == 4);
        assertEquals("[商品名称, 门诊缴费, 商户名称, 南昌市第一医院, 支付金额, 12.50, 账户余额, 1523.60]",
                Screens.texts(card.findViewById(R.id.llayout_pay_msg)).toString());
        // btn_si_pay opens the password dialog, and the PayPwdEditText in it is found by type.
        // Setting the text is the only step before the wait for the card screen to finish; no
        // confirm tap follows.
        card.findViewById(R.id.btn_si_pay).performClick();
        ((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), PayPwdEditText.class))
                .setText(password);
        Looping.until(card::isFinishing);
    }

    /**
     * Depth-first search for the first view of the given type, returning null when there is none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theSiCardPaysWithItsPasswordAndRefusesAWrongOne() {
        server = AppServer.start(app);
        String token = server.placePaymentOrder("门诊缴费", "医疗服务", "内科 诊察费", "12.50", "E36010000001");

        // Pressing pay with no row chosen leads to the card screen that payByCard builds from the
        // next started intent.
        openCashier(token).findViewById(R.id.btn_pay).performClick();
        // A wrong password finishes the card screen with a 支付密码错误 toast and calls nothing on the
        // callback.
        payByCard("000000");
        assertTrue(ShadowToast.showedToast("支付密码错误"));
        assertEquals("[]", events.toString());

        openCashier(token).findViewById(R.id.btn_pay).performClick();
        // The same order token opens a new cashier, and the right password gives success.
        payByCard("135790");
        assertEquals("[success]", events.toString());

        PayParam param = new PayParam();
        param.setParam(token);
        // Launching the paid order again ends in the error 订单已支付, which becomes the second entry
        // in events.
        PayLauncher.run(app, callback, param);
        Robolectric.buildActivity(CommPayEntryActivity.class, nextStarted()).setup();
        Looping.until(() -> events.size() == 2);
        assertEquals("[success, error 订单已支付]", events.toString());
    }

    @Test
    public void aCardPaymentAnsweredAfterTheUserLeftTheScreenStillReachesTheCaller() {
        server = AppServer.start(app);
        openCashier(server.placePaymentOrder("门诊缴费", "医疗服务", "内科 诊察费", "12.50", "E36010000001"))
                .findViewById(R.id.btn_pay).performClick();
        // Reset so the dialog found below belongs to this card screen.
        ShadowDialog.reset();
        ActivityController<CardPayActivity> screen = Robolectric.buildActivity(CardPayActivity.class, nextStarted()).setup();
        CardPayActivity card = screen.get();
        Looping.until(() -> ((ViewGroup) card.findViewById(R.id.llayout_pay_msg)).getChildCount() == 4);
        card.findViewById(R.id.btn_si_pay).performClick();
        ((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), PayPwdEditText.class))
                .setText("135790");

        // The password request is under way when the user leaves the screen.
        card.onBackPressed();
        // The card screen is torn down before the answer arrives, yet the wait still sees success,
        // so the result reaches the callback without the screen.
        screen.pause().stop().destroy();
        Looping.until(() -> !events.isEmpty());
        assertEquals("[success]", events.toString());
    }
}
