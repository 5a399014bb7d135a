/*
 * Builds the list of wallpaper images the app can offer and the directory paths where wallpaper
 * files are stored. The list starts with two bundled asset URIs, followed by every
 * "background_"-prefixed file in two app-private folders. Each path helper creates its directory
 * if it is missing before returning it. Download paths go to external storage when it is mounted
 * and fall back to the app data folder otherwise. manageOldCacheFile starts background threads
 * that clear an old external folder and move prefixed files between these directories.
 */
package com.jalrilio.applock.util;

import android.content.Context;
import android.os.Environment;

import com.jalrilio.applock.AppConfig;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class WallpaperFileUtils {

    private static final String TAG = WallpaperFileUtils.class.getSimpleName();

    public static final String BKG_PREFIX = "background_";
    private static final String DIY_LOCKER_WALLPAPER_DIRECTORY = "catch";
    public static final String DIY_LOCKER_WALLPAPER_PATH = AppConfig.MAIN_SDCARD_LOCATION + DIY_LOCKER_WALLPAPER_DIRECTORY + File.separator;

    /**
     * Clears the caller's list and refills it in place, so any earlier contents are lost. The two
     * asset entries always come first, so the returned size is at least 2 even when both folders
     * are empty.
     */
    public static int initFileList(final ArrayList<String> fileList, Context context) {
        fileList.clear();
        fileList.add("file:///android_asset/wallpaper/solid_color.png");
        fileList.add("file:///android_asset/wallpaper/default_wallpaper.png");
        fileList.addAll(getSmallBackgroundFileList(context));
        fileList.addAll(getBackgroundFileList(context));
        return fileList.size();
    }

    public static ArrayList<String> getSmallBackgroundFileList(Context context) {
        ArrayList<String> result = new ArrayList<>();
        String filePath = getSmallBackgroundPath(context);
        File file = new File(filePath);
        // filePath already ends in a separator, so appending a bare file name below gives a full
        // path.
        if (file != null && file.exists()) {
            // Only names starting with BKG_PREFIX are kept; File.list gives no ordering guarantee,
            // so the result order may differ between calls.
            String[] fnames = file.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.startsWith(BKG_PREFIX);
                }
            });
            // File.list returns null when the path is not a readable directory, which leaves the
            // result empty.
            if (fnames != null) {
                for (int i = 0; i < fnames.length; i++) {
                    result.add(filePath + fnames[i]);
                }
            }
        }
        return result;
    }

    /**
     * Works the same way as getSmallBackgroundFileList, but over the "background" data folder
     * instead of "background_small".
     */
    public static ArrayList<String> getBackgroundFileList(Context context) {
        ArrayList<String> result = new ArrayList<>();
        String pathName = getCropBackgroundPath(context);
        File dir = new File(pathName);
        if (dir != null && dir.exists()) {
            String[] fnames = dir.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.startsWith(BKG_PREFIX);
                }
            });
            if (fnames != null) {
                for (int i = 0; i < fnames.length; i++) {
                    result.add(pathName + fnames[i]);
                }
            }
        }
        return result;
    }

    public static String getDownloadWallpaperFile(Context context, String imageUrl) {
        return getDownloadBackgroundPath(context) + getDownloadFileName(imageUrl);
    }

    public static String getSmallDownloadWallpaperFile(Context context, String imageUrl) {
        return getSmallBackgroundPath(context) + getDownloadFileName(imageUrl);
    }

    public static String getCropBackgroundFile(Context context) {
        return getDownloadBackgroundPath(context) + getCropBackgroundFileName();
    }

    public static String getCropBackgroundFile(Context context, String fileName) {
        return getDownloadBackgroundPath(context) + fileName;
    }

    public static String getSmallCropBackgroundFile(Context context, String fileName){
        return getSmallBackgroundPath(context) + fileName;
    }

    /**
     * Keeps the text after the last '/' and prefixes it, e.g. ".../img/pic.jpg" gives
     * "background_pic.jpg". With no '/', lastIndexOf returns -1, so the whole string is kept.
     */
    private static String getDownloadFileName(String src) {
        return BKG_PREFIX + src.substring(src.lastIndexOf("/") + 1).trim();
    }

    /**
     * The timestamp has one-second resolution, so two calls within the same second produce the
     * same name.
     */
    public static String getCropBackgroundFileName() {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss",
                Locale.US);
        Date date = new Date();

        return BKG_PREFIX + dateFormat.format(date)
                + ".jpg";
    }

    public static String getDownloadBackgroundPath(Context context) {
        String filePath;
        // When external storage is mounted, the path is a fixed subfolder under "download" on
        // external storage. Otherwise it is "download/" inside the private "background" folder.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            filePath = Environment.getExternalStorageDirectory()
                    + AppConfig.MAIN_SDCARD_LOCATION + "download"
                    + File.separator + "Solo_AppLock" + File.separator;
            File fileDirectory = new File(filePath);
            if (!fileDirectory.exists()) {
                fileDirectory.mkdirs();
            }
        } else {
            filePath = getCropBackgroundPath(context) + "download"
                    + File.separator;

            File fileDirectory = new File(filePath);
            if (!fileDirectory.exists()) {
                fileDirectory.mkdirs();
            }
        }
        return filePath;
    }

    /**
     * When storage is not mounted, this returns exactly getCropBackgroundPath; manageOldCacheFile
     * compares against that string to skip the move.
     */
    public static String getSmallDownloadBackgroundPath(Context context){
        String filePath;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            filePath = Environment.getExternalStorageDirectory()
                    + AppConfig.MAIN_SDCARD_LOCATION + "download"
                    + File.separator + "wallpaper_small" + File.separator;
            File fileDirectory = new File(filePath);
            if (!fileDirectory.exists()) {
                fileDirectory.mkdirs();
            }
        } else {
            filePath = getCropBackgroundPath(context);
        }
        return filePath;
    }


    /**
     * Builds "<dataDir>/background/" and creates it if it is missing. getBackgroundFileList reads
     * this folder, and the offline download path nests under it.
     */
    public static String getCropBackgroundPath(Context context) {
        String filePath =
                context.getApplicationInfo().dataDir + File.separator + "background"
                        + File.separator;
        File fileDirectory = new File(filePath);
        if (!fileDirectory.exists()) {
            fileDirectory.mkdirs();
        }

        return filePath;
    }

    public static String getSmallBackgroundPath(Context context){
        String filePath =
                context.getApplicationInfo().dataDir + File.separator + "background_small"
                        + File.separator;
        File fileDirectory = new File(filePath);
        if (!fileDirectory.exists()) {
            fileDirectory.mkdirs();
        }

        return filePath;
    }


    /**
     * Starts three independent threads with no ordering between them. Each thread swallows its own
     * exceptions, so a failure in one does not stop the others or reach the caller.
     */
    public static void manageOldCacheFile(final Context context) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String dir = getOldCacheDir(context, DIY_LOCKER_WALLPAPER_PATH);
                    FileUtils.deletefile(dir);
                } catch (Exception e) {
                }
            }
        }).start();

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String smallSrc = getSmallDownloadBackgroundPath(context);
                    // The paths are equal only when storage is unmounted, which avoids moving
                    // files from the crop folder into the small folder.
                    if (!smallSrc.equals(getCropBackgroundPath(context))) {
                        FileUtils.copyAndDelete(smallSrc, getSmallBackgroundPath(context), BKG_PREFIX);
                    }
                } catch (Exception e) {
                }
            }
        }).start();

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    FileUtils.copyAndDelete(getCropBackgroundPath(context), getDownloadBackgroundPath(context), BKG_PREFIX);
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * With external storage mounted, path is appended to the storage root and the directory is
     * created. Otherwise path is ignored and the app cache directory is returned, so the delete in
     * manageOldCacheFile then targets the cache directory.
     */
    public static String getOldCacheDir(Context context, String path) {
        String cacheDirPath = "";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            cacheDirPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + path;
            File cacheDir = new File(cacheDirPath);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
        } else {
            cacheDirPath = context.getCacheDir().getAbsolutePath();
        }
        return cacheDirPath;
    }
}
