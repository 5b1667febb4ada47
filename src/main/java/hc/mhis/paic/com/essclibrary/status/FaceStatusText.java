/*
 * Maps detector tip and result codes to the Chinese prompt shown in blinkTipView, with 1008 and
 * 1009 sharing one text.
 */
package hc.mhis.paic.com.essclibrary.status;

public class FaceStatusText {
    public static String getDescription(int code) {
        switch (code) {
            case 1016:
                return "未检测到人脸";
            case 1017:
                return "存在多人脸";
            case 1018:
                return "存在换脸攻击";
            case 1006:
                return "人脸太偏左";
            case 1007:
                return "人脸太偏右";
            case 1004:
                return "人脸太靠右";
            case 1005:
                return "人脸太靠左";
            case 1013:
                return "人脸太靠近";
            case 1014:
                return "人脸太靠远";
            case 1001:
                return "人脸检测中";
            case 3001:
                return "活体";
            case 1012:
                return "图像太模糊了";
            case 1010:
                return "光线太暗了";
            case 1011:
                return "光线太亮了";
            case 1008:
            case 1009:
                return "请平视手机屏幕";
            case 3002:
                return "非活体";
        }
        // Any code not listed, including 0 or negatives, gives an empty string, which clears the
        // tip where it is shown.
        return "";
    }
}
