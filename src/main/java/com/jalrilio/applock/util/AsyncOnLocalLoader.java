package com.jalrilio.applock.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.jalrilio.applock.LockApplication;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the preview pictures of installed theme packages off the main thread and keeps them in a
 * soft cache keyed by package and preview type.
 */
public class AsyncOnLocalLoader {

    public interface ImageCallback {
        void imageLoaded(Bitmap bitmap, String packageName);
    }

    private final Map<String, SoftReference<Bitmap>> mCache = new HashMap<String, SoftReference<Bitmap>>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns the cached preview of picType (a ThemeResourcesUtils.PREVIEW_* value) for the package,
     * or null; then the preview is loaded on the worker thread and handed to the callback on the
     * main thread (null when the package has none).
     */
    public Bitmap loadBitmap(final int picType, final String packageName, final Context context,
                             final ImageCallback callback) {
        synchronized (mCache) {
            SoftReference<Bitmap> ref = mCache.get(packageName + ":" + picType);
            if (ref != null && ref.get() != null) {
                return ref.get();
            }
        }
        LockApplication.sWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    Context themeContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
                    int id = ThemeResourcesUtils.getInstalledPreviewIds(themeContext, packageName, picType);
                    if (id != 0) {
                        bitmap = BitmapFactory.decodeResource(themeContext.getResources(), id);
                    }
                } catch (Exception e) {
                    LogWrapper.e("AsyncOnLocalLoader", e);
                }
                if (bitmap != null) {
                    synchronized (mCache) {
                        mCache.put(packageName + ":" + picType, new SoftReference<Bitmap>(bitmap));
                    }
                }
                final Bitmap loaded = bitmap;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.imageLoaded(loaded, packageName);
                    }
                });
            }
        });
        return null;
    }
}
