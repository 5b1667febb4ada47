package hc.mhis.paic.com.essclibrary.c;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具：相机帧转Bitmap、Bitmap转JPEG
 */
public class BitmapHelper {
    /** JPEG压缩质量 */
    private static final int JPEG_QUALITY = 90;

    /**
     * Turns an NV21 camera frame into an upright bitmap: the frame is encoded as JPEG, decoded and
     * rotated clockwise by rotation degrees. Returns null when the frame cannot be decoded.
     */
    public static Bitmap getBitmap(byte[] nv21, int width, int height, int rotation) {
        YuvImage yuvImage = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        yuvImage.compressToJpeg(new Rect(0, 0, width, height), JPEG_QUALITY, out);
        byte[] jpeg = out.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null || rotation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * JPEG bytes of the bitmap, the format the photo check declares.
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return out.toByteArray();
    }
}
