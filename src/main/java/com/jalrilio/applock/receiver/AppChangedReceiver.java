/*
 * Reacts to package install and removal broadcasts, skipping both when EXTRA_REPLACING marks an
 * update. On a fresh install, and only when isInstaledNotify is set, it records theme packages and
 * offers to lock the new app through DialogActivity. The offer is skipped for apps that are
 * filtered, already locked, or rejected by the ComUtils launcher and launch checks. On an
 * uninstall it removes a locked app through a content provider. For theme packages it deletes the
 * theme record and keeps the stored 1-based theme position pointing at the same theme.
 */
package com.jalrilio.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalrilio.applock.AppConfig;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.db.LockAppDbManager;
import com.jalrilio.applock.db.SharedDbManager;
import com.jalrilio.applock.db.ThemeDbManager;
import com.jalrilio.applock.sharedpref.AppLockerPreference;
import com.jalrilio.applock.ui.activity.DialogActivity;
import com.jalrilio.applock.util.ComUtils;
import com.jalrilio.applock.util.LogWrapper;

import java.util.ArrayList;

public class AppChangedReceiver extends BroadcastReceiver {

    private static final String TAG = "AppChangedReceiver";
    private ArrayList<String> mLockedAppInfos = new ArrayList<>();
    private LockAppDbManager mAppDbManager;
    private ThemeDbManager mThemeDbManager;
    private int mThemeCount;
    private ArrayList<String> mPackageNames = new ArrayList<>();
    private AppLockerPreference mAppLockerPreference;

    @Override
    public void onReceive(Context context, Intent intent) {

        mAppLockerPreference = new AppLockerPreference(LockApplication.getAppContext());
        // Gates only the install branch; removals are handled whatever this preference says.
        boolean isNotify = mAppLockerPreference.isInstaledNotify();

        String action = intent.getAction();
        boolean isAdd = action.equals(Intent.ACTION_PACKAGE_ADDED);
        boolean isRemove = action.equals(Intent.ACTION_PACKAGE_REMOVED);
        // True when the add or remove is part of an app update, in which case both branches below
        // are skipped.
        boolean isReplce = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

        if (isAdd && !isReplce && isNotify) {
            String packageName = intent.getDataString();
            LogWrapper.d(TAG, "packageName = " + packageName);
            mAppDbManager = LockAppDbManager.getInstace();
            mAppDbManager.init(context);
            mLockedAppInfos = mAppDbManager.getAllLockAppPackageName();

            // strip the "package:" scheme from the data string
            String filterPackageName = packageName.substring(packageName.lastIndexOf(":") + 1, packageName.length());
            LogWrapper.d(TAG, "filterPackageName = " + filterPackageName);
            // Any package whose name contains this text is recorded as a theme, whether or not it
            // is then offered for locking.
            if (filterPackageName.contains("com.applock.theme")) {
                mThemeDbManager = ThemeDbManager.getInstace();
                mThemeDbManager.init(LockApplication.getAppContext());
                mThemeDbManager.addTheme(filterPackageName);
            }

            // All four checks must pass: not in the global filter list, not already locked, not
            // rejected by ComUtils.isLauncherApp, and accepted by ComUtils.isAppLaunchEnable.
            if (!LockApplication.sFilterAppInfos.contains(filterPackageName)
                    && !mLockedAppInfos.contains(filterPackageName) && !ComUtils.isLauncherApp(context, filterPackageName)
                    && ComUtils.isAppLaunchEnable(context, filterPackageName)) {
                Intent dialogIntent = new Intent();
                dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                dialogIntent.setClass(context, DialogActivity.class);
                dialogIntent.putExtra("locking_pkn", packageName);
                context.startActivity(dialogIntent);
            }
        }

        if (isRemove && !isReplce) {

            String packageName = intent.getData().getSchemeSpecificPart();
            mAppDbManager = LockAppDbManager.getInstace();
            mAppDbManager.init(context);
            mLockedAppInfos = mAppDbManager.getAllLockAppPackageName();

            if (mLockedAppInfos.contains(packageName)) {
                // Deletes the lock entry through the content provider with the package name as the
                // only selection argument, then sets the shared AppConfig reset flag.
                context.getContentResolver().delete(Uri.parse("content://com.jalrilio.mobilesafe.applock/delete"), null,
                        new String[]{packageName});
                AppConfig.IS_RESET_APP_CARD = true;
            }

            // getSchemeSpecificPart already gives a bare name such as "com.applock.theme.blue", so
            // lastIndexOf returns -1 and the substring starts at 0, leaving the name unchanged.
            String filterPackageName = packageName.substring(packageName.lastIndexOf(":") + 1, packageName.length());
            if (filterPackageName.contains("com.applock.theme")) {
                SharedDbManager sharedDbManager = SharedDbManager.getInstace();
                sharedDbManager.init(LockApplication.getAppContext());
                try {
                    // The stored position is 1-based into the theme list, with 0 as the reset
                    // value; a non-numeric value throws here and lands in the catch.
                    int themePosition = Integer.valueOf(sharedDbManager.selectSharedPreferences("THEME_LOCAL_STYLE_POSITION"));
                    mThemeDbManager = ThemeDbManager.getInstace();
                    mThemeDbManager.init(LockApplication.getAppContext());
                    mThemeCount = mThemeDbManager.getThemeCount();
                    mPackageNames = mThemeDbManager.selectAllTheme();

                    if (mThemeDbManager.selectTheme(filterPackageName)) {
                        if (themePosition != 0) {
                            // If the removed package is the applied theme, the position goes back
                            // to 0 and both apply flags are cleared.
                            if (mPackageNames.get(themePosition - 1).equals(filterPackageName)) {
                                sharedDbManager.updateSharedPreferences("THEME_LOCAL_STYLE_POSITION", String.valueOf(0));
                                sharedDbManager.updateSharedPreferences("IS_APPLY_THEME_STYLE", String.valueOf(false));
                                sharedDbManager.updateSharedPreferences("IS_APPLY_THEME_WALLPAPER", String.valueOf(false));
                            }

                            // A theme removed from before the applied one shifts it down by one:
                            // with [A, B, C] and position 3, removing A matches at i = 0 < 2,
                            // giving 2, still C once A is gone; removing C matches at i = 2, not <
                            // 2.
                            for (int i = 0; i < mThemeCount; i++) {
                                if (mPackageNames.get(i).equals(filterPackageName)) {
                                    if (i < themePosition - 1) {
                                        sharedDbManager.updateSharedPreferences("THEME_LOCAL_STYLE_POSITION", String.valueOf(themePosition - 1));
                                    }
                                }
                            }
                        }
                        mThemeDbManager.deleteTheme(filterPackageName);
                    }
                } catch (Exception e) {
                    // Any failure above, such as a bad stored position or an index outside the
                    // list, still deletes the theme record; the manager may be unset if the
                    // failure came first.
                    if (mThemeDbManager == null) {
                        mThemeDbManager = ThemeDbManager.getInstace();
                        mThemeDbManager.init(LockApplication.getAppContext());
                    }
                    mThemeDbManager.deleteTheme(filterPackageName);
                }
            }
        }
    }
}
