/*
 * Enters the foreground with an ongoing prompt whose tap broadcasts to OpenServiceReceiver, using
 * AppLockService's notification id. It then leaves the foreground and stops at once whenever
 * AppLockService reports it is running.
 */
package com.jalrilio.applock.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.jalrilio.applock.R;
import com.jalrilio.applock.receiver.OpenServiceReceiver;

public class HelperService extends Service {

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Intent i = new Intent(this, OpenServiceReceiver.class);
		PendingIntent p = PendingIntent.getBroadcast(this, 0, i, 0);
		String title = getString(R.string.notification_enable_title);
		String subtitle = getString(R.string.notification_enable_content);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title)
				.setContentText(subtitle).setContentIntent(p).setOngoing(true)
				.setPriority(Integer.MAX_VALUE).setWhen(0);

        Notification nf = builder.build();
		startForeground(AppLockService.NOTIFICATION_ID, nf);
		
		if (AppLockService.isRunning(this)) {
			stopForeground(true);
			stopSelf();
		}

		return START_NOT_STICKY;
	}

	/**
	 * Starting the service reruns onStartCommand, which removes the notification only if
	 * AppLockService is running at that moment.
	 */
	public static void removeNotification(Context ctx){
		
		Intent startIntent = new Intent(ctx, HelperService.class);
		ctx.startService(startIntent);
	}
}
