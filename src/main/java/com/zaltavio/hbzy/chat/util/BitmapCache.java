package com.zaltavio.hbzy.chat.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 内存中的图片缓存，以文件路径为键
 */
public class BitmapCache {

    private static final BitmapCache instance = new BitmapCache();

    /**
     * The budget is one eighth of the max heap, counted in bytes because sizeOf returns bytes. For
     * example, a 256 MB heap gives 32 MB.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static BitmapCache getInstance() {
        return instance;
    }

    public Bitmap get(String path) {
        // null when the path was never put or has been evicted.
        return cache.get(path);
    }

    public void put(String path, Bitmap bitmap) {
        cache.put(path, bitmap);
    }
}
