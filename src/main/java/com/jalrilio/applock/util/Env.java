/*
 * Static device and app queries: the external storage path and mount state, this package's version
 * name and code, whether the app was upgraded since a stored version, network and Wi-Fi state, the
 * default locale language, whether another package is installed, and a density cap. Most queries
 * catch their own lookup failures and fall back to an empty string, null, -1 or false instead of
 * throwing. oldUser builds on getVersionCode, and getExternalStorageDirectory builds on
 * isSdcardExist.
 */
package com.jalrilio.applock.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.jalrilio.applock.AppConfig;
import com.jalrilio.applock.sharedpref.BasedSharedPref;

import java.io.File;
import java.util.Locale;

public class Env {

    public static final boolean DEBUG = false;
    public static final String LANGUAGE_EN = "en";
    public static final String LANGUAGE_ZH = "zh";

    /**
     * Returns the app's folder on external storage, creating it if needed. It returns an empty
     * string when storage is not mounted or creating the folder throws; mkdirs returning false is
     * not treated as a failure.
     */
    public static String getExternalStorageDirectory() {
        String sdcardPath = "";
        if (isSdcardExist()) {
            File file;
            file = Environment.getExternalStorageDirectory();
            sdcardPath = file.getAbsolutePath() + AppConfig.MAIN_SDCARD_LOCATION;
            try {
                File parentFile = new File(sdcardPath + "/");
                parentFile.mkdirs();
            } catch (Exception e) {
                sdcardPath = "";
            }
        }
        return sdcardPath;
    }

    public static String getVersionName(Context context) {
        String res = null;
        if (context != null) {
            // The ComponentName serves only to get this Context's package name for the package
            // lookup.
            ComponentName comp = new ComponentName(context, context.getClass());
            PackageInfo pinfo;
            try {
                pinfo = context.getPackageManager().getPackageInfo(
                        comp.getPackageName(), 0);
                res = pinfo.versionName;
            } catch (Exception e) {
            }
        }
        return res;
    }

    /**
     * Compares the installed version code with the one stored under VERSION_CODE. When nothing is
     * stored, the default is the current code, so a fresh install gives false. For example, stored
     * 5 and installed 6 gives true, while stored 6 and installed 6 gives false.
     */
    public static boolean oldUser(Context context, BasedSharedPref basedSp) {
        int curverCode = getVersionCode(context);
        int oldverCode = basedSp.getIntPref("VERSION_CODE", curverCode);
        return curverCode > oldverCode ? true : false;
    }

    public static int getVersionCode(Context context) {
        // Stays -1 when the context is null or the package lookup throws.
        int res = -1;
        if (context != null) {
            ComponentName comp = new ComponentName(context, context.getClass());
            PackageInfo pinfo;
            try {
                pinfo = context.getPackageManager().getPackageInfo(
                        comp.getPackageName(), 0);
                res = pinfo.versionCode;
            } catch (Exception e) {
            }
        }
        return res;
    }

    public static boolean IsNetworkAvailable(Context context) {
        boolean ret = false;
        if (context != null) {
            ConnectivityManager cmgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cmgr != null) {
                try {
                    // With no active network there is no connection, so ret stays false.
                    if (cmgr.getActiveNetworkInfo() != null) {
                        ret = cmgr.getActiveNetworkInfo().isAvailable();
                    }
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }

    public static boolean IsWifiNetworkAvailable(Context context) {
        boolean ret = false;
        if (context != null) {
            ConnectivityManager conmgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conmgr != null) {
                NetworkInfo activeNetInfo = conmgr
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (activeNetInfo != null) {
                    NetworkInfo.State state = activeNetInfo.getState();
                    if (state == NetworkInfo.State.CONNECTED) {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    public static boolean isSdcardExist() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Gives the same answer as isEnglish: true only when the default locale's language is en,
     * compared ignoring case.
     */
    public static boolean ifUseLocalTypeFace() {
        return LANGUAGE_EN.equalsIgnoreCase(Locale.getDefault().getLanguage());
    }


    public static boolean isEnglish() {
        return LANGUAGE_EN.equalsIgnoreCase(Locale.getDefault().getLanguage());
    }

    public static boolean isChinese() {
        return LANGUAGE_ZH.equalsIgnoreCase(Locale.getDefault().getLanguage());
    }


    public static boolean isAppInstalled(Context context, String packageName) {
        // getPackageInfo throws when no package of that name is installed, and that is turned into
        // false.
        try {
            context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_GIDS);
        } catch (Exception e) {
            return false;
        }
        return true;
    }


    /**
     * Any density above 2 is replaced by 2.1. For example, 3.0 becomes 2.1, while 2.0 and 1.5 come
     * back unchanged.
     */
    public static float getLimitDensity(float density) {
        if (density > 2) {
            density = 2.1f;
        }
        return density;
    }
}
