/*
 * Bitmap helpers that share no state: one draws a round letter avatar, one decodes a file with
 * subsampling, one re-encodes a bitmap as JPEG at falling quality until it fits a size limit, and
 * one writes a bitmap to a JPEG file. Only generateImgFromChar is static; the other three need an
 * instance.
 */
package com.neusoft.gopaync.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.neusoft.gopaync.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 位图处理：文字头像、按比例读取、压缩、保存。
 */
public class BitmapUtils {

    /** 文字头像边长（dp） */
    private static final int AVATAR_SIZE_DP = 60;

    /**
     * 生成圆形文字头像：主题色圆底，白色文字居中（用于没有照片的医生等）。
     */
    public static Bitmap generateImgFromChar(Context context, String text) {
        // Converts the dp side to pixels, with +0.5f rounding to the nearest pixel; at density 3.0
        // the side is 180 px.
        int size = (int) (AVATAR_SIZE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(context.getResources().getColor(R.color.color_main));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, circlePaint);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(size * 0.45f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting their mean from the center puts
        // the middle of the glyph box on the middle of the circle.
        float baseline = size / 2f - (fm.ascent + fm.descent) / 2f;
        // A null text leaves just the filled circle.
        canvas.drawText(text == null ? "" : text, size / 2f, baseline, textPaint);
        return bitmap;
    }

    /**
     * 按采样率读取图片文件，如 inSampleSize 为 3 时宽高约为原图的 1/3。
     *
     * @return 无法解码时返回 null
     */
    public Bitmap getBitmap(String path, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 按 JPEG 质量逐步压缩（每次降 10，最低 10），直到大小不超过 maxSizeKb KB，返回压缩后的位图。
     *
     * @return bitmap 为 null 时返回 null
     */
    public Bitmap compressBmpFromBmp(Bitmap bitmap, int maxSizeKb) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Sizes are whole KB by integer division, so 200.9 KB passes a 200 KB limit; quality goes
        // 100, 90 … 10, and the loop stops at 10 even if the output is still too large.
        while (out.size() / 1024 > maxSizeKb && quality > 10) {
            quality -= 10;
            // Empties the buffer so the next size check measures only the new encoding.
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] bytes = out.toByteArray();
        // The result is decoded from the JPEG bytes, so it keeps the pixel dimensions and carries
        // the quality loss.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 以 JPEG（质量 100）保存位图，覆盖已有文件。bitmap 为 null 时不写文件。
     */
    public void storeImage(Bitmap bitmap, String path) throws FileNotFoundException {
        if (bitmap == null) {
            return;
        }
        // A path that can't be opened throws FileNotFoundException here, before anything is
        // written.
        FileOutputStream out = new FileOutputStream(new File(path));
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            Logger.e(BitmapUtils.class, e.getMessage());
        } finally {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
