/*
 * Robolectric tests of the ESSC screens: the face-detect screen's failed-liveness path, a
 * TimeOutDialog surviving a rotation, and ESSCMainActivity passing data between the page and
 * native listeners. open() applies AppTheme to the activity before setup, so creation inflates
 * with the app theme. results records each listener call as text, in call order, for the
 * assertions.
 */
package hc.mhis.paic.com.essclibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.pingan.ai.request.biap.bean.BiapResult;
import com.pingan.ai.request.biap.bean.CheckPhotoBean;
import com.neusoft.gopaync.R;

import hc.mhis.paic.com.essclibrary.ResourceIds;
import hc.mhis.paic.com.essclibrary.b.BiapResultListener;
import hc.mhis.paic.com.essclibrary.b.ResultListener;
import hc.mhis.paic.com.essclibrary.dialog.TimeOutDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ESSCActivitiesTest {

    private final List<String> results = new ArrayList<>();

    /**
     * setTheme must come before setup runs onCreate; setting it afterwards would leave layouts
     * already inflated without the theme's attributes.
     */
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        controller.get().setTheme(R.style.AppTheme);
        return controller.setup().get();
    }

    @Test
    public void failedLivenessShowsTheAttackDialogAndExitReportsUserLeft() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CheckPhotoBean bean = new CheckPhotoBean();
        // The bean is passed unchanged to toNextActivity together with the listener and the
        // colour.
        bean.setFaceType(3);
        ESSCFaceDetectActivity.toNextActivity(host, bean, new BiapResultListener() {
            @Override
            public void onResult(BiapResult result) {
                results.add(result.getCode());
            }
        }, "#336699");
        ESSCFaceDetectActivity activity = open(ESSCFaceDetectActivity.class, shadowOf(host).getNextStartedActivity());

        // Calling the listener directly stands in for the detector reporting code 3002 with no
        // data; that code leads to the dialog with the tip "非法攻击".
        activity.faceDetectListener.onDetectComplete(3002, null);
        // The dialog arrives through a fragment transaction, so pending transactions run and the
        // looper idles before its view is searched.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        TimeOutDialog dialog = null;
        // The loop keeps the last TimeOutDialog it finds; if there is none, dialog stays null and
        // the next step fails with a NullPointerException.
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof TimeOutDialog) {
                dialog = (TimeOutDialog) fragment;
            }
        }
        TextView tip = (TextView) dialog.getView().findViewById(ResourceIds.ViewIds.tv_tip);
        assertEquals("非法攻击", tip.getText().toString());

        // Clicking exit reports code "004" to the listener exactly once and finishes the screen.
        dialog.getView().findViewById(ResourceIds.ViewIds.tv_exit).performClick();
        assertEquals("[004]", results.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theAttackDialogOutlivesARotation() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // A dialog built with 1 shows the same "非法攻击" tip as the 3002 path; the null tag is
        // accepted.
        new TimeOutDialog(1).show(controller.get().getFragmentManager(), null);
        controller.get().getFragmentManager().executePendingTransactions();

        // recreate rebuilds the activity and its fragment manager restores the dialog; the tip
        // still reading "非法攻击" shows that the restored dialog keeps its text.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The loop returns on the first fragment, so reaching the AssertionError means no fragment
        // was restored.
        for (Fragment fragment : controller.get().getFragmentManager().getFragments()) {
            TextView tip = (TextView) fragment.getView().findViewById(ResourceIds.ViewIds.tv_tip);
            assertEquals("非法攻击", tip.getText().toString());
            return;
        }
        throw new AssertionError("no dialog after the rotation");
    }

    @Test
    public void pageBridgeHandsScenesOutAndResultsIn() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ESSCMainActivity.start(host, "https://ssc.example/portal/#/pwd/validate?sign=1", new ResultListener() {
            @Override
            public void onResult(String result) {
                results.add("result " + result);
            }

            @Override
            public void onSceneResult(String result) {
                results.add("scene " + result);
            }
        }, "#336699");
        ESSCMainActivity activity = open(ESSCMainActivity.class, shadowOf(host).getNextStartedActivity());
        WebView webView = (WebView) activity.findViewById(ResourceIds.ViewIds.essc_web_content);
        assertEquals("https://ssc.example/portal/#/pwd/validate?sign=1", shadowOf(webView).getLastLoadedUrl());
        // Only the SDK's own host loads in the page that the bridge answers.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://ssc.example/portal/next"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.example/portal"));

        // Both bridge methods are called directly, as page script would; each hands its JSON
        // string unchanged to the listener, the scene to onSceneResult and the dict to onResult,
        // in call order.
        activity.callSceneTypeToNativeJsonStr("{\"sceneType\":\"004\"}");
        activity.jsCallToNativeWithDict("{\"a\":1}");
        assertEquals("[scene {\"sceneType\":\"004\"}, result {\"a\":1}]", results.toString());

        BiapResult result = new BiapResult();
        result.setCode("001");
        // onResult turns the BiapResult into JSON holding only the code that was set,
        // {"code":"001"}, and loads it into the page through Hybrid.nativTojsParamWithJson.
        activity.onResult(result);
        assertEquals("javascript:Hybrid.nativTojsParamWithJson({\"code\":\"001\"})", shadowOf(webView).getLastLoadedUrl());
    }
}
