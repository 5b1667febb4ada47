/*
 * Checks what HomeActivity shows on its first two tabs against a stub server started for each
 * test. It covers the menu pager's tiles when logged out and logged in, renewal of an expired
 * token, and the Service tab's catalogue. It also covers a destroy that races delayed work.
 * menuTiles waits for the pager to have pages, lets them draw, and returns every visible text, so
 * the assertions compare labels rather than views.
 */
package com.neusoft.gopaync.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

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

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The home shell: the shortcut grid of the first tab and the catalogue of the Service tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class HomeTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<String> menuTiles(HomeActivity home) {
        ViewPager menu = home.findViewById(R.id.viewPagerMenu);
        // Polls until the adapter exists and has a page. The extra 300 ms lets the pages inflate
        // their tiles before the texts are read.
        Looping.until(() -> menu.getAdapter() != null && menu.getAdapter().getCount() > 0);
        Looping.run(300);
        return Screens.texts(menu);
    }

    @Test
    public void loggedOutHomeShowsTheBuiltInTiles() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        List<String> tiles = menuTiles(home);

        // assertEquals on the whole list checks order and count as well: the built-in set ends
        // with 更多.
        assertEquals(Arrays.asList("办事进度查询", "参保信息查询", "个人缴费查询", "养老待遇查询",
                "养老账户查询", "缴费信息查询", "个人信息查询", "更多"), tiles);
    }

    @Test
    public void loggedInHomeShowsTheTilesTheServerSent() throws Exception {
        AppServer.signIn(app, "13800138001", "Zm123456");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        List<String> tiles = menuTiles(home);

        // containsAll tolerates extra server tiles; the full list is printed on failure.
        assertTrue(tiles.toString(), tiles.containsAll(Arrays.asList("预约挂号", "诊间支付", "报告查询",
                "参保信息查询", "个人缴费查询", "参保二维码", "医保账户查询")));
        // A tile that exists only in the built-in set must be gone, so the server's list replaced
        // the defaults instead of being added to them.
        assertFalse(tiles.contains("办事进度查询"));
    }

    @Test
    public void anExpiredTokenIsRenewedAndTheCallRetried() throws Exception {
        AppServer.signIn(app, "13800138001", "Zm123456");
        String oldToken = LoginModel.readLoginAuthDTO().getToken();
        // Makes the server reject the stored access token, so the first authorised call fails and
        // the token must be renewed.
        server.expireAccessTokens();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        List<String> tiles = menuTiles(home);

        // The signed-in tile shows that the retried call succeeded. The user stays logged in, and
        // the stored token differs from the one read before expiry.
        assertTrue(tiles.toString(), tiles.contains("参保二维码"));
        assertTrue(LoginModel.hasLogin());
        assertFalse(oldToken.equals(LoginModel.readLoginAuthDTO().getToken()));
    }

    @Test
    public void serviceTabListsTheServersGroups() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Index 1 is the Service tab.
        home.switchPage(1);
        RecyclerView catalogue = home.findViewById(R.id.recyclerView);
        // Polls until more than three rows are in the adapter, then lets them draw before reading
        // texts.
        Looping.until(() -> catalogue.getAdapter() != null && catalogue.getAdapter().getItemCount() > 3);
        Looping.run(300);

        List<String> texts = Screens.texts(catalogue);
        // Group headings and their entries both appear among the texts read from the list.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("就医服务", "预约挂号", "查询服务",
                "医保账户查询", "便民服务", "参保二维码")));
    }

    /**
     * There is no assertion: the test passes if nothing throws while the looper runs past the
     * deferred call.
     */
    @Test
    public void leavingTheHomeScreenWithin200msOfOpeningItDoesNotCrash() {
        ActivityController<HomeActivity> controller =
                Robolectric.buildActivity(HomeActivity.class).setup();
        // Destroys the screen right after setup, before the deferred home-tab work has run.
        controller.pause().stop().destroy();

        // The home tab's deferred loadDiyFunc fires 200 ms after the tab was built.
        Looping.run(300);
    }
}
