package com.neusoft.si.newqrcode;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.neusoft.si.j2clib.webview.BaseQrcodeActivity;

/**
 * 打开扫码页面，把结果交给 QRCodeAgent。
 * <p>
 * A small fragment without a view is added to the activity; it starts BaseQrcodeActivity for a
 * result and removes itself when the result comes back. The scanner answers with result code
 * 12138 and the text in the "result" extra; anything else counts as cancelled.
 */
public class QRCodeManager {

    static final int REQUEST_SCAN = 0x5143;
    /** BaseQrcodeActivity 扫码成功时的 resultCode */
    static final int RESULT_SCANNED = 12138;
    private static final String FRAGMENT_TAG = "QRCodeManager.scan";

    public static void run(Activity activity, QRCodeAgent agent) {
        ScanFragment fragment = new ScanFragment();
        fragment.agent = agent;
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * 承接扫码页面结果的无界面 Fragment
     */
    public static class ScanFragment extends Fragment {
        QRCodeAgent agent;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Kept, with its agent, when the activity is recreated while the scanner is open.
            setRetainInstance(true);
            if (savedInstanceState == null) {
                startActivityForResult(new Intent(getActivity(), BaseQrcodeActivity.class), REQUEST_SCAN);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQUEST_SCAN) {
                return;
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (agent == null) {
                return;
            }
            if (resultCode == RESULT_SCANNED && data != null && data.getStringExtra("result") != null) {
                agent.onSuccess(data.getStringExtra("result"));
            } else {
                agent.onFailed("扫码已取消");
            }
        }
    }
}
