/*
 * Closes every activity tracked by ActivityCollector, then opens DialogActivity with an empty
 * "locking_pkn", for any broadcast it receives.
 */
package com.jalrilio.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalrilio.applock.ui.activity.ActivityCollector;
import com.jalrilio.applock.ui.activity.DialogActivity;

public class CleanDataReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ActivityCollector.finishAll();
        Intent dialogIntent = new Intent();
        // NEW_TASK is required to start an activity from a receiver context.
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialogIntent.setClass(context, DialogActivity.class);
        dialogIntent.putExtra("locking_pkn", "");
        context.startActivity(dialogIntent);
    }
}
