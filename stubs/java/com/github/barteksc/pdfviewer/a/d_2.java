/*
 * Stand-in for android-pdf-viewer's page-change listener (com.github.barteksc.pdfviewer, not
 * served by any registry; kept under the obfuscated name the app uses). PDFView calls it when the
 * shown page changes (and for the first page after loading), with the 0-based page index and the
 * page count.
 */
package com.github.barteksc.pdfviewer.a;

public interface d_2 {
    void onPageChanged(int page, int pageCount);
}
