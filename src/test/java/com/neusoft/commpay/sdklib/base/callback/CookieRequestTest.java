/*
 * Checks that CookieRequest.create returns the API proxy while a network is active, and returns
 * null with a toast when none is.
 */
package com.neusoft.commpay.sdklib.base.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.neusoft.commpay.sdklib.pay.busi.api.CommPayApi;
import com.neusoft.gopaync.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CookieRequestTest {

    @Test
    public void createGivesTheApiOnlyWhenOnline() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric reports an active network by default, so this first request succeeds.
        assertNotNull(new CookieRequest<CommPayApi>(app, "h5.payment.example", CommPayApi.class).create());

        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the connectivity check fail for the next request.
        shadowOf(manager).setActiveNetworkInfo(null);

        assertNull(new CookieRequest<CommPayApi>(app, "h5.payment.example", CommPayApi.class).create());
        // The offline path shows the check-network string as a toast instead of returning an API.
        assertEquals(app.getString(R.string.msg_error_isrestadapter_check_net), ShadowToast.getTextOfLatestToast());
    }
}
