/*
 * Wraps a PackageItemInfo with its display title and package name, and loads the icon and label
 * from a PackageManager only on first request, caching them in public fields.
 */
package com.jalrilio.applock.model;

import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class AllAppInfo {
	
	
	private PackageItemInfo pii;
	public String mTitle;
	public String mPackageName;
	public Drawable mIcon;	
	
	public AllAppInfo(){ 
	}
	
	public AllAppInfo(String label, PackageItemInfo pii){
		mTitle = label;
		this.pii = pii; 
		mPackageName = pii.packageName;
	}
	
	/**
	 * Returns null when there is no PackageItemInfo. A failure or an OutOfMemoryError is swallowed
	 * and leaves mIcon null, so the next call tries to load again.
	 */
	public Drawable getIcon(PackageManager pm){ 
		try {
			if (mIcon == null){
				if (pii == null)return null;
				mIcon = pii.loadIcon(pm);
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {			 
		}
		return mIcon;
	}
	
	/**
	 * A title given to the constructor or to setmTitle takes priority; the label is loaded only
	 * while mTitle is null.
	 */
	public String getLabel(PackageManager pm){
		if (mTitle == null)
			mTitle = (String) pii.loadLabel(pm);
		return mTitle;
	}

	public String getmTitle() {
		return mTitle;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public Drawable getmIcon() {
		return mIcon;
	}

	public void setmIcon(Drawable mIcon) {
		this.mIcon = mIcon;
	}

	public String getmPackageName() {
		return mPackageName;
	}

	public void setmPackageName(String mPackageName) {
		this.mPackageName = mPackageName;
	}
	
	
}
