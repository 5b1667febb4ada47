/*
 * Opens the e-card screen for two people and checks what each one gets. The open helper passes a
 * person with only an id set. For p2001 the test waits for the bank number, then checks it and the
 * card number. For p2002 it waits for the screen to finish itself and checks the error toast.
 */
package com.neusoft.gopaync.orderscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.testsupport.AppServer;
import com.neusoft.gopaync.testsupport.Looping;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The e-SI-card: shown for a person who holds one, refused for one who doesn't. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class ECardTest {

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
     * Only the id is set on the person; the rest of what the screen shows comes back from the stub
     * server.
     */
    private ECardActivity open(String personId) {
        PersonInfoEntity person = new PersonInfoEntity();
        person.setId(personId);
        return Robolectric.buildActivity(ECardActivity.class,
                new Intent(app, ECardActivity.class).putExtra("personInfo", person)).setup().get();
    }

    @Test
    public void showsTheCardOfAHolderAndClosesForANonHolder() {
        ECardActivity card = open("p2001");
        TextView bankNo = card.findViewById(R.id.textViewBankNo);
        // The card details fill in asynchronously, so the test waits for the bank number before
        // reading any text.
        Looping.until(() -> bankNo.getText().length() > 0);
        assertEquals("621700 0260001234567", bankNo.getText().toString());
        assertEquals("E36010000001", ((TextView) card.findViewById(R.id.textViewPersonNo)).getText().toString());

        ECardActivity none = open("p2002");
        // A person without a card finishes the screen, and the error toast is the check that the
        // refusal happened for that reason.
        Looping.until(none::isFinishing);
        assertEquals(app.getString(R.string.activity_ecard_err), ShadowToast.getTextOfLatestToast());
    }
}
