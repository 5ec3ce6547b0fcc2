/*
 * Caches user avatar images as blobs in the SQLite table userheader, one entry per user id, each
 * with a download error count. Reads return a UserHeader object, single writes use replace, and
 * saveUserHeaderList swaps the whole table for a new list.
 */
package com.brinelia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brinelia.bean.UserHeader;

import java.util.List;

/** 用户头像处理类
 */
public class UserHeaderDao {
	public static final String TABLE_NAME = "userheader";
	public static final String COLUMN_NAME_USERHEADER = "userheader";
	public static final String COLUMN_NAME_USERID = "uid";
	public static final String COLUMN_NAME_DOWNERRORTIMES = "downerrortimes";
	
	private DbOpenHelper dbHelper;
	public UserHeaderDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}
	
	/**
	 * Always returns a UserHeader, never null. When no row matches or the database is closed, the
	 * object comes back as newly constructed, without the user id set. If several rows match, the
	 * loop keeps the values of the last row read.
	 */
	public UserHeader getUserHeader(int userId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		UserHeader userHeader = new UserHeader();
		if(db.isOpen()) {
			String sqlStr = "select * from " + TABLE_NAME + " where " + COLUMN_NAME_USERID + " = " + String.valueOf(userId);
			Cursor cursor = db.rawQuery(sqlStr, null);
			while(cursor.moveToNext()) {
				byte[] header = cursor.getBlob(cursor.getColumnIndex(COLUMN_NAME_USERHEADER));
				int downErrorTimes = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_DOWNERRORTIMES));
				
				userHeader.setUserId(userId);
				userHeader.setUserHeader(header);
				userHeader.setDownErrorTimes(downErrorTimes);
			}
			cursor.close();
		}
		return userHeader;
	}
	
	/**按用户id删除头像
	 */
	public void deleteUserHeader(String userId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen()) {
			db.delete(TABLE_NAME, COLUMN_NAME_USERID + " = ?", new String[]{userId});
		}
	}
	
	/**保存用户头像
	 * @param userHeader
	 */
	public void saveUserHeader(UserHeader userHeader) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_USERID, userHeader.getUserId());
		values.put(COLUMN_NAME_USERHEADER, userHeader.getUserHeader());
		values.put(COLUMN_NAME_DOWNERRORTIMES, userHeader.getDownErrorTimes());
		if(db.isOpen()) {
			db.replace(TABLE_NAME, null, values);
		}
	}
	
	/**
	 * Clears every stored avatar, then writes each list entry in order with replace. An empty list
	 * leaves the table empty.
	 */
	public void saveUserHeaderList(List<UserHeader> uhList){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen()) {
			db.delete(TABLE_NAME, null, null);
			for(UserHeader uh : uhList){
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME_USERID, uh.getUserId());
				values.put(COLUMN_NAME_USERHEADER, uh.getUserHeader());
				values.put(COLUMN_NAME_DOWNERRORTIMES, uh.getDownErrorTimes());
				
				db.replace(TABLE_NAME, null, values);
			}
		}
	}
}
