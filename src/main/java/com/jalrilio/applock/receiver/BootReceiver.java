/*
 * Runs on any broadcast it receives. If the lock service is enabled in preferences, it starts the
 * service when it is not running and calls AlarmManagerUtil.sendRestartBroadcast. On API 22 and
 * above without usage access, it also sends the update broadcast.
 */
package com.jalrilio.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.service.AppLockService;
import com.jalrilio.applock.sharedpref.AppLockerPreference;
import com.jalrilio.applock.util.AlarmManagerUtil;
import com.jalrilio.applock.util.ComUtils;

public class BootReceiver extends BroadcastReceiver {

    private AppLockerPreference mAppLockerPreference;

    @Override
    public void onReceive(Context context, Intent intent) {

        mAppLockerPreference = new AppLockerPreference(LockApplication.getAppContext());

        if (mAppLockerPreference.isServiceEnabled()) {
            if (!AppLockService.isRunning(context)) {
                AppLockService.start(context);
            }
            // Called whenever the service is enabled, even if it was already running.
            AlarmManagerUtil.sendRestartBroadcast(context);
        }

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)) {
            if (!ComUtils.isStatAccessPermisionSet(context)) {
                AlarmManagerUtil.sendUpdateBroadcast(context);
            }
        }
    }
}
