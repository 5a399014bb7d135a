/*
 * Opens DialogActivity in a new task with "show_permission_dialog" set to true, on any broadcast
 * it receives.
 */
package com.jalrilio.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalrilio.applock.ui.activity.DialogActivity;

public class ShowUsagePermissionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent dialogIntent = new Intent();
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialogIntent.setClass(context, DialogActivity.class);
        // Only this flag is passed, no package name, unlike the lock-offer dialog.
        dialogIntent.putExtra("show_permission_dialog", true);
        context.startActivity(dialogIntent);
    }
}
