/*
 * Tests removing a favourite medicine against a signed-in stub backend. openMedicines opens the
 * favourites screen through the home screen's function launcher, selects the tab at index 2 and
 * waits until its list holds the given number of rows. The test long-presses the second row,
 * confirms the dialog and waits for one row. It then opens a fresh favourites screen, whose list
 * must load one row from the server.
 */
package com.neusoft.gopaync.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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

import stubserver.StubServer;

/** My favourites, reached from the home tile "收藏夹". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class FavoriteTest {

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

    /**
     * getCount includes header and footer views, so they are subtracted to leave only data rows.
     */
    private static int rowCount(ListView rows) {
        return rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
    }

    /** The medicines tab of a newly opened favourites screen, once loaded. */
    private ListView openMedicines(int expectedRows) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // This launcher call must start FavoriteActivity, which the assertion below checks before
        // the screen is built.
        home.executeFunc("1", "72", "收藏夹");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FavoriteActivity.class.getName(), next.getComponent().getClassName());
        FavoriteActivity favourites = Robolectric.buildActivity(FavoriteActivity.class, next).setup().get();

        ((TabLayout) favourites.findViewById(R.id.tabs)).getTabAt(2).select();
        ViewPager pager = favourites.findViewById(R.id.container);
        // Lets the pager settle for a fixed span after the tab change before its page is looked
        // up.
        Looping.run(100);
        // Asks the pager's adapter for the page at position 2 to get at that fragment's view and
        // list.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 2);
        ListView rows = ((PullToRefreshListView) page.getView().findViewById(R.id.listView)).getRefreshableView();
        // The wait ends only at exactly expectedRows, so if the list loads with a different count
        // the wait never ends.
        Looping.until(() -> rowCount(rows) == expectedRows);
        return rows;
    }

    @Test
    public void removesAFavouriteMedicine() {
        ListView rows = openMedicines(2);
        assertTrue(Screens.texts(rows).toString(), Screens.texts(rows).contains("板蓝根颗粒 10g*20袋"));

        // Position getHeaderViewsCount() + 1 is the second data row; a long press raises the
        // confirm dialog whose positive button removes it.
        rows.getAdapter().getView(rows.getHeaderViewsCount() + 1, null, rows).performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Looping.until(() -> rowCount(rows) == 1);

        // The server no longer holds it: the next visit lists one.
        ListView again = openMedicines(1);
        assertTrue(Screens.texts(again).toString(), Screens.texts(again).contains("阿莫西林胶囊 0.25g*24粒"));
    }
}
