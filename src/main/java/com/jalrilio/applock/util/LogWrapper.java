package com.jalrilio.applock.util;

import android.util.Log;

import java.util.Arrays;

/**
 * Logs to logcat while {@link Env#DEBUG} is on; errors are always logged. Any object can be the
 * message: arrays of stack frames are printed frame by frame.
 */
public class LogWrapper {

    public static void d(String tag, Object msg) {
        if (Env.DEBUG) {
            Log.d(tag, text(msg));
        }
    }

    public static void i(String tag, Object msg) {
        if (Env.DEBUG) {
            Log.i(tag, text(msg));
        }
    }

    public static void e(String tag, Object msg) {
        Log.e(tag, text(msg));
    }

    private static String text(Object msg) {
        if (msg instanceof Object[]) {
            return Arrays.toString((Object[]) msg);
        }
        return String.valueOf(msg);
    }
}
