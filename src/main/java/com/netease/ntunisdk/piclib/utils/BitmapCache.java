/*
 * Keeps one process-wide LRU cache of bitmaps keyed by tag, sized in bytes to an eighth of the
 * app's memory class. getBitmapCache creates it lazily from the application context. release
 * empties it and lets the next getBitmapCache call build a fresh one.
 */
package com.netease.ntunisdk.piclib.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The video frames that the album has shown, by request tag, in an eighth of the app's memory.
 */
public class BitmapCache {

    private static BitmapCache bitmapCache;

    private final LruCache<String, Bitmap> cache;

    private BitmapCache(Context context) {
        int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // The budget is in bytes, like sizeOf, so a 256 MB memory class gives a 32 MB cache.
        cache = new LruCache<String, Bitmap>(memoryClass * 1024 * 1024 / 8) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static synchronized BitmapCache getBitmapCache(Context context) {
        if (bitmapCache == null) {
            // The application context is kept instead of the caller's, so the static instance does
            // not hold a passed-in activity.
            bitmapCache = new BitmapCache(context.getApplicationContext());
        }
        return bitmapCache;
    }

    public Bitmap get(String tag) {
        return cache.get(tag);
    }

    public void addBitmap(String tag, Bitmap bitmap) {
        cache.put(tag, bitmap);
    }

    public void release() {
        cache.evictAll();
        synchronized (BitmapCache.class) {
            // Clears the static only if it still refers to this instance, so releasing an old
            // cache leaves a newer one in place.
            if (bitmapCache == this) {
                bitmapCache = null;
            }
        }
    }
}
