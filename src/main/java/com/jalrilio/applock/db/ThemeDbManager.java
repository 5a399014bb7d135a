/*
 * Keeps a set of theme package names in TableThemeData through the shared helper, which init must
 * supply first. addTheme and deleteTheme call selectTheme before writing, so an insert happens
 * only for an absent name and a delete only for a present one. These nested calls are allowed
 * because all three methods are synchronized on the same instance. Each method opens its own
 * handle and closes it in finally.
 */
package com.jalrilio.applock.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Stores theme package names, one row each. Exceptions are caught and each method returns its
 * default; selectTheme and getThemeCount do not log them.
 */
public class ThemeDbManager {
	private static volatile ThemeDbManager mInstance;
	private AppLockrDBHelper mDBHelper;
	
	private ThemeDbManager(){
	}
	
	public static ThemeDbManager getInstace(){
		if(mInstance==null){
			synchronized (ThemeDbManager.class) {
				if (mInstance == null) {
					mInstance = new ThemeDbManager();
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * Only the first helper is kept. Without init, every helper call throws inside try and the
	 * method's default result is returned.
	 */
	public void init(Context context){
		if (mDBHelper == null) {
			mDBHelper=AppLockrDBHelper.getInstance(context);
		}
	}
	
	public synchronized ArrayList<String> selectAllTheme() {
		SQLiteDatabase db=null;
		ArrayList<String> appInfos=null;
		Cursor cursor = null;
		try {
			db=mDBHelper.getReadableDatabase();
			// The list is created after the helper call, so a failure there returns null rather
			// than an empty list.
			appInfos=new ArrayList<String>();
			if(db!=null&&db.isOpen()){
				cursor = db.rawQuery("select "
						+ AppLockrDBHelper.COLUMN_THEME_PKG + " from "+AppLockrDBHelper.TABLE_THEME_DATA , null);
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

	public synchronized boolean selectTheme(String theme) {
		boolean isExist = false;
		
		SQLiteDatabase db=null;
		Cursor cursor = null;
		try {
			db=mDBHelper.getReadableDatabase();	
			if(db!=null&&db.isOpen()){
				cursor = db.rawQuery(
						"select "+AppLockrDBHelper.COLUMN_THEME_PKG + 
						" from " + AppLockrDBHelper.TABLE_THEME_DATA +
						" where " + AppLockrDBHelper.COLUMN_THEME_PKG + " = ? ",
						new String[] { theme });
				// Any matching row counts, so duplicates still give true.
				if(cursor!=null && cursor.getCount() >= 1){
					isExist = true;
				}else{
					isExist = false;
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
		
		return isExist;
	}

	public synchronized void addTheme(String theme) {
		// The table has no unique constraint, so this check is what keeps one row per name, as
		// long as every insert goes through this method.
		if(!selectTheme(theme)){
			SQLiteDatabase db=null;
			try {
				db=mDBHelper.getWritableDatabase();
				if(db!=null&&db.isOpen()){
					String sql = "insert into " + AppLockrDBHelper.TABLE_THEME_DATA + " ("
							+ AppLockrDBHelper.COLUMN_THEME_PKG +") values " +					
								"(?)";
					db.execSQL(sql, new Object[]{theme});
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
	
	public synchronized void deleteTheme(String theme) {
		// The write is skipped when the name is absent. When it is present, the delete removes
		// every row holding it.
		if(selectTheme(theme)){
			SQLiteDatabase db=null;
			try {
				db=mDBHelper.getWritableDatabase();
				if(db!=null&&db.isOpen()){
					String sql = "delete from " + AppLockrDBHelper.TABLE_THEME_DATA + " where "
							+ AppLockrDBHelper.COLUMN_THEME_PKG + " = ? ";
					db.execSQL(sql, new Object[]{theme});	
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

	public synchronized int getThemeCount() {
		SQLiteDatabase db=null;
		Cursor cursor = null;
		int count = 0;
		try {
			db=mDBHelper.getReadableDatabase();
			
			if(db!=null&&db.isOpen()){
				cursor = db.rawQuery("select "
						+ AppLockrDBHelper.COLUMN_THEME_PKG + " from "+AppLockrDBHelper.TABLE_THEME_DATA , null);
				if(cursor!=null){
					// This is the row count of the full scan, with duplicates included.
					count = cursor.getCount();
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
		return count;
	
	}
}
