/*
 * Turns a battery-changed intent and the current level into a rough seconds-to-full estimate and
 * then into a localized sentence. getFullChargeTime gives -1 when the plug extra is 0, and
 * getBatteryFullTimeStr maps that -1 to a null result. For AC and USB, the per-level time comes
 * from the elapsed realtime plus a fixed offset, divided by the level plus another offset. The
 * remaining levels up to the intent's scale are multiplied by that per-level time.
 */
package com.jalrilio.applock.ads.battery.utils;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;

import com.jalrilio.applock.R;

public class BatteryUtils {
    /**
     * EXTRA_PLUGGED is 0 when the device runs on battery, so this case means no charger.
     */
    private static final int BATTERY_PLUGGED_OTHER = 0;

    /**
     * Offsets added to the level and to the uptime before dividing; the USB time offset is larger
     * than the AC one, so USB gives a longer estimate for the same level.
     */
    private static long USB_ON_GAP = 50;
    private static long USB_ON_TIME = 12288400;
    private static long AC_ON_GAP = 50;
    private static long AC_ON_TIME = 3967350;

    /**
     * Example for AC with level 60, scale 100 and 1000 s uptime: levelGap 110, timeGap 3968350,
     * oneLoss about 36075.9, then 40 levels give 1443036 after the cast and 1443 after dividing by
     * 1000.
     */
    public static long getFullChargeTime(Intent intent, int batteryLevel) {
        long uptime = SystemClock.elapsedRealtime() / 1000;
        long[] prefContent = new long[2];
        long[] constContent = new long[2];
        switch (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)) {
            case BATTERY_PLUGGED_OTHER:
                return -1;
            case BatteryManager.BATTERY_PLUGGED_AC:
                prefContent[0] = (long) batteryLevel;
                prefContent[1] = uptime;
                constContent[0] = AC_ON_GAP;
                constContent[1] = AC_ON_TIME;
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                prefContent[0] = (long) batteryLevel;
                prefContent[1] = uptime;
                constContent[0] = USB_ON_GAP;
                constContent[1] = USB_ON_TIME;
                break;
        }
        long levelGap = prefContent[0] + constContent[0];
        long timeGap = prefContent[1] + constContent[1];
        double oneLoss = 0.0d;
        // The guard keeps the division from running with a zero denominator.
        if (levelGap > 0) {
            oneLoss = ((double) timeGap) / ((double) levelGap);
        }
        int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        // The cast to long applies to the product, so the division by 1000 is integer division and
        // truncates.
        uptime = (long) (((double) (total - batteryLevel)) * oneLoss) / 1000;
        return uptime;
    }

    public static String getBatteryFullTimeStr(Context context, Intent batteryIntent, int batteryLevel) {
        // The estimate is cast to int and treated as seconds below, so -1 from an unplugged intent
        // returns null while every other value yields a string, possibly empty.
        int chargeTime = (int) getFullChargeTime(batteryIntent, batteryLevel);
        String content = null;
        if (chargeTime != -1) {
            content = "";
            // Example: 5000 s becomes 83 minutes, split into hour 1 and minute 23, and takes the
            // combined branch.
            chargeTime /= 60;
            int hour = chargeTime / 60;
            int minute = chargeTime % 60;
            String time;
            if (hour == 0 && minute > 0) {
                time = context.getResources().getQuantityString(R.plurals.battery_full_time_minute, minute, minute);
                content = context.getResources().getString(R.string.battery_full_time_ending_text, time);
            } else if (hour > 0 && minute == 0) {
                time = context.getResources().getQuantityString(R.plurals.battery_full_time_hour, hour, hour);
                content = context.getResources().getString(R.string.battery_full_time_ending_text, time);
            } else if (hour > 0 && minute > 0) {
                String hourTime = context.getResources().getQuantityString(R.plurals.battery_full_time_hour, hour, hour);
                time = context.getResources().getQuantityString(R.plurals.battery_full_time_minute, minute, minute);
                time = hourTime + " " + time;
                content = context.getResources().getString(R.string.battery_full_time_ending_text, time);
            } else if (hour == 0 && minute == 0 && batteryLevel < 100) {
                time = context.getResources().getQuantityString(R.plurals.battery_full_time_minute, 1, 1);
                content = context.getResources().getString(R.string.battery_full_time_ending_text, time);
            }
            // A full battery replaces any time text, whatever the estimate was.
            if (batteryLevel == 100) {
                content = context.getResources().getString(R.string.battery_is_full);
            }
        }
        return content;
    }
}
