package com.neusoft.commpay.sdklib.pay.busi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.neusoft.commpay.sdklib.agent.PayCallback;
import com.neusoft.commpay.sdklib.agent.PayLauncher;
import com.neusoft.commpay.sdklib.agent.PayParam;
import com.neusoft.commpay.sdklib.base.auth.CardAuthManager;
import com.neusoft.commpay.sdklib.base.auth.PaymentAuthManager;
import com.neusoft.commpay.sdklib.base.bean.AuthToken;
import com.neusoft.gopaync.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The payment SDK's entry: launch, the offline error path, the UnionPay result and the token cookies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommPayEntryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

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
        param.setParam("order-1");
        PayLauncher.run(app, callback, param);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CommPayEntryActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        return Robolectric.buildActivity(CommPayEntryActivity.class, intent).setup().get();
    }

    @Test
    public void launchNeedsAParamAndAnOfflineEntryReportsTheNetworkError() {
        PayLauncher.run(app, callback, new PayParam());
        assertNull(shadowOf(app).getNextStartedActivity());

        CommPayEntryActivity entry = launchOffline();
        assertEquals("[error " + app.getString(R.string.msg_error_iscallback_net_failed) + "]", events.toString());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void onlyASuccessfulUnionPayResultReachesTheCaller() {
        CommPayEntryActivity entry = launchOffline();
        events.clear();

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
        PaymentAuthManager.clearAuthToken(app);
        CardAuthManager.clearAuthToken(app);
        assertNull(PaymentAuthManager.loadHttpCookie(app));

        AuthToken token = new AuthToken();
        token.setToken("t1");
        token.setRefreshToken("r1");
        PaymentAuthManager.saveAuthToken(app, token);
        HttpCookie cookie = PaymentAuthManager.loadHttpCookie(app);
        assertEquals("PAYMENT_TOKEN", cookie.getName());
        assertEquals("t1", cookie.getValue());
        assertEquals("r1", PaymentAuthManager.loadToken(app));
        assertNull(CardAuthManager.loadHttpCookie(app));

        AuthToken next = new AuthToken();
        next.setToken("t2");
        PaymentAuthManager.saveAuthToken(app, next);
        assertEquals("t2", PaymentAuthManager.loadHttpCookie(app).getValue());

        PaymentAuthManager.clearAuthToken(app);
        assertNull(PaymentAuthManager.loadHttpCookie(app));
    }
}
