/*
 * Applies a theme on the custom "apply theme" broadcast. It resets mPolymerStyleAd, stores the
 * requested unlock style, adds the theme package to the theme table and saves the package's
 * 1-based place in that table as the preview position. It then opens SetupActivity on first
 * install, otherwise LockScreenActivity for the theme package. Any exception is logged and
 * swallowed.
 */
package com.jalrilio.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.db.LockAppDbManager;
import com.jalrilio.applock.db.SharedDbManager;
import com.jalrilio.applock.db.ThemeDbManager;
import com.jalrilio.applock.ui.activity.SetupActivity;
import com.jalrilio.applock.ui.activity.lockscreen.LockScreenActivity;
import com.jalrilio.applock.util.LogWrapper;

import java.util.ArrayList;

public class ApplyThemeReceiver extends BroadcastReceiver {
    private Context mContext;
    private ThemeDbManager mThemeDbManager;
    private int mThemeCount;
    private ArrayList<String> mPackageNames;
    private boolean isFirstInstall;
    private LockAppDbManager mAppDbManager;
    public static final String TAG = "ApplyThemeReceiver";

    public ApplyThemeReceiver() {
        mPackageNames = new ArrayList<>();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            mContext = context;
            mThemeDbManager = ThemeDbManager.getInstace();
            mThemeDbManager.init(LockApplication.getAppContext());
            mAppDbManager = LockAppDbManager.getInstace();
            mAppDbManager.init(LockApplication.getAppContext());
            // Read before the action check, so these database lookups run for every broadcast
            // delivered here.
            isFirstInstall = mAppDbManager.isFirstInstall();

            // Only this action is handled; anything else returns after the manager setup above.
            if (intent != null && intent.getAction().equals("com.jalrilio.applock.action.apply.theme")) {
                LockApplication.mPolymerStyleAd.unregisterNativeView();
                LockApplication.mPolymerStyleAd.setPolymer();
                String pkgName = intent.getStringExtra("extra_theme_pkg");
                // Defaults to 0 when the extra is absent.
                int unlockStyle = intent.getIntExtra("extra_theme_unlock_style", 0);
                LogWrapper.e(TAG, "pkgName：" + pkgName + " unlockStyle：" + unlockStyle);
                SharedDbManager sharedDbManager = SharedDbManager.getInstace();
                sharedDbManager.init(LockApplication.getAppContext());
                sharedDbManager.updateSharedPreferences("THEME_PREVIEW_UNLOCK_STYLE", String.valueOf(unlockStyle));
                // Added before the lookup below so the list read next already includes it.
                mThemeDbManager.addTheme(pkgName);
                mThemeCount = mThemeDbManager.getThemeCount();
                mPackageNames = mThemeDbManager.selectAllTheme();
                // Stores index + 1, so the first theme gets 1; the loop does not stop at a match,
                // so if the name occurs twice the last one wins.
                for (int i = 0; i < mThemeCount; i++) {
                    String packageNames = mPackageNames.get(i);
                    if (packageNames.equals(pkgName)) {
                        sharedDbManager.updateSharedPreferences("THEME_PREVIEW_LOCAL_STYLE_POSITION", String.valueOf((i + 1)));
                    }
                }

                if (isFirstInstall) {
                    Intent i = new Intent(mContext, SetupActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(i);
                } else {
                    showLocker(pkgName);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to apply theme", e);
        }
    }

    /**
     * Starts LockScreenActivity in compare mode for the given package, with NEW_TASK because the
     * context comes from a receiver.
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
