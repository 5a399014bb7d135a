/*
 * Classifies the current launch as a new install, an update or a repeat by comparing the installed
 * version name with the one last saved in shared preferences. One lazily created instance holds
 * the result. markOpenApp must run before getLaunchMode or isFirstOpen give a meaningful answer,
 * because until then launchMode stays LMODE_AGAIN.
 */
package com.jalrilio.applock.util;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.sharedpref.BasedSharedPref;

public class StoredData {
	public static final int LMODE_NEW_INSTALL = 1;
	public static final int LMODE_UPDATE = 2;
	public static final int LMODE_AGAIN = 3;
	
	private boolean isOpenMarked = false;
	private int launchMode = LMODE_AGAIN;
	
	private static StoredData instance;

	public static StoredData getInstance(){
		if(instance == null){
			instance = new StoredData();
		}
		return instance;
	}
	
	/**
	 * Returns the installed version name, or an empty string on failure.
	 * */
	public static String getAppVersion() {
		String vn = "";
		Application app = LockApplication.getAppContext();
		try {
			PackageManager pm = app.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(app.getPackageName(), 0);
			vn = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vn;
	}

	/**
	 * Mark the launch mode.
	 * */
	public void markOpenApp() {
	    BasedSharedPref mBasedSp = BasedSharedPref.getInstance(LockApplication.getAppContext());
		// The flag limits the check to once per instance, so later calls in the same process keep
		// the first result even though the preference has already been rewritten.
		if (isOpenMarked == false) {
			// mark it.
			isOpenMarked = true;

			// where vesion number saved.
			String lastVersion = mBasedSp.getStringPref("lastVersion", "");
			String thisVersion = getAppVersion();

			if (TextUtils.isEmpty(lastVersion)) {
				launchMode = LMODE_NEW_INSTALL;
				mBasedSp.putStringPref("lastVersion", thisVersion);
			} else if (thisVersion.equals(lastVersion) == false) {
				launchMode = LMODE_UPDATE;
				mBasedSp.putStringPref("lastVersion", thisVersion);
			} else {
				launchMode = LMODE_AGAIN;
			}
		}
	}

	public int getLaunchMode() {
		return launchMode;
	}

	/**
	 * Check if the app is first open this version.
	 * 
	 * @return boolean
	 * */
	public boolean isFirstOpen() {
		// True for both a new install and an update.
		if (launchMode == LMODE_AGAIN) {
			return false;
		} else {
			return true;
		}
	}
}
