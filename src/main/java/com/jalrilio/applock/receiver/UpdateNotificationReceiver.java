/*
 * Reminds the user to grant usage access. On API 21 and above, when ComUtils reports the
 * permission missing, it posts a notification that opens the system usage access settings when
 * tapped. On API 16 and above its body is a custom layout with the launcher icon, title and
 * message.
 */
package com.jalrilio.applock.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.jalrilio.applock.R;
import com.jalrilio.applock.util.ComUtils;

public class UpdateNotificationReceiver extends BroadcastReceiver {
    public static final int NOTIFICATION_ID = -1412615607;

    @Override
    public void onReceive(Context context, Intent intent) {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            if (!ComUtils.isStatAccessPermisionSet(context)) {
                showEnableNotification(context);
            }
        }
    }

    private void showEnableNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and no flags, so repeated calls resolve to the same PendingIntent for
        // this settings intent.
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        // Auto-cancel dismisses the notification when tapped, and setWhen(0) sets its time field
        // to zero.
        NotificationCompat.Builder nb = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification_enable)
                .setTicker(context.getString(R.string.notification_enable_title))
                .setAutoCancel(true).setContentIntent(intent)
                .setWhen(0)
                .setColor(context.getResources().getColor(R.color.main_menu_container));

        if (android.os.Build.VERSION.SDK_INT >= 16) {
            nb = nb.setContent(getComplexNotificationView(context));
        }
        // Posted with id 1 and no tag, so a repeated reminder replaces the earlier one instead of
        // stacking.
        notificationManager.notify(1, nb.build());
    }

    /**
     * Builds the custom content view from notification_enable_service, filling its icon, title and
     * text views.
     */
    private RemoteViews getComplexNotificationView(Context context) {
        RemoteViews notificationView = new RemoteViews(
                context.getPackageName(),
                R.layout.notification_enable_service);

        notificationView.setImageViewResource(R.id.imagenotileft, R.drawable.ic_launcher);
        notificationView.setTextViewText(R.id.title, context
                .getString(R.string.notification_enable_title));
        notificationView.setTextViewText(R.id.text,
                context.getString(R.string.notification_enable_content));

        return notificationView;
    }
}
