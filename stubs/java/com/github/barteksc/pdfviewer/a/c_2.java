/*
 * Stand-in for android-pdf-viewer's load-complete listener (com.github.barteksc.pdfviewer, not
 * served by any registry; kept under the obfuscated name the app uses). PDFView calls it once the
 * document has opened, with its number of pages.
 */
package com.github.barteksc.pdfviewer.a;

public interface c_2 {
    void loadComplete(int nbPages);
}
