package com.jalrilio.applock.util;

import android.content.Context;

import java.io.File;

/**
 * Wipes the app's own data (caches, databases, preferences, files) where the system call that
 * clears it is missing (before KitKat).
 */
public class DataCleanManager {

    /** Clears the app's data folders. */
    public static void cleanApplicationData(Context context) {
        String dataDir = context.getApplicationInfo().dataDir;
        deleteContents(context.getCacheDir());
        deleteContents(new File(dataDir, "databases"));
        deleteContents(new File(dataDir, "shared_prefs"));
        deleteContents(context.getFilesDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
