/*
 * Opens the camera through a ZXing scanner view, decodes one code and returns its text to the
 * caller as the activity result. onCreate places the scanner in the content frame with a square
 * view finder that draws a hint below the frame. onResume starts the camera and registers this
 * activity as the result handler, and onPause stops it, so the camera runs only while the screen
 * is in front. handleResult puts the decoded text under the key "value", shows it in a toast when
 * the launching intent set "isShow", and finishes with RESULT_OK. Back finishes with
 * RESULT_CANCELED.
 */
package com.neusoft.gopaync.orderscan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.zxing.Result;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerActivity extends SiActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;
    /**
     * Set from the launching intent's "isShow" extra in initData; when true, handleResult toasts
     * the decoded text before returning it.
     */
    private boolean showToast=false;
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_scanner);
        ViewGroup content=(ViewGroup) findViewById(R.id.content_frame);
        // The anonymous subclass only swaps in CustomViewFinderView as the overlay drawn over the
        // camera preview.
        scannerView=new ZXingScannerView(this){
            @Override
            protected IViewFinder createViewFinderView(Context context){
                return new CustomViewFinderView(context);
            }
        };
        content.addView(scannerView);
        // initData reads the intent here, before the camera starts in onResume, so showToast is
        // set before any scan result can arrive.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onDestroy(){
        // 允许屏幕自动息屏
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tolerance, handler and camera are set again on every resume because onPause stops the
        // camera each time the activity leaves the screen.
        scannerView.setAspectTolerance(0.5f);
        scannerView.setResultHandler(this);
        scannerView.startCamera();
        scannerView.setAutoFocus(true);
    }

    /**
     * View finder with a square frame that also paints a white hint line, centred below the
     * framing rectangle.
     */
    private static class CustomViewFinderView extends ViewFinderView {
        public final Paint paint = new Paint();

        public CustomViewFinderView(Context context) {
            super(context);
            initPaint();
        }

        public CustomViewFinderView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initPaint();
        }

        private void initPaint() {
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            // Converts 16sp to pixels with the display metrics, so the hint follows the user's
            // font size setting.
            float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
            paint.setTextSize(textSize);
            // Makes the framing rectangle square; drawHint positions the text from that rectangle.
            setSquareViewFinder(true);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            drawHint(canvas);
        }

        /**
         * Example: a frame from left 100 to right 500 with bottom 800 and a 48px text size gives x
         * = 100 + 400 / 2 = 300 and baseline y = 10 + 800 + 48 = 858, about one text line below
         * the frame.
         */
        private void drawHint(Canvas canvas) {
            Rect framingRect = getFramingRect();
            float tradius = 10;
            float tpadding = 10;
            String hintText="请扫描二维码";
            float tStartX;
            float tStartY = tpadding;
            if (framingRect != null) {
                tStartY = tpadding + (framingRect.bottom + paint.getTextSize());
                tStartX = framingRect.left + (framingRect.right - framingRect.left) / 2;
            } else {
                tStartX = canvas.getHeight() - paint.getTextSize() - tradius;
            }
            // CENTER alignment makes tStartX the middle of the text rather than its left edge.
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(hintText, tStartX, tStartY, paint);
        }
    }

    @Override
    protected void initData() {
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScannerActivity.this.onBackPressed();
            }
        }, this.getResources().getString(R.string.settings_scan));
        Intent intent=getIntent();
        showToast=intent.getBooleanExtra("isShow",false);
    }

    @Override
    protected void initEvent() {

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera whenever the activity is hidden; onResume opens it again.
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
       if (showToast){
           Toast.makeText(this, result.getText(), Toast.LENGTH_LONG).show();
       }
        Intent resultIntent =  new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("value",result.getText());
        resultIntent.putExtras(bundle);
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
