/*
 * Opens HospitalDetailActivity the way an id-only link does, with only a HospitalId extra, for a
 * signed-in user on the stub server. open waits until the hospital's name is shown, then runs the
 * looper 300 ms more so the details and follow state are loaded. star reads the star icon's state
 * through the resource its drawable was created from. The tests cover shortcut launches, a follow
 * kept across a second open, and a phone tap made before the hospital has arrived.
 */
package com.neusoft.gopaync.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.department.DepartmentActivity;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.hospitallist.data.HisHospitalEntity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** A hospital's detail page, its shortcuts, its introduction and following it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class HospitalDetailTest {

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

    /** The detail page as an id-only link (favourites, messages) opens it. */
    private HospitalDetailActivity open(long id) {
        // The id travels as a string extra, for example "2".
        Intent intent = new Intent(app, HospitalDetailActivity.class).putExtra("HospitalId", String.valueOf(id));
        HospitalDetailActivity screen = Robolectric.buildActivity(HospitalDetailActivity.class, intent).setup().get();
        // Polls until the fetched hospital's name is on screen.
        Looping.until(() -> Screens.texts(screen).contains("江西省人民医院"));
        Looping.run(300);
        return screen;
    }

    private static int star(HospitalDetailActivity screen) {
        ImageView star = screen.getSupportActionBar().getCustomView().findViewById(R.id.imageViewBtn);
        // The shadow records which drawable resource the image came from. The tests compare
        // ico_star_blue_n (not followed) against ico_star_blue_p (followed).
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void detailShowsTheHospitalAndItsShortcutsOpenRegistrationAndTheIntroduction() {
        HospitalDetailActivity screen = open(2);
        List<String> texts = Screens.texts(screen);
        // Level, kind and address all come from the server's answer for hospital 2.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("三甲", "综合医院", "地址：江西省南昌市东湖区爱国路152号")));

        screen.findViewById(R.id.shotcut1).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DepartmentActivity.class.getName(), next.getComponent().getClassName());
        // The department screen receives the full hospital entity with id 2. getBooleanExtra
        // defaults to true here, so a missing hospitalGo extra fails the next check.
        assertEquals(Long.valueOf(2), ((HisHospitalEntity) next.getSerializableExtra("hospitalData")).getId());
        assertFalse(next.getBooleanExtra("hospitalGo", true));

        // The fourth shortcut opens the introduction screen.
        screen.findViewById(R.id.shotcut4).performClick();
        next = shadowOf(app).getNextStartedActivity();
        HospitalDescriptionActivity intro = Robolectric.buildActivity(HospitalDescriptionActivity.class, next)
                .setup().get();
        WebView web = intro.findViewById(R.id.webViewDetail);
        // The introduction is loaded from the server's base URL with the id in the path:
        // .../get/introduction/2.action.
        assertEquals(server.baseUrl() + "/hospital/v1.0/get/introduction/2.action", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void followingTheHospitalIsKeptByTheServer() {
        HospitalDetailActivity screen = open(2);
        // The hospital starts out not followed.
        Looping.until(() -> star(screen) == R.drawable.ico_star_blue_n);

        // Tapping the star follows the hospital, and the icon switches once the server has
        // answered.
        screen.getSupportActionBar().getCustomView().findViewById(R.id.imageViewBtn).performClick();
        Looping.until(() -> star(screen) == R.drawable.ico_star_blue_p);

        // A second screen for the same hospital shows it followed, so the state comes back from
        // the server.
        HospitalDetailActivity again = open(2);
        Looping.until(() -> star(again) == R.drawable.ico_star_blue_p);
    }

    @Test
    public void thePhoneIconDoesNothingUntilTheHospitalHasLoaded() {
        Intent intent = new Intent(app, HospitalDetailActivity.class).putExtra("HospitalId", "2");
        ActivityController<HospitalDetailActivity> controller =
                Robolectric.buildActivity(HospitalDetailActivity.class, intent).create().start().resume();
        HospitalDetailActivity screen = controller.get();
        // Tapped while the hospital is still on its way (its answer is not yet run).
        screen.findViewById(R.id.imageViewTel).performClick();
        // That early tap starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        // visible() and the polling let the answer run; the same tap then opens the dialer.
        controller.visible();
        Looping.until(() -> Screens.texts(screen).contains("江西省人民医院"));
        screen.findViewById(R.id.imageViewTel).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
    }
}
