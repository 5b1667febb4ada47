/*
 * Stand-in for the scan screen com.google.zxing.client.android.CaptureActivity (from the ZXing
 * "Barcode Scanner" app sources that the H5 container was built with; no registry serves that
 * class: zxing-android-embedded has its CaptureActivity under com.journeyapps.barcodescanner and
 * answers in another form). It hands the scan to the me.dm7 ZXing scanner view that the app's own
 * scanners use, and answers as its caller (j2jlib BaseSiWebViewActivity) reads it: RESULT_OK with
 * the decoded text under "value" in the extras, or RESULT_CANCELED when backing out. The camera is
 * held only while the screen is in the foreground; without a camera no code is ever decoded.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class CaptureActivity extends Activity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("value", result.getText());
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
