/*
 * Stand-in for android-pdf-viewer's PDFView (com.github.barteksc:android-pdf-viewer, not served
 * by any registry), written from the app's callers. It shows one page of a local PDF file at a
 * time, rendered by the platform's android.graphics.pdf.PdfRenderer to the view's width on a white
 * background; with swiping enabled, a swipe left or up shows the next page and right or down the
 * previous one. Set up with fromFile(file)...load(); the listeners get load complete, page
 * changes and each drawn page. Pages are counted from 0. A file that can't be opened as a PDF
 * leaves the view empty and calls no listener. Annotation rendering is taken and kept; the
 * platform renderer draws the page's annotations as it does.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.a.a_2;
import com.github.barteksc.pdfviewer.a.c_2;
import com.github.barteksc.pdfviewer.a.d_2;

import java.io.File;
import java.io.IOException;

public class PDFView extends View {
    private static final String TAG = "PDFView";

    private ParcelFileDescriptor fileDescriptor;
    private PdfRenderer renderer;
    private int pageCount;
    private int currentPage;
    private Bitmap pageBitmap;

    private a_2 onDrawListener;
    private d_2 onPageChangeListener;
    private boolean swipeEnabled = true;

    private float downX;
    private float downY;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    /** Starts setting up the display of file; nothing is shown until load(). */
    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Shows page (0-based, clamped to the document) and reports the change. */
    private void jumpTo(int page) {
        if (renderer == null || pageCount == 0) {
            return;
        }
        int target = Math.max(0, Math.min(pageCount - 1, page));
        if (target == currentPage && pageBitmap != null) {
            return;
        }
        currentPage = target;
        renderCurrentPage();
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(currentPage, pageCount);
        }
    }

    /** Closes the document and frees the rendered page. */
    private void recycle() {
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
        pageBitmap = null;
        pageCount = 0;
        invalidate();
    }

    private void open(Configurator config) {
        recycle();
        onDrawListener = config.onDrawListener;
        onPageChangeListener = config.onPageChangeListener;
        swipeEnabled = config.swipeEnabled;
        try {
            fileDescriptor = ParcelFileDescriptor.open(config.file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(fileDescriptor);
        } catch (IOException | RuntimeException | LinkageError e) {
            // LinkageError: a runtime whose libcore lacks what the platform renderer calls.
            Log.e(TAG, "can't open PDF " + config.file, e);
            recycle();
            return;
        }
        pageCount = renderer.getPageCount();
        if (config.onLoadListener != null) {
            config.onLoadListener.loadComplete(pageCount);
        }
        currentPage = -1;
        jumpTo(config.defaultPage);
    }

    private void renderCurrentPage() {
        if (renderer == null || currentPage < 0 || currentPage >= pageCount) {
            return;
        }
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        PdfRenderer.Page page = renderer.openPage(currentPage);
        try {
            int height = Math.max(1, Math.round((float) width * page.getHeight() / page.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            pageBitmap = bitmap;
        } finally {
            page.close();
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw && pageBitmap != null) {
            renderCurrentPage();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageBitmap == null) {
            return;
        }
        float scale = Math.min((float) getWidth() / pageBitmap.getWidth(),
                (float) getHeight() / pageBitmap.getHeight());
        if (scale <= 0) {
            return;
        }
        float pageWidth = pageBitmap.getWidth() * scale;
        float pageHeight = pageBitmap.getHeight() * scale;
        int save = canvas.save();
        canvas.translate((getWidth() - pageWidth) / 2f, (getHeight() - pageHeight) / 2f);
        canvas.scale(scale, scale);
        canvas.drawBitmap(pageBitmap, 0, 0, null);
        canvas.restoreToCount(save);
        if (onDrawListener != null) {
            onDrawListener.onLayerDrawn(canvas, pageWidth, pageHeight, currentPage);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled || renderer == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                float minSwipe = Math.min(getWidth(), getHeight()) / 5f;
                float d = Math.abs(dx) >= Math.abs(dy) ? dx : dy;
                if (d <= -minSwipe) {
                    jumpTo(currentPage + 1);
                } else if (d >= minSwipe) {
                    jumpTo(currentPage - 1);
                } else {
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    /** Settings for one load of a file; load() opens it and shows the default page. */
    public class Configurator {
        private final File file;
        private int defaultPage;
        private a_2 onDrawListener;
        private c_2 onLoadListener;
        private d_2 onPageChangeListener;
        private boolean swipeEnabled = true;
        private boolean annotationRendering;

        private Configurator(File file) {
            this.file = file;
        }

        /** First page shown, 0-based; clamped to the document. */
        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(d_2 listener) {
            this.onPageChangeListener = listener;
            return this;
        }

        public Configurator onLoad(c_2 listener) {
            this.onLoadListener = listener;
            return this;
        }

        public Configurator onDraw(a_2 listener) {
            this.onDrawListener = listener;
            return this;
        }

        public Configurator enableSwipe(boolean enabled) {
            this.swipeEnabled = enabled;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enabled) {
            this.annotationRendering = enabled;
            return this;
        }

        public void load() {
            open(this);
        }
    }
}
