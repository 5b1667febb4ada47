/*
 * Tests the EsscSession singleton. init with a host base URL points BiapApi's logout
 * password-validation page at "<host>/portal/#/pwd/validate". startSdk launches ESSCMainActivity
 * with a "color" extra, and a null colour keeps the one set before. addDestoryActivity registers
 * screens under names, and closeSDK finishes only the last screen registered under each name.
 */
package hc.mhis.paic.com.essclibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.pingan.ai.request.biap.BiapApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import hc.mhis.paic.com.essclibrary.activity.ESSCMainActivity;
import hc.mhis.paic.com.essclibrary.b.ResultListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EsscSessionTest {

    /**
     * Ignores both callbacks, for tests that look only at the launched intents.
     */
    private static final ResultListener NO_RESULTS = new ResultListener() {
        @Override
        public void onResult(String result) {
        }

        @Override
        public void onSceneResult(String result) {
        }
    };

    private static Activity screen() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void initPointsThePagesAtTheHostAndStartKeepsTheLastColour() {
        EsscSession.init(RuntimeEnvironment.getApplication(), "https://ssc.example");
        assertEquals("https://ssc.example/portal/#/pwd/validate", BiapApi.getInstance().getLogoutValidatePwd());

        Activity host = screen();
        EsscSession session = EsscSession.getInstance();
        session.startSdk(host, "https://ssc.example/portal/#/qr", NO_RESULTS, "#336699");
        // The second launch still carries "#336699", which shows that a null colour keeps the
        // earlier one rather than clearing it.
        session.startSdk(host, "https://ssc.example/portal/#/qr", NO_RESULTS, null);
        // Reads the two started intents in launch order; both must name ESSCMainActivity and carry
        // the same colour.
        for (int i = 0; i < 2; i++) {
            Intent started = shadowOf(host).getNextStartedActivity();
            assertEquals(ESSCMainActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("#336699", started.getStringExtra("color"));
        }
        assertEquals("#336699", session.getColor());
    }

    @Test
    public void closeSdkFinishesTheLastScreenRegisteredUnderEachName() {
        Activity replaced = screen();
        Activity page = screen();
        Activity scanner = screen();
        EsscSession.addDestoryActivity(replaced, "ess");
        // page is registered under "ess" after replaced, so replaced is no longer the one closeSDK
        // finishes for that name.
        EsscSession.addDestoryActivity(page, "ess");
        EsscSession.addDestoryActivity(scanner, "scan");

        EsscSession.getInstance().closeSDK();
        assertFalse(replaced.isFinishing());
        assertTrue(page.isFinishing());
        assertTrue(scanner.isFinishing());
    }
}
