package com.pingan.ai.detect.bean;

/**
 * 人脸信息：一帧的检测结果。Pose, quality and distance values are rounded to whole numbers by the
 * detector.
 */
public class FaceInfo {
    /** 帧宽 */
    public int frameWidth;
    /** 帧高 */
    public int frameHeight;
    /** 检测时帧的旋转角度 */
    public int rotation;
    /** 帧数据(NV21) */
    public byte[] data;
    /** 人脸数 */
    public int faceNum;
    /** 人脸框左上角x */
    public int left;
    /** 人脸框左上角y */
    public int top;
    /** 人脸框宽 */
    public int width;
    /** 人脸框高 */
    public int height;
    /** 左右转头角度 */
    public int yaw;
    /** 平面内旋转角度 */
    public int roll;
    /** 抬头低头角度 */
    public int pitch;
    /** 模糊度 */
    public int blurness;
    /** 亮度 */
    public int brightness;
    /** 两眼距离(像素) */
    public int eyeDistance;
    /** 活体分数，0到1 */
    public float liveScore;
}
