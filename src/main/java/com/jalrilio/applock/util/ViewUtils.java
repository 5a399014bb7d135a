package com.jalrilio.applock.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.jalrilio.applock.cache.BitmapCacheManager;

/**
 * View helpers.
 */
public class ViewUtils {

    /**
     * Loads the wallpaper file at path at screen size into the memory cache (keyed by the path) and
     * shows it in target, blurred when asked. Nothing is shown when the file can't be decoded.
     */
    public static void loadViewBlurWallpaper(Activity activity, boolean blur, String path, ImageView target) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        BitmapCacheManager cache = BitmapCacheManager.getInstance(activity);
        cache.loadBitmap(activity, path, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = cache.getBitmapFromMemCache(path);
        if (bitmap != null) {
            target.setImageBitmap(blur ? ImageUtils.BoxBlurFilter(bitmap) : bitmap);
        }
    }

    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable drawable) {
        view.setBackgroundDrawable(drawable);
    }
}
