/*
 * Plain mutable holder for an app's icon, label, package name and a save date kept as a
 * caller-formatted String.
 */
package com.jalrilio.applock.model;

import android.graphics.drawable.Drawable;

public class LockAppInfo {

	private Drawable mIcon;
	private String mLable;
	private String mPackagename;
	private String saveDate;

	/**
	 * The constructor order puts saveDate before packageName, unlike the field order, so swapping
	 * these two String arguments compiles without error.
	 */
	public LockAppInfo(Drawable icon, String lable, String saveDate,
			String packageName) {
		this.mIcon = icon;
		this.mLable = lable;
		this.mPackagename = packageName;
		this.saveDate = saveDate;
	}

	public void setmLable(String mLable) {
		this.mLable = mLable;
	}

	public void setmIcon(Drawable mIcon) {
		this.mIcon = mIcon;
	}

	public void setmPackagename(String mPackagename) {
		this.mPackagename = mPackagename;
	}

	public void setSaveDate(String date) {
		this.saveDate = date;
	}

	public String getmLable() {
		return mLable;
	}

	public Drawable getmIcon() {
		return mIcon;
	}

	public String getmPackagename() {
		return mPackagename;
	}

	public String getSaveDate() {
		return saveDate;
	}

}
