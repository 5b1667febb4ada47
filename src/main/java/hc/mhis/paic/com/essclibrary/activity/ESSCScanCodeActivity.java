/*
 * Runs a code scan for a caller that opened it with toScanActivity, using request code 1. It hosts
 * a CaptureFragment whose analyze callback returns the text under "scanresult" with RESULT_OK and
 * then finishes. A failed scan returns an empty string. A light-sensor listener shows the
 * flashlight button only in low light, and lightOn tracks the torch state toggled by that button.
 * onDestroy turns the torch off and unregisters the listener.
 */
package hc.mhis.paic.com.essclibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pingan.ai.request.biap.util.RequestLogger;

import hc.mhis.paic.com.essclibrary.EsscSession;
import hc.mhis.paic.com.essclibrary.ResourceIds;
import hc.mhis.paic.com.essclibrary.scancode.activity.CaptureFragment;
import hc.mhis.paic.com.essclibrary.scancode.activity.ScanHelper;
import hc.mhis.paic.com.essclibrary.c.ViewColorHelper;

public class ESSCScanCodeActivity extends ESSCBaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private String color;
    private RelativeLayout toolbar;
    private SensorManager sensorManager;
    private TextView lightButton;
    /**
     * Flipped on each flashlight button press to decide whether the next press turns the torch on
     * or off.
     */
    private boolean lightOn = false;
    private CaptureFragment captureFragment;

    private SensorEventListener lightSensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Show the flashlight button only in low light
            float value = event.values[0];
            // values[0] is ambient light in lux. A reading of 40 shows the button, while 90 or
            // more hides it.
            lightButton.setVisibility(value < 90 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
    private void initToolbar() {
        color = getIntent().getStringExtra("color");
        backButton = (ImageView) findViewById(ResourceIds.ViewIds.sc_iv_back);
        backButton.setOnClickListener(this);
        toolbar = (RelativeLayout) findViewById(ResourceIds.ViewIds.sc_toolbar);
        // Without a color extra the toolbar and system bar keep their layout defaults.
        if (color != null) {
            toolbar.setBackgroundColor(Color.parseColor(color));
            ViewColorHelper.setSVColor(this, Color.parseColor(color));
        }
    }

    private void initCaptureFragment() {
        captureFragment = new CaptureFragment();
        ScanHelper.setFragmentArgs(captureFragment, ResourceIds.LayoutIds.my_camera);
        // The callback is attached before the transaction commits, so the fragment has it before
        // it can report a result.
        captureFragment.setAnalyzeCallback(analyzeCallback);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(ResourceIds.ViewIds.fl_my_container, captureFragment)
                .commit();
    }
    /**
     * getDefaultSensor returns null on devices without a light sensor.
     */
    private void registerLightSensor() {
        sensorManager = (SensorManager) this
                .getSystemService(this.SENSOR_SERVICE);
        //获取光线传感器
        Sensor lightSensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_LIGHT);
        //注册光线传感器监听
        sensorManager.registerListener(lightSensorListener, lightSensor,
                SensorManager.SENSOR_DELAY_NORMAL);
    }
    /**
     * Scan callback.
     */
    ScanHelper.AnalyzeCallback analyzeCallback = new ScanHelper.AnalyzeCallback() {
        // Stores the decoded text under "scanresult", the key ESSCMainActivity.onActivityResult
        // reads, then finishes back to the caller.
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            RequestLogger.e("scan", "成功" + result);
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("scanresult", result);
            resultIntent.putExtras(bundle);
            setResult(RESULT_OK, resultIntent);
            ESSCScanCodeActivity.this.finish();
        }

        @Override
        public void onAnalyzeFailed() {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("scanresult", "");
            resultIntent.putExtras(bundle);
            setResult(RESULT_OK, resultIntent);
            ESSCScanCodeActivity.this.finish();
            RequestLogger.e("scan", "失败");
        }
    };

    public static void toScanActivity(Activity activity, String color) {
        Intent intent = new Intent(activity, ESSCScanCodeActivity.class);
        intent.putExtra("color", color);
        // Request code 1 must match the check in ESSCMainActivity.onActivityResult, or the result
        // is ignored.
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected int getLayoutId() {
        return ResourceIds.LayoutIds.activity_esscscan_code;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initToolbar();
        initCaptureFragment();
        lightButton = (TextView) findViewById(ResourceIds.ViewIds.tv_light);
        lightButton.setOnClickListener(this);
        EsscSession.addDestoryActivity(this, "scan");

        registerLightSensor();
    }

    @Override
    public void onClick(View view) {
        // Both the back icon and the flashlight button share this listener, so clicks are told
        // apart by view id.
        int id = view.getId();
        if (id == ResourceIds.ViewIds.sc_iv_back) {
            finish();
        } else if (id == ResourceIds.ViewIds.tv_light) {
            if (!lightOn) {
                ScanHelper.isLightEnable(true);
                lightOn = true;
            } else {
                ScanHelper.isLightEnable(false);
                lightOn = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Turns the torch off so it does not stay lit after the screen closes, and stops sensor
        // callbacks from touching lightButton. sensorManager is null only if initData never
        // reached registerLightSensor.
        ScanHelper.isLightEnable(false);
        if (sensorManager != null)
            sensorManager.unregisterListener(lightSensorListener);
    }
}
