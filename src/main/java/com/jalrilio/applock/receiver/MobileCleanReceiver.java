/*
 * Shows the memory-clean window when "APPLOCK_ACTION_CLEAN_MOBILE" arrives. It is registered at
 * runtime on the constructor's context, so register() and unregister() must be paired on one
 * instance. When SoloCleanUtils allows, it measures the free memory percentage and stamps the
 * time; otherwise the window gets -1.
 */
package com.jalrilio.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.util.ComUtils;
import com.jalrilio.applock.util.SoloCleanUtils;
import com.jalrilio.applock.util.WindowAdViewManager;

public class MobileCleanReceiver extends BroadcastReceiver {

    private Context mContext;

    public MobileCleanReceiver(Context context) {
        mContext = context;
    }

    public MobileCleanReceiver register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("APPLOCK_ACTION_CLEAN_MOBILE");
        mContext.registerReceiver(this, filter);
        // Returns itself so construction and registration can be chained.
        return this;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BasedSharedPref sharedPref = BasedSharedPref.getInstance(LockApplication.getAppContext());

        if (intent == null) {
            return;
        }

        if ("APPLOCK_ACTION_CLEAN_MOBILE".equals(intent.getAction())) {
            ComUtils.hideStatusBar(mContext);
            int cleanPercent = -1;
            if (SoloCleanUtils.isCleanTime()) {
                cleanPercent = SoloCleanUtils.getFreePercent(mContext);
                // Written before the window check below, so the timestamp is saved even when the
                // window is already open and nothing is shown.
                sharedPref.putLongPref("TIME_LAST_CLEAN", System.currentTimeMillis());
            }

            WindowAdViewManager manager = WindowAdViewManager.getInstance();

            // The application's window ad is installed only when none is set, so an existing ad is
            // kept.
            if (manager.getAd() == null) {
                manager.setAd(LockApplication.mPolymerWindowAd);
            }

            manager.setWindowPolymer();

            if (manager.isWindowAdOpened()) {
                return;
            }

            manager.setAdViewCleanPercent(cleanPercent);
            manager.sendEmptyMessage(WindowAdViewManager.MSG_SHOW_CLEAN_MEM);
        }
    }

    public void unregister() {
        // Throws IllegalArgumentException if register() was not called first on this instance.
        mContext.unregisterReceiver(this);
    }
}
