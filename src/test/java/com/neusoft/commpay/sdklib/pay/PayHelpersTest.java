/*
 * Robolectric tests of the Alipay and WeChat pay helpers. Both callbacks append one word per call
 * to a shared events list, so each test compares the list's text form with the expected sequence
 * of outcomes. The Alipay result arrives asynchronously and is waited for with awaitEvents, while
 * the WeChat outcomes are asserted straight after each call.
 */
package com.neusoft.commpay.sdklib.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.neusoft.commpay.sdklib.pay.alipay.AliPayHelper;
import com.neusoft.commpay.sdklib.pay.weixin.WeixinPayHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayHelpersTest {

    private final List<String> events = new ArrayList<>();

    private final AliPayHelper.AliPayCallback aliCallback = new AliPayHelper.AliPayCallback() {
        @Override
        public void onSuccess() {
            events.add("success");
        }

        @Override
        public void onDealing() {
            events.add("dealing");
        }

        @Override
        public void onError(int error) {
            // Error codes are recorded with their number; for example, error 2 becomes "error2".
            events.add("error" + error);
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }
    };

    private final WeixinPayHelper.WeixinPayCallback wxCallback = new WeixinPayHelper.WeixinPayCallback() {
        @Override
        public void onSuccess() {
            events.add("success");
        }

        @Override
        public void onError(int error) {
            events.add("error" + error);
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }
    };

    /** The payment runs on a worker thread and reports on the main looper. */
    private void awaitEvents(int count) throws InterruptedException {
        // Polls for up to 5000 ms, sleeping 10 ms and draining the main looper on each round. At
        // the deadline it returns without failing and leaves the missing event to the assertion.
        long deadline = System.currentTimeMillis() + 5000;
        while (events.size() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void alipayReportsCancelledUnlessTheTestPaid() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new AliPayHelper(activity, "signed-order", aliCallback).doPay();
        awaitEvents(1);
        // Before this hook the test's payment is reported as cancelled; after it, the next doPay
        // is expected to report success.
        PayTask.payNextForTest();
        new AliPayHelper(activity, "signed-order", aliCallback).doPay();
        awaitEvents(2);

        assertEquals("[cancel, success]", events.toString());
    }

    @Test
    public void weixinChecksParamsAndUsesTheAnswerOnce() {
        WeixinPayHelper.init(RuntimeEnvironment.getApplication(), "wx-app");
        WeixinPayHelper helper = WeixinPayHelper.getInstance();

        helper.doPay("{\"appid\":\"wx-app\",\"partnerid\":\"p\"}", wxCallback);
        helper.doPay("not json", wxCallback);
        // A JSON object lacking the other pay fields and text that is not JSON both report error
        // 2.
        assertEquals("[error2, error2]", events.toString());

        helper.doPay("{\"appid\":\"wx-app\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}", wxCallback);
        helper.onResp(answer(-2));
        // The first answer, -2, reports cancel; the later answer 0 adds nothing, since the
        // callback is expected to be used only once per doPay.
        helper.onResp(answer(0));
        assertEquals("[error2, error2, cancel]", events.toString());
    }

    private static com.tencent.b.a.c.b_2 answer(int code) {
        // A minimal answer whose getType returns a_2.TYPE; its field a is set to the code passed
        // in.
        com.tencent.b.a.c.b_2 resp = new com.tencent.b.a.c.b_2() {
            @Override
            public int getType() {
                return com.tencent.b.a.f.a_2.TYPE;
            }
        };
        resp.a = code;
        return resp;
    }
}
