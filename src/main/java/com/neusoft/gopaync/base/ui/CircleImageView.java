/*
 * Draws the view's drawable as a circle. Each onDraw turns the drawable into a bitmap, builds a
 * matrix that scales and centres it on the circle inside the padding, fills the circle through a
 * shader, and then strokes the ring on top. getBitmap reuses a BitmapDrawable's own bitmap and
 * renders any other drawable into a new one. The two paints and the matrix are fields reused
 * across draws; only the shader is rebuilt each time.
 */
package com.neusoft.gopaync.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image centre-cropped into a circle, with a white ring around it.
 * The ring is 2dp wide until setBorderWidth changes it; 0 draws none.
 */
public class CircleImageView extends ImageView {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private int borderWidth;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This converts 2dp to pixels. The cast truncates, so a density of 1.5 gives 3 and a
        // density of 0.75 gives 1.
        borderWidth = (int) (2 * context.getResources().getDisplayMetrics().density);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = getBitmap(getDrawable());
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || width <= 0 || height <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // The circle fits the smaller padded side. For example, a 200 by 120 content area gives
        // radius 60, centred at (100, 60) past the padding.
        float radius = Math.min(width, height) / 2f;

        // Centre crop: scale the shorter side of the bitmap to the diameter.
        float diameter = radius * 2;
        // Taking the larger ratio makes the bitmap cover the whole circle. For example, a 400 by
        // 200 bitmap in a 120 diameter gives max(0.3, 0.6) = 0.6, so it becomes 240 by 120 and its
        // left and right overflow.
        float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
        shaderMatrix.setScale(scale, scale);
        // This shifts the scaled bitmap so its centre sits on the circle's centre. In the example
        // above, it moves by cx - 120 and cy - 60.
        shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        // CLAMP repeats the edge pixels. Because the covering scale places those edges outside the
        // circle, they are not seen.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);
        canvas.drawCircle(cx, cy, radius, bitmapPaint);

        if (borderWidth > 0) {
            borderPaint.setStrokeWidth(borderWidth);
            // A stroke is centred on its path, so the radius is reduced by half the width to keep
            // the ring inside the circle. With width 4, it is drawn at radius - 2 and covers
            // radius - 4 to radius.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }

    private Bitmap getBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Colour and shape drawables have no size of their own; they are drawn at the view's size.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(getWidth(), 1);
        // The fallback of at least 1 pixel keeps createBitmap, which throws on a zero size,
        // working before the view has been laid out.
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
