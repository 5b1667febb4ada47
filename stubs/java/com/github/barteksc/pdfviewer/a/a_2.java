/*
 * Stand-in for android-pdf-viewer's draw listener (com.github.barteksc.pdfviewer, not served by
 * any registry; kept under the obfuscated name the app uses). PDFView calls it after drawing the
 * shown page, with the page's drawn size in px and its 0-based index.
 */
package com.github.barteksc.pdfviewer.a;

import android.graphics.Canvas;

public interface a_2 {
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
