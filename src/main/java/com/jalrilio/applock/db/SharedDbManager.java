/*
 * Stores string settings as key/value rows in TableSharedPreferences, using the same helper as the
 * other managers. updateSharedPreferences acts as the upsert: it checks the key with
 * checkSharedPreferences, then either updates the value or inserts a new row.
 * selectSharedPreferences returns the stored value when a row exists. Otherwise it returns a
 * built-in default for known keys and an empty string for any other key. init must run before any
 * of these calls.
 */
package com.jalrilio.applock.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SharedDbManager {
	private static volatile SharedDbManager mInstance;
	private AppLockrDBHelper mDBHelper;
	
	private SharedDbManager(){
	}
	
	public static SharedDbManager getInstace(){
		if(mInstance==null){
			synchronized (SharedDbManager.class) {
				if (mInstance == null) {
					mInstance = new SharedDbManager();
				}
			}
		}
		return mInstance;
	}
	
	public void init(Context context){
		if (mDBHelper == null) {
			mDBHelper=AppLockrDBHelper.getInstance(context);
		}
	}
	
	/**
	 * Errors are swallowed without logging and read as "not present", which makes
	 * updateSharedPreferences fall back to an insert.
	 */
	public synchronized boolean checkSharedPreferences(String sharedpreferencesKey) {
		boolean isSharedExist = false;
		
		SQLiteDatabase db=null;
		Cursor cursor = null;
		try {
			db=mDBHelper.getReadableDatabase();	
			if(db!=null&&db.isOpen()){
				cursor = db.rawQuery(
						"select "+AppLockrDBHelper.COLUMN_SHARED_KEY + 
						" from " + AppLockrDBHelper.TABLE_SHARED_PREFERENCES +
						" where " + AppLockrDBHelper.COLUMN_SHARED_KEY + " = ? ",
						new String[] { sharedpreferencesKey });
				if(cursor!=null && cursor.getCount() >= 1){
					isSharedExist = true;
				}else{
					isSharedExist = false;
				}
				
			}	
		} catch (Exception e) {
		}finally{
			if(cursor!=null){
				cursor.close();
				cursor=null;
			}
			if(db!=null){
				db.close();
				db=null;
			}
		}
		
		return isSharedExist;
	}

	public synchronized void addSharedPreferences(String sharedpreferencesKey, String sharedpreferencesString) {
		
		SQLiteDatabase db=null;
		try {
			db=mDBHelper.getWritableDatabase();
			if(db!=null&&db.isOpen()){
				// This inserts unconditionally, so calling it directly for an existing key adds a
				// second row. updateSharedPreferences is the path that keeps one row per key.
				String sql = "insert into " + AppLockrDBHelper.TABLE_SHARED_PREFERENCES + " ("
						+ AppLockrDBHelper.COLUMN_SHARED_KEY +", "+ AppLockrDBHelper.COLUMN_SHARED_VALUE +") values " +					
							"(?, ?)";
				db.execSQL(sql, new Object[]{sharedpreferencesKey, sharedpreferencesString});
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
				db=null;
			}
		}
	}
	
	public synchronized void updateSharedPreferences(String sharedpreferencesKey, String sharedpreferencesString) {
		if(checkSharedPreferences(sharedpreferencesKey)){
			SQLiteDatabase db=null;
			try {
				db=mDBHelper.getWritableDatabase();
				if(db!=null&&db.isOpen()){
					String sql = "update " + AppLockrDBHelper.TABLE_SHARED_PREFERENCES + " SET "
							+ AppLockrDBHelper.COLUMN_SHARED_VALUE +" = ? where "
							+ AppLockrDBHelper.COLUMN_SHARED_KEY +" = ? ";
					// Bind order follows the placeholders: the value for SET comes first, then the
					// key for the where clause.
					db.execSQL(sql, new String[]{sharedpreferencesString, sharedpreferencesKey});
				}		
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(db!=null){
					db.close();
					db=null;
				}
			}
		}else{
			// This calls a synchronized method on the same object, which the reentrant monitor
			// allows.
			addSharedPreferences(sharedpreferencesKey,sharedpreferencesString);
		}
	}

	public synchronized String selectSharedPreferences(String sharedpreferencesKey) {
		SQLiteDatabase db=null;
		Cursor cursor = null;
		String sharedString = "";
		// Default values for keys that have not been stored yet
		switch(sharedpreferencesKey){
		case "UNLOCK_STYLE":
			sharedString = (String.valueOf(0));
			break;
		case "THEME_UNLOCK_STYLE":
			sharedString = (String.valueOf(0));
			break;
		case "THEME_PREVIEW_UNLOCK_STYLE":	
			sharedString = (String.valueOf(0));
			break;
		case "IS_SHOW_WALLPAPER":	
			sharedString = (String.valueOf(true));
			break;
		case "IS_APPLY_THEME_STYLE":
			sharedString = (String.valueOf(false));
			break;
		case "IS_APPLY_THEME_WALLPAPER":
			sharedString = (String.valueOf(false));
			break;
		case "THEME_PREVIEW_LOCAL_STYLE_POSITION":
			sharedString = (String.valueOf(0));
			break;
		case "THEME_LOCAL_STYLE_POSITION":
			sharedString = (String.valueOf(0));
			break;
		case "DIY_LOCK_SCREEN_EFFECT":
			sharedString = (String.valueOf(0));	
			break;
		default:
			break;
		}
		
		try {
			db=mDBHelper.getReadableDatabase();	
			if(db!=null&&db.isOpen()){
				cursor = db.rawQuery(
						"select "+AppLockrDBHelper.COLUMN_SHARED_VALUE + 
						" from " + AppLockrDBHelper.TABLE_SHARED_PREFERENCES +
						" where " + AppLockrDBHelper.COLUMN_SHARED_KEY + " = ? ",
						new String[] { sharedpreferencesKey });
				while (cursor != null && cursor.moveToNext()) {
					// Only the first matching row is read. The return still runs finally, so the
					// cursor and handle are closed.
					sharedString = cursor.getString(0);
					return sharedString;
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
				cursor=null;
			}
			if(db!=null){
				db.close();
				db=null;
			}
		}
		
		return sharedString;
	}
}
