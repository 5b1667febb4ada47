package com.pingan.ai.detect.api.listener;

import com.pingan.ai.detect.bean.FaceInfo;

/**
 * 采集结果监听器。
 */

public abstract class DetectListener {

    /**
     * 检测结果返回
     * @param code
     */
    public abstract void onDetectComplete(int code, FaceInfo info);

    /**
     * 返回faceInfo
     * @param tips 检测tips
     * @param info 人脸信息
     */
    public void onDetectFaceInfo(int tips ,FaceInfo info){
    }

    /**
     * 动作编码
     * @param motionCode
     */
    public abstract void onDetectMotionType(int motionCode);

    /**
     * 检测提示回调
     * @param tip
     */
    public abstract void onDetectTips(int tip);
}
