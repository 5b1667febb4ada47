package hc.mhis.paic.com.essclibrary;

import android.app.Activity;
import android.content.Context;

import com.pingan.ai.detect.bean.FaceInfo;
import com.pingan.ai.request.biap.BiapApi;
import com.pingan.ai.request.biap.bean.CheckPhotoBean;

import hc.mhis.paic.com.essclibrary.activity.ESSCFaceDetectActivity;
import hc.mhis.paic.com.essclibrary.activity.ESSCMainActivity;
import hc.mhis.paic.com.essclibrary.activity.ESSCScanCodeActivity;
import hc.mhis.paic.com.essclibrary.b.BiapResultListener;
import hc.mhis.paic.com.essclibrary.b.ResultListener;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Session of the e-SSC (electronic social security card) SDK. init() is called once by the host
 * application with the SSC host; the BIAP requests and page URLs are built on it. startSdk opens
 * the SDK's H5 page, startScanCode and startPaFace open its scanner and liveness screens. Each
 * SDK screen registers itself with addDestoryActivity, and closeSDK closes all of them at once.
 */
public class EsscSession {

    /** Title-bar colour of the SDK screens until a start call gives another one. */
    private static final String DEFAULT_COLOR = "#2D8CF0";

    private static volatile EsscSession instance;

    /** SSC host given to init. */
    private static String host;
    /** Open SDK screens by name ("ess", "scan", "face"); weak so a destroyed screen is not kept. */
    private static final Map<String, WeakReference<Activity>> destroyActivities =
            new LinkedHashMap<String, WeakReference<Activity>>();
    /** Face found by the last passed liveness check; the capture step reads it back. */
    private static FaceInfo aceFaceInfo;

    private String color = DEFAULT_COLOR;

    private EsscSession() {
    }

    public static EsscSession getInstance() {
        if (instance == null) {
            synchronized (EsscSession.class) {
                if (instance == null) {
                    instance = new EsscSession();
                }
            }
        }
        return instance;
    }

    /**
     * Sets the SSC host (for example "https://ssc.mohrss.gov.cn") that the SDK's pages and
     * requests go to.
     */
    public static void init(Context context, String sscHost) {
        host = sscHost;
        BiapApi.getInstance().setConfig(sscHost);
    }

    /**
     * Opens the SDK's H5 page at url. Scene results of the page go to listener; color (a
     * "#RRGGBB" string) tints the title bar and becomes the session's colour.
     */
    public void startSdk(Activity activity, String url, ResultListener listener, String color) {
        if (color != null) {
            this.color = color;
        }
        ESSCMainActivity.start(activity, url, listener, this.color);
    }

    /**
     * Opens the code scanner; its result comes back to activity with request code 1.
     */
    public void startScanCode(Activity activity, String color) {
        ESSCScanCodeActivity.toScanActivity(activity, color);
    }

    /**
     * Opens the liveness check for the person in bean; the check result goes to listener.
     */
    public void startPaFace(Activity activity, CheckPhotoBean bean, BiapResultListener listener, String color) {
        ESSCFaceDetectActivity.toNextActivity(activity, bean, listener, color);
    }

    /**
     * Closes every SDK screen that is still open.
     */
    public void closeSDK() {
        synchronized (destroyActivities) {
            Iterator<WeakReference<Activity>> it = destroyActivities.values().iterator();
            while (it.hasNext()) {
                Activity activity = it.next().get();
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
                it.remove();
            }
        }
    }

    public String getColor() {
        return color;
    }

    /**
     * Registers an open SDK screen under name, replacing an earlier one of that name.
     */
    public static void addDestoryActivity(Activity activity, String name) {
        synchronized (destroyActivities) {
            destroyActivities.put(name, new WeakReference<Activity>(activity));
        }
    }

    public static void setAceFaceInfo(FaceInfo faceInfo) {
        aceFaceInfo = faceInfo;
    }

    public static FaceInfo getAceFaceInfo() {
        return aceFaceInfo;
    }
}
