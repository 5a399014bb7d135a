package com.jalrilio.applock.util;

import android.content.Context;

/**
 * Logs an uncaught exception of any thread, then hands it on to the handler that was installed
 * before (the system's, or a crash reporter's).
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "MyCrashHandler";
    private static MyCrashHandler sInstance;

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static synchronized MyCrashHandler getInstance() {
        if (sInstance == null) {
            sInstance = new MyCrashHandler();
        }
        return sInstance;
    }

    public void register(Context context) {
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogWrapper.e(TAG, "Uncaught in " + thread.getName() + ": " + android.util.Log.getStackTraceString(ex));
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
