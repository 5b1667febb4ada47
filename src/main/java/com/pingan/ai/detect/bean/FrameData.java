/*
 * Holds one camera frame's raw bytes together with its width, height, resolution-mode index and
 * camera orientation. All of these can be changed through setters. The constructor takes height
 * before width, and the data array is kept by reference rather than copied, so later changes the
 * caller makes to that array show through getData.
 */
package com.pingan.ai.detect.bean;

/**
 * 相机帧数据
 */

public class FrameData {

    /**
     * 帧数据
     */
    private byte[] data;
    /**
     * 宽
     */
    private int width;
    /**
     * 高
     */
    private int height;
    /**
     * 相机分辨率模式的序号。
     */
    private int cameraMode;

    /**
     * 相机方向
     */
    private int cameraOri;



    /**
     * @param data       视频帧数据
     * @param cameraMode 分辨率模式
     * @param cameraOri  相机方向
     * @param height     帧数据中 height
     * @param width      帧数据中 width
     */
    public FrameData(byte[] data,int cameraMode,int cameraOri,int height,int width){
        // The constructor stores the caller's array itself, with no copy and no null check.
        this.data = data;
        this.width = width;
        this.height = height;
        this.cameraMode = cameraMode;
        this.cameraOri = cameraOri;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getCameraMode() {
        return cameraMode;
    }

    public void setCameraMode(int cameraMode) {
        this.cameraMode = cameraMode;
    }

    public int getCameraOri() {
        return cameraOri;
    }

    public void setCameraOri(int cameraOri) {
        this.cameraOri = cameraOri;
    }
}
