/*
 * Adds QueryFragment directly to a logged-out HomeActivity. It checks that the government tile
 * opens AppSiWebViewActivity on the CMCL institution page, with the tab's title. It then uses
 * H5Bridge to confirm that each kind's query page names its own search route. Finally, it sends
 * one search through the opened container to check the keyword filter.
 */
package com.neusoft.gopaync.home.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.jtcweb.subs.activity.AppSiWebViewActivity;
import com.neusoft.gopaync.testsupport.AppServer;
import com.neusoft.gopaync.testsupport.H5Bridge;
import com.neusoft.si.j2clib.webview.views.TenView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import stubserver.StubServer;

/** The convenience-query tab: each tile opens its CMCL query page in the web container, which searches its list. */
@RunWith(RobolectricTestRunner.class)
public class QueryFragmentTest {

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

    @Test
    public void theGovTileOpensTheInstitutionQueryWithoutSignIn() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        QueryFragment query = new QueryFragment();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, query).commitNow();
        // Clears launches from the home screen's setup, so the next read is the tile's own launch.
        shadowOf(app).clearNextStartedActivities();

        query.getView().findViewById(R.id.layoutGov).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(AppSiWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The expected URL is the CMCL base that HttpUrlStore holds, followed by the institution
        // page path.
        assertEquals(HttpUrlStore.loadCmclHttpUrl(app) + "/businessQuery/medicalcx.html",
                web.getStringExtra("INTENT_PARAM_URL"));
        assertEquals(app.getString(R.string.main_query_gov), web.getStringExtra("INTENT_PARAM_TITLE"));

        // Each tile's page searches its list by the typed keyword.
        for (String kind : new String[] {"drug", "item", "drugstore", "medical", "nurse", "company"}) {
            // For each kind, for example drug, the page drugcx.html must mention
            // /api/search/drug.action.
            assertTrue(kind, H5Bridge.fetch(server.cmclUrl() + "/businessQuery/" + kind + "cx.html")
                    .contains("/api/search/" + kind + ".action"));
        }
        TenView page = Robolectric.buildActivity(AppSiWebViewActivity.class, web).setup().get().tenView;
        // Searches medical institutions by keyword: both names containing it come back, and a name
        // without it does not.
        String found = H5Bridge.requestNet(page, server.cmclUrl() + "/api/search/medical.action?keyword="
                + URLEncoder.encode("第一", "UTF-8"));
        assertTrue(found, found.contains("南昌大学第一附属医院") && found.contains("南昌市第一医院") && !found.contains("江西省人民医院"));
    }
}
