package com.neusoft.gopaync.function.doctor.data;

/**
 * 与 ImageCache 相同的 Volley 内存图片缓存（部分列表以此名称使用）。
 */
public class BitmapCache extends ImageCache {
}
