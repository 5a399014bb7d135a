/*
 * Schedules two daily wake-up broadcasts through the system AlarmManager, one to
 * UpdateNotificationReceiver at 08:30:10 and one to RestartServiceReceiver at 22:30:10, and can
 * cancel the first. Each method builds an explicit Intent for its receiver with request code 0, so
 * each PendingIntent is identified by its target component. cancelUpdateBroadcast rebuilds that
 * same PendingIntent so the alarm set earlier is matched and removed.
 */
package com.jalrilio.applock.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jalrilio.applock.receiver.RestartServiceReceiver;
import com.jalrilio.applock.receiver.UpdateNotificationReceiver;

import java.util.Calendar;

public class AlarmManagerUtil {

    public static AlarmManager getAlarmManager(Context ctx) {
        return (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
    }

    public static void sendUpdateBroadcast(Context ctx) {
        AlarmManager am = getAlarmManager(ctx);
		Intent i = new Intent(ctx, UpdateNotificationReceiver.class);
		@SuppressWarnings("deprecation")
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				ctx, 0, i, 0);
		// Starts from today's date and overwrites only the time of day, so the first trigger is
		// today at 08:30:10 local time, whatever the current hour is.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, 8);
		calendar.set(Calendar.MINUTE, 30);
		calendar.set(Calendar.SECOND, 10);
		calendar.set(Calendar.MILLISECOND, 0);
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
               AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public static void sendRestartBroadcast(Context ctx) {
        AlarmManager am = getAlarmManager(ctx);
        Intent i = new Intent(ctx, RestartServiceReceiver.class);
        // setRepeating with an equal PendingIntent replaces the alarm already set for it, so
        // calling this again keeps a single daily alarm rather than adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 22);
        calendar.set(Calendar.MINUTE, 30);
        calendar.set(Calendar.SECOND, 10);
        calendar.set(Calendar.MILLISECOND, 0);
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public static void cancelUpdateBroadcast(Context ctx) {
        AlarmManager am = getAlarmManager(ctx);
        Intent i = new Intent(ctx, UpdateNotificationReceiver.class);
		@SuppressWarnings("deprecation")
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				ctx, 0, i, 0);
        // Matches only because this PendingIntent equals the one from sendUpdateBroadcast: same
        // receiver component and the same request code 0.
        am.cancel(pendingIntent);
    }
}
