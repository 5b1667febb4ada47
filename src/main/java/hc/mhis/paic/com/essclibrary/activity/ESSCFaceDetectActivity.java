/*
 * Runs a timed blink liveness check on camera preview frames and uploads the captured face for a
 * photo check. toNextActivity stores the static result listener and starts the screen with the
 * request bean and an optional toolbar color. onResume opens the camera and either shows a
 * first-time guide dialog or starts detection and a 20-second countdown. Frames feed the detector,
 * whose listener updates the tip text and, on success, turns the stored frame into a bitmap that
 * CheckPhotoThread uploads off the main thread. ResultHandler brings the parsed result back to the
 * main thread, reports a code to the listener and finishes; timeouts and failed checks open a
 * dialog to retry or exit.
 */
package hc.mhis.paic.com.essclibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pingan.ai.camera.callback.CameraPreviewCallback;
import com.pingan.ai.camera.preview.CameraPreview;
import com.pingan.ai.detect.bean.FaceInfo;
import com.pingan.ai.detect.api.FaceDetector;
import com.pingan.ai.detect.api.listener.DetectListener;
import com.pingan.ai.request.biap.bean.CheckPhotoBean;
import com.pingan.ai.request.biap.util.RequestLogger;

import hc.mhis.paic.com.essclibrary.EsscSession;
import hc.mhis.paic.com.essclibrary.ResourceIds;
import hc.mhis.paic.com.essclibrary.b.BiapResultListener;
import hc.mhis.paic.com.essclibrary.status.FaceStatusText;
import hc.mhis.paic.com.essclibrary.c.BitmapHelper;
import hc.mhis.paic.com.essclibrary.c.SharedPrefs;
import hc.mhis.paic.com.essclibrary.c.ViewColorHelper;
import hc.mhis.paic.com.essclibrary.dialog.TimeOutDialog;
import hc.mhis.paic.com.essclibrary.dialog.TipDialog;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Detection, countdown, guide dialog and upload all run against this instance. motionType holds
 * the current blink count, which the listener, showFaceState and the retry path all share.
 */
public class ESSCFaceDetectActivity extends ESSCBaseActivity implements View.OnClickListener, CameraPreviewCallback {
    /**
     * Static so toNextActivity can set it before the activity exists; each launch replaces the
     * previous listener, and every result path checks it for null before calling it.
     */
    private static BiapResultListener resultCallback;
    private FaceDetector faceDetector;
    private ImageView backView, faceBgView;
    private TextView countdownView, blinkTipView, sdkVersionView;
    private RelativeLayout toolbarView;
    private CheckPhotoBean photoBean;
    /**
     * Counts every preview frame since creation and is never reset, so only the first 15 frames of
     * the activity's life are skipped, not the first 15 after each resume.
     */
    private int frameCount = 0;
    private String colorHex;
    private CameraPreview cameraPreview;
    private ProgressBar progressBar;
    /**
     * Created in a field initializer on the main thread, so its messages are handled on that
     * thread.
     */
    private ResultHandler uiHandler = new ResultHandler(ESSCFaceDetectActivity.this);


    /**
     * 活体检测的回调接口
     */
    DetectListener faceDetectListener = new DetectListener() {

        @Override
        public void onDetectFaceInfo(int verify, FaceInfo faceInfo) {
        }

        @Override
        public void onDetectComplete(int result, FaceInfo faceInfo) {
            // The countdown stops first so its onFinish cannot open a timeout dialog while the
            // result is being handled.
            countDownTimer.cancel();
            // 3001 is the code FaceStatusText describes as 活体. The face info is stored in
            // EsscSession before captureAndUpload, which reads it back from there; if building the
            // bitmap throws IOException, only the stack trace is printed and no upload starts.
            if (result == 3001) {
                EsscSession.setAceFaceInfo(faceInfo);
                try {
                    captureAndUpload(photoBean);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                //失败处理（弹窗）
                showTimeOutDialog(1);
            }
        }

        @Override
        public void onDetectMotionType(int motionType) {
            // Motion callbacks arrive offset by 2000, e.g. 2001 becomes 1 and shows 请继续眨眼(1/3).
            ESSCFaceDetectActivity.this.motionType = motionType - 2000;
            showFaceState(ESSCFaceDetectActivity.this.motionType);
        }

        @Override
        public void onDetectTips(int code) {
            // 1001 restores the prompt for the current blink count and the normal face background.
            // 1016, 1018 and 1017 become the negative states of showFaceState, which also reset
            // the count.
            if (code == 1001) {
                showFaceState(ESSCFaceDetectActivity.this.motionType);
                faceBgView.setBackgroundResource(ResourceIds.DrawableIds.bg_face);
            } else if (code == 1016) {
                showFaceState(-1);//-1 及以下属自定义
            } else if (code == 1018) {
                showFaceState(-2);
            } else if (code == 1017) {
                showFaceState(-3);
            } else {
                // Every other code shows FaceStatusText's text; codes it does not list give an
                // empty string and clear the tip.
                blinkTipView.setText(FaceStatusText.getDescription(code));
            }
        }
    };
    private int motionType;
    /**
     * 20 s in total, ticking every second; onTick shows whole seconds left by integer division,
     * e.g. 19500 ms shows 19.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(20 * 1000, 1000) {
        @Override
        public void onTick(long l) {
            countdownView.setText(String.valueOf(l / 1000));
        }

        @Override
        public void onFinish() {
            showTimeOutDialog(0);
        }
    };
    private TipDialog guideDialog;

    /**
     * Negative values are error states: each resets motionType and the detector's blink state so
     * counting restarts at zero, and swaps in the no-face background. 0 is the starting prompt; a
     * positive value shows progress out of three, e.g. 2 shows 请继续眨眼(2/3).
     */
    private void showFaceState(int i) {
        if (i == -3) {
            motionType = 0;  //-3:多人脸
            faceDetector.resetBlinkState();
            blinkTipView.setText("存在多人脸");
            faceBgView.setBackgroundResource(ResourceIds.DrawableIds.bg_no_face);
        } else if (i == -2) {  //-2：换脸攻击
            motionType = 0;
            faceDetector.resetBlinkState();
            blinkTipView.setText("存在换脸攻击");
            faceBgView.setBackgroundResource(ResourceIds.DrawableIds.bg_no_face);
        } else if (i == -1) {   //-1：未检测到人脸
            motionType = 0;
            faceDetector.resetBlinkState();
            blinkTipView.setText("未检测到人脸");
            faceBgView.setBackgroundResource(ResourceIds.DrawableIds.bg_no_face);
        } else if (i == 0) {
            blinkTipView.setText("请眨眼三次");
        } else {
            blinkTipView.setText("请继续眨眼(" + i + "/3)");
        }
    }

    private void initPreview(FrameLayout layout) {
        // colorHex is optional; when given, it must be a string Color.parseColor accepts, or that
        // call throws IllegalArgumentException.
        if (colorHex != null) {
            toolbarView.setBackgroundColor(Color.parseColor(colorHex));
            ViewColorHelper.setSVColor(this, Color.parseColor(colorHex));
        }
        cameraPreview = new CameraPreview(this);
        cameraPreview.initPreview(layout, 1);
        // Frames from now on arrive in this activity's onPreviewFrame.
        cameraPreview.setPreviewCallback(this);

    }

    /**
     * 取检测到的人脸图像并上传
     *
     * @param photoBean
     * @throws IOException
     */
    private void captureAndUpload(CheckPhotoBean photoBean) throws IOException {
        // Uses the FaceInfo saved in onDetectComplete, so this must run only after
        // EsscSession.setAceFaceInfo.
        FaceInfo faceInfo = EsscSession.getAceFaceInfo();
        Bitmap bitmap = BitmapHelper.getBitmap(faceInfo.data, faceInfo.frameWidth, faceInfo.frameHeight, faceInfo.rotation);
        Log.d("图片的大小是",""+bitmap.getByteCount());
        // The preview stops before the upload, so no more frames arrive while the check runs.
        cameraPreview.stopPreview();
        uploadBitmap(photoBean, bitmap);
    }

    /**
     * 上传bitmap
     *
     * @param photoBean 照片bean类
     * @param bitmap    照片的bitmap
     */
    private void uploadBitmap(CheckPhotoBean photoBean, Bitmap bitmap) {
        // The bar stays visible until ResultHandler handles the upload's message.
        progressBar.setVisibility(View.VISIBLE);
        new CheckPhotoThread(ESSCFaceDetectActivity.this, bitmap, photoBean).start();
    }


    /**
     * 显示超时弹窗
     */
    private void showTimeOutDialog(int i) {
        // Detection, tip text and countdown are all stopped or cleared before the dialog appears,
        // so nothing updates behind it.
        faceDetector.stopFaceDetect();
        blinkTipView.setText("");
        countdownView.setText("0");
        countDownTimer.cancel();
        TimeOutDialog dialog = new TimeOutDialog(i);
        dialog.show(getFragmentManager(), null);
        dialog.setOnExitClickListener(new TimeOutDialog.ExitListener() {
            @Override
            public void onExitClick() {
                // Exit reports code 004, the same code the back icon sends, then closes the
                // screen.
                if (resultCallback != null) {
                    com.pingan.ai.request.biap.bean.ResultBean resultBean = new com.pingan.ai.request.biap.bean.ResultBean();
                    resultBean.setCode("004");
                    resultCallback.onResult(resultBean);
                }
                finish();
            }
        });
        dialog.setOnReDetectClickListener(new TimeOutDialog.ReDetectListener() {
            @Override
            public void onReDetectClick() {
                // Retry resets the blink count, restarts the 20 s countdown and detection, and
                // shows the starting prompt.
                motionType = 0;
                countDownTimer.start();
                faceDetector.startFaceDetect();
                showFaceState(motionType);
            }
        });
    }

    private void initViews() {
        backView = (ImageView) findViewById(ResourceIds.ViewIds.iv_back);
        countdownView = (TextView) findViewById(ResourceIds.ViewIds.tv_time);
        blinkTipView = (TextView) findViewById(ResourceIds.ViewIds.tv_blink_time);
        progressBar = (ProgressBar) findViewById(ResourceIds.ViewIds.pb_face_detect);
        faceBgView = (ImageView) findViewById(ResourceIds.ViewIds.iv_bg_face);
        toolbarView = (RelativeLayout) findViewById(ResourceIds.ViewIds.rl_toolbar);
        FrameLayout previewView = (FrameLayout) findViewById(ResourceIds.ViewIds.fl_preview);
        sdkVersionView = (TextView) findViewById(ResourceIds.ViewIds.sdk_version);
        backView.setOnClickListener(this);
        // initPreview colors toolbarView, so it must come after the lookups above.
        initPreview(previewView);
        initDetector();
    }

    private void initDetector() {
        //初始化活体检测
        faceDetector = FaceDetector.getInstance();
        faceDetector.initFaceDetector(this);
        faceDetector.setOnFaceDetectorListener(faceDetectListener);
    }

    /**
     * Stores the listener statically before launching, so it has to be called for each launch.
     * info and color travel as intent extras that initData reads back, and the activity starts
     * with request code 0.
     */
    public static void toNextActivity(Activity activity, CheckPhotoBean info, BiapResultListener listener, String colorHex) {
        resultCallback = listener;
        Intent intent = new Intent(activity, ESSCFaceDetectActivity.class);
        intent.putExtra("info", info);
        intent.putExtra("color", colorHex);
        activity.startActivityForResult(intent, 0);
    }


    @Override
    protected int getLayoutId() {
        return ResourceIds.LayoutIds.essc_activity_face_detect;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Extras are read before initViews because initPreview needs colorHex.
        photoBean = intent.getParcelableExtra("info");
        colorHex = intent.getStringExtra("color");
        initViews();
        EsscSession.addDestoryActivity(this, "face");
    }

    @Override
    public void onClick(View view) {
        // The back icon reports code 004 before finishing. The hardware back key goes through
        // ESSCBaseActivity.onKeyDown instead, which only finishes.
        if (view.getId() == ResourceIds.ViewIds.iv_back) {
            if (resultCallback != null) {
                com.pingan.ai.request.biap.bean.ResultBean resultBean = new com.pingan.ai.request.biap.bean.ResultBean();
                resultBean.setCode("004");
                resultCallback.onResult(resultBean);
            }
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        // Messages already queued for ResultHandler are removed here, so they are never delivered.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        faceDetector.relase();
        cameraPreview.relase();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detection, camera and countdown stop together; onResume restarts them, either at once or
        // after the guide dialog closes.
        faceDetector.stopFaceDetect();
        cameraPreview.stopPreview();
        countDownTimer.cancel();
        if (guideDialog != null) {
            // The dismissed dialog stays referenced, so the next onResume takes the else branch
            // and starts detection without showing the guide again.
            guideDialog.dismiss();
        }

    }

    @Override
    public void onPreviewFrame(byte[] bytes) {
        frameCount += 1;
        // 前15帧不做检测
        if (frameCount > 15) {
            faceDetector.detectPreviewFrame(frameCount, bytes, cameraPreview.getCameraMode(), cameraPreview.getCameraOri(),
                    cameraPreview.getCameraWidth(), cameraPreview.getCameraHeight());
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        cameraPreview.openCamera();
        cameraPreview.startPreview();


        // The guide shows only when no guide dialog has been created yet and the isGuide
        // preference is true (default true). While it shows, the countdown is cancelled and
        // detection is not started; closing it starts both and stores false, so later launches
        // skip it.
        if (guideDialog == null && (Boolean) SharedPrefs.get(this,"isGuide",true)) {
            guideDialog = new TipDialog();
            if (!guideDialog.isVisible()) {
                guideDialog.show(getFragmentManager(), null);
                countDownTimer.cancel();
            }
            guideDialog.setOnCloseClickListener(new TipDialog.CloseListener() {
                @Override
                public void onCloseClick() {
                    faceDetector.stopFaceDetect();
                    faceDetector.startFaceDetect();
                    countDownTimer.start();
                    SharedPrefs.put(ESSCFaceDetectActivity.this,"isGuide",false);
                }
            });
        } else {
            // Stopping before starting restarts detection whether or not it was running.
            faceDetector.stopFaceDetect();
            faceDetector.startFaceDetect();
            countDownTimer.start();
        }


    }

    //将上传结果传回主线程处理
    static class ResultHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep a finished activity reachable.
         */
        WeakReference<ESSCFaceDetectActivity> activityRef;

        public ResultHandler(ESSCFaceDetectActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 0 carries a parsed ResultBean from CheckPhotoThread. A msgCode of 000000, in
            // any letter case, is reported as 001 and anything else as 002; then the screen
            // finishes.
            if (msg.what == 0) {
                if (activityRef.get() != null) {
                    com.pingan.ai.request.biap.bean.ResultBean resultBean = (com.pingan.ai.request.biap.bean.ResultBean) msg.obj;
                    try {
                        if (resultCallback != null) {
                            activityRef.get().progressBar.setVisibility(View.VISIBLE);
                            resultBean.setCode("000000".equalsIgnoreCase(resultBean.getMsgCode()) ? "001" : "002");
                            resultCallback.onResult(resultBean);
                        }
                        activityRef.get().progressBar.setVisibility(View.GONE);
                        RequestLogger.e("aa", "成功");
                        activityRef.get().finish();
                    } catch (Exception e) {
                        if (resultCallback != null) {
                            activityRef.get().progressBar.setVisibility(View.GONE);
                            com.pingan.ai.request.biap.bean.ResultBean bean = new com.pingan.ai.request.biap.bean.ResultBean();
                            resultCallback.onResult(bean);
                        }
                        activityRef.get().finish();
                        RequestLogger.e("aa", "失败");
                    }
                }
            }else if(msg.what == 1){
                if(resultCallback != null){
                    activityRef.get().progressBar.setVisibility(View.GONE);
                    com.pingan.ai.request.biap.bean.ResultBean bean = new com.pingan.ai.request.biap.bean.ResultBean();
                    resultCallback.onResult(bean);
                }
                activityRef.get().finish();
                RequestLogger.e("aa", "失败");
            }
        }
    }

    //后台上传图片
    static class CheckPhotoThread extends Thread {
        WeakReference<ESSCFaceDetectActivity> activityRef;
        Bitmap bitmap;
        CheckPhotoBean photoBean;

        public CheckPhotoThread(ESSCFaceDetectActivity activity, Bitmap bitmap, CheckPhotoBean photoBean) {

            this.activityRef = new WeakReference<>(activity);
            this.bitmap = bitmap;
            this.photoBean = photoBean;
        }


        @Override
        public void run() {
            // The network check runs on this background thread; its outcome reaches the main
            // thread only through uiHandler.
            super.run();
            Message message = new Message();
            String status = "send";
            // An upload needs the activity still reachable, a bitmap and a request bean; otherwise
            // message 1 is sent and errorsend is logged.
            if (activityRef.get() != null && bitmap != null && photoBean != null) {
                byte[] bytes = BitmapHelper.bitmap2Bytes(bitmap);
                long start = System.currentTimeMillis();
                // checkPhoto returns only when the service answers; its JSON reply is parsed into
                // a ResultBean, and the elapsed milliseconds are logged.
                String string = com.pingan.ai.request.biap.BiapApi.getInstance().checkPhoto(photoBean, bytes);
                com.pingan.ai.request.biap.bean.ResultBean result = JSONObject.parseObject(string, com.pingan.ai.request.biap.bean.ResultBean.class);
                long endTime = System.currentTimeMillis();
                RequestLogger.e(String.valueOf(endTime - start));
                message.obj = result;
                message.what = 0;
                // The activity is read again because it may have been collected during the
                // request; in that case the message is dropped.
                ESSCFaceDetectActivity activity = activityRef.get();
                if (activity != null) {
                    activity.uiHandler.sendMessage(message);
                }
            } else {
                message.what = 1;
                ESSCFaceDetectActivity activity = activityRef.get();
                if (activity != null) {
                    activity.uiHandler.sendMessage(message);
                }
                status = "errorsend";
            }
            RequestLogger.e("aa", status);
        }
    }

}
