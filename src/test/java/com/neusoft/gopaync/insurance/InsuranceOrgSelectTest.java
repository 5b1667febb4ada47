/*
 * Checks that the insurance-type picker refuses to open without a saved city, closing at once with
 * a load-error toast. With a city saved, it lists only that city's enabled types and returns the
 * tapped one as the activity result.
 */
package com.neusoft.gopaync.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.city.data.AreaEntity;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.function.account.data.SITypeEntity;
import com.neusoft.gopaync.testsupport.AppServer;
import com.neusoft.gopaync.testsupport.Looping;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Choosing the insurance type of the current city for an insured person. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceOrgSelectTest {

    private Application app;
    private StubServer server;

    /**
     * This suite does not sign in; it needs only the stub backend and a saved city.
     */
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
    public void needsACityThenReturnsTheChosenEnabledType() {
        // The same intent, with selectType 1, is used for both builds, so only the saved city
        // differs between them.
        Intent start = new Intent(app, InsuranceOrgSelectActivity.class).putExtra("selectType", 1);
        InsuranceOrgSelectActivity noCity = Robolectric.buildActivity(InsuranceOrgSelectActivity.class, start).setup().get();
        // With no city saved, the screen finishes during setup, before it loads anything.
        assertTrue(noCity.isFinishing());
        assertEquals(noCity.getString(R.string.insurance_addmod_load_error), ShadowToast.getTextOfLatestToast());

        AreaEntity city = new AreaEntity();
        city.setCode("360100");
        city.setName("南昌市");
        // The city is saved before the second build, so that build loads this city's types.
        CityPrefs.saveCity(app, city);
        InsuranceOrgSelectActivity screen = Robolectric.buildActivity(InsuranceOrgSelectActivity.class, start).setup().get();
        ListView rows = screen.findViewById(R.id.listview);
        // The disabled type is not offered.
        Looping.until(() -> rows.getAdapter() != null && rows.getCount() == 3);
        // Position 1 is the second enabled type; picking it sets RESULT_OK straight away, with no
        // server call to wait for.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("390", ((SITypeEntity) shadowOf(screen).getResultIntent().getSerializableExtra("SITypeEntity")).getCode());
    }
}
