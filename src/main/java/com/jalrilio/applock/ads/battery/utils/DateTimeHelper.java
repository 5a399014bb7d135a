/*
 * Reads the current clock through a fresh Calendar on each call and formats it for the lock screen
 * in the default time zone. Separate getters take separate snapshots, so an hour and a minute read
 * by two calls can straddle a minute boundary.
 */
package com.jalrilio.applock.ads.battery.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.jalrilio.applock.R;
import com.jalrilio.applock.util.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeHelper {


    /**
     * Pattern gives 24-hour time then month/day, for example 14:05 on the ninth of March becomes
     * "14:05 03/09".
     */
    public static String getCurrentTimeWithFormat(Context mContext) {
        Calendar c = Calendar.getInstance();
        Date currentdate = c.getTime();
        SimpleDateFormat df = new SimpleDateFormat("HH:mm MM/dd");
        return df.format(currentdate);
    }

    public static boolean is24HourFormat(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    /**
     * The 12-hour pattern has no AM/PM marker, so 14:05 becomes "02:05"; isAm supplies that half
     * separately.
     */
    public static String getCurrentTimeWithFormat(boolean is24HourFormat) {
        Calendar c = Calendar.getInstance();
        Date currentdate = c.getTime();
        SimpleDateFormat df = new SimpleDateFormat(is24HourFormat ? "HH:mm" : "hh:mm");
        return df.format(currentdate);
    }

    /**
     * HOUR_OF_DAY runs 0 to 23, so hours 0 to 11 count as morning and 12 onward as afternoon.
     */
    public static boolean isAm() {
        int hour = getCurrentHour();
        if (hour > 11) {
            return false;
        } else {
            return true;
        }
    }

    public static int getCurrentYear() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR);
    }

    public static int getCurrentHour() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.HOUR_OF_DAY);
    }

    public static int getCurrentMinute() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.MINUTE);
    }

    public static String getCurrentDate(Context mContext) {
        Calendar c = Calendar.getInstance();
        // Calendar months start at 0, hence the +1.
        int month = c.get(Calendar.MONTH) + 1;
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        String monthStr;
        // Both parts are padded to two digits, so month 3 and day 9 become "03" and "09".
        if (month > 9) {
            monthStr = "" + month;
        } else {
            monthStr = "0" + month;
        }

        String dayStr;
        if (dayOfMonth > 9) {
            dayStr = "" + dayOfMonth;
        } else {
            dayStr = "0" + dayOfMonth;
        }

        String dateStr;

        // A Portuguese locale gets day first in the date resource; every other language gets month
        // first.
        if (DeviceUtils.getLocaleLanguage(mContext).equalsIgnoreCase("PT"))
            dateStr = mContext.getString(R.string.date,dayStr,monthStr);
        else
            dateStr = mContext.getString(R.string.date,monthStr,dayStr);

        return dateStr;
    }

    public static String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Unpadded month.day.year, so month 3 and day 9 give "3.9." followed by the year.
        return month + "." + day + "." + year;
    }
}
