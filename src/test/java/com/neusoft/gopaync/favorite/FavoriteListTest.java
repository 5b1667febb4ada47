/*
 * Tests the two tabs of FavoriteListActivity against a signed-in stub backend.
 * starDoctorAndHospital first adds one doctor and one hospital as favourites by building the same
 * Retrofit service interfaces the detail and list screens use. It waits until both calls have
 * succeeded. The test then opens the screen on tab page 0 and expects only the doctor. After a
 * click on the hospital radio button it expects only the hospital.
 */
package com.neusoft.gopaync.favorite;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.doctor.DoctorDetailActivity;
import com.neusoft.gopaync.hospital.HospitalListActivity;
import com.neusoft.gopaync.function.account.LoginModel;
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
import java.util.concurrent.atomic.AtomicInteger;

import retrofit.client.Header;
import stubserver.StubServer;

/** The old two-tab favourites: the favourite doctors, then the favourite hospitals. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class FavoriteListTest {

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

    /** Stars a doctor and a hospital through the calls their detail and list screens make. */
    private void starDoctorAndHospital() {
        // Counts successful answers; onFailure does nothing, so a failed call leaves the count
        // below 2 and the wait below never ends.
        AtomicInteger done = new AtomicInteger();
        ApiCallback<String> count = new ApiCallback<String>(app, String.class) {
            @Override
            public void onSuccess(int status, List<Header> headers, String ok) {
                done.incrementAndGet();
            }

            @Override
            public void onFailure(int status, List<Header> headers, int code, String msg, Throwable e) {
            }
        };
        // Each service is built as the screens build it: the base URL from HttpUrlStore and a
        // CookieStore over the app.
        new ServiceBuilder<>(app, HttpUrlStore.loadBaseHttpUrl(app), DoctorDetailActivity.DoctorApi.class)
                .setCookie(new CookieStore(app)).create().setDoctorStar(1102L, count);
        new ServiceBuilder<>(app, HttpUrlStore.loadBaseHttpUrl(app), HospitalListActivity.HospitalApi.class)
                .setCookie(new CookieStore(app)).create().addFavor("2", count);
        // Both calls answer asynchronously; the wait returns only once both have succeeded,
        // whichever comes first.
        Looping.until(() -> done.get() == 2);
    }

    @Test
    public void eachTabListsItsFavourites() {
        starDoctorAndHospital();
        FavoriteListActivity favorites = Robolectric.buildActivity(FavoriteListActivity.class,
                new Intent(app, FavoriteListActivity.class).putExtra("tabPage", 0)).setup().get();
        Looping.until(() -> Screens.texts(favorites).contains("刘芳"));
        // Checked only once the doctor has appeared, so the absence of the hospital is not just a
        // list that has not loaded yet.
        assertFalse(Screens.texts(favorites).contains("江西省人民医院"));

        favorites.findViewById(R.id.radioButtonHospital).performClick();
        Looping.until(() -> Screens.texts(favorites).contains("江西省人民医院"));
        // After switching tabs, the doctor must no longer be listed.
        assertFalse(Screens.texts(favorites).contains("刘芳"));
    }
}
