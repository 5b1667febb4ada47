/*
 * Follows the queue-number flow from the home screen against a stub server with a signed-in
 * account. next waits until some activity has been started, takes its intent and checks the target
 * class, so each screen is built from the intent the previous one actually started. The list
 * screen loads bookings only after its notice dialog is confirmed. A booking row opens the ticket
 * screen once, and a second tap on the same booking brings a refusal toast instead.
 */
package com.neusoft.gopaync.getoffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.home.HomeActivity;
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

import java.util.List;

import stubserver.StubServer;

/** Taking a queue number for a booking, reached from the home tile "取号". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class GetOfferTest {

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

    private Intent next(Class<?> expected) {
        // Peeking leaves the intent queued until it exists; the get below then takes it off the
        // queue.
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void takesANumberForABookingOnce() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The home screen's function entry point is called directly, with the tile's arguments,
        // rather than tapping the tile.
        home.executeFunc("1", "8", "取号");
        GetOfferListActivity list = Robolectric.buildActivity(GetOfferListActivity.class,
                next(GetOfferListActivity.class)).setup().get();
        // Nothing loads before the notice is acknowledged.
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.offerListView)).getRefreshableView();
        // Data rows are counted without the pull-to-refresh list's header and footer views; two
        // bookings are expected.
        Looping.until(() -> rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2);
        List<String> texts = Screens.texts(list);
        assertTrue(texts.toString(), texts.contains("心血管内科") && texts.contains("消化内科"));

        // The row is built from the adapter at the first position after the headers, and the same
        // view is clicked again later for the repeat attempt.
        android.view.View first = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        first.performClick();
        GetOfferDetailActivity ticket = Robolectric.buildActivity(GetOfferDetailActivity.class,
                next(GetOfferDetailActivity.class)).setup().get();
        List<String> shown = Screens.texts(ticket);
        // The ticket screen is expected to show queue number 1, the card number and the patient's
        // name returned by the stub server.
        assertTrue(shown.toString(), shown.contains("1") && shown.contains("JZK360100200001")
                && shown.contains("陈建国"));

        // The same booking a second time: the server refuses and no ticket opens.
        first.performClick();
        // The wait ends only when the server's refusal text appears as the latest toast.
        Looping.until(() -> "该预约已取号".equals(ShadowToast.getTextOfLatestToast()));
    }
}
