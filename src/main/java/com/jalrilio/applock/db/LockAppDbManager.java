/*
 * Keeps the set of locked app package names in the lockapps table, along with the first-install
 * flag, reading and writing through the shared helper. init must run once with a Context before
 * any other call. Each query method takes a fresh handle, runs one statement, and closes the
 * cursor and handle in finally. Exceptions are printed and turned into a default result, so
 * callers see false, zero, an empty list or null rather than a failure. insertApp and deleteApp
 * stand apart: they forward a change to a content provider and do not touch this database.
 */
package com.jalrilio.applock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.jalrilio.applock.model.LockAppInfo;
import com.jalrilio.applock.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LockAppDbManager {
	/**
	 * volatile lets the double-checked getInstace publish a fully constructed instance to other
	 * threads.
	 */
	private static volatile LockAppDbManager mInstance;
	private AppLockrDBHelper mLockAppDB;
	
	private LockAppDbManager(){
	}
	
	public static LockAppDbManager getInstace(){
		if(mInstance==null){
			synchronized (LockAppDbManager.class) {
				if (mInstance == null) {
					mInstance = new LockAppDbManager();
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * The helper is set only on the first call, and later contexts are ignored. If init never
	 * runs, the helper calls below throw inside try and each method returns its default.
	 */
	public void init(Context context){
		if (mLockAppDB == null) {
			mLockAppDB=AppLockrDBHelper.getInstance(context);
		}
	}
	

	public synchronized boolean findLockApp(String pkgName) {
		boolean isExist = false;
		LogUtils.LOGI("LockAppDbManager", "findLockApp---packageName" + pkgName);
		
		SQLiteDatabase db=null;
		Cursor cursor = null;
		try {
			db=mLockAppDB.getReadableDatabase();	
			if(db!=null&&db.isOpen()){
				cursor = db.rawQuery(
						"select "+AppLockrDBHelper.COLUMN_PACKAGE_NAME + 
						" from " + AppLockrDBHelper.TABLE_LOCK_APPS +
						" where " + AppLockrDBHelper.COLUMN_PACKAGE_NAME + " = ? ",
						new String[] { pkgName });
				// Any matching row counts, so duplicate rows for one package still yield true.
				if(cursor!=null && cursor.getCount() >= 1){
					isExist = true;
				}else{
					isExist = false;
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
		
		return isExist;
	}

	public synchronized void addLockApp(String pkgName) {
		// findLockApp and this method are synchronized on the same manager, so the reentrant check
		// and the insert act as one step for users of this class. The read handle is closed before
		// the write handle is taken. The table has no unique constraint, so this check is what
		// keeps a package from being stored twice.
		if(!findLockApp(pkgName)){
			SQLiteDatabase db=null;
			try {
				db=mLockAppDB.getWritableDatabase();
				if(db!=null&&db.isOpen()){
					String sql = "insert into " + AppLockrDBHelper.TABLE_LOCK_APPS + " ("
							+ AppLockrDBHelper.COLUMN_PACKAGE_NAME +") values " +					
								"(?)";
					db.execSQL(sql, new Object[]{pkgName});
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
	}

	public synchronized void deleteLockApp(String pkgName) {
		SQLiteDatabase db=null;
		try {
			db=mLockAppDB.getWritableDatabase();
			if(db!=null&&db.isOpen()){
				String sql = "delete from " + AppLockrDBHelper.TABLE_LOCK_APPS + " where "
						+ AppLockrDBHelper.COLUMN_PACKAGE_NAME + " = ? ";
				// This removes every row with that name and does nothing when none match.
				db.execSQL(sql, new Object[]{pkgName});	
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

	public synchronized ArrayList<String> getAllLockAppPackageName() {
		SQLiteDatabase db=null;
		ArrayList<String> appInfos=null;
		Cursor cursor = null;
		try {
			// The list is created only after this call, so if the helper call throws, the method
			// returns null instead of an empty list.
			db=mLockAppDB.getReadableDatabase();
			appInfos=new ArrayList<String>();
			if(db!=null&&db.isOpen()){
				cursor = db.rawQuery("select "
						+ AppLockrDBHelper.COLUMN_PACKAGE_NAME + " from "+AppLockrDBHelper.TABLE_LOCK_APPS , null);
				while (cursor != null && cursor.moveToNext()) {
					final String packageName = cursor.getString(0);

					appInfos.add(packageName);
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
		return appInfos;
	
	}
	
	public synchronized int getLockedAppCount() {
		SQLiteDatabase db=null;
		Cursor cursor = null;
		int count = 0;
		try {
			db=mLockAppDB.getReadableDatabase();
			
			if(db!=null&&db.isOpen()){
				cursor = db.rawQuery("select "
						+ AppLockrDBHelper.COLUMN_PACKAGE_NAME + " from "+AppLockrDBHelper.TABLE_LOCK_APPS , null);
				if(cursor!=null){
					// This counts all rows, duplicates included, using the cursor size rather than
					// a count(*) query.
					count = cursor.getCount();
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
		return count;
	
	}
	
	public synchronized  Map<String ,Boolean> getLockedAppsPackageName(){
		SQLiteDatabase db=null;
		Map<String ,Boolean> mLockAppHashMap=null;
		Cursor cursor = null;
		try {
			db=mLockAppDB.getReadableDatabase();
			mLockAppHashMap = new HashMap<String, Boolean>();
			if(db!=null&&db.isOpen()){
				cursor = db.rawQuery("select "
						+ AppLockrDBHelper.COLUMN_PACKAGE_NAME + " from "+AppLockrDBHelper.TABLE_LOCK_APPS , null);
				while (cursor != null && cursor.moveToNext()) {
					final String packageName = cursor.getString(0);
					// Every value is true, so callers only test whether a key is present.
					// Duplicate rows collapse into one entry.
					mLockAppHashMap.put(packageName, true);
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
		return mLockAppHashMap;
	
	}

	public synchronized ArrayList<LockAppInfo> getLockAppItems() {
		SQLiteDatabase db=null;
		ArrayList<LockAppInfo> mAppInfos=new ArrayList<LockAppInfo>();
		Cursor cursor = null;
		try {
			db=mLockAppDB.getReadableDatabase();
			

			if (db != null && db.isOpen()) {
				cursor = db.rawQuery("select "
						+ AppLockrDBHelper.COLUMN_PACKAGE_NAME + " from "+AppLockrDBHelper.TABLE_LOCK_APPS , null);
				while (cursor != null && cursor.moveToNext()) {
					final String packageName = cursor.getString(0);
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
		return mAppInfos;
	
	}

	/**
	 * first install
	 */
	
	public synchronized Boolean isFirstInstall() {
		SQLiteDatabase db=null;
		Cursor cursor = null;
		String isFirstInstall = "false";
		Boolean isFirst = true;
		try {
			db=mLockAppDB.getReadableDatabase();	
			if(db!=null&&db.isOpen()){
				// Column 1 is IsFirstInstall, because select * puts _id at index 0. Example: an
				// empty table leaves isFirst at true. After insertFirstInstallData, the row holds
				// "false", so Boolean.valueOf gives false and that is returned at once, with
				// finally still closing the cursor and handle. Rows with an empty value are
				// skipped.
				cursor = db.rawQuery("select * from " + AppLockrDBHelper.TABLE_FIRST_INSTALL_DATA, null);
				if(cursor!=null && cursor.getCount() >= 1){
					while(cursor.moveToNext()){
						isFirstInstall = cursor.getString(1);
						if (!TextUtils.isEmpty(isFirstInstall)){
							isFirst = Boolean.valueOf(isFirstInstall);
							return isFirst;
						}
					}
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
			// An error reports not-first, whereas an empty table reports true.
			return false;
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
		
		return isFirst;
	}

	public synchronized void insertFirstInstallData(){
		SQLiteDatabase db=null;
		try {
			db=mLockAppDB.getWritableDatabase();
			if(db != null){
				ContentValues con=new ContentValues();
				// With _id fixed at 1, a second call conflicts on the primary key.
				// SQLiteDatabase.insert then returns -1 without adding a row, so the table keeps
				// one row.
				con.put(BaseColumns._ID, 1);
				con.put(AppLockrDBHelper.COLUMN_IS_FIRST_INSTALL, "false");
				db.insert(AppLockrDBHelper.TABLE_FIRST_INSTALL_DATA, null, con);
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
	
	// Locked app changes passed on through the content provider
	public void insertApp(Context context, String packName) {
		try {
			ContentValues values = new ContentValues();
			// The package name is sent under the key "packname". This method is not synchronized,
			// since it makes no local database call.
			values.put("packname", packName);
			context.getContentResolver().insert(
					Uri.parse("content://com.jalrilio.mobilesafe.applock/insert"),
					values);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void deleteApp(Context context, String packName) {
		try {
			// The name is passed only as a selection argument with a null where clause, so the
			// provider decides how it is matched.
			context.getContentResolver().delete(
					Uri.parse("content://com.jalrilio.mobilesafe.applock/delete"),
					null, new String[] { packName });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
