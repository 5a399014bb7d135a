/*
 * Owns one SQLite database file holding four tables: locked package names, a first-install flag,
 * theme package names and string key/value settings. getInstance supplies a single helper, which
 * the lock, theme and settings managers each fetch in their init; they then open a handle on each
 * call. Both handle getters add a reference before returning, so a manager's close at the end of a
 * call gives back only its own reference. Schema changes rely on onCreate alone, since its
 * statements only create tables that are missing.
 */
package com.jalrilio.applock.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

public class AppLockrDBHelper extends SQLiteOpenHelper {
	
	public static final String DATABASE_NAME="lockapps.db";
	
	public static final String TABLE_LOCK_APPS = "lockapps";
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_PACKAGE_NAME = "packagename";
	public static final String COLUMN_SAVE_DATE = "savedate";
	
	
	public static final String TABLE_FIRST_INSTALL_DATA = "FirstInstallData";
	public static final String COLUMN_IS_FIRST_INSTALL = "IsFirstInstall";
	
	public static final String TABLE_THEME_DATA = "TableThemeData";
	public static final String COLUMN_THEME_PKG = "ThemePkg";
	
	public static final String TABLE_SHARED_PREFERENCES = "TableSharedPreferences";
	public static final String COLUMN_SHARED_KEY = "SharedKey";
	public static final String COLUMN_SHARED_VALUE = "SharedValue";
	
	private static final int DATABASE_VERSION=3;
	
	private static volatile AppLockrDBHelper sInstance;
	
	/**
	 * The singleton holds the application context rather than the caller's Activity. The method is
	 * already synchronized, so the inner check only repeats the outer one.
	 */
	public static synchronized AppLockrDBHelper getInstance(Context context){
		if(sInstance==null){
			synchronized (AppLockrDBHelper.class) {
				if (sInstance == null) {
					sInstance = new AppLockrDBHelper(context.getApplicationContext());
				}
			}
		}
		
		return sInstance;
	}
	
	/**
	 * Each table gets an autoincrement _id plus text columns. SQLite does not enforce the varchar
	 * length, so longer package names are still stored whole.
	 */
	private static final String DATABASE_CREATE_LOCKAPPS="create table if not exists "
			+TABLE_LOCK_APPS+"("+BaseColumns._ID+" integer primary key autoincrement, "
			  +COLUMN_PACKAGE_NAME +" varchar(30)" + ");";
	
	private static final String DATABASE_CREATE_FIRSTINSTALL_DATA="create table if not exists "
			+TABLE_FIRST_INSTALL_DATA+"("+BaseColumns._ID+" integer primary key autoincrement, "
			  +COLUMN_IS_FIRST_INSTALL + " varchar(30)" + ");";
	
	private static final String DATABASE_CREATE_THEME_DATA="create table if not exists "
			+TABLE_THEME_DATA+"("+BaseColumns._ID+" integer primary key autoincrement, "
			  +COLUMN_THEME_PKG + " varchar(30)" + ");";

	private static final String DATABASE_CREATE_SHARED_DATA="create table if not exists "
			+TABLE_SHARED_PREFERENCES+"("+BaseColumns._ID+" integer primary key autoincrement, "
			  +COLUMN_SHARED_KEY + " varchar(30), " + COLUMN_SHARED_VALUE + " varchar(30)" + ");";
	private AppLockrDBHelper(Context context) {
		
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE_LOCKAPPS);
		db.execSQL(DATABASE_CREATE_FIRSTINSTALL_DATA);
		db.execSQL(DATABASE_CREATE_THEME_DATA);
		db.execSQL(DATABASE_CREATE_SHARED_DATA);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// This only re-runs onCreate. Because the create statements use if not exists, existing
		// tables and their rows are kept, and any table missing from the old file is added.
		Log.w(AppLockrDBHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		onCreate(db);
	}

	/**
	 * The managers share this one handle but lock different objects, and each closes the handle at
	 * the end of its call. Every caller gets its own reference, so its close releases only that
	 * one and never closes the database under another manager's query.
	 */
	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase db = super.getReadableDatabase();
		db.acquireReference();
		return db;
	}

	/**
	 * This follows the same pairing as getReadableDatabase: each call must be matched by exactly
	 * one close from the caller.
	 */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = super.getWritableDatabase();
		db.acquireReference();
		return db;
	}

}
