/*
 * Reads and writes the single app-version record in the "version" SQLite table through the shared
 * DbOpenHelper. saveVersion clears the table before inserting, so the table holds one row when
 * written through this class, and getVersionfirst returns that row. Both readers return a fresh
 * JZSVersion even when nothing matches, with its fields left at their defaults, so callers must
 * test field values such as an empty version string rather than null.
 */
package com.brinelia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brinelia.bean.JZSVersion;

public class VersionDao {
	
	/**
	 * Obtained from DbOpenHelper.getInstance, so every VersionDao works against the same helper.
	 */
	private DbOpenHelper dbHelper;
	
	public VersionDao(Context context){
		dbHelper = DbOpenHelper.getInstance(context);
	}

	public static final String TABLE_NAME = "version";
	
    public static final String COLUMN_NAME_ID = "id";
    
    public static final String COLUMN_NAME_VERSION = "version";
    
    public static final String COLUMN_NAME_CREATEDATE = "createdate";
    
    public static final String COLUMN_NAME_FLAG = "flag";
	
    /**
     * 获取内部已存在的版本
     * @param id the version record id
     * @return the stored version, empty if none found
     */
	public JZSVersion getVersion(int id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        JZSVersion version=new JZSVersion();
        if (db.isOpen()) {
            // The id is an int, so concatenating it yields a plain number such as "where id = 7".
            String sql = "select * from " + TABLE_NAME + " where " + COLUMN_NAME_ID + " = " + String.valueOf(id);
            Cursor cursor = db.rawQuery(sql, null);
            // Only the first matching row is read; with no match, the object created above is
            // returned with unset fields.
            if (cursor.moveToNext()) {
            	int cid = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));
            	String cversion=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_VERSION));
            	String ccreateDate=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CREATEDATE));
            	String flag = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FLAG));
            	version.setID(cid);
            	version.setVersion(cversion);
            	version.setCreateDate(ccreateDate);
            	version.setFlag(flag);
            }
            cursor.close();
        }
        return version;
	}
	
	/**
     * 获取内部已存在的第一条版本记录
     * @return the stored version, empty if none found
     */
	public JZSVersion getVersionfirst() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        JZSVersion version=new JZSVersion();
        if (db.isOpen()) {
            // There is no where or order clause, so which row comes first is left to SQLite; this
            // relies on saveVersion keeping at most one row.
            String sql = "select * from " + TABLE_NAME;
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
            	int cid = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));
            	String cversion=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_VERSION));
            	String ccreateDate=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CREATEDATE));
            	String flag = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FLAG));
            	version.setID(cid);
            	version.setVersion(cversion);
            	version.setCreateDate(ccreateDate);
            	version.setFlag(flag);
            }
            cursor.close();
        }
        return version;
	}

    public void deleteVersion(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // The id is bound as a selection argument; an id with no matching row deletes nothing.
            db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", new String[]{id});
        }
    }
    
    public void saveVersion(JZSVersion version) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, version.getID());
        values.put(COLUMN_NAME_VERSION, version.getVersion());
        values.put(COLUMN_NAME_CREATEDATE, version.getCreateDate());
        values.put(COLUMN_NAME_FLAG, version.getFlag());
        if (db.isOpen()) {
        	// Clearing every row first makes the table hold only this record, and replace then
        	// inserts it.
        	db.delete(TABLE_NAME, null, null);
            db.replace(TABLE_NAME, null, values);
        }
    }
}
