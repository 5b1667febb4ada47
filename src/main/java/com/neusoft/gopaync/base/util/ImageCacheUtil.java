/*
 * Empties the image cache, through the shared image loader when it has been set up, or otherwise
 * by deleting files in the app cache directory directly.
 */
package com.neusoft.gopaync.base.util;

import android.content.Context;

import com.neusoft.gopaync.core.util.AppDirUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 图片缓存清理
 */
public class ImageCacheUtil {

    /**
     * 清空图片加载器的内存缓存和磁盘缓存（应用缓存目录，见 BaseApplication.initImageLoader）。
     */
    public static void cleanImageCache(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (imageLoader.isInited()) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        } else {
            // Without an initialised loader, only plain files directly inside the cache directory
            // are deleted, and subdirectories and their contents stay. listFiles gives null when
            // the directory cannot be read, so nothing is deleted then.
            File[] files = AppDirUtils.getAppCachePath(context).listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        file.delete();
                    }
                }
            }
        }
    }
}
