/*
 * Shows a full-screen barcode scanner inside the content_frame layout and returns the first
 * decoded text to the caller. The camera runs only between onResume and onPause. handleResult is
 * the scanner's callback, and the back image closes the screen without setting a result.
 */
package com.neusoft.si.j2clib.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.Result;
import com.neusoft.si.j2clib.AppResources;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class BaseQrcodeActivity extends Activity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scanner;
    //返回按钮
    private ImageView backButton;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(AppResources.layout.j2clib_activity_qrcode_scan);
        ViewGroup contentFrame = (ViewGroup) findViewById(AppResources.id.content_frame);
        scanner = new ZXingScannerView(this);
        contentFrame.addView(scanner);

        backButton = (ImageView) findViewById(AppResources.id.imageViewBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // Let's start the camera now
        scanner.setResultHandler(this);
        scanner.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released whenever the screen leaves the foreground, and onResume starts it
        // again.
        scanner.stopCamera(); //当activity不再活动时，停止摄像头
    }

    /**
     * Returns the decoded text under the "result" extra with result code 12138, which the caller's
     * onActivityResult has to compare against. The screen then closes.
     */
    @Override
    public void handleResult(Result rawResult) {
        Intent data = new Intent();
        data.putExtra("result",rawResult.getText());
        setResult(12138,data);
        scanner.resumeCameraPreview(this);
        finish();

    }
}
