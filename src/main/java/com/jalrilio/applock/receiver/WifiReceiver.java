/*
 * Enforces the Wi-Fi lock. When Wi-Fi reaches the enabled state while the lock preference is set
 * and no unlock is recorded, it switches Wi-Fi back off and opens the lock screen with "WIFI" as
 * the target. Reaching the disabled state clears the unlock record, so the next switch-on is
 * locked again.
 */
package com.jalrilio.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.jalrilio.applock.sharedpref.AppLockerPreference;
import com.jalrilio.applock.ui.activity.lockscreen.LockScreenActivity;

public class WifiReceiver extends BroadcastReceiver {

    private Context mContext;
    private AppLockerPreference mAppLockerPreference;
    /**
     * Sent in place of a package name when the lock screen is opened for Wi-Fi.
     */
    public static final String WIFI = "WIFI";

    private WifiManager mWifiManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        mAppLockerPreference = new AppLockerPreference(mContext);

        // Any exception from the system service calls is swallowed by the empty catch, so the
        // receiver returns quietly.
        try {
            mWifiManager = (WifiManager) mContext
                    .getSystemService(Context.WIFI_SERVICE);

            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // A missing extra reads as 0, which matches neither case; intermediate states are
                // ignored too.
                int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);

                switch (wifistate) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        if (mAppLockerPreference.isInWifiEnabled()
                                && !mAppLockerPreference.isUnlockWifi()) {
                            mWifiManager.setWifiEnabled(false);
                            showLocker(WIFI);
                        }
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        mAppLockerPreference.saveUnlockWifi(false);
                        break;
                }
            }

        } catch (Exception e) {
        }
    }

    private void showLocker(String packageName) {
        Intent intent = new Intent(mContext, LockScreenActivity.class);
        intent.setAction(LockScreenActivity.ACTION_COMPARE);
        intent.addCategory("com.twinone.locker.intent.category.service_start_stop_event");
        intent.putExtra(LockScreenActivity.EXTRA_PACKAGENAME, packageName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
