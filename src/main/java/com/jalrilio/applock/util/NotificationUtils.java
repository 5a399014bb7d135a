/*
 * Builds, shows and cancels the app's persistent status-bar notification, which reopens
 * MainActivity when tapped. putNotification and removeNotification both use NOTIF_ID, so a second
 * put replaces the shown notification instead of adding another, and remove cancels whichever one
 * is showing.
 */
package com.jalrilio.applock.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.jalrilio.applock.R;
import com.jalrilio.applock.ui.activity.MainActivity;

public class NotificationUtils {

	public static final int NOTIF_ID = 129369183;

	public static Notification getNotification(Context context) {
		// setting intent
		Intent notificationIntent = new Intent(context, MainActivity.class);
		// Action MAIN with category LAUNCHER makes the tap look like a normal app start, and
		// CLEAR_TOP clears activities above an existing MainActivity in its task instead of
		// stacking a new one.
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		PendingIntent pi = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		String title = context.getString(R.string.app_name);
		String content = context.getString(R.string.service_running);

		NotificationCompat.Builder nb = new NotificationCompat.Builder(
				context);
		nb.setSmallIcon(R.drawable.icon_statusbar);
		nb.setContentTitle(title);
		nb.setContentText(content);
		nb.setContentIntent(pi);
		// Ongoing means the user cannot swipe it away, so it stays until removeNotification
		// cancels the same ID.
		nb.setOngoing(true);
		nb.setPriority(Integer.MAX_VALUE);
		nb.setWhen(0);
		nb.setColor(context.getResources().getColor(R.color.main_menu_container));
		Notification notification = nb.build();
		
		return notification;
	}
	

	public static void putNotification(Context context) {
		Notification notification = getNotification(context);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(NOTIF_ID, notification);
	}
	
	public static void removeNotification(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(NOTIF_ID);
	}

}
