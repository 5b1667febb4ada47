/*
 * Stand-in for com.barcode.core.LuminanceBase (a barcode library no registry serves). It is the
 * base of a greyscale image source for barcode decoding; it hands on to ZXing
 * (com.google.zxing:core), so its subclasses feed ZXing's binarizers and readers directly.
 * Subclasses give getRow (one row of luminance bytes) and getMatrix (all rows, row after row).
 */
package com.barcode.core;

import com.google.zxing.LuminanceSource;

public abstract class LuminanceBase extends LuminanceSource {

    protected LuminanceBase(int width, int height) {
        super(width, height);
    }
}
