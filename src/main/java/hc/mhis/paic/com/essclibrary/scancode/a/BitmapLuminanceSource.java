/*
 * Converts a Bitmap once, in the constructor, into a row-major array holding one luminance byte
 * per pixel for the barcode core; getMatrix and getRow then serve from that array.
 */
package hc.mhis.paic.com.essclibrary.scancode.a;

import android.graphics.Bitmap;

import com.barcode.core.LuminanceBase;

public class BitmapLuminanceSource extends LuminanceBase {

    private byte bitmapPixels[];

    public BitmapLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());

        int[] data = new int[bitmap.getWidth() * bitmap.getHeight()];
        this.bitmapPixels = new byte[bitmap.getWidth() * bitmap.getHeight()];

        bitmap.getPixels(data, 0, getWidth(), 0, 0, getWidth(), getHeight());

        // Each ARGB int is reduced to one luminance byte weighted toward green: (R + 2G + B) / 4.
        // For example, 0xFF336699 becomes 0x66.
        for (int i = 0; i < data.length; i++) {
            this.bitmapPixels[i] = (byte) ((((data[i] >> 16) & 0xff) + 2 * ((data[i] >> 8) & 0xff) + (data[i] & 0xff)) / 4);
        }
    }

    @Override
    public byte[] getMatrix() {
        // Returns the internal array itself, so callers that write into it change this source's
        // data.
        return bitmapPixels;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        // Row y starts at offset y * width; for example, width 640 and y 2 start at index 1280.
        // The row argument must be non-null and at least width bytes long.
        System.arraycopy(bitmapPixels, y * getWidth(), row, 0, getWidth());
        return row;
    }
}
