package com.jalrilio.applock.wallpaper.presenter;

import android.graphics.Bitmap;

/**
 * All callbacks arrive on the main thread: load results from Glide, apply results from
 * AsyncTask.onPostExecute.
 */
public interface OnLoadShuffleListener {
    /**
     * load shuffle wallpaper success
     *
     * @param bmp shuffle wallpaper bitmap
     */
    void onLoadShuffleSuccess(Bitmap bmp);

    /**
     * load shuffle wallpaper error
     *
     * @param e error
     */
    void onLoadShuffleError(Exception e);

    /**
     * apply shuffle wallpaper success
     */
    void onApplyShuffleSuccess();

    /**
     * apply shuffle wallpaper error
     */
    void onApplyShuffleFailed();
}
