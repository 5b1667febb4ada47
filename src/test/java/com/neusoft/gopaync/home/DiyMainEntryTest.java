/*
 * Checks how the home shortcuts are edited, against a stub server with a signed-in account. The
 * home screen's Service tab opens DiyMainEntryActivity for a result. The test removes one shortcut
 * there, saves with the action bar's right button and hands the result back to home by hand, then
 * expects both the current home grid and a newly started home screen to leave that shortcut out. A
 * second test opens the editor with no extras and expects it to close at once as cancelled.
 * menuTiles waits for the menu pager to have pages, then runs 300 ms of looper time before reading
 * the texts.
 */
package com.neusoft.gopaync.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopaync.R;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import stubserver.StubServer;

/** The personalised home shortcuts: edited from the Service tab, saved on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class DiyMainEntryTest {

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

    private static List<String> menuTiles(HomeActivity home) {
        ViewPager menu = home.findViewById(R.id.viewPagerMenu);
        Looping.until(() -> menu.getAdapter() != null && menu.getAdapter().getCount() > 0);
        Looping.run(300);
        return Screens.texts(menu);
    }

    @Test
    public void removingAShortcutSavesItAndTheHomeGridFollows() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(menuTiles(home).contains("报告查询"));
        // Page 1 is the Service tab, whose list holds the button that opens the editor.
        home.switchPage(1);
        RecyclerView catalogue = home.findViewById(R.id.recyclerView);
        Looping.until(() -> catalogue.getAdapter() != null && catalogue.getAdapter().getItemCount() > 3);
        Looping.run(300);
        Screens.texts(catalogue);
        catalogue.findViewById(R.id.buttonDiy).performClick();

        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // The editor is expected under request code 12, and the same request intent is used when
        // its result is handed back.
        assertEquals(12, request.requestCode);
        ActivityController<DiyMainEntryActivity> controller =
                Robolectric.buildActivity(DiyMainEntryActivity.class, request.intent).setup();
        DiyMainEntryActivity editor = controller.get();
        Screens.texts(editor);
        // A tap on a chosen entry of the full list takes it off the home set.
        View grid = editor.findViewById(R.id.gridViewSH);
        // Screens.clickableWith finds the clickable view inside the grid that shows the given
        // text.
        Screens.clickableWith(grid, "报告查询").performClick();
        editor.getSupportActionBar().getCustomView().findViewById(R.id.buttonRight).performClick();
        Looping.until(editor::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        // The editor's OK result is delivered to home by hand before switching back to the home
        // page.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, result);
        home.switchPage(0);
        assertFalse(menuTiles(home).contains("报告查询"));
        // The server keeps the set: a new start shows it too.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        List<String> tiles = menuTiles(again);
        // A shortcut that was kept must still show, so an empty grid cannot pass the test.
        assertTrue(tiles.toString(), tiles.contains("诊间支付"));
        assertFalse(tiles.toString(), tiles.contains("报告查询"));
    }

    @Test
    public void openedWithoutItsListsTheEditorClosesAsCancelled() {
        // Built without the intent extras that home supplies, so the editor has no lists to work
        // on.
        DiyMainEntryActivity editor = Robolectric.buildActivity(DiyMainEntryActivity.class).setup().get();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }
}
