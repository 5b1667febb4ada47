/*
 * Checks that the expense records screen shows the records for the chosen period. The screen is
 * started for person p2001 through the AID extra and first lists only the record inside its
 * opening period. Picking the third entry of the popup menu on textViewSearch adds the older
 * record and shows that period's label.
 */
package com.neusoft.gopaync.siquery;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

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
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** Medical expense records: the last three months, then the last year from the menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class SiExpensesTest {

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

    @Test
    public void theChosenPeriodDecidesWhichRecordsShow() {
        SiExpensesActivity expenses = Robolectric.buildActivity(SiExpensesActivity.class,
                new Intent(app, SiExpensesActivity.class).putExtra("AID", "p2001")).setup().get();
        // Waits for the record that falls inside the opening period, then checks that the older
        // record is absent, which shows that the opening range leaves it out.
        Looping.until(() -> Screens.texts(expenses).contains("市第一人民医院"));
        assertFalse(Screens.texts(expenses).contains("市中医院"));

        expenses.findViewById(R.id.textViewSearch).performClick();
        // The period menu is a popup window whose content view is the list of choices.
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // Position 2 and id 2 select the third choice in the menu.
        menu.performItemClick(null, 2, 2);
        // After the wider period is chosen, both records must show, along with the label of the
        // chosen period.
        Looping.until(() -> Screens.texts(expenses).contains("市中医院"));
        assertTrue(Screens.texts(expenses).contains("市第一人民医院"));
        assertTrue(Screens.texts(expenses).contains("近一年"));
    }
}
