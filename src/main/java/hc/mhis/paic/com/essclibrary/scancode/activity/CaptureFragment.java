package hc.mhis.paic.com.essclibrary.scancode.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * 扫码页面：相机预览并识别二维码/条码(ZXing)
 */
public class CaptureFragment extends Fragment implements ZXingScannerView.ResultHandler {

    private ScanHelper.AnalyzeCallback analyzeCallback;
    private ZXingScannerView scannerView;

    public void setAnalyzeCallback(ScanHelper.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    /**
     * Inflates the layout given through ScanHelper.setFragmentArgs, or a plain frame without one,
     * and puts the scanner view under its other views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        int layoutId = args == null ? 0 : args.getInt(ScanHelper.LAYOUT_ID, 0);
        ViewGroup root = layoutId != 0
                ? (ViewGroup) inflater.inflate(layoutId, container, false)
                : new FrameLayout(inflater.getContext());
        scannerView = new ZXingScannerView(inflater.getContext());
        root.addView(scannerView, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        scannerView.setResultHandler(this);
        scannerView.startCamera();
        ScanHelper.setActiveFragment(this);
    }

    @Override
    public void onPause() {
        ScanHelper.clearActiveFragment(this);
        scannerView.stopCamera();
        super.onPause();
    }

    void setFlash(boolean on) {
        if (scannerView != null) {
            scannerView.setFlash(on);
        }
    }

    /**
     * One decoded code ends the scan: its text goes to onAnalyzeSuccess, and a code without text
     * to onAnalyzeFailed. The scanner gives no image, so the bitmap is null.
     */
    @Override
    public void handleResult(Result result) {
        if (analyzeCallback == null) {
            return;
        }
        String text = result == null ? null : result.getText();
        if (TextUtils.isEmpty(text)) {
            analyzeCallback.onAnalyzeFailed();
        } else {
            analyzeCallback.onAnalyzeSuccess(null, text);
        }
    }
}
