/*
 * Checks the pharmacy order list: cancelling an unpaid order, buying a completed one again, and
 * the cancelled status on return. Each test signs in and opens the home screen so the city is set.
 * openOrders reaches the order list from the pharmacy screen, next builds each started screen from
 * its recorded intent, and rows waits for both orders to arrive. The test reopens the list to read
 * the status the server kept after the cancel.
 */
package com.neusoft.gopaync.store.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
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

import stubserver.StubServer;
import com.neusoft.gopaync.store.StoreListActivity;
import com.neusoft.gopaync.store.drugcart.DrugCartActivity;

import org.robolectric.shadows.ShadowDialog;

/** The pharmacy orders from the pharmacy screen; cancelling one, buying another again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class OrderListTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server holds the two orders this test reads; it is new for each test, so cancelling
        // one here does not reach other tests.
        server = AppServer.start(app);
        AppServer.signIn(app, "13800138001", "Zm123456");
        // The app starts on the home screen, which sets the city (南昌市).
        Robolectric.buildActivity(HomeActivity.class).setup();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits for the started intent without consuming it, then takes it and fails at once if a
     * different screen was started.
     */
    private <T extends Activity> T next(Class<T> type) {
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Builds the screen from the recorded intent so that it gets the extras its caller put in.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Reads a TextView inside a row view rather than a whole screen; the cast fails if the id is
     * not a TextView.
     */
    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    private OrderListActivity openOrders() {
        // The pharmacy screen hosts the link to the orders; it starts with an empty intent, as
        // from its menu tile.
        StoreListActivity store = Robolectric.buildActivity(StoreListActivity.class, new Intent()).setup().get();
        // Lets the pharmacy screen finish its own start-up, which may start activities of its own.
        Looping.run(200);
        // Drops every intent recorded so far, so that next sees only the one the orders link
        // starts.
        shadowOf(app).clearNextStartedActivities();
        store.findViewById(R.id.orderLayout).performClick();
        return next(OrderListActivity.class);
    }

    /** Row views of the list's orders, newest first, once both are in. */
    private static ListView rows(OrderListActivity orders) {
        // The orders sit in the ListView that the pull-to-refresh widget wraps.
        ListView list = ((PullToRefreshListView) orders.findViewById(R.id.orderlistListView)).getRefreshableView();
        // The count excludes headers and footers and must be exactly 2, so the wait stalls if the
        // server holds a different number.
        Looping.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        return list;
    }

    @Test
    public void cancelsAnUnpaidOrderAndBuysAnotherAgain() {
        OrderListActivity orders = openOrders();
        // The rows have loaded before any row is read.
        ListView list = rows(orders);
        // The newest is the unpaid 维生素C片 order.
        View unpaid = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // Confirms that the first row is the order expected before it is cancelled.
        assertEquals("南昌百草堂大药房", text(unpaid, R.id.textViewOrderStoreName));
        // The row view is built from the adapter and clicked directly, opening the order's detail.
        unpaid.performClick();
        OrderDetailActivity detail = next(OrderDetailActivity.class);
        // Cancelling asks for confirmation first; the positive button of that dialog carries out
        // the cancel.
        detail.findViewById(R.id.btn_cancel).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The detail screen closes once the cancel is confirmed, which marks it as done.
        Looping.until(detail::isFinishing);

        // Buying the completed order again fills the cart and opens it.
        View done = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        // The row comes from the list opened before the cancel; position header+1 is the completed
        // order.
        done.findViewById(R.id.buttonActionBuyAgain).performClick();
        DrugCartActivity cart = next(DrugCartActivity.class);
        // The cart shows the order's drug once it has been refilled from it.
        Looping.until(() -> Screens.texts(cart).contains("板蓝根颗粒 10g*20袋"));

        // The list shown again holds the first order as cancelled.
        OrderListActivity again = openOrders();
        // A fresh list from the server, not the one on screen before the cancel.
        ListView now = rows(again);
        View cancelled = now.getAdapter().getView(now.getHeaderViewsCount(), null, now);
        // The status text must be the app's cancelled string, the same one the list shows.
        assertEquals(app.getString(R.string.order_status_cancelled), text(cancelled, R.id.textViewOrderStatus));
    }
}
