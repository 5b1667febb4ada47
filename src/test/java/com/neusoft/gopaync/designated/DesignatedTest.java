/*
 * A Robolectric test of choosing and saving a designated institution against the stub server, with
 * a city saved and a user signed in before any screen opens. The info screen loads the person's
 * type, refuses to save with nothing chosen and starts the picker for a result with the person
 * type as an extra. The test builds the picker from that request and hands its result back by
 * hand. After a confirmed save, a fresh info screen shows the assigned institution and refuses to
 * save it again unchanged.
 */
package com.neusoft.gopaync.designated;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.city.data.AreaEntity;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.testsupport.AppServer;
import com.neusoft.gopaync.testsupport.Looping;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A worker picks a designated outpatient institution of the city and applies for it. */
@RunWith(RobolectricTestRunner.class)
public class DesignatedTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
        // The city is saved before sign-in and before any screen is built, so the screens made
        // later find a city already set.
        AreaEntity city = new AreaEntity();
        city.setCode("360100");
        city.setName("南昌市");
        CityPrefs.saveCity(app, city);
        AppServer.signIn(app, "13800138001", "Zm123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void appliesForAnInstitutionPickedByDistrict() {
        DesignatedInfoActivity info = Robolectric.buildActivity(DesignatedInfoActivity.class).setup().get();
        TextView type = info.findViewById(R.id.textViewType);
        // The type label is filled from the server's reply, so waiting for it means the apply info
        // has loaded.
        Looping.until(() -> "[职工]".contentEquals(type.getText()));
        assertEquals("张明", ((TextView) info.findViewById(R.id.textViewTitle)).getText().toString());

        // Saving with no institution chosen is refused.
        info.findViewById(R.id.buttonSave).performClick();
        // The refusal is checked straight after the click, with no wait.
        assertEquals(info.getString(R.string.activity_designated_info_err_empty), ShadowToast.getTextOfLatestToast());

        info.findViewById(R.id.layoutDesignated).performClick();
        // The picker is started for a result; Robolectric records the request on the info activity
        // instead of running it, so the test builds the picker itself from the recorded intent.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("职工", pick.getStringExtra("personType"));
        DesignatedOrgActivity orgs = Robolectric.buildActivity(DesignatedOrgActivity.class, pick).setup().get();
        ListView orgRows = orgs.findViewById(R.id.subListView);
        // The first district's institutions that take workers: 东湖区人民医院 only.
        Looping.until(() -> orgRows.getCount() == 1);
        // Clicking the first row, with its view taken from the adapter, sets the picker's result
        // code and intent.
        orgRows.performItemClick(orgRows.getAdapter().getView(0, null, orgRows), 0, 0);
        // Results are not passed between two activities built by hand, so the picker's code and
        // data are handed to the info screen as its request's result.
        shadowOf(info).receiveResult(pick, shadowOf(orgs).getResultCode(), shadowOf(orgs).getResultIntent());
        assertEquals("东湖区人民医院", ((TextView) info.findViewById(R.id.textViewDesignated)).getText().toString());

        info.findViewById(R.id.buttonSave).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Saving asks for confirmation first; the success toast comes only after the positive
        // button and the server's reply.
        Looping.until(() -> info.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
        // The reloaded apply info now holds the institution, which the worker may still change.
        Looping.until(() -> info.findViewById(R.id.textViewChange).getVisibility() == android.view.View.VISIBLE);
        // The picker's result code confirms the pick was returned as OK and not as cancelled.
        assertEquals(Activity.RESULT_OK, shadowOf(orgs).getResultCode());

        // Opened again, saving the assigned institution with no new pick is refused.
        DesignatedInfoActivity again = Robolectric.buildActivity(DesignatedInfoActivity.class).setup().get();
        TextView assigned = again.findViewById(R.id.textViewDesignated);
        Looping.until(() -> "东湖区人民医院".contentEquals(assigned.getText()));
        again.findViewById(R.id.buttonSave).performClick();
        // The message is read from the first activity's resources; both screens share the
        // application's strings.
        assertEquals(info.getString(R.string.activity_designated_info_err_nochange), ShadowToast.getTextOfLatestToast());
    }
}
