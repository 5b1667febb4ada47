/*
 * Stand-in for pdfviewpager's PDFViewPager (es.voghdev.pdfviewpager:library, not served by any
 * registry): a ViewPager showing one page of a local PDF file per screen, rendered by the
 * platform's android.graphics.pdf.PdfRenderer through PDFPagerAdapter. The owner closes the
 * adapter when done.
 */
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.support.v4.view.ViewPager;

import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

public class PDFViewPager extends ViewPager {

    /** Shows the PDF at pdfPath (a local file path). */
    public PDFViewPager(Context context, String pdfPath) {
        super(context);
        setAdapter(new PDFPagerAdapter(context, pdfPath));
    }
}
