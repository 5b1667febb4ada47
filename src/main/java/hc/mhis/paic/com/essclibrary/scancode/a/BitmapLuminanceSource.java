package hc.mhis.paic.com.essclibrary.scancode.a;

import android.graphics.Bitmap;

import com.barcode.core.LuminanceBase;

/**
 * Builds one byte per pixel from an ARGB bitmap.
 */
public class BitmapLuminanceSource extends LuminanceBase {

    private byte bitmapPixels[];

    public BitmapLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());

        int[] data = new int[bitmap.getWidth() * bitmap.getHeight()];
        this.bitmapPixels = new byte[bitmap.getWidth() * bitmap.getHeight()];

        bitmap.getPixels(data, 0, getWidth(), 0, 0, getWidth(), getHeight());

        // The (byte) cast keeps only the low 8 bits of each ARGB int, which is the blue channel.
        // For example, 0xFF336699 becomes 0x99.
        for (int i = 0; i < data.length; i++) {
            this.bitmapPixels[i] = (byte) data[i];
        }
    }

    @Override
    public byte[] getMatrix() {
        return bitmapPixels;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        System.arraycopy(bitmapPixels, y * getWidth(), row, 0, getWidth());
        return row;
    }
}
