package com.mivorio.dev811354.app940118;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * Memory cache of the decoded photos and thumbnails, keyed by asset path, that drops the least
 * recently used ones past an eighth of the heap.
 */
public final class ImageCache {
    private static ImageCache instance;

    private final LruCache<String, BitmapDrawable> memoryCache;

    private ImageCache() {
        int maxKilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, BitmapDrawable>(maxKilobytes) {
            @Override
            protected int sizeOf(String key, BitmapDrawable drawable) {
                return drawable.getBitmap().getByteCount() / 1024;
            }
        };
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * Returns the cached drawable for key; otherwise starts task, which caches and shows it later,
     * and returns null.
     */
    public BitmapDrawable getDrawable(String key, ImageLoadTask task) {
        BitmapDrawable drawable = memoryCache.get(key);
        if (drawable == null) {
            task.start();
        }
        return drawable;
    }

    void put(String key, BitmapDrawable drawable) {
        memoryCache.put(key, drawable);
    }
}
