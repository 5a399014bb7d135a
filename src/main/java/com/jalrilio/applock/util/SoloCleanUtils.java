package com.jalrilio.applock.util;

import android.app.ActivityManager;
import android.content.Context;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.sharedpref.BasedSharedPref;

import java.util.List;

/**
 * Memory boost: stops the background processes of other apps and reports the free memory as a
 * percent of the total.
 */
public class SoloCleanUtils {

    /**
     * A boost is due when the last one (TIME_LAST_CLEAN) is an hour old or more.
     */
    public static boolean isCleanTime() {
        long lastClean = BasedSharedPref.getInstance(LockApplication.getAppContext())
                .getLongPref(BasedSharedPref.TIME_LAST_CLEAN, 0);
        return Utils.pastOneHour(lastClean);
    }

    /**
     * Kills the background processes of other packages, then returns the available memory in
     * percent of the total (0..100), or -1 when the system gives no memory figures.
     */
    public static int getFreePercent(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
                        || process.pkgList == null) {
                    continue;
                }
                for (String pkg : process.pkgList) {
                    if (!context.getPackageName().equals(pkg)) {
                        am.killBackgroundProcesses(pkg);
                    }
                }
            }
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        if (memoryInfo.totalMem <= 0) {
            return -1;
        }
        return (int) (memoryInfo.availMem * 100 / memoryInfo.totalMem);
    }

    /**
     * The size of the given percent of the total memory, as text ("512.00 MB").
     */
    public static String getFreeMem(float percent) {
        Context context = LockApplication.getAppContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        return Utils.formatBytes(context, memoryInfo.totalMem * percent / 100);
    }
}
