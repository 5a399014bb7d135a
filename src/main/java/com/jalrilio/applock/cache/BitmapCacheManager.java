package com.jalrilio.applock.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.jalrilio.applock.util.ComUtils;

/**
 * Memory cache of decoded bitmaps, keyed by file path or by a drawable id written as text, bounded
 * by an eighth of the heap.
 */
public class BitmapCacheManager {

    private static BitmapCacheManager sInstance;

    private final Context mContext;
    private final LruCache<String, Bitmap> mMemoryCache;

    public static synchronized BitmapCacheManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BitmapCacheManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private BitmapCacheManager(Context context) {
        mContext = context;
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mMemoryCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return key == null ? null : mMemoryCache.get(key);
    }

    public Bitmap removeBitmapFromMemCache(String key) {
        return key == null ? null : mMemoryCache.remove(key);
    }

    /**
     * Decodes the file at path to about width x height and caches it under the path. A missing or
     * unreadable file caches nothing.
     */
    public void loadBitmap(Context context, String path, int width, int height) {
        if (path == null) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = ComUtils.calculateInSampleSize(options, width, height, false);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            mMemoryCache.put(path, bitmap);
        }
    }

    /**
     * Shows the drawable whose id is the given key in the view, decoded to about width x height and
     * cached under the key.
     */
    public void loadBitmap(String key, ImageView imageView, int width, int height) {
        Bitmap bitmap = getBitmapFromMemCache(key);
        if (bitmap == null) {
            int resId = Integer.parseInt(key);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(mContext.getResources(), resId, options);
            options.inSampleSize = ComUtils.calculateInSampleSize(options, width, height, false);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId, options);
            if (bitmap != null) {
                mMemoryCache.put(key, bitmap);
            }
        }
        imageView.setImageBitmap(bitmap);
    }

    /** Scales a bitmap to exactly width x height. */
    public static Bitmap zoomImg(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
