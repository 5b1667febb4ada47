/*
 * Drives the pay entry screen through a whole scan. The test builds and sets up the activity,
 * clicks the scan button and answers the started scan with a result intent. It then checks which
 * page opens next and with which URL.
 */
package com.neusoft.commpay.sdklib.medicalinspay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.neusoft.commpay.sdklib.ResourceIds;
import com.neusoft.commpay.sdklib.medicalinspay.activity.MedicalinsPayEntryActivity;
import com.neusoft.commpay.sdklib.pay.busi.activity.PaymentWebViewActivity;
import com.neusoft.si.j2clib.webview.BaseQrcodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The medical-insurance pay entry lists its cards and opens the scanned pay page. */
@RunWith(RobolectricTestRunner.class)
public class MedicalinsPayEntryTest {

    @Test
    public void scanningOpensThePayPage() {
        Application app = RuntimeEnvironment.getApplication();
        MedicalinsPayEntryActivity screen = Robolectric.buildActivity(MedicalinsPayEntryActivity.class).setup().get();
        // The list is expected to hold exactly four entries once setup has taken the screen
        // through onResume.
        assertEquals(4, ((ListView) screen.findViewById(ResourceIds.id.list_medicalins_pay)).getCount());

        screen.findViewById(ResourceIds.id.btn_scan).performClick();
        // The click may post its work to the main looper, so the looper is drained before the
        // started activity is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BaseQrcodeActivity.class.getName(), scan.intent.getComponent().getClassName());

        // The result is delivered with request code 12138 and the scanned link under the extra
        // "result".
        shadowOf(screen).receiveResult(scan.intent, 12138, new Intent().putExtra("result", "http://127.0.0.1/pay?order=1"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(PaymentWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The URL must reach the pay page unchanged under INTENT_PARAM_URL.
        assertEquals("http://127.0.0.1/pay?order=1", page.getStringExtra("INTENT_PARAM_URL"));
    }
}
