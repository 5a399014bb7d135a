/*
 * Builds, on background threads, the app lists that the lock screens show. The first is a
 * sectioned list of every launchable app, grouped by first letter. The second is a list of
 * installed recommended apps. AllAppLoaderTask runs loadApp, which clears all shared lists, reads
 * locked packages from LockAppDbManager and recommended packages from a fixed list, then queries
 * launcher activities. makeIndexerData then sorts those apps into labelled groups, and
 * makeNewIndex flattens the groups into header and row LineItems. LockedAppLoaderTask separately
 * turns installed recommended apps into preselected BaseLineItems. All state lives in the one
 * shared instance, and initData must run before either task.
 */
package com.jalrilio.applock.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.text.TextUtils;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.db.LockAppDbManager;
import com.jalrilio.applock.model.AllAppInfo;
import com.jalrilio.applock.model.BaseLineItem;
import com.jalrilio.applock.model.LineItem;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.util.HanziToPinyin;
import com.jalrilio.applock.util.HanziToPinyin.Token;
import com.jalrilio.applock.util.LogUtils;

import java.lang.Character.UnicodeBlock;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class AllAppInfoManager {
    public static final int RECMMOND_MAX_SIZE = 8;
    public static final String UNKNOWN_INDEXER_SIGN = "?";
    public static final String WORD_INDEXER_SIGN = "字";
    public static final String JING_INDEXER_SIGN = "#";
    public static final String TAG = "AllAppInfoManager";
    /**
     * Compared against the first character of a trimmed title. String.trim() removes only
     * characters up to U+0020, so this character can still lead a trimmed name; makeIndexerData
     * then looks at the next character instead.
     */
    private static final char SPECIAL_CHAR = (char) 160;
    /**
     * Not final because loadApp overwrites this and RECMMOND_INDEXER_SIGN with localized resource
     * strings. Both serve as group labels and as keys of mIndexerAppsMap, so they must be set
     * before makeIndexerData runs.
     */
    public static String LOCKED_INDEXER_SIGN = "Locked apps";
    public static String RECMMOND_INDEXER_SIGN = "Recommend lock";
    /**
     * volatile so that the double-checked creation in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile AllAppInfoManager mInstance = null;
    private Context mContext;
    private LockAppDbManager mAppDbManager;
    private ApplicationInfo mApplicationInfo;
    private ArrayList<AllAppInfo> mUnknowns = new ArrayList<>();
    private ArrayList<AllAppInfo> mJingSigns = new ArrayList<>();//井签
    private ArrayList<AllAppInfo> mWordSigns = new ArrayList<>();//字签
    private ArrayList<AllAppInfo> mLockedSigns = new ArrayList<>();//锁签
    private ArrayList<AllAppInfo> mRecmmondSigns = new ArrayList<>();//推荐签
    /**
     * Positions in mAppAdvance of the recommended packages that are installed. They are sorted, so
     * recommendations follow the order of mAppAdvance rather than the order of installation.
     */
    private ArrayList<Integer> mIndexSigns = new ArrayList<>();
    /**
     * Letter labels taken from Latin first letters or pinyin initials. They are sorted and go into
     * mGroupIndexer after the fixed groups.
     */
    private ArrayList<String> mIndexerSortENs = new ArrayList<>();//EN
    /**
     * Labels for single-character groups built in the Korean and other-locale branches of
     * makeIndexerData.
     */
    private ArrayList<String> mOtherIndexerSort = new ArrayList<>();//其它
    /**
     * Ordered section labels. makeNewIndex walks this list and emits one header per label,
     * followed by that label's apps from mIndexerAppsMap.
     */
    private ArrayList<String> mGroupIndexer = new ArrayList<>();
    private HashMap<String, ArrayList<AllAppInfo>> mIndexerAppsMap = new HashMap<>();
    /**
     * Package names of locked apps as returned by the database. makeNewIndex checks each row
     * against this list to set its selected state.
     */
    private ArrayList<String> mLockedAppInfos = new ArrayList<>();
    private ArrayList<String> mAppAdvance = new ArrayList<>();
    /**
     * Locked packages that passed the filter. They keep locked apps out of the main list and out
     * of the recommendations.
     */
    private ArrayList<String> mLockedSignsPkg = new ArrayList<>();
    private ArrayList<AllAppInfo> mAllAppInfos = new ArrayList<>();
    private ArrayList<LineItem> mLineItems = new ArrayList<>();
    private ArrayList<BaseLineItem> mLockedItems = new ArrayList<>();//Selected = true
    /**
     * Recommended installed apps as preselected rows, built by loadProtectApps and handed to
     * OnProtectLoadListener.
     */
    private ArrayList<BaseLineItem> mProtectItems = new ArrayList<>();
    private PackageManager mPm;
    private boolean mDirtyState;
    private OnEventListener mListener;
    /**
     * isTaskCancle lets onPostExecute skip the listener after cancleTask, and doInBackground
     * resets it at the start of each run.
     */
    private boolean hasLockedApp, mLoadComplete, isTaskCancle;
    private BasedSharedPref mBasedSp;
    private AllAppLoaderTask mAppLoaderTask;
    private OnProtectLoadListener mProtectListener;

    private AllAppInfoManager() {

    }

    /**
     * The unsynchronized check keeps later calls free of the lock. The second check inside the
     * lock stops two threads that both saw null from each creating an instance.
     */
    public static AllAppInfoManager getInstance() {
        if (mInstance == null) {
            synchronized (AllAppInfoManager.class) {
                if (mInstance == null) {
                    mInstance = new AllAppInfoManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * Must run before any loader, because it sets mContext, mPm, mBasedSp and mAppDbManager, which
     * the loaders use. Keeping only the application context means the long-lived singleton holds
     * no Activity.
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
     * Creates a fresh AllAppLoaderTask on each call, because an AsyncTask can execute only once.
     * Only the latest task is kept in mAppLoaderTask, which is the one cancleTask and the cancel
     * check in makeIndexerData look at.
     */
    public void getAllApps() {
        mAppLoaderTask = new AllAppLoaderTask();
        mAppLoaderTask.execute();
    }

    /**
     * Unlike getAllApps, this task is not stored, so cancleTask cannot stop it. Its result reaches
     * OnProtectLoadListener.
     */
    public void getProtectApps() {
        LockedAppLoaderTask mProtectLoadertask = new LockedAppLoaderTask();
        mProtectLoadertask.execute();
    }

    /**
     * Replaces mLockedAppInfos with the database's list, then loadLockApps builds one AllAppInfo
     * per unfiltered locked package. mLockedSignsPkg is not cleared here; loadApp clears it
     * through clearCache first, so calling this method on its own appends the packages a second
     * time.
     */
    public void getLockedApps() {
        mLockedSigns.clear();
        mLockedAppInfos = mAppDbManager.getAllLockAppPackageName();
        loadLockApps();
    }


    /**
     * Rebuilds mRecmmondSigns from scratch. It reads mLockedSignsPkg, so getLockedApps has to run
     * first for locked apps to be excluded.
     */
    public void getRecommendLock() {
        mIndexSigns.clear();
        mRecmmondSigns.clear();
        mAppAdvance.clear();
        LoadRemmondApps();
    }

    public void setOnEventListener(OnEventListener listener) {

        mListener = listener;
    }

    public boolean isLoadComplete() {

        return mLoadComplete;
    }

    public void setOnProtectLoadListener(OnProtectLoadListener listener) {

        mProtectListener = listener;
    }

    /**
     * Runs on the loader's worker thread, and the order of steps matters. clearCache empties every
     * list, getLockedApps fills mLockedSignsPkg, and getRecommendLock uses that list to skip
     * locked apps. The launcher query then skips them too, so a locked app is listed in the locked
     * group and not again under its letter.
     */
    private void loadApp() {

        clearCache();
        getLockedApps();
        getRecommendLock();
        try {
            // Only activities resolving MAIN/LAUNCHER are listed, so packages without a launcher
            // entry never appear, and a package with two launcher activities yields two entries.
            // Recommended apps are not excluded here, so they appear both in the recommend group
            // and under their letter.
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> launcherActivities = mPm.queryIntentActivities(i, 0);
            for (ResolveInfo info : launcherActivities) {
                // A package is dropped if it is in the filter set, if it is already locked, or if
                // its name contains the theme substring.
                if (!LockApplication.sFilterAppInfos.contains(info.activityInfo.packageName) && !mLockedSignsPkg.contains(info.activityInfo.packageName) && !info.activityInfo.packageName.contains("com.applock.theme")) {
                    AllAppInfo appInfo = new AllAppInfo(info.loadLabel(mPm).toString(), info.activityInfo);
                    mAllAppInfos.add(appInfo);
                }
            }
        } catch (Exception e) {
        }
        // Set after the query and before makeIndexerData reads them as group labels.
        RECMMOND_INDEXER_SIGN = mContext.getResources().getString(R.string.index_app_recommend);
        LOCKED_INDEXER_SIGN = mContext.getResources().getString(R.string.index_app_locked);
    }


    /**
     * A package that throws NameNotFoundException is still added to mLockedSignsPkg, but it gets
     * no AllAppInfo in mLockedSigns.
     */
    private void loadLockApps() {
        for (int i = 0; i < mLockedAppInfos.size(); i++) {
            String packageName = mLockedAppInfos.get(i);
            if (!LockApplication.sFilterAppInfos.contains(packageName)) {
                mLockedSignsPkg.add(packageName);
                try {
                    mApplicationInfo = mPm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    String appLable = String.valueOf(mPm.getApplicationLabel(mApplicationInfo));
                    Drawable appIcon = mPm.getApplicationIcon(mApplicationInfo);
                    AllAppInfo allAppInfo = new AllAppInfo();
                    allAppInfo.setmTitle(appLable);
                    allAppInfo.setmIcon(appIcon);
                    allAppInfo.setmPackageName(packageName);
                    mLockedSigns.add(allAppInfo);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void loadLockedApps() {
        for (int i = 0; i < mLockedAppInfos.size(); i++) {
            String packageName = mLockedAppInfos.get(i);
            if (!LockApplication.sFilterAppInfos.contains(packageName)) {
                mLockedSignsPkg.add(packageName);
                try {
                    mApplicationInfo = mPm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    String appLable = String.valueOf(mPm.getApplicationLabel(mApplicationInfo));
                    Drawable appIcon = mPm.getApplicationIcon(mApplicationInfo);
                    BaseLineItem baseLineItem = new BaseLineItem();
                    baseLineItem.setmDrawable(appIcon);
                    baseLineItem.setmPackageName(packageName);
                    baseLineItem.setmText(appLable);
                    baseLineItem.setSelected(true);
                    mLockedItems.add(baseLineItem);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Runs on LockedAppLoaderTask's worker thread. It rebuilds the recommended list the way
     * LoadRemmondApps does, but keeps locked apps and writes no preference. It then copies each
     * entry into mProtectItems as a selected BaseLineItem.
     */
    private void loadProtectApps() {

        mIndexSigns.clear();
        mProtectItems.clear();
        mRecmmondSigns.clear();
        addRemmondApps();

        List<ApplicationInfo> list = mContext.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo pi : list) {
            // The contains check means the inner scan runs only for listed packages. The scan
            // records the index of each equal entry, and the sort below restores mAppAdvance
            // order; for example, if entries 5 and 0 are installed, mIndexSigns becomes [0, 5].
            if (mAppAdvance.contains(pi.packageName)) {
                for (int i = 0; i < mAppAdvance.size(); i++) {
                    if (pi.packageName.equals(mAppAdvance.get(i))) {
                        mIndexSigns.add(i);
                    }
                }
            }
        }
        Collections.sort(mIndexSigns);
        for (int indexPackages : mIndexSigns) {
            String packageName = mAppAdvance.get(indexPackages);
            try {
                // An exception while resolving one package skips only that package; the others are
                // still added.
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

            }
        }

        // Every row here starts selected, unlike the rows from makeNewIndex, which are selected
        // only when their package is locked.
        ArrayList<AllAppInfo> apps = mRecmmondSigns;
        if (null != apps && !apps.isEmpty()) {
            for (int j = 0; j < apps.size(); j++) {
                AllAppInfo app = apps.get(j);
                BaseLineItem info = new BaseLineItem();
                info.setmText(app.mTitle);
                info.setmDrawable(app.getIcon(mPm));
                info.setmPackageName(app.mPackageName);
                info.setSelected(true);
                mProtectItems.add(info);
            }
        }
    }


    /**
     * Builds mRecmmondSigns, in mAppAdvance order, from installed recommended packages that are
     * not locked. Their names are stored joined by JING_INDEXER_SIGN under the preference key
     * RECMMOND_APP; for example, unlocked entries at positions 3 and 1 give mIndexSigns [1, 3] and
     * a string of entry 1, "#", entry 3, "#". It relies on the caller clearing mIndexSigns and
     * mRecmmondSigns, or entries from an earlier run repeat.
     */
    private void LoadRemmondApps() {
        addRemmondApps();
        try {
            String recmmondApp = "";
            List<ApplicationInfo> list = mContext.getPackageManager().getInstalledApplications(0);
            for (ApplicationInfo pi : list) {
                if (mAppAdvance.contains(pi.packageName) && !mLockedSignsPkg.contains(pi.packageName)) {
                    for (int i = 0; i < mAppAdvance.size(); i++) {
                        if (pi.packageName.equals(mAppAdvance.get(i))) {
                            mIndexSigns.add(i);
                        }
                    }
                }
            }
            Collections.sort(mIndexSigns);
            for (int indexPackages : mIndexSigns) {
                String packageName = mAppAdvance.get(indexPackages);
                // Each name is appended before its package is resolved, so a package that fails to
                // resolve is still saved in the preference but gets no AllAppInfo.
                recmmondApp += packageName + JING_INDEXER_SIGN;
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

                }
            }
            mBasedSp.putStringPref("RECMMOND_APP", recmmondApp);
        } catch (Exception e) {
            LogUtils.LOGE(AllAppInfoManager.TAG, "" + e.getMessage());
        }

    }

    /**
     * Resets mAppAdvance to a fixed, ordered list of package names. That order sets the order of
     * recommendations, and positions in this list are what mIndexSigns stores.
     */
    private void addRemmondApps() {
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

    public void sort() {

    }

    public boolean hasLockedApp() {

        return hasLockedApp;
    }

    /**
     * This and the following getters return the live lists, which the loader tasks clear and
     * refill on their worker threads. Their contents are complete once the matching onLoadComplete
     * has fired.
     */
    public ArrayList<AllAppInfo> getAllAppInfoItems() {
        return mAllAppInfos;
    }

    public ArrayList<LineItem> getSortdata() {

        return mLineItems;
    }

    public ArrayList<BaseLineItem> getLockAppItems() {

        return mLockedItems;
    }

    public ArrayList<AllAppInfo> getRecmmondSigns() {
        return mRecmmondSigns;
    }

    private void notifyDirtyStateChanged(boolean newState) {
        if (mDirtyState != newState) {
            mDirtyState = newState;
            if (mListener != null) {
                mListener.onDirtyStateChanged(newState);
            }
        }
    }

    /**
     * Puts each app into one group according to the first character of its trimmed title. Digits
     * go to "#", and Latin letters go to a group per upper-case letter. Other characters depend on
     * the device language: English sends CJK ideographs to the word-sign group, Chinese uses the
     * title's pinyin to pick a letter group, and Japanese sends kana to "#" and ideographs to the
     * word-sign group. Korean and all other languages give letters a group keyed by the character
     * and also add the app to "?". The groups are then ordered into mGroupIndexer.
     */
    private void makeIndexerData(ArrayList<AllAppInfo> currentAppList) {
        try {
            String indexerBy = JING_INDEXER_SIGN;
            String localLanguage = Locale.getDefault().getLanguage();
            Pattern pattern = Pattern.compile("^[A-Za-z]+$");
            for (int i = 0; i < currentAppList.size(); i++) {
                // Checked before each app. Returning here also skips makeNewIndex, so after a
                // cancel mLineItems stays empty from clearCache.
                if (mAppLoaderTask.isCancelled()) {
                    return;
                }
                AllAppInfo info = currentAppList.get(i);
                String appName = String.valueOf(info.mTitle);
                // Apps with blank titles are skipped and appear in no group.
                if (TextUtils.isEmpty(appName.trim())) {
                    continue;
                } else {
                    char indexerForFirst = appName.trim().substring(0, 1).charAt(0);
                    if (indexerForFirst == SPECIAL_CHAR && appName.length() > 1) {
                        indexerForFirst = appName.trim().substring(1, 2).charAt(0);
                    }
                    if (Character.isDigit(indexerForFirst)) {
                        mJingSigns.add(info);

                    } else if (pattern.matcher("" + indexerForFirst).matches()) {
                        // For example, a title "maps" gives indexerBy "M". The first such app
                        // creates the list and registers "M" in mIndexerSortENs; later apps append
                        // to that list.
                        indexerBy = ("" + indexerForFirst).toUpperCase(Locale.ENGLISH);

                        ArrayList<AllAppInfo> indexerApps;
                        if (!mIndexerSortENs.contains(indexerBy)) {
                            mIndexerSortENs.add(indexerBy);
                            indexerApps = new ArrayList<>();
                            mIndexerAppsMap.put(indexerBy, indexerApps);
                        } else {
                            indexerApps = mIndexerAppsMap.get(indexerBy);
                        }

                        indexerApps.add(info);

                    } else if (Locale.ENGLISH.getLanguage().equalsIgnoreCase(localLanguage)) {
                        UnicodeBlock unicode = UnicodeBlock.of(indexerForFirst);
                        if (UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS.equals(unicode)) {
                            mWordSigns.add(info);
                        } else {
                            mUnknowns.add(info);
                        }
                    } else if (Locale.CHINA.getLanguage().equalsIgnoreCase(localLanguage)) {
                        UnicodeBlock unicode = UnicodeBlock.of(indexerForFirst);
                        if (UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS.equals(unicode)) {
                            ArrayList<Token> tokens = HanziToPinyin.getInstance().get(appName);
                            // Only the first token decides the group. Type 2 with a non-empty
                            // target uses its pinyin initial, and type 3 goes to "?". Any other
                            // type, or an empty target, leaves the app in no group.
                            if (tokens != null && tokens.size() > 0) {
                                Token token = tokens.get(0);
                                // token type 2: pinyin, 3: unknown
                                if (2 == token.type && !TextUtils.isEmpty(token.target)) {
                                    // For example, a first token with target "wei" gives indexerBy
                                    // "W", the same group used by Latin titles that start with W.
                                    indexerForFirst = token.target.trim().toUpperCase(Locale.getDefault()).substring(0, 1).charAt(0);
                                    indexerBy = "" + indexerForFirst;
                                    ArrayList<AllAppInfo> indexerApps;
                                    if (!mIndexerSortENs.contains(indexerBy)) {
                                        mIndexerSortENs.add(indexerBy);
                                        indexerApps = new ArrayList<>();
                                        mIndexerAppsMap.put(indexerBy, indexerApps);
                                    } else {
                                        indexerApps = mIndexerAppsMap.get(indexerBy);
                                    }

                                    indexerApps.add(info);
                                } else if (3 == token.type) {
                                    mUnknowns.add(info);
                                }
                            } else {
                                mUnknowns.add(info);
                            }
                        } else {
                            mUnknowns.add(info);
                        }
                    } else if (Locale.JAPAN.getLanguage().equalsIgnoreCase(localLanguage)) {
                        // Kana-initial titles share the "#" group with digit-initial ones.
                        if (UnicodeBlock.HIRAGANA.equals(UnicodeBlock.of(indexerForFirst)) || UnicodeBlock.KATAKANA.equals(UnicodeBlock.of(indexerForFirst))) {
                            mJingSigns.add(info);
                        } else if (UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS.equals(UnicodeBlock.of(indexerForFirst))) {
                            mWordSigns.add(info);
                        } else {
                            mUnknowns.add(info);
                        }
                    } else if (Locale.KOREA.getLanguage().equalsIgnoreCase(localLanguage)) {
                        UnicodeBlock unicodeBlock = UnicodeBlock.of(indexerForFirst);
                        if (UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS.equals(unicodeBlock)) {
                            mWordSigns.add(info);
                        } else if (Character.isLetter(indexerForFirst)) {
                            indexerBy = "" + indexerForFirst;
                            ArrayList<AllAppInfo> indexerApps;
                            if (mOtherIndexerSort.contains(indexerBy)) {
                                indexerApps = mIndexerAppsMap.get(indexerBy);
                            } else {
                                mOtherIndexerSort.add(indexerBy);
                                indexerApps = new ArrayList<>();
                                mIndexerAppsMap.put(indexerBy, indexerApps);
                            }

                            indexerApps.add(info);
                            mUnknowns.add(info);
                        } else {
                            mUnknowns.add(info);
                        }
                    } else {
                        indexerBy = "" + indexerForFirst;
                        ArrayList<AllAppInfo> indexerApps;
                        if (mOtherIndexerSort.contains(indexerBy)) {
                            indexerApps = mIndexerAppsMap.get(indexerBy);
                        } else {
                            mOtherIndexerSort.add(indexerBy);
                            indexerApps = new ArrayList<>();
                            mIndexerAppsMap.put(indexerBy, indexerApps);
                        }

                        indexerApps.add(info);
                        mUnknowns.add(info);
                    }

                }
            }

            // Strings sort by char value, so the single upper-case letters come out from A to Z.
            Collections.sort(mIndexerSortENs);
            Collections.sort(mOtherIndexerSort);

            // The locked group is always added first. With no locked apps, a placeholder carrying
            // only the no-apps text is added, so the section still shows a row.
            if (mLockedSigns.size() > 0) {
                mGroupIndexer.add(LOCKED_INDEXER_SIGN);
                mIndexerAppsMap.put(LOCKED_INDEXER_SIGN, mLockedSigns);
                hasLockedApp = false;
            } else {
                AllAppInfo allAppInfo = new AllAppInfo();
                allAppInfo.setmTitle(mContext.getResources().getString(R.string.no_apps_lock));
                mLockedSigns.add(allAppInfo);
                mGroupIndexer.add(LOCKED_INDEXER_SIGN);
                mIndexerAppsMap.put(LOCKED_INDEXER_SIGN, mLockedSigns);
                hasLockedApp = true;
            }
            // Next come the recommend group, "#", the word sign and the sorted letters, with "?"
            // last. Empty fixed groups get no header.
            if (mRecmmondSigns.size() > 0) {
                mGroupIndexer.add(RECMMOND_INDEXER_SIGN);
                mIndexerAppsMap.put(RECMMOND_INDEXER_SIGN, mRecmmondSigns);
            }
            if (mJingSigns.size() > 0) {
                mGroupIndexer.add(JING_INDEXER_SIGN);
                mIndexerAppsMap.put(JING_INDEXER_SIGN, mJingSigns);
            }
            if (mWordSigns.size() > 0) {
                mGroupIndexer.add(WORD_INDEXER_SIGN);
                mIndexerAppsMap.put(WORD_INDEXER_SIGN, mWordSigns);
            }
            mGroupIndexer.addAll(mIndexerSortENs);
            if (mUnknowns.size() > 0) {
                mGroupIndexer.add(UNKNOWN_INDEXER_SIGN);
                mIndexerAppsMap.put(UNKNOWN_INDEXER_SIGN, mUnknowns);
            }
        } catch (Exception e) {
        }
        // Called outside the try, so rows are still built from whatever groups were collected if
        // classification threw.
        makeNewIndex();
    }


    /**
     * Flattens mGroupIndexer into mLineItems: a top item, then for each label a header followed by
     * that label's apps. Each item in a section stores the header's position as
     * sectionFirstPosition. For example, labels [Locked, A] with two locked apps and one A app
     * give the top item at 0, the Locked header at 1, its rows at 2 and 3 with first position 1,
     * and the A header at 4 with its row at 5 and first position 4.
     */
    private synchronized void makeNewIndex() {
        try {
            if (mGroupIndexer == null || mGroupIndexer.isEmpty() || mGroupIndexer.size() <= 0) {
                return;
            }
            mLineItems.clear();
            int sizeIndexer = mGroupIndexer.size();

            LineItem topHeader = new LineItem();
            topHeader.setTopView(true);

            mLineItems.add(topHeader);
            for (int i = 0; i < sizeIndexer; i++) {
                if (!mGroupIndexer.isEmpty()) {
                    String indexLabel = mGroupIndexer.get(i);
                    int sectionFirstPosition = mLineItems.size();
                    LineItem indexHeader = new LineItem();
                    indexHeader.setHeader(true);
                    indexHeader.setSectionFirstPosition(sectionFirstPosition);
                    // Headers use section manager 0; app rows use 1.
                    indexHeader.setSectionManager(0);
                    indexHeader.setIndexLable(indexLabel);
                    mLineItems.add(indexHeader);

                    if (!mIndexerAppsMap.isEmpty()) {
                        ArrayList<AllAppInfo> apps = mIndexerAppsMap.get(indexLabel);
                        if (null != apps && !apps.isEmpty()) {
                            for (int j = 0; j < apps.size(); j++) {
                                AllAppInfo app = apps.get(j);
                                LineItem info = new LineItem();
                                // A row is selected exactly when its package is among the locked
                                // packages read from the database.
                                boolean isChecked = mLockedAppInfos.contains(app.mPackageName);

                                info.setHeader(false);
                                info.setSectionManager(1);
                                info.setSectionFirstPosition(sectionFirstPosition);
                                info.setIndexLable(indexLabel);
                                info.setText(app.mTitle);
                                info.setDrawable(app.getIcon(mPm));
                                info.setPackageName(app.mPackageName);
                                info.setSelected(isChecked);
                                mLineItems.add(info);
                            }
                        }
                    }
                }

            }

        } catch (Exception | OutOfMemoryError e) {

        }
    }


    /**
     * Empties every list and the map and resets hasLockedApp, so a reload starts from nothing.
     * mLockedAppInfos is null-checked because getLockedApps replaces it with whatever list the
     * database returns.
     */
    public void clearCache() {
        hasLockedApp = false;
        mIndexSigns.clear();
        mAllAppInfos.clear();
        if (mLockedAppInfos != null) {
            mLockedAppInfos.clear();
        }
        mAppAdvance.clear();
        mLockedSignsPkg.clear();
        mLineItems.clear();
        mLockedSigns.clear();
        mLockedItems.clear();
        mProtectItems.clear();
        mRecmmondSigns.clear();
        mUnknowns.clear();
        mJingSigns.clear();
        mWordSigns.clear();
        mIndexerAppsMap.clear();
        mIndexerSortENs.clear();
        mOtherIndexerSort.clear();
        mGroupIndexer.clear();
    }

    /**
     * Only a task still in the RUNNING state is cancelled. cancel(true) interrupts the worker, the
     * isCancelled check in makeIndexerData stops classification, and the flag keeps onPostExecute
     * from reporting completion.
     */
    public void cancleTask() {
        if (null != mAppLoaderTask && mAppLoaderTask.getStatus() == Status.RUNNING) {
            mAppLoaderTask.cancel(true);
            isTaskCancle = true;
        }
    }

    public ArrayList<AllAppInfo> getLockedSigns() {
        return mLockedSigns;
    }

    /**
     * Replaces the list reference, so later calls to getLockedApps and clearCache clear and refill
     * the list passed in here.
     */
    public void setLockedSigns(ArrayList<AllAppInfo> mLockedSigns) {
        this.mLockedSigns = mLockedSigns;
    }

    private class AllAppLoaderTask extends AsyncTask<Void, Void, Void> {

        /**
         * mLoadComplete is reset here, and set again later, only when a listener is registered;
         * without one, isLoadComplete keeps its old value.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            if (mListener != null) {
                mLoadComplete = false;
                mListener.onLoadStart();
            }
        }

        /**
         * All loading and indexing run here, off the main thread. The listener calls happen in
         * onPreExecute and onPostExecute on the main thread.
         */
        protected Void doInBackground(Void... param) {
            isTaskCancle = false;
            loadApp();
            makeIndexerData(mAllAppInfos);
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Skipped after cancleTask, which leaves mLoadComplete false.
            if (null != mListener && !isTaskCancle) {
                mLoadComplete = true;
                mListener.onLoadComplete();
            }
        }
    }

    private class LockedAppLoaderTask extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            super.onPreExecute();
            if (mProtectListener != null) {
                mProtectListener.onLoadStart();
            }
        }

        /**
         * Changes mProtectItems and the recommendation lists but not the main list. It shares
         * mIndexSigns, mRecmmondSigns and mAppAdvance with AllAppLoaderTask.
         */
        protected Void doInBackground(Void... param) {
            loadProtectApps();
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (null != mProtectListener) {
                // Passes the live mProtectItems list, which the next getProtectApps or clearCache
                // empties.
                mProtectListener.onLoadComplete(mProtectItems);
            }
        }
    }


    /**
     * Callbacks for AllAppLoaderTask: onLoadStart comes before loading, and onLoadComplete comes
     * after indexing unless the task was cancelled.
     */
    public interface OnEventListener {

        void onLoadStart();

        void onLoadComplete();

        void onDirtyStateChanged(boolean dirty);

    }


    /**
     * Callbacks for LockedAppLoaderTask, both on the main thread. onLoadComplete receives the
     * installed recommended apps as selected rows.
     */
    public interface OnProtectLoadListener {

        void onLoadStart();

        void onLoadComplete(ArrayList<BaseLineItem> protectApps);

    }


}
