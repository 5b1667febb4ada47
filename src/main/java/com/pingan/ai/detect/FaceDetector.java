/*
 * Runs camera frames through a native face detector on a background thread and reports quality
 * tips, blink progress and a final liveness verdict to a listener. onFrame puts frames into a
 * bounded queue, and the worker thread takes each one and calls processFrame. processFrame checks
 * face count and pose, tracks eye state only for frames that pass, and runs the liveness check
 * after the third blink. Results travel as integer codes through a Handler, so listener callbacks
 * run on the thread whose Looper was bound in startDetect. Blink and smoothing state live in
 * shared fields that resetBlinkState clears, and each startDetect needs a stopDetect before the
 * next.
 */
package com.pingan.ai.detect;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.pingan.ai.log.collector.LogCollector;
import com.pingan.ai.log.common.SdkInfo;
import com.pingan.ai.net.core.LogManager;
import com.pingan.ai.net.http.HttpConfig;
import com.pingan.ai.detect.bean.FaceInfo;
import com.pingan.ai.detect.bean.FrameData;
import com.pingan.ai.detect.api.listener.DetectListener;
import com.pingan.ai.detect.log.DetectUtils;
import com.pingan.ai.detect.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import pingan.ai.paverify.vertify.PFaceDetector;

/**
 * One shared instance holds all session state in its fields, so its detection methods serve one
 * session at a time.
 */
public class FaceDetector {
    private boolean initialized;
    private DetectListener listener;
    private DetectThread detectRunnable = null;
    private Thread detectThread = null;
    /**
     * Written by the caller thread and by DetectHandler and read by the worker loop, hence
     * volatile; the loop checks it only between frames.
     */
    private volatile boolean running = true;
    /**
     * Capacity 5, created in startDetect and nulled in stopDetect; while it is null, onFrame drops
     * every frame.
     */
    private BlockingDeque<FrameData> frameQueue = null;
    private FaceInfo faceInfo;
    private DetectHandler handler = null;
    private int cameraMode;
    /**
     * Recomputed by every detectFace call: true only when the single face passed every quality
     * check, which gates detectEyes for that frame.
     */
    private boolean faceReady;
    /**
     * Set by detectEyes on the third blink and consumed by processFrame in the same frame to run
     * detectLive once.
     */
    private boolean liveCheckPending;
    /**
     * True between a frame judged closed and the next frame judged open; that close-then-open pair
     * counts one blink.
     */
    private boolean eyesClosed;
    private int blinkCount;
    private float liveScore;
    /**
     * The same object as the faceInfo of the frame that completed the third blink; detectLive
     * writes the live score into it and onDetectComplete hands it out.
     */
    private FaceInfo completeFaceInfo;
    /**
     * Close/open score of the previous frame, used to spot a sudden rise; updated only on frames
     * that reach the normal-face branch.
     */
    private float lastCloseOpenScore;

    /**
     * The last two codes sent through the tip path of sendMessage; a normal-face message is
     * swapped for them until both are 1001.
     */
    private int prevTip;
    private int lastTip;

    /**
     * Smoothed values of the previous frame. prevBrightness also acts as the flag: while it is 0,
     * as after resetPrevValues, detectFace skips smoothing.
     */
    private int prevX = 0;
    private int prevY = 0;
    private int prevWidth = 0;
    private int prevHeight = 0;
    private float prevYaw = 0;
    private float prevRoll = 0;
    private float prevPitch = 0;
    private float prevBlurness = 0;
    private float prevBrightness = 0;
    private float prevEyeDistance = 0;
    private String sdkTag;
    /**
     * Sliding window of up to the last three codes passed to filterTip; resetBlinkState does not
     * clear it, so it carries over between sessions until deInit.
     */
    private List<Integer> tipHistory = new ArrayList<>();
    /**
     * Grows by concatenation while a collector is set; emptied at startDetect and stopDetect and
     * read by flushLog.
     */
    private String logBuffer = "";
    private LogCollector logCollector;
    /**
     * Time of the last tip sendTip let through; resetBlinkState does not reset it, so the 750 ms
     * gap also spans sessions.
     */
    private long lastTipTime = 0;
    /**
     * Counts messages through the tip path since the last reset; prevTip is shifted only from the
     * second one on.
     */
    private int tipCount = 0;

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * guarantees a single instance even if several threads call it at once.
     */
    private static class SingletonHolder {
        private static final FaceDetector instance = new FaceDetector();
    }

    public static FaceDetector getInstance() {
        return SingletonHolder.instance;
    }
	
	/**
     * Initialization，the first step of detection.
     */
    public boolean initFaceDetector(Context context) {
        // The tag is refreshed on each call and used by startDetect's first log line.
        sdkTag = SdkInfo.getTag();
        Log.e("PaFaceDetector", "sdk version 4.3.2.1");
        Logger.error("init");
        // Until initialization succeeds, each call loads the native class again. An empty key
        // returns false before nativeInitialize, leaving initialized false so a later call
        // retries; once it is true, later calls skip the native calls.
        if (!initialized) {
            String key = DetectUtils.readKey(context);
            PFaceDetector.nativeClassInit();
            if (TextUtils.isEmpty(key)) {
                return false;
            }
            initialized = PFaceDetector.nativeInitialize(key);
        }
        return initialized;
    }


    /**
     * Builds the log uploader once: while logCollector is non-null, repeat calls do nothing. The
     * three timeouts are each set to 10000 ms before LogCollector.create.
     */
    public void addLogCollector(Application context, String tag, String url, String file) {
        if (logCollector == null) {
            LogManager.getInstance().init(context);
            HttpConfig.HttpConfigBuilder builder = new HttpConfig.HttpConfigBuilder();
            builder.setTimeoutOne(10000L, TimeUnit.MILLISECONDS);
            builder.setTimeoutTwo(10000L, TimeUnit.MILLISECONDS);
            builder.setTimeoutThree(10000L, TimeUnit.MILLISECONDS);
            LogManager.getInstance().setHttpConfig(builder.build());
            logCollector = LogCollector.create();
            logCollector.init(context, tag, url, file);
        }
    }

    /**
     * Releases the collector but keeps the reference, so appendLog still buffers, flushLog still
     * writes to it, and addLogCollector will not build a new one.
     */
    public void removeLogCollector() {
        if (logCollector != null) {
            logCollector.release();
        }
    }

    /**
     * This method is used to release resources.
     */
    public void deInit() {
        // Clears the tip window and drops the listener, so later DetectHandler messages reach no
        // callback; initialized is left true, so a later initFaceDetector returns at once.
        if (tipHistory != null) {
            tipHistory.clear();
        }
        if (listener != null) {
            listener = null;
        }
        Logger.error("deInit");
    }

    /**
     * Without a collector nothing is kept, so log text built by callers is discarded.
     */
    public void appendLog(String log) {
        if (logCollector != null) {
            logBuffer += log;
        }
    }

    /**
     * Passes the buffered log and the latest face info to the log collector.
     */
    public void flushLog() {
        if (logCollector != null) {
            // faceInfo is whatever the last detectFace left, which is an empty FaceInfo after a
            // no-face or multi-face frame.
            logCollector.writeLog(logBuffer, faceInfo);
        }
    }

    /**
     * Clears the blink state machine, the tip tracking and the smoothing history; called on start,
     * on stop and after each liveness verdict, so the next run needs three fresh blinks.
     */
    public void resetBlinkState() {
        blinkCount = 0;
        faceReady = false;
        eyesClosed = false;
        liveCheckPending = false;
        tipCount = 0;
        lastCloseOpenScore = 0;
        lastTip = 0;
        prevTip = 0;
        resetPrevValues();
    }

    private void resetPrevValues() {
        prevX = 0;
        prevY = 0;
        prevWidth = 0;
        prevHeight = 0;
        prevYaw = 0;
        prevRoll = 0;
        prevPitch = 0;
        prevBlurness = 0;
        prevBrightness = 0;
        prevEyeDistance = 0;
    }

    public void startDetect() {
        logBuffer = "";
        Logger.error("startDetect");
        resetBlinkState();
        // Each piece is made only when missing; after stopDetect all four are null, so a fresh
        // thread, queue and handler are built here.
        if (detectRunnable == null) {
            detectRunnable = new DetectThread();
        }
        if (detectThread == null) {
            detectThread = new Thread(detectRunnable);
        }
        if (frameQueue == null) {
            // Holds at most five pending frames; onFrame's offer drops new frames while it is
            // full.
            frameQueue = new LinkedBlockingDeque<>(5);
        }
        if (handler == null) {
            // The no-argument Handler binds to the Looper of the calling thread, so startDetect
            // must run on a thread with a Looper, and listener callbacks arrive on that thread.
            handler = new DetectHandler();
        }
        // A Thread can be started only once. stopDetect clears detectThread, so each startDetect
        // needs a stopDetect before it. running is set first, so the new thread does not see the
        // false left by stopDetect and end at once.
        running = true;
        detectThread.start();
        // logBuffer was just emptied, so these lines open the log of this session.
        appendLog(sdkTag + " initState:" + initialized+"\r\n");
        appendLog(SdkInfo.getTag() + " startFaceDetect"+"\r\n");
    }

    public void stopDetect() {
        logBuffer = "";
        Logger.error("stopDetect");
        try {
            // Clearing running stops the loop between frames, and the interrupt wakes a worker
            // blocked in take; the resulting InterruptedException ends run through its catch.
            resetBlinkState();
            running = false;

            if (detectRunnable != null || detectRunnable.isAlive()) {
                detectThread.interrupt();
            }

            if (handler != null) {
                // Drops tips or results still queued for the listener, and the null handler makes
                // later sendMessage calls from the worker do nothing.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }

            if (frameQueue != null) {
                frameQueue.clear();
                // A null queue makes onFrame ignore further frames.
                frameQueue = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared even if a step above throws, so the next startDetect builds a new thread
            // rather than restarting a finished one.
            detectThread = null;
            detectRunnable = null;
        }
    }

    public void onFrame(int mirrorMode, byte[] data, int frameWidth, int frameHeight, int mode, int oritention) {
        // Stored before the null check, so the mirror mode is updated even while detection is
        // stopped; DetectHandler passes it with each face-info update.
        cameraMode = mirrorMode;
        if (frameQueue != null) {
            FrameData frameData = new FrameData(data, frameWidth, frameHeight, mode, oritention);
            // offer returns false when five frames are already pending; the frame is then dropped
            // rather than blocking the camera thread.
            frameQueue.offer(frameData);
        }
    }

    /**
     * Per-frame pipeline on the worker thread: detectFace sets faceReady, detectEyes may set
     * liveCheckPending on the third blink, and detectLive then runs in the same frame and resets
     * the state.
     */
    private void processFrame(FrameData data) {
        detectFace(data);
        if (faceReady) {
            detectEyes();
        }
        if (liveCheckPending) {
            // Cleared before detectLive so the check runs once per third blink.
            liveCheckPending = false;
            detectLive();
        }

    }


    private void detectFace(FrameData data) {
        // Twenty slots with 216-float landmark buffers are prepared for the native call; only slot
        // 0 is read back, and its faceNum carries the face count.
        PFaceDetector.AceFaceInfo[] faceIns = new PFaceDetector.AceFaceInfo[20];
        for (int i = 0; i < 20; i++) {
            faceIns[i] = new PFaceDetector.AceFaceInfo();
            faceIns[i].landmarkposition = new float[216];
        }

        // detect face
        int rotation = DetectUtils.getRotation(data.getCameraMode(), data.getCameraOri());
        long mCurrentTime = System.currentTimeMillis();
        PFaceDetector.nativeDetectFaces(data.getData(), rotation, data.getWidth(), data.getHeight(), faceIns);
        long mCurrentTime2 = System.currentTimeMillis();
        appendLog(SdkInfo.getTag() + ":nativeDetectFaceTime:" + (mCurrentTime2 - mCurrentTime)+"\r\n");
        faceInfo = new FaceInfo();
        faceInfo.frameWidth = data.getWidth();
        faceInfo.frameHeight = data.getHeight();
        faceInfo.rotation = rotation;
        faceInfo.faceNum = faceIns[0].faceNum;
        faceInfo.left = faceIns[0].left;
        faceInfo.top = faceIns[0].top;
        faceInfo.width = faceIns[0].right - faceIns[0].left;
        faceInfo.height = faceIns[0].bottom - faceIns[0].top;
        faceInfo.yaw = Math.round(faceIns[0].yaw);
        faceInfo.roll = Math.round(faceIns[0].roll);
        faceInfo.pitch = Math.round(faceIns[0].pitch);
        faceInfo.blurness = Math.round(faceIns[0].blurness);
        faceInfo.brightness = Math.round(faceIns[0].darkness);
        faceInfo.brightness = Math.round(faceIns[0].darkness);
        faceInfo.eyeDistance = Math.round(faceIns[0].eye_dist);
        faceInfo.data = data.getData();
        // Smoothing moves each value halfway back toward the previous frame's smoothed value.
        // Example: left 100 with prevX 80 gives 100 - 20/2 = 90, and left 60 with prevX 80 gives
        // 60 + 10 = 70.
        if (prevBrightness != 0) {
            if (faceInfo.left > prevX) {
                faceInfo.left -= Math.abs(faceInfo.left - prevX) / 2;
            } else {
                faceInfo.left += Math.abs(faceInfo.left - prevX) / 2;
            }
            if (faceInfo.top > prevY) {
                faceInfo.top -= Math.abs(faceInfo.top - prevY) / 2;
            } else {
                faceInfo.top += Math.abs(faceInfo.top - prevY) / 2;
            }
            if (faceInfo.width > prevWidth) {
                faceInfo.width -= Math.abs(faceInfo.width - prevWidth) / 2;
            } else {
                faceInfo.width += Math.abs(faceInfo.width - prevWidth) / 2;
            }
            if (faceInfo.height > prevHeight) {
                faceInfo.height -= Math.abs(faceInfo.height - prevHeight) / 2;
            } else {
                faceInfo.height += Math.abs(faceInfo.height - prevHeight) / 2;
            }
            if (faceInfo.yaw > prevYaw) {
                faceInfo.yaw -= Math.abs(faceInfo.yaw - prevYaw) / 2;
            } else {
                faceInfo.yaw += Math.abs(faceInfo.yaw - prevYaw) / 2;
            }
            if (faceInfo.roll > prevRoll) {
                faceInfo.roll -= Math.abs(faceInfo.roll - prevRoll) / 2;
            } else {
                faceInfo.roll += Math.abs(faceInfo.roll - prevRoll) / 2;
            }
            if (faceInfo.pitch > prevPitch) {
                faceInfo.pitch -= Math.abs(faceInfo.pitch - prevPitch) / 2;
            } else {
                faceInfo.pitch += Math.abs(faceInfo.pitch - prevPitch) / 2;
            }
            if (faceInfo.blurness > prevBlurness) {
                faceInfo.blurness -= Math.abs(faceInfo.blurness - prevBlurness) / 2;
            } else {
                faceInfo.blurness += Math.abs(faceInfo.blurness - prevBlurness) / 2;
            }
            if (faceInfo.brightness > prevBrightness) {
                faceInfo.brightness -= Math.abs(faceInfo.brightness - prevBrightness) / 2;
            } else {
                faceInfo.brightness += Math.abs(faceInfo.brightness - prevBrightness) / 2;
            }
            if (faceInfo.eyeDistance > prevEyeDistance) {
                faceInfo.eyeDistance -= Math.abs(faceInfo.eyeDistance - prevEyeDistance) / 2;
            } else {
                faceInfo.eyeDistance += Math.abs(faceInfo.eyeDistance - prevEyeDistance) / 2;
            }
        }
        // The prev values are saved before the face-count check, so a no-face or multi-face frame
        // still becomes the smoothing base of the next frame.
        prevX = faceInfo.left;
        prevY = faceInfo.top;
        prevWidth = faceInfo.width;
        prevHeight = faceInfo.height;
        prevYaw = faceInfo.yaw;
        prevRoll = faceInfo.roll;
        prevPitch = faceInfo.pitch;
        prevBlurness = faceInfo.blurness;
        prevBrightness = faceInfo.brightness;
        prevEyeDistance = faceInfo.eyeDistance;

        // detect result
        int faceNum = faceInfo.faceNum;
        // Face-count messages go straight to sendMessage, bypassing filterTip and the 750 ms limit
        // of sendTip; faceInfo is then an empty FaceInfo and the frame ends without quality
        // checks.
        if (faceInfo.faceNum < 1) {
            sendMessage(1016);
            faceInfo = null;
            faceInfo = new FaceInfo();
            appendLog(SdkInfo.getTag() + " errorFace:noFace"+"\r\n");
            Logger.error("NO_FACE,faceNum=" + faceNum);
            return;
        } else if (faceInfo.faceNum > 1) {
            sendMessage(1017);
            faceInfo = null;
            faceInfo = new FaceInfo();
            appendLog(SdkInfo.getTag() + " errorFace:multiFace,faceNum:" + faceNum+"\r\n");
            Logger.error("MULTI_FACE,faceNum=" + faceNum);
            return;
        }


        appendLog(SdkInfo.getTag() + " " + "faceInfo:"
                + "frameWidth:" + faceInfo.frameWidth + ","
                + "frameHeight:" + faceInfo.frameHeight + ","
                + "rectx:" + faceInfo.left + ","
                + "rectY:" + faceInfo.top + ","
                + "rectW:" + faceInfo.width + ","
                + "rectH:" + faceInfo.height + ","
                + "yaw:" + faceInfo.yaw + ","
                + "roll:" + faceInfo.roll + ","
                + "pitch:" + faceInfo.pitch + ","
                + "blurness:" + faceInfo.blurness + ","
                + "brightness:" + faceInfo.brightness +"\r\n");

        // A face-info update is sent for every single-face frame before the quality checks;
        // DetectHandler reads faceInfo when it handles the message, which may by then hold a later
        // frame's object.
        DetectHandler handler = this.handler;
        if (handler != null) {
            handler.sendEmptyMessage(6);
        }
        // Cleared every frame, so detectEyes runs only when this frame passes all checks.
        faceReady = false;
        // Checks run in this order and only the first failing one reports. Distance uses the raw
        // native eye distance, the rest use smoothed values. Example: eye_dist 160 gives 1013 even
        // if blurness is also above 15; yaw exactly 10 passes, 11 gives 1004.
        if (faceIns[0].eye_dist < 45) {
            sendTip(filterTip(1014));
            appendLog(SdkInfo.getTag() + " errorFace:tooFar,eyeDistance=" + faceInfo.eyeDistance +"\r\n");
            Logger.error("TOO_FAR,eyeDistance=" + faceIns[0].eye_dist);
        } else if (faceIns[0].eye_dist > 150) {
            sendTip(filterTip(1013));
            appendLog(SdkInfo.getTag() + " errorFace:tooClose,eyeDistance=" + faceInfo.eyeDistance +"\r\n");
            Logger.error("TOO_CLOSE,eyeDistance=" + faceIns[0].eye_dist);
        } else if (faceInfo.blurness > 15) {
            sendTip(filterTip(1012));
            appendLog(SdkInfo.getTag() + " errorFace:tooFuzzy,blurness=" + faceInfo.blurness +"\r\n");
            Logger.error("TOO_FUZZY,blurness=" + faceInfo.blurness);
        } else if (faceInfo.brightness < 45) {
            sendTip(filterTip(1010));
            appendLog(SdkInfo.getTag() + " errorFace:tooDark,brightness=" + faceInfo.brightness +"\r\n");
            Logger.error("TOO_DARK,brightness=" + faceInfo.brightness);
        } else if (faceInfo.brightness > 220) {
            sendTip(filterTip(1011));
            appendLog(SdkInfo.getTag() + " errorFace:tooBright,brightness=" + faceInfo.brightness +"\r\n");
            Logger.error("TOO_BRIGHT,brightness=" + faceInfo.brightness);
        } else if (faceInfo.yaw < -10) {
            sendTip(filterTip(1005));
            appendLog(SdkInfo.getTag() + " errorFace:yawRight,yaw=" + faceInfo.yaw +"\r\n");
            Logger.error("FACE_YAW_RIGHT,yaw=" + faceInfo.yaw);
        } else if (faceInfo.yaw > 10) {
            sendTip(filterTip(1004));
            appendLog(SdkInfo.getTag() + " errorFace:yawLeft,yaw=" + faceInfo.yaw +"\r\n");
            Logger.error("FACE_YAW_LEFT,yaw=" + faceInfo.yaw);
        } else if (faceInfo.roll < -10) {
            sendTip(filterTip(1007));
            appendLog(SdkInfo.getTag() + " errorFace:rollLeft,roll=" + faceInfo.roll +"\r\n");
            Logger.error("FACE_ROLL_RIGHT,roll=" + faceInfo.roll);
        } else if (faceInfo.roll > 10) {
            sendTip(filterTip(1006));
            appendLog(SdkInfo.getTag() + " errorFace:rollRight,roll=" + faceInfo.roll +"\r\n");
            Logger.error("FACE_ROLL_LEFT,roll=" + faceInfo.roll);
        } else if (faceInfo.pitch < -10) {
            sendTip(filterTip(1008));
            appendLog(SdkInfo.getTag() + " errorFace:pitchUp,pitch=" + faceInfo.pitch +"\r\n");
            Logger.error("FACE_PITCH_UP,pitch=" + faceInfo.pitch);
        } else if (faceInfo.pitch > 10) {
            sendTip(filterTip(1009));
            appendLog(SdkInfo.getTag() + " errorFace:pitchDown,pitch=" + faceInfo.pitch +"\r\n");
            Logger.error("FACE_PITCH_DOWN,pitch=" + faceInfo.pitch);
        } else {
            faceReady = true;
        }
    }

    /**
     * Returns the tip only once it was seen three times in a row, otherwise -1.
     */
    private int filterTip(int tip) {
        // Example: codes 1014, 1012, 1014 each return -1; three 1014 in a row return 1014, and a
        // fourth returns it again because the window slides. The window is shared by all tips, so
        // any different tip restarts the count.
        if (tipHistory.size() == 3) {
            tipHistory.remove(0);
        }
        tipHistory.add(tip);
        if (tipHistory.size() == 3 && tipHistory.get(0).equals(tipHistory.get(1)) && tipHistory.get(1).equals(tipHistory.get(2))) {
            return tipHistory.get(2);
        }
        return -1;
    }

    private void detectEyes() {
        long mCurrentTime = System.currentTimeMillis();
        // The native call returns the close/open score at index 0, a face score at 1 and an eye
        // score at 2.
        float[] scores = PFaceDetector.nativeActionEyes();
        long mCurrentTime2 = System.currentTimeMillis();
        float closeOrOpenScore = scores[0];
        float faceScore = scores[1];
        float eyeScore = scores[2];


        Log.e("xxx", "detectEyes: closeOrOpenScore=" +closeOrOpenScore);

        // Either score out of range reports 1018 and returns before the eye state and
        // lastCloseOpenScore are touched.
        if (eyeScore <= -1000) {
            sendMessage(1018);
            appendLog(SdkInfo.getTag() + " errorFace:faceIllegal,eyeScore=" + eyeScore+"\r\n");
            Logger.error("FACE_ILLEGAL_eyeScore=" + eyeScore);
            return;
        } else if (faceScore > 1.0) {
            sendMessage(1018);
            appendLog(SdkInfo.getTag() + " errorFace:faceIllegal,faceScore=" + faceScore+"\r\n");
            Logger.error("FACE_ILLEGAL_faceScore=" + faceScore);
            return;
        } else {
            // sendMessage may deliver an earlier tip instead of 1001.
            sendMessage(1001);
            appendLog(SdkInfo.getTag() + " normalFace"+"\r\n");
            Logger.error("NORMAL");
            appendLog(SdkInfo.getTag() + " nativeDetectEyesTime:" + (mCurrentTime2 - mCurrentTime)+"\r\n");
            appendLog(SdkInfo.getTag() + " " + "eyesInfo:"
                    + "eyeScore:" + eyeScore + ","
                    + "faceScore:" + faceScore + ","
                    + "closeOrOpenScore:" + closeOrOpenScore +"\r\n");
            // A score above 1, or a rise of more than 3 to a positive score, means the eyes are closed
            if (closeOrOpenScore > 1.0 || (closeOrOpenScore > 0 && lastCloseOpenScore - closeOrOpenScore < -3)) {
                // Example: last score -4, now 0.5: -4 - 0.5 = -4.5 < -3, so the eyes count as
                // closed; 0.5 after -2 gives -2.5 and is not a close.
                appendLog(SdkInfo.getTag() + " " + "eyesState:closeEyes"+"\r\n");
                eyesClosed = true;
            } else if (closeOrOpenScore < -3) {
                Logger.error("openEyes");
                appendLog(SdkInfo.getTag() + " eyesState:openEyes"+"\r\n");
                // A blink counts only on an open frame that follows a closed one; opening without
                // a prior close counts nothing.
                if (eyesClosed) {
                    blinkCount++;

                    Log.e("xxx", "detectEyes: blinkTime=" + blinkCount);
                    appendLog(SdkInfo.getTag() + " blinkTime:" + blinkCount+"\r\n");
                    Logger.error("blinkTime=" + blinkCount);
                    // 2001 to 2003 report blinks one to three and bypass the tip tracking in
                    // sendMessage.
                    if (blinkCount == 1) {
                        sendMessage(2001);
                    } else if (blinkCount == 2) {
                        sendMessage(2002);
                    } else if (blinkCount == 3) {
                        sendMessage(2003);
                    }
                    // completeFaceInfo takes the current faceInfo object itself, and
                    // liveCheckPending makes processFrame call detectLive right after this method
                    // returns.
                    if (blinkCount == 3) {
                        completeFaceInfo = new FaceInfo();
                        completeFaceInfo = faceInfo;
                        liveCheckPending = true;
                    }
                }
                // Reset on every open frame, so a second open frame in a row does not count again.
                eyesClosed = false;
            }
        }
        lastCloseOpenScore = closeOrOpenScore;
    }


    /**
     * Runs the native liveness check and reports the result.
     */
    private void detectLive() {
        long mCurrentTime = System.currentTimeMillis();
        liveScore = PFaceDetector.nativeLive();
        long mCurrentTime2 = System.currentTimeMillis();

        if (completeFaceInfo != null) {
            completeFaceInfo.liveScore = liveScore;
        }

        appendLog(SdkInfo.getTag() + " nativeDetectLiveTime:" + (mCurrentTime2 - mCurrentTime)+"\r\n");
        appendLog(SdkInfo.getTag() + " liveScore:" + liveScore+"\r\n");
        // Strictly above 0.8: a score of 0.85 gives 3001, exactly 0.8 gives 3002.
        if (liveScore > 0.8F) {
            sendMessage(3001);
            Logger.error("ALIVE,liveScore=" + liveScore);
        } else {
            sendMessage(3002);
            Logger.error("UNALIVE,liveScore=" + liveScore);
        }

        // The worker keeps running until DetectHandler handles the 3001 or 3002 message and clears
        // running.
        resetBlinkState();
    }

    private void sendTip(int tip){
        // -1 from filterTip means the tip is not confirmed yet. Example: confirmed tips at 0 ms
        // and 500 ms send only the first; one at 800 ms is sent, since 800 - 0 > 750.
        if (tip != -1) {
            long now = System.currentTimeMillis();
            if (now - lastTipTime > 750) {
                sendMessage(tip);
                lastTipTime = now;
            }
        }
    }

    public void setListener(DetectListener listener) {
        this.listener = listener;
    }

    /**
     * Used only as the Runnable of the separate Thread built in startDetect; it is never started
     * itself.
     */
    private final class DetectThread extends Thread {
        @Override
        public synchronized void run() {
            try {
                // take blocks until a frame arrives; running is checked only between frames, and
                // any exception, including the InterruptedException from stopDetect, ends the
                // loop.
                while (running) {
                    FrameData data = frameQueue.take();
                    processFrame(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class DetectHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Codes are sorted by range: 1000 to 1999 tips, 2000 to 2999 blink progress, 3000 to
            // 3999 final result, and 6 face info; any other code, such as the 0 that sendMessage
            // can forward, reaches no callback.
            int what = msg.what;
            if (listener != null) {
                if (what > 999 && what < 2000) {
                    listener.onDetectTips(what);

                } else if (what > 1999 && what < 3000) {
                    listener.onDetectMotionType(what);

                } else if (what > 2999 && what < 4000) {
                    // A final result stops the worker loop after its current frame and detaches
                    // the handler, so nothing sent after the verdict reaches the listener.
                    running = false;
                    listener.onDetectComplete(what, completeFaceInfo);
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                } else if (what == 6) {
                    // face info update
                    listener.onDetectFaceInfo(cameraMode, faceInfo);
                }

            }
        }
    }

    private void sendMessage(int what) {
        DetectHandler handler = this.handler;
        if (handler != null) {
            // Codes outside 2000 to 3999 pass through tip tracking; blink and result codes are
            // sent unchanged.
            if (what < 2000 || what >= 4000) {
                // a normal-face message is replaced by the last pending tip
                if (what == 1001 && lastTip != 1001) {
                    this.handler.sendEmptyMessage(lastTip);
                } else if (what == 1001 && prevTip != 1001) {
                    this.handler.sendEmptyMessage(prevTip);
                } else {
                    this.handler.sendEmptyMessage(what);
                }
                tipCount++;
                // Shifting starts with the second message after a reset, so the first message's
                // code is the first value prevTip receives.
                if (tipCount > 1) {
                    prevTip = lastTip;
                }
                lastTip = what;
            } else {
                handler.sendEmptyMessage(what);
            }
        }
    }
}
