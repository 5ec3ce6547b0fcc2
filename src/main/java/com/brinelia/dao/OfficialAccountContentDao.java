/*
 * Caches official-account content records in the local SQLite table officialaccountcontent and
 * reads them back as JZSOfficialAccountContent objects. Writes build a ContentValues row from the
 * bean's getters and hand it to SQLiteDatabase.replace. Every read builds a select on the same
 * table and turns each cursor row into a bean with cursorToContent. Queries return newest first by
 * sorting on createdate descending. Each call fetches its database from the shared DbOpenHelper,
 * so no state is kept between calls.
 */
package com.brinelia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brinelia.bean.JZSOfficialAccountContent;

import java.util.ArrayList;
import java.util.List;

public class OfficialAccountContentDao {
	/**
	 * Both cursorToContent and saveOfficialAccountContent use these column names, so each must
	 * match a column the helper creates or the lookups fail.
	 */
	public static final String TABLE_NAME = "officialaccountcontent";
	public static final String COLUMN_NAME_UUID = "uuid";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_COVERIMAGE = "coverimage";
	public static final String COLUMN_NAME_SUMMARY = "summary";
	public static final String COLUMN_NAME_SEQUENCE = "sequence";
	public static final String COLUMN_NAME_STATUS = "status";
	public static final String COLUMN_NAME_SOURCELINK = "sourcelink";
	public static final String COLUMN_NAME_ISMAIN = "ismain";
	public static final String COLUMN_NAME_PARENTID = "parentid";
	public static final String COLUMN_NAME_OFFICIALACCOUNTID = "officialaccountid";
	public static final String COLUMN_NAME_CREATORID = "creatorid";
	public static final String COLUMN_NAME_AUTHOR = "author";
	public static final String COLUMN_NAME_CREATEDATE = "createdate";
	public static final String COLUMN_NAME_TITLE = "title";

	/**
	 * Comes from DbOpenHelper.getInstance, so every DAO built with any Context uses the same
	 * helper.
	 */
	private DbOpenHelper dbHelper;

	public OfficialAccountContentDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * Each element goes through the single-row overload, which opens its own writable handle and
	 * does its own replace, with no transaction around the loop; a null list throws when the loop
	 * starts.
	 */
	public void saveOfficialAccountContent(
			List<JZSOfficialAccountContent> officialAccountContentList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			for (JZSOfficialAccountContent officialAccountContent : officialAccountContentList) {
				saveOfficialAccountContent(officialAccountContent);
			}
		}
	}

	/**
	 * Reads the row the cursor is on now, so callers must call moveToNext first and must select
	 * every column listed here, as select * does.
	 */
	private JZSOfficialAccountContent cursorToContent(Cursor cursor) {
		// The id column is read as an int, while every other column, createdate included, is read
		// as a String.
		int id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));
		String summary = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SUMMARY));
		String author = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AUTHOR));
		String sequence = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SEQUENCE));
		String ismain = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ISMAIN));
		String createdate = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CREATEDATE));
		String creatorid = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CREATORID));
		String parentid = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PARENTID));
		String coverimage = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COVERIMAGE));
		String status = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STATUS));
		String sourcelink = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SOURCELINK));
		String title = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TITLE));
		String uuid = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_UUID));
		String officialaccountid = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_OFFICIALACCOUNTID));

		
		JZSOfficialAccountContent jzsEntity = new JZSOfficialAccountContent();	
		jzsEntity.setID(id);
		jzsEntity.setSUMMARY(summary);
		jzsEntity.setAUTHOR(author);
		jzsEntity.setSEQUENCE(sequence);
		jzsEntity.setISMAIN(ismain);
		jzsEntity.setCREATEDATE(createdate);
		jzsEntity.setCREATORID(creatorid);
		jzsEntity.setPARENTID(parentid);
		jzsEntity.setCOVERIMAGE(coverimage);
		jzsEntity.setSTATUS(status);
		jzsEntity.setSOURCELINK(sourcelink);
		jzsEntity.setTITLE(title);
		jzsEntity.setUUID(uuid);
		jzsEntity.setOFFICIALACCOUNTID(officialaccountid);
		return jzsEntity;
	}

	/**
	 * 获取所有公众号内容,按时间倒序
	 */
	public List<JZSOfficialAccountContent> getOfficialAccountContentList() {
		// On an empty table the list comes back empty rather than null; it is also empty when the
		// database is not open.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<JZSOfficialAccountContent> entities = new ArrayList<JZSOfficialAccountContent>();
		if (db.isOpen()) {
			// Rows with equal createdate values have no set order between them.
			String sqlStr = "select * from " + TABLE_NAME + " order by " + COLUMN_NAME_CREATEDATE + " desc";
			Cursor cursor = db.rawQuery(sqlStr, null);
			while (cursor.moveToNext()) {
				entities.add(cursorToContent(cursor));
			}
			cursor.close();
		}
		return entities;
	}
	/**
	 * 获取公众号的推送记录
	 */
	public List<JZSOfficialAccountContent> getListByOfficialAccountID(String officialAccountID) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<JZSOfficialAccountContent> entities = new ArrayList<JZSOfficialAccountContent>();
		if (db.isOpen()) {
			String sqlStr = "select * from " + TABLE_NAME + " where "
					+ COLUMN_NAME_OFFICIALACCOUNTID + "=?" + " order by " + COLUMN_NAME_CREATEDATE + " desc";
			// String.valueOf turns a null argument into the text "null", so a null ID matches only
			// rows whose column holds that text.
			Cursor cursor = db.rawQuery(sqlStr, new String[] { String.valueOf(officialAccountID) });
			while (cursor.moveToNext()) {
				entities.add(cursorToContent(cursor));
			}
			cursor.close();
		}
		return entities;
	}
	/**
	 * 获取公众号的推送记录,分页查询
	 */
	public List<JZSOfficialAccountContent> getListByOfficialAccountID(String officialAccountID,int startIndex,int count) {
		// SQLite reads "LIMIT a,b" as skip a rows, then return at most b. For example, startIndex
		// 20 and count 10 give the 21st to 30th newest rows for that account.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<JZSOfficialAccountContent> entities = new ArrayList<JZSOfficialAccountContent>();
		if (db.isOpen()) {
			// The two ints are joined straight into the SQL text, while the account ID stays a
			// bound argument.
			String sqlStr = "select * from " + TABLE_NAME + " where "
					+ COLUMN_NAME_OFFICIALACCOUNTID + "=?" + " order by " + COLUMN_NAME_CREATEDATE + " desc Limit "+startIndex+","+count+";";
			Cursor cursor = db.rawQuery(sqlStr, new String[] { String.valueOf(officialAccountID) });
			while (cursor.moveToNext()) {
				entities.add(cursorToContent(cursor));
			}
			cursor.close();
		}
		return entities;
	}
	/**
	 * 根据UUID查询
	 */
	public List<JZSOfficialAccountContent> getListByUUID(String uuid) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<JZSOfficialAccountContent> entities = new ArrayList<JZSOfficialAccountContent>();
		if (db.isOpen()) {
			String sqlStr = "select * from " + TABLE_NAME + " where "
					+ COLUMN_NAME_UUID + "=?" + " order by " + COLUMN_NAME_CREATEDATE + " desc";
			// Can return more than one row if several records share the UUID, newest first.
			Cursor cursor = db.rawQuery(sqlStr, new String[] { String.valueOf(uuid) });
			while (cursor.moveToNext()) {
				entities.add(cursorToContent(cursor));
			}
			cursor.close();
		}
		return entities;
	}
	/**
	 * 根据ID获取公众号内容
	 */
	public JZSOfficialAccountContent getOfficialAccountContentByID(String id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		JZSOfficialAccountContent entity = null;
		if (db.isOpen()) {
			String sqlStr = "select * from " + TABLE_NAME + " where " + COLUMN_NAME_ID + "=?";
			Cursor cursor = db.rawQuery(sqlStr, new String[] { String.valueOf(id) });
			// Only the first matching row is mapped, and the break stops the loop after it; the
			// result stays null when nothing matches or the database is not open.
			while (cursor.moveToNext()) {
				entity = cursorToContent(cursor);
				break;
			}
			cursor.close();
		}
		return entity;
	}
	/**
	 * 查询lastContent
	 */
	public JZSOfficialAccountContent getLastContentByUUID(String uuid) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		JZSOfficialAccountContent entity = null;
		if (db.isOpen()) {
			String sqlStr = "select * from " + TABLE_NAME + " where " + COLUMN_NAME_UUID + "=?"
			+ " ORDER BY " + COLUMN_NAME_CREATEDATE + " DESC";
			// With the descending sort, the first row read is the one with the greatest createdate
			// for this UUID.
			Cursor cursor = db.rawQuery(sqlStr, new String[] { String.valueOf(uuid) });
			while (cursor.moveToNext()) {
				entity = cursorToContent(cursor);
				break;
			}
			cursor.close();
		}
		return entity;
	}
	/**
	 * 保存公众号内容
	 */
	public long saveOfficialAccountContent(JZSOfficialAccountContent officialAccountContent) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Stays 0 if the database is not open; otherwise it takes the result of replace, which is
		// the new row ID or -1 on error.
		long rtn = 0;
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, officialAccountContent.getID());
		values.put(COLUMN_NAME_SUMMARY, officialAccountContent.getSUMMARY());
		values.put(COLUMN_NAME_AUTHOR, officialAccountContent.getAUTHOR());
		values.put(COLUMN_NAME_SEQUENCE, officialAccountContent.getSEQUENCE());
		values.put(COLUMN_NAME_ISMAIN, officialAccountContent.getISMAIN());
		values.put(COLUMN_NAME_CREATEDATE, officialAccountContent.getCREATEDATE());
		values.put(COLUMN_NAME_CREATORID, officialAccountContent.getCREATORID());
		values.put(COLUMN_NAME_PARENTID, officialAccountContent.getPARENTID());
		values.put(COLUMN_NAME_COVERIMAGE, officialAccountContent.getCOVERIMAGE());
		values.put(COLUMN_NAME_STATUS, officialAccountContent.getSTATUS());
		values.put(COLUMN_NAME_SOURCELINK, officialAccountContent.getSOURCELINK());
		values.put(COLUMN_NAME_TITLE, officialAccountContent.getTITLE());
		values.put(COLUMN_NAME_UUID, officialAccountContent.getUUID());
		values.put(COLUMN_NAME_OFFICIALACCOUNTID, officialAccountContent.getOFFICIALACCOUNTID());

		if (db.isOpen()) {
			// replace is INSERT OR REPLACE, so a row that breaks a unique or primary-key rule is
			// deleted and this one is inserted in its place.
			rtn = db.replace(TABLE_NAME, null, values);
		}
		return rtn;
	}
	
}
