package hc.mhis.paic.com.essclibrary.scancode.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * 扫码辅助：扫码页面参数、闪光灯开关和扫码结果回调
 */
public class ScanHelper {
    /** 扫码页面布局id的参数名 */
    static final String LAYOUT_ID = "layout_id";

    /** The capture screen now showing the camera; null when none is. */
    private static CaptureFragment activeFragment;

    /**
     * Gives the fragment the layout that the camera view is placed in.
     */
    public static void setFragmentArgs(CaptureFragment captureFragment, int layoutId) {
        Bundle bundle = new Bundle();
        bundle.putInt(LAYOUT_ID, layoutId);
        captureFragment.setArguments(bundle);
    }

    /**
     * Turns the flashlight of the capture screen on or off; does nothing while no camera is shown.
     */
    public static void isLightEnable(boolean enable) {
        if (activeFragment != null) {
            activeFragment.setFlash(enable);
        }
    }

    static void setActiveFragment(CaptureFragment fragment) {
        activeFragment = fragment;
    }

    static void clearActiveFragment(CaptureFragment fragment) {
        if (activeFragment == fragment) {
            activeFragment = null;
        }
    }

    /**
     * 扫码结果回调
     */
    public interface AnalyzeCallback {
        /**
         * @param mBitmap the scanned image, or null when the scanner gives none
         * @param result  the decoded text
         */
        void onAnalyzeSuccess(Bitmap mBitmap, String result);

        void onAnalyzeFailed();
    }
}
