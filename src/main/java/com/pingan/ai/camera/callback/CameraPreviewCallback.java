package com.pingan.ai.camera.callback;

/**
 * 相机预览帧回调
 */
public interface CameraPreviewCallback {

    /**
     * @param data one preview frame (NV21)
     */
    void onPreviewFrame(byte[] data);
}
