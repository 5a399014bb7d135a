package com.jalrilio.applock.model;

import android.content.Context;

import com.jalrilio.applock.util.WallpaperFileUtils;

import java.io.File;

/**
 * One online wallpaper, as the wallpaper server lists it.
 */
public class WallPaper {

    public String title;
    public int download;
    public String label;
    public String imageUrl;
    public String downloadRecordUrl;
    public String clickdRecordUrl;

    /** Whether this wallpaper was already downloaded into the app's wallpaper folder. */
    public boolean isDownLoad(Context context) {
        return new File(WallpaperFileUtils.getDownloadWallpaperFile(context, imageUrl)).exists();
    }
}
