package com.neusoft.gopaync.home.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.jtcweb.subs.activity.AppSiWebViewActivity;
import com.neusoft.gopaync.testsupport.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The convenience-query tab (K3): each tile opens its CMCL query page in the web container. */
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
    public void theGovTileOpensTheInstitutionQueryWithoutSignIn() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        QueryFragment query = new QueryFragment();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, query).commitNow();
        shadowOf(app).clearNextStartedActivities();

        query.getView().findViewById(R.id.layoutGov).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(AppSiWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(HttpUrlStore.loadCmclHttpUrl(app) + "/businessQuery/medicalcx.html",
                web.getStringExtra("INTENT_PARAM_URL"));
        assertEquals(app.getString(R.string.main_query_gov), web.getStringExtra("INTENT_PARAM_TITLE"));
    }
}
