package com.jalrilio.applock.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helper that suppresses toasts shown within a short gap of the previous one
 *
 */
public class ZToast {

    private ZToast() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Shared by both show overloads, so text toasts and resource-id toasts throttle each other.
     */
    private static long lastShowTime;
    private static final int showGap = 3000;
    /**
     * Global switch: while false, no toast is shown at all.
     */
    public static boolean isShowing = true;

    /** Show a short time Toast */
    public static void showShort(final Context context, final CharSequence message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    /** Show a short time Toast */
    public static void showShort(final Context context, final int message) {

        show(context, message, Toast.LENGTH_SHORT);
    }

    /** Show a long time Toast */
    public static void showLong(final Context context, final CharSequence message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    /** Show a long time Toast */
    public static void showLong(final Context context, final int message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    private static void show(final Context context, final CharSequence message, final int duration){

        long current = System.currentTimeMillis();

        // Uses a strict comparison, so a call exactly 3000 ms after the last shown toast is
        // dropped. Dropped calls leave lastShowTime unchanged, so the gap always counts from the
        // last toast actually shown.
        if (isShowing && current - lastShowTime > showGap) {
            lastShowTime = current;
            Toast.makeText(context, message, duration).show();
        }

    }

    private static void show(final Context context, final int message, final int duration) {

        long current = System.currentTimeMillis();

        if (isShowing && current - lastShowTime > showGap) {
            lastShowTime = current;
            Toast.makeText(context, message, duration).show();
        }

    }

}
