/*
 * Checks the drug search within one pharmacy, first by a hot word and then by a typed keyword. The
 * search screen is built with the pharmacy id in its intent, and withText finds a hot word among
 * the views by walking them depth first. After each search the test waits for the list, or the
 * empty notice, before asserting. The server is started and the user signed in before each test
 * and the server stopped after.
 */
package com.neusoft.gopaync.store.drugsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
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

import stubserver.StubServer;

/** Searching a pharmacy's drugs by a hot word or a typed keyword. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class DrugSearchTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Points the app at a new server for this test and clears LoginModel's static login before
        // signIn runs.
        server = AppServer.start(app);
        AppServer.signIn(app, "13800138001", "Zm123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the first view, in depth-first order, whose text matches exactly, or null if none
     * does; the root itself is checked before its children.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // A TextView that does not match is not a ViewGroup, so it ends the search along that
        // branch.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                // A match stops the loop, so only the first hit in the tree is returned.
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void searchesThePharmacysDrugsByHotWordAndKeyword() {
        // As the pharmacy page's search box starts it.
        Intent intent = new Intent(app, DrugSearchActivity.class).putExtra("search_store", "701");
        // The pharmacy id travels in the intent, and both searches stay within that pharmacy.
        DrugSearchActivity search = Robolectric.buildActivity(DrugSearchActivity.class, intent).setup().get();
        View hot = search.findViewById(R.id.searchHotLayout);
        // The hot words arrive from the server, so the test waits until 维生素C is drawn before
        // clicking it.
        Looping.until(() -> withText(hot, "维生素C") != null);
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.druglistListView)).getRefreshableView();

        // The same lookup is repeated because the wait above only confirms the view exists.
        withText(hot, "维生素C").performClick();
        Looping.until(() -> Screens.texts(list).contains("维生素C片 0.1g*100片"));
        // Checks that the hot-word search filtered the list and did not just add to it.
        assertEquals(false, Screens.texts(list).contains("阿莫西林胶囊 0.25g*24粒"));

        // 板蓝根颗粒 is sold by another pharmacy only.
        View bar = search.getSupportActionBar().getCustomView();
        ((TextView) bar.findViewById(R.id.autoCompleteTextViewSearch)).setText("板蓝根");
        // The keyword search replaces the earlier results.
        bar.findViewById(R.id.buttonSearch).performClick();
        // 板蓝根颗粒 is sold only elsewhere, so the search finds nothing here and the empty notice
        // shows.
        Looping.until(() -> search.findViewById(R.id.textViewDruglistEmpty).getVisibility() == View.VISIBLE);
        // The earlier hot-word row must be gone, not left beside the empty notice.
        assertTrue(Screens.texts(list).toString(), !Screens.texts(list).contains("维生素C片 0.1g*100片"));
    }
}
