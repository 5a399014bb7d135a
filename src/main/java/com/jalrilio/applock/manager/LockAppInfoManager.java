/*
 * Singleton that builds the lock screen's two app lists: apps already locked, and recommended apps
 * that are installed but not yet locked. initData must run first to set the context, package
 * manager, preferences and database, and to load LockApplication's filter set. getLockedApps reads
 * locked package names from the database and turns each unfiltered one into an AllAppInfo with
 * label and icon. getRecommendLock first collects the unfiltered locked names and then scans
 * installed apps against a fixed candidate list, in the candidate list's order. It also saves the
 * chosen package names to shared preferences. All lists are appended to, so the clear methods must
 * run before a reload.
 */
package com.jalrilio.applock.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.db.LockAppDbManager;
import com.jalrilio.applock.model.AllAppInfo;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.util.LogUtils;
import com.jalrilio.applock.util.LogWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LockAppInfoManager {
    public static final String TAG = "LockAppInfoManager";
    /**
     * Volatile so that double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile LockAppInfoManager mInstance;

    /**
     * Locked apps with label and icon, appended to by loadLockApps.
     */
    private ArrayList<AllAppInfo> mLockedSigns = new ArrayList<AllAppInfo>();//已锁定的标志
    /**
     * Recommended apps in candidate-list order, appended to by LoadRemmondApps.
     */
    private ArrayList<AllAppInfo> mRecmmondSigns = new ArrayList<AllAppInfo>();//推荐的标志

    /**
     * Indexes into mAppAdvance of installed, unlocked candidates; sorting them gives the
     * recommendation order.
     */
    private ArrayList<Integer> mIndexSigns = new ArrayList<Integer>();//推荐的标志

    private Context mContext;
    /**
     * Scratch value shared by both load loops; it holds only the last looked-up ApplicationInfo.
     */
    private ApplicationInfo mApplicationInfo;
    private PackageManager mPm;

    /**
     * Starts empty, and getRecommendLock reloads it only when null, so getLockedApps must run
     * first for locked apps to be left out of the recommendations.
     */
    private ArrayList<String> mLockedAppInfos = new ArrayList<String>();
    private LockAppDbManager mAppDbManager;
    private BasedSharedPref mBasedSp;
    private ArrayList<String> mAppAdvance = new ArrayList<String>();
    /**
     * Unfiltered locked package names that LoadRemmondApps uses to exclude apps.
     */
    private ArrayList<String> mLockedSignsPkg = new ArrayList<String>();

    public static LockAppInfoManager getInstance() {
        if (mInstance == null) {
            synchronized (LockAppInfoManager.class) {
                if (mInstance == null) {
                    mInstance = new LockAppInfoManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Without this call mAppDbManager is null and getLockedApps returns without loading, and the
     * recommendation scan fails inside its try and is only logged.
     */
    public void initData(Context context) {
        mContext = context.getApplicationContext();
        mBasedSp = BasedSharedPref.getInstance(LockApplication.getAppContext());
        mPm = mContext.getPackageManager();
        mAppDbManager = LockAppDbManager.getInstace();
        mAppDbManager.init(mContext);
        LockApplication.loadFilterApp();
    }

    /**
     * Replaces the package-name list but appends to mLockedSigns, so call clearLockedSigns before
     * a repeat load to avoid duplicate entries.
     */
    public void getLockedApps() {
        if (mAppDbManager != null) {
            mLockedAppInfos = mAppDbManager.getAllLockAppPackageName();
            loadLockApps();
        }
    }

    public void getRecommendLock() {
        if (mLockedAppInfos == null && mAppDbManager != null) {
            mLockedAppInfos = mAppDbManager.getAllLockAppPackageName();
        }
        // loadLockPkg must fill mLockedSignsPkg before LoadRemmondApps reads it to skip locked
        // apps.
        loadLockPkg();
        LoadRemmondApps();
    }

    public void clearLockedSigns() {
        if (mLockedSigns != null && !mLockedSigns.isEmpty()) {
            mLockedSigns.clear();
        }
    }

    /**
     * Resets the three lists that getRecommendLock appends to; mAppAdvance is reset separately by
     * addRemmondApps.
     */
    public void clearRecmmondSigns() {
        if (mLockedSignsPkg != null && !mLockedSignsPkg.isEmpty()) {
            mLockedSignsPkg.clear();
        }
        if (mIndexSigns != null && !mIndexSigns.isEmpty()) {
            mIndexSigns.clear();
        }
        if (mRecmmondSigns != null && !mRecmmondSigns.isEmpty()) {
            mRecmmondSigns.clear();
        }
    }

    /**
     * A package that is no longer installed is skipped, and the scan goes on with the next one.
     */
    private void loadLockApps() {
        String packageName;
        try {
            for (int ii = 0; ii < mLockedAppInfos.size(); ii++) {
                packageName = mLockedAppInfos.get(ii);
                if (!LockApplication.sFilterAppInfos.contains(packageName) && mPm != null) {
                    try {
                        // The lookup throws NameNotFoundException for a package that is not
                        // installed, and the catch below then moves on to the next package.
                        mApplicationInfo = mPm.getApplicationInfo(packageName,
                                PackageManager.GET_META_DATA);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        continue;
                    }
                    String appLable = String.valueOf(mPm
                            .getApplicationLabel(mApplicationInfo));
                    Drawable appIcon = mPm
                            .getApplicationIcon(mApplicationInfo);

                    AllAppInfo allAppInfo = new AllAppInfo();
                    allAppInfo.setmTitle(appLable);
                    allAppInfo.setmIcon(appIcon);
                    allAppInfo.setmPackageName(packageName);
                    mLockedSigns.add(allAppInfo);
                }

            }
        } catch (Exception e) {
            // Any other exception ends the whole scan here, leaving the entries added so far in
            // mLockedSigns.
            LogWrapper.e(TAG, e.getStackTrace());
        }
    }

    private void loadLockPkg() {

        String packageName;
        try {
            for (int ii = 0; ii < mLockedAppInfos.size(); ii++) {
                packageName = mLockedAppInfos.get(ii);
                if (!LockApplication.sFilterAppInfos.contains(packageName)) {
                    mLockedSignsPkg.add(packageName);
                }
            }
        } catch (Exception e) {
            LogWrapper.e(TAG, e.getStackTrace());
        }
    }

    private void LoadRemmondApps() {

        // Rebuilds the candidate list before the scan, so the indexes stored below match it.
        addRemmondApps();

        try {
            List<ApplicationInfo> appInfoList = mContext.getPackageManager().getInstalledApplications(0);
            for (ApplicationInfo pi : appInfoList) {
                // For example, if an installed unlocked package sits at index 4 of mAppAdvance,
                // index 4 is added; contains already guarantees the inner loop finds a match.
                if (mAppAdvance.contains(pi.packageName) && !mLockedSignsPkg.contains(pi.packageName)) {
                    for (int ii = 0; ii < mAppAdvance.size(); ii++) {
                        if (pi.packageName.equals(mAppAdvance.get(ii))) {
                            mIndexSigns.add(ii);
                        }
                    }
                }
            }

            String recmmondApp = "";
            // Sorting orders recommendations by candidate position rather than install order, so
            // indexes found as [30, 4, 0] become [0, 4, 30].
            Collections.sort(mIndexSigns);
            for (int ii : mIndexSigns) {
                String packageName = mAppAdvance.get(ii);
                // Appended before the lookup, so a package whose lookup fails is still saved; two
                // packages give "p1#p2#", with a trailing '#', and none gives "".
                recmmondApp = recmmondApp + packageName + "#";
                try {
                    if (mPm != null) {
                        mApplicationInfo = mPm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                        String appLable = String.valueOf(mPm.getApplicationLabel(mApplicationInfo));
                        Drawable appIcon = mPm.getApplicationIcon(mApplicationInfo);
                        AllAppInfo allAppInfo = new AllAppInfo();
                        allAppInfo.setmTitle(appLable);
                        allAppInfo.setmIcon(appIcon);
                        allAppInfo.setmPackageName(packageName);
                        mRecmmondSigns.add(allAppInfo);
                    }
                } catch (Exception e) {
                    // A failed lookup skips only this app's AllAppInfo.
                    e.printStackTrace();
                }
            }
            // Overwrites the saved value under RECMMOND_APP on each successful scan.
            mBasedSp.putStringPref("RECMMOND_APP", recmmondApp);
        } catch (Exception ex) {
            LogUtils.LOGE(TAG, "" + ex.getMessage());
        }

    }

    private void addRemmondApps() {
        // Cleared first so that repeated calls do not grow the list and shift the indexes.
        mAppAdvance.clear();
        mAppAdvance.add("com.facebook.orca");
        mAppAdvance.add("com.facebook.katana");
        mAppAdvance.add("com.instagram.android");
        mAppAdvance.add("com.google.android.youtube");
        mAppAdvance.add("com.whatsapp");
        mAppAdvance.add("com.tencent.mm");
        mAppAdvance.add("com.android.mms");
        mAppAdvance.add("com.google.android.talk");
        mAppAdvance.add("jp.naver.line.android");
        mAppAdvance.add("com.snapchat.android");
        mAppAdvance.add("com.google.android.apps.plus");
        mAppAdvance.add("com.skype.raider");
        mAppAdvance.add("org.telegram.messenger");
        mAppAdvance.add("com.tinder");
        mAppAdvance.add("kik.android");
        mAppAdvance.add("com.sgiggle.production");
        mAppAdvance.add("com.viber.voip");
        mAppAdvance.add("com.imo.android.imoim");
        mAppAdvance.add("com.sec.chaton");
        mAppAdvance.add("com.bbm");
        mAppAdvance.add("com.immomo.momom");
        mAppAdvance.add("com.google.android.gm");
        mAppAdvance.add("com.google.android.apps.inbox");
        mAppAdvance.add("com.google.android.email");
        mAppAdvance.add("com.yahoo.mobile.client.android.mail");
        mAppAdvance.add("com.microsoft.office.outlook");
        mAppAdvance.add("com.my.mail");
        mAppAdvance.add("com.cloudmagic.mail");
        mAppAdvance.add("com.mailboxapp");
        mAppAdvance.add("com.aol.mobile.aolapp");
        mAppAdvance.add("com.google.android.apps.photos");
        mAppAdvance.add("com.dropbox.android");
        mAppAdvance.add("com.microsoft.skydrive");
        mAppAdvance.add("com.google.android.apps.docs");
        mAppAdvance.add("com.box.android");
        mAppAdvance.add("com.flyingottersoftware.mega");
        mAppAdvance.add("nz.mega.android");
        mAppAdvance.add("com.evernote");
        mAppAdvance.add("com.microsoft.office.onenote");
        mAppAdvance.add("com.google.android.keep");
        mAppAdvance.add("com.socialnmobile.dictapps.notepad.color.note");
    }


    /**
     * Returns the live list, which later loads keep appending to.
     */
    public ArrayList<AllAppInfo> getmLockedSigns() {
        return mLockedSigns;
    }

    /**
     * Replaces the list reference, and later loads append to the list passed in.
     */
    public void setmLockedSigns(ArrayList<AllAppInfo> mLockedSigns) {
        this.mLockedSigns = mLockedSigns;
    }

    public ArrayList<AllAppInfo> getmRecmmondSigns() {
        return mRecmmondSigns;
    }

    public void setmRecmmondSigns(ArrayList<AllAppInfo> mRecmmondSigns) {
        this.mRecmmondSigns = mRecmmondSigns;
    }
}
