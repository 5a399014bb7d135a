package com.jalrilio.applock.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The provider behind "content://com.jalrilio.mobilesafe.applock". Lock and unlock requests from
 * the lists reach the lockapps table here at once, then every observer of the authority (the lock
 * service) is told to reload.
 */
public class LockAppProvider extends ContentProvider {
	private static final Uri BASE_URI = Uri.parse("content://com.jalrilio.mobilesafe.applock");

	private LockAppDbManager mAppDbManager;

	@Override
	public boolean onCreate() {
		mAppDbManager = LockAppDbManager.getInstace();
		mAppDbManager.init(getContext());
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String packName = values.getAsString("packname");
		mAppDbManager.addLockApp(packName);
		getContext().getContentResolver().notifyChange(BASE_URI, null);
		return Uri.withAppendedPath(BASE_URI, packName);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		mAppDbManager.deleteLockApp(selectionArgs[0]);
		getContext().getContentResolver().notifyChange(BASE_URI, null);
		return 1;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
