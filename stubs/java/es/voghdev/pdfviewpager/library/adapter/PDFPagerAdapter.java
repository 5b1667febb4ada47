/*
 * Stand-in for pdfviewpager's PDFPagerAdapter (es.voghdev.pdfviewpager:library, not served by any
 * registry): pages of a local PDF file rendered by the platform's PdfRenderer, one ImageView per
 * page, as wide as the pager (or the screen before layout) on a white background. A file that
 * can't be opened as a PDF gives no pages. close() releases the renderer and the file; pages shown
 * after that stay blank.
 */
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

public class PDFPagerAdapter extends PagerAdapter {
    private static final String TAG = "PDFPagerAdapter";

    private final Context context;
    private ParcelFileDescriptor fileDescriptor;
    private PdfRenderer renderer;
    private int pageCount;

    public PDFPagerAdapter(Context context, String pdfPath) {
        this.context = context;
        try {
            fileDescriptor = ParcelFileDescriptor.open(new File(pdfPath), ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(fileDescriptor);
            pageCount = renderer.getPageCount();
        } catch (IOException | RuntimeException | LinkageError e) {
            // LinkageError: a runtime whose libcore lacks what the platform renderer calls.
            Log.e(TAG, "can't open PDF " + pdfPath, e);
            close();
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(Color.WHITE);
        Bitmap bitmap = renderPage(position, container.getWidth());
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private Bitmap renderPage(int index, int width) {
        if (renderer == null || index < 0 || index >= renderer.getPageCount()) {
            return null;
        }
        if (width <= 0) {
            width = context.getResources().getDisplayMetrics().widthPixels;
        }
        PdfRenderer.Page page = renderer.openPage(index);
        try {
            int height = Math.max(1, Math.round((float) width * page.getHeight() / page.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        } finally {
            page.close();
        }
    }

    /** Releases the renderer and the file. */
    public void close() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (fileDescriptor != null) {
            try {
                fileDescriptor.close();
            } catch (IOException ignored) {
            }
            fileDescriptor = null;
        }
    }
}
