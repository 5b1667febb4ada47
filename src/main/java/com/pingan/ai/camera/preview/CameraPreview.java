// Plain stand-in for the face SDK's camera preview (a device): it takes its place in the layout
// and answers as when no camera can be opened. It shows nothing and delivers no frames, and its
// size and orientation stay 0.
package com.pingan.ai.camera.preview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pingan.ai.camera.callback.CameraPreviewCallback;

public class CameraPreview extends View {
    /** 0 后置相机，1 前置相机 */
    private int cameraMode = 1;
    private CameraPreviewCallback previewCallback;

    public CameraPreview(Context context) {
        super(context);
    }

    /**
     * Fills the container with this view and selects the camera (0 back, 1 front).
     */
    public void initPreview(FrameLayout container, int cameraMode) {
        this.cameraMode = cameraMode;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        container.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setPreviewCallback(CameraPreviewCallback callback) {
        this.previewCallback = callback;
    }

    /**
     * No camera is opened.
     */
    public void openCamera() {
    }

    /**
     * No preview runs, so the callback gets no frames.
     */
    public void startPreview() {
    }

    public void stopPreview() {
    }

    /**
     * Drops the callback.
     */
    public void relase() {
        previewCallback = null;
    }

    public int getCameraMode() {
        return cameraMode;
    }

    public int getCameraOri() {
        return 0;
    }

    public int getCameraWidth() {
        return 0;
    }

    public int getCameraHeight() {
        return 0;
    }
}
