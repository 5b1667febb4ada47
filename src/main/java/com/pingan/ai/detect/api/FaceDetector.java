/*
 * Wraps a shared detection engine, taken from the other FaceDetector class's getInstance, and
 * gates calls to it with two flags. The expected order is setOnFaceDetectorListener, then
 * initFaceDetector, then startFaceDetect, then repeated detectPreviewFrame calls with camera
 * frames, then stopFaceDetect and finally relase. The initialized flag holds the engine's last
 * init result. Before a successful init, start and stop do nothing, while detectPreviewFrame and
 * relase throw. The log-collection methods pass straight through to the engine.
 */
package com.pingan.ai.detect.api;

import android.app.Application;
import android.content.Context;

import com.pingan.ai.detect.api.listener.DetectListener;
import com.pingan.ai.detect.log.Logger;

/**
 * 人脸采集
 */

public class FaceDetector {

    /**
     * 检测引擎 {@link com.pingan.ai.detect.FaceDetector#getInstance()}
     */
    private com.pingan.ai.detect.FaceDetector engine;

    /**
     * 人脸监测结果监听器
     */
    private DetectListener listener;

    /**
     * True only between startFaceDetect and the next stopFaceDetect or initFaceDetector; it makes
     * a second start throw.
     */
    private boolean detecting = false;

    /**
     * Holds the boolean the engine returned from its last init; relase does not reset it.
     */
    private boolean initialized = false;

    /**
     * Each instance, including the holder's, points at the same engine returned by the engine's
     * getInstance.
     */
    public FaceDetector(){
        this.engine = com.pingan.ai.detect.FaceDetector.getInstance();
    }

    /**
     * The holder class is loaded on the first getInstance call, so the instance is built lazily
     * and only once by class initialization.
     */
    private static class SingletonHolder{
        private static final FaceDetector instance = new FaceDetector();
    }

    /**
     * 设置人脸采集监听
     * @param listener
     */
    public void setOnFaceDetectorListener(DetectListener listener) {
        // A null listener throws NullPointerException, and any listener set earlier stays in place
        // on both this object and the engine.
        if (listener != null) {
            this.listener = listener;
            this.engine.setListener(listener);
        }else {
            throw new NullPointerException("OnPaFaceDetectorListener can't be null,please check it");
        }

    }


    /**
     * 获取对象
     * @return
     */
    public static FaceDetector getInstance() {
        return SingletonHolder.instance;
    }

    /**
     *
     * 初始化
     * @param context
     * @return 引擎初始化结果
     */
    public boolean initFaceDetector(Context context) {
        if (context != null) {
            // Clearing the flag here lets startFaceDetect succeed again after a re-init, even if
            // stop was never called.
            this.detecting = false;
            this.initialized = this.engine.initFaceDetector(context);
            return this.initialized;
        }else {
            throw new NullPointerException("context can't be null");
        }
    }


    public void addLogCollector(Application app,String appId,String appKey,String serverUrl){
        this.engine.addLogCollector(app,appId,appKey,serverUrl);
    }

    public void removeLogCollector(){
        this.engine.removeLogCollector();
    }

    public void collectLog(){
        this.engine.flushLog();
    }

    /**
     * 开始采集从相机传送过来的数据
     */
    public void startFaceDetect() {
        // Before a successful init this returns silently instead of throwing.
        if(!initialized){
            return;
        }
        if(!detecting) {
            this.detecting = true;
            this.engine.startDetect();
        }else {
            throw new RuntimeException("you have startFaceDetect already,please stopFaceDetect first");
        }
    }

    /**
     * 停止采集从相机传送过来的数据
     */
    public void stopFaceDetect() {
        if(!initialized){
            return;
        }
        // The flag is cleared and the engine stopped even if detection was never started.
        this.detecting = false;
        this.engine.stopDetect();
    }

    /**
     * 传输来自相机的数据进行采集
     * @param cameraMode 分辨率模式的序号
     * @param frame      相机采集的数据
     * @param cameraOri  相机方向
     * @param rotation   帧方向
     * @param height     高
     * @param width      宽
     */
    public void detectPreviewFrame(int cameraMode, byte[] frame, int cameraOri,int rotation,int height,int width) {
        if (initialized) {
            // Zero is accepted for cameraOri and rotation, but height and width must be at least
            // 1; cameraMode is not checked. The engine receives width before height, so a 640x480
            // frame passed here as height 480 and width 640 reaches onFrame as 640 then 480.
            if (frame != null && cameraOri>=0 && rotation>=0 && height>0 && width>0) {
                this.engine.onFrame(cameraMode, frame, cameraOri, rotation, width, height);
            } else {
                throw new IllegalArgumentException("the yuvInfo is illegal,please check it");
            }
        } else {
            throw new RuntimeException("init error,please check it");
        }
    }

    /**
     * 释放采集资源
     */
    public void relase() {
        // Unlike start and stop, calling this before a successful init throws.
        if(!initialized){
            throw new RuntimeException("init error,please check it");
        }else{
            if(listener!=null){
                listener=null;
            }
            // Only this object's listener reference is dropped; the listener passed to
            // engine.setListener is left to the engine.
            this.engine.deInit();
        }
    }

    public void resetBlinkState(){
        this.engine.resetBlinkState();
    }

    public void setLoggerEnable(boolean enable) {
        // Sets the static Logger flag, so it switches logging for every Logger caller, not just
        // this detector.
        Logger.setDebug(enable);
    }

    public String getVersion(){
        return "4.3.2.1";
    }

}
