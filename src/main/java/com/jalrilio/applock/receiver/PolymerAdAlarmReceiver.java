/*
 * On any broadcast it fetches the update entry and reloads the first preloaded lock-screen ad. On
 * non-English devices it also reloads the second one, then it loads online hot words. Each reload
 * drops the ad's native view and requests a new ad. Five seconds later it sends "POLYMER_AD_CLOCK"
 * if the ad came back with an empty title.
 */
package com.jalrilio.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.ads.lockscreen.HotWordEntry;
import com.jalrilio.applock.update.UpdateManager;
import com.jalrilio.applock.util.DeviceUtils;
import com.pingstart.adsdk.model.Ad;

public class PolymerAdAlarmReceiver extends BroadcastReceiver {
    /**
     * Kept so the delayed runnables can send broadcasts after onReceive has returned.
     */
    private Context mContext;
    public static final String NO_UPDATE_ENTRY = "NO_UPDATE_ENTRY";

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        UpdateManager.getUpdateEntry();
        loadPreloadLockScreenOneAd();
        loadPreloadLockScreenTwoAd();
        HotWordEntry hotWordEntry = new HotWordEntry(context);
        hotWordEntry.loadOnlineHotwords();
    }

    private void loadPreloadLockScreenOneAd() {
        LockApplication.mPreloadLockScreenOneAd.unregisterNativeView();
        LockApplication.mPreloadLockScreenOneAd.setPolymer();
        // new Handler() uses the looper of the thread calling onReceive.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Ad ad = LockApplication.mPreloadLockScreenOneAd.getPolymer();
                // A null ad sends nothing; only a non-null ad whose title is null or empty
                // triggers the broadcast.
                if (ad != null) {
                    if (TextUtils.isEmpty(ad.getTitle())) {
                        Intent polymerAdAlarmReceiverIntent = new Intent("POLYMER_AD_CLOCK");
                        mContext.sendBroadcast(polymerAdAlarmReceiverIntent);
                    }
                }
            }
        }, 5000);
    }

    private void loadPreloadLockScreenTwoAd() {
        // Skipped entirely on English devices, so the second ad slot is neither cleared nor
        // reloaded there.
        if (!DeviceUtils.isEN()) {
            LockApplication.mPreloadLockScreenTwoAd.unregisterNativeView();
            LockApplication.mPreloadLockScreenTwoAd.setPolymer();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Ad ad = LockApplication.mPreloadLockScreenTwoAd.getPolymer();
                    if (ad != null) {
                        if (TextUtils.isEmpty(ad.getTitle())) {
                            Intent polymerAdAlarmReceiverIntent = new Intent("POLYMER_AD_CLOCK");
                            mContext.sendBroadcast(polymerAdAlarmReceiverIntent);
                        }
                    }
                }
            }, 5000);
        }
    }
}
