/*
 * Keeps decoded bitmaps in memory for Volley's ImageLoader, keyed by the string ImageLoader
 * passes. Entries are weighed by their byte size, and least recently used bitmaps are dropped once
 * the total passes the limit.
 */
package com.neusoft.gopaync.function.doctor.data;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley ImageLoader 的内存图片缓存，按位图字节数限制在 10MB 以内。
 */
public class ImageCache implements ImageLoader.ImageCache {

    /**
     * 10 * 1024 * 1024 = 10485760 bytes. This is a byte budget, not a count of images.
     */
    private static final int MAX_SIZE = 10 * 1024 * 1024;

    private final LruCache<String, Bitmap> cache;

    public ImageCache() {
        cache = new LruCache<String, Bitmap>(MAX_SIZE) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Weighs each entry in bytes. For example, a 100x100 bitmap at 4 bytes per pixel
                // has 400 row bytes, times 100 rows, giving 40000 bytes.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        // Adding a bitmap may evict older entries so the total stays under MAX_SIZE.
        cache.put(url, bitmap);
    }
}
