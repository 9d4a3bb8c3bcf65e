package com.lansara.hercmobileapp.photobook.ui;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

/**
 * LRU cache of bitmaps with sizes measured in KB; the default budget is an eighth of the maximum
 * heap, for example 256 MB gives 32768 KB.
 */
public class BitmapCache extends LruCache<String, Bitmap> {
    public BitmapCache() {
        this(defaultCacheSize());
    }

    public BitmapCache(int i) {
        super(i);
    }

    public static int defaultCacheSize() {
        return (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
    }

    /**
     * Size of the entry in KB: a 1000×1000 ARGB_8888 bitmap has 4000 row bytes × 1000 rows / 1024,
     * which is 3906.
     */
    @Override
    protected int sizeOf(String str, Bitmap bitmap) {
        return (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
    }

    /**
     * The cached bitmap for a URL, or null; other names the screens use for get().
     */
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    public Bitmap getCachedImage(String url) {
        return get(url);
    }

    // Drops every cached bitmap.
    public void clear() {
        evictAll();
    }
}
