/*
 * Enforces the Bluetooth lock. When Bluetooth turns on while the lock preference is set and no
 * unlock is recorded, it switches the adapter back off and opens the lock screen with "BLUETOOTH"
 * as the target. Turning Bluetooth off clears the unlock record, so the next switch-on is locked
 * again.
 */
package com.jalrilio.applock.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalrilio.applock.sharedpref.AppLockerPreference;
import com.jalrilio.applock.ui.activity.lockscreen.LockScreenActivity;

public class BluetoothReceiver extends BroadcastReceiver {

    private Context mContext;

    private AppLockerPreference mAppLockerPreference;

    /**
     * Sent in place of a package name when the lock screen is opened for Bluetooth.
     */
    public static final String BLUETOOTH = "BLUETOOTH";

    private BluetoothAdapter mBlueadapter;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        mAppLockerPreference = new AppLockerPreference(mContext);

        try {
            // getDefaultAdapter can return null on a device without Bluetooth; any exception in
            // this block is swallowed by the empty catch.
            mBlueadapter = BluetoothAdapter.getDefaultAdapter();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // A missing extra reads as -1 and falls to the default branch.
                int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

                switch (bluetoothState) {
                    case BluetoothAdapter.STATE_OFF:
                        mAppLockerPreference.saveUnlockBluetooth(false);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        if (mAppLockerPreference.isInBluetoothEnabled() && !mAppLockerPreference.isUnlockBluetooth()) {
                            mBlueadapter.disable();
                            showLocker(BLUETOOTH);
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Compare-mode launch of LockScreenActivity, with NEW_TASK because the context is not an
     * activity.
     */
    private void showLocker(String packageName) {
        Intent intent = new Intent(mContext, LockScreenActivity.class);
        intent.setAction(LockScreenActivity.ACTION_COMPARE);
        intent.addCategory("com.twinone.locker.intent.category.service_start_stop_event");
        intent.putExtra(LockScreenActivity.EXTRA_PACKAGENAME, packageName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
