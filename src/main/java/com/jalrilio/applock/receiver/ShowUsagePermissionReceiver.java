package com.jalrilio.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalrilio.applock.ui.activity.DialogActivity;

public class ShowUsagePermissionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent ac = new Intent();
        ac.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ac.setClass(context, DialogActivity.class);
        ac.putExtra("show_permission_dialog", true);
        context.startActivity(ac);
    }
}
