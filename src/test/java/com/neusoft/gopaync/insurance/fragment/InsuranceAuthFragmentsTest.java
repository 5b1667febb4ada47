/*
 * Exercises two verification fragments outside their real screen: one for the SI-card password,
 * one for a bank card with an SMS code. Each is hosted in a plain activity with the same arguments
 * and tag the real screen uses. assertNull is called to validate the fields, and returns false
 * with a toast naming the first empty one. setPersonInfo is then called to copy the inputs into
 * the person passed in the arguments. The tests read that shared person object back to see what
 * would be sent. Only the bank tests start a stub server, for the SMS code.
 */
package com.neusoft.gopaync.insurance.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.testsupport.AppServer;
import com.neusoft.gopaync.testsupport.Looping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The SI-card password and the bank-card verifications (the SMS code sent to the card's phone), hosted as InsuranceAuthInfoActivity
 * hosts its verification fragment (under "AUTH_FRAGMENT", with the person and read-only flag).
 */
@RunWith(RobolectricTestRunner.class)
public class InsuranceAuthFragmentsTest {

    /**
     * The person put into the fragment's arguments; the tests read it after setPersonInfo to see
     * what was written.
     */
    private PersonInfoEntity person;
    /**
     * Kept so a test can destroy the host activity, either while a request is still running or at
     * the end.
     */
    private ActivityController<AppCompatActivity> host;

    /**
     * Puts a person with only an ID card number into the arguments, with isReadOnly false, then
     * adds the fragment to a bare AppCompatActivity. It uses the tag the real screen uses.
     */
    private <T extends InsuranceAuthFragment> T host(T fragment) {
        person = new PersonInfoEntity();
        person.setIdCardNo("36010219850312001X");
        Bundle args = new Bundle();
        args.putSerializable("personInfoEntity", person);
        args.putBoolean("isReadOnly", false);
        fragment.setArguments(args);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // commitNow adds the fragment synchronously, so its view exists as soon as this returns.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "AUTH_FRAGMENT").commitNow();
        return fragment;
    }

    /**
     * Builds the expected empty-field message by putting the field label in place of the {0}
     * placeholder.
     */
    private static String empty(InsuranceAuthFragment fragment, String field) {
        return fragment.getString(R.string.insurance_data_empty).replace("{0}", field);
    }

    @Test
    public void thePasswordIsRequiredAndSentEncryptedWithTheIdCardAsSiNumber() {
        InsuranceAuth320400001Fragment fragment = host(new InsuranceAuth320400001Fragment());
        // With the password still empty, validation fails and names the password field.
        assertFalse(fragment.assertNull());
        assertEquals(empty(fragment, "社保卡密码"), ShadowToast.getTextOfLatestToast());

        ((EditText) fragment.getView().findViewById(R.id.editTextPassword)).setText(" 123456 ");
        // The surrounding spaces do not make the password invalid.
        assertTrue(fragment.assertNull());
        fragment.setPersonInfo(null);
        // The SI number is taken from the ID card number already in the person.
        assertEquals("36010219850312001X", person.getSiNo());
        // The password is stored in a form other than what was typed, but not left empty.
        assertNotEquals("123456", person.getPassword());
        assertFalse(person.getPassword().isEmpty());
    }

    @Test
    public void theBankCardPhoneAndTheCodeSentToThePhoneAreRequiredInThatOrder() {
        // This class has no setUp, so the tests that send an SMS start their own server and stop
        // it in finally, even when an assertion fails.
        StubServer server = AppServer.start(RuntimeEnvironment.getApplication());
        try {
            InsuranceAuth320400001FragmentBank fragment = host(new InsuranceAuth320400001FragmentBank());
            ((EditText) fragment.getView().findViewById(R.id.editTextSMS)).setText("123456");
            // An SMS code alone is not enough: the bank card number is checked first.
            assertFalse(fragment.assertNull());
            assertEquals(empty(fragment, "银行卡号"), ShadowToast.getTextOfLatestToast());

            ((EditText) fragment.getView().findViewById(R.id.editTextBank)).setText("6222 0212 3456 7890");
            // With the card number in place, the card's phone number is the next empty field
            // reported.
            assertFalse(fragment.assertNull());
            assertEquals(empty(fragment, "银行卡签约手机号"), ShadowToast.getTextOfLatestToast());

            ((EditText) fragment.getView().findViewById(R.id.editTextPhone)).setText("13912345678");
            // The stub server records the code it sends to each phone, and the test reads it back
            // from there.
            fragment.getView().findViewById(R.id.buttonSMS).performClick();
            Looping.until(() -> server.lastSmsCode("13912345678") != null);
            String code = server.lastSmsCode("13912345678");
            ((EditText) fragment.getView().findViewById(R.id.editTextSMS)).setText(code);
            // Card, phone and the code actually sent now pass validation.
            assertTrue(fragment.assertNull());
            fragment.setPersonInfo(null);
            // The spaces typed between digit groups are removed: the 19 typed characters become 16
            // digits.
            assertEquals("6222021234567890", person.getBankNo());
            assertEquals("13912345678", person.getBankPhone());
            assertEquals(code, person.getSmsVeriCode());
            // Destroying the host at the end stops the fragment while the server is still running.
            host.destroy();
        } finally {
            server.stop();
        }
    }

    @Test
    public void aCodeSentAfterTheScreenWasLeftStartsNoCountdown() {
        // Starts its own server, like the bank test above, and stops it in finally.
        StubServer server = AppServer.start(RuntimeEnvironment.getApplication());
        try {
            InsuranceAuth320400001FragmentBank fragment = host(new InsuranceAuth320400001FragmentBank());
            ((EditText) fragment.getView().findViewById(R.id.editTextPhone)).setText("13912345678");
            TextView send = fragment.getView().findViewById(R.id.buttonSMS);
            // The label before sending; a countdown, if one started, would replace it.
            String label = send.getText().toString();
            send.performClick();
            // The host is destroyed while the code request may still be in flight, so its reply
            // arrives after the screen is gone.
            host.destroy();

            Looping.until(() -> server.lastSmsCode("13912345678") != null);
            // Loops for a further 1500 after the code arrives, which gives a countdown time to
            // change the label if one had started.
            Looping.run(1500);
            assertEquals(label, send.getText().toString());
        } finally {
            server.stop();
        }
    }
}
