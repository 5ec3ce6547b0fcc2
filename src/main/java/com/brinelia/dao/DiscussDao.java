/*
 * Stores discussion-group records in the SQLite table "discuss" and reads them back as JZSDiscuss
 * objects, copying each column to and from the matching field. saveDiscussList clears the table
 * and then writes each item through saveDiscuss. getDiscussList builds a map keyed by uuid, and
 * getDiscussByUUID looks one entry up in that map. getDiscussByID queries a single row by its id.
 * Each method fetches its database from the helper on every call and skips its work when that
 * database is not open.
 */
package com.brinelia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brinelia.bean.JZSDiscuss;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 讨论组操作类
 */
public class DiscussDao {
	/**
	 * Every query and ContentValues below use these names. A name that does not match a column in
	 * the result makes getColumnIndex return -1 in the reading methods.
	 */
	public static final String TABLE_NAME = "discuss";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_UUID = "uuid";
	public static final String COLUMN_NAME_DISCUSSNAME = "discussname";
	public static final String COLUMN_NAME_DISCUSSTYPE = "discusstype";
	public static final String COLUMN_NAME_STATUS = "status";
	public static final String COLUMN_NAME_CREATORID = "creatorid";
	public static final String COLUMN_NAME_POSTNUM = "postnum";
	public static final String COLUMN_NAME_MEMBERNUM = "membernum";
	public static final String COLUMN_NAME_INTRODUCE = "introduce";
	public static final String COLUMN_NAME_LOGO = "logo";
	public static final String COLUMN_NAME_CODE = "code";
	public static final String COLUMN_NAME_ISTRUENAME = "istruename";
	public static final String COLUMN_NAME_ISPUBLIC = "ispublic";
	public static final String COLUMN_NAME_MAXIMUM = "maximum";
	/**
	 * Here and in COLUMN_NAME_AUTHORITY, the stored column string is spelled differently from the
	 * constant's name. Refer to the constants rather than retyping the strings.
	 */
	public static final String COLUMN_NAME_ISRECENEWSETTING = "isrecenewseting";
	public static final String COLUMN_NAME_AUTHORITY = "authorty";
	public static final String COLUMN_NAME_USTATUS = "ustatus";

	/**
	 * No connection is cached; each method asks this helper for a readable or writable database
	 * when it is called.
	 */
	private DbOpenHelper dbHelper;

	public DiscussDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 保存讨论组list
	 * @param discussList
	 */
	public void saveDiscussList(List<JZSDiscuss> discussList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Every row is deleted before the loop, so afterwards the table holds only the list's
			// items. An empty list leaves the table empty.
			db.delete(TABLE_NAME, null, null);
			for (JZSDiscuss discuss : discussList) {
				// saveDiscuss fetches the writable database again and uses replace. If the table
				// has a unique key, list items that clash on it leave only the later one stored.
				saveDiscuss(discuss);

			}
		}
	}

	/**
	 * 获取讨论组列表
	 * @return list
	 */
	public Map<String, JZSDiscuss> getDiscussList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Map<String, JZSDiscuss> discussions = new HashMap<String, JZSDiscuss>();
		if (db.isOpen()) {
			// The rows come back sorted by discussname, but they are collected into a HashMap
			// below, so the map's iteration order does not follow the name order.
			String sqlStr = "select * from " + TABLE_NAME + " order by "
					+ COLUMN_NAME_DISCUSSNAME;
			Cursor cursor = db.rawQuery(sqlStr, null);
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));
				String uuid = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_UUID));
				String discussName = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_DISCUSSNAME));
				int discussType = cursor.getInt(cursor
						.getColumnIndex(COLUMN_NAME_DISCUSSTYPE));
				int istruename = cursor.getInt(cursor
						.getColumnIndex(COLUMN_NAME_ISTRUENAME));
				int isrecenewseting = cursor.getInt(cursor
						.getColumnIndex(COLUMN_NAME_ISRECENEWSETTING));
				int ispublic = cursor.getInt(cursor
						.getColumnIndex(COLUMN_NAME_ISPUBLIC));
				int status = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS));
				String introduce = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_INTRODUCE));
				int authority = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_AUTHORITY));
				String logo = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LOGO));
				String code = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CODE));
				int maximum = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_MAXIMUM));
				int membernum = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_MEMBERNUM));
				int ustatus = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_USTATUS));
				int postnum = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_POSTNUM));
				int creatorid = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_CREATORID));
				// TextUtils.isEmpty is true for both null and "", so rows without a uuid are
				// dropped. Because uuid is the map key, a second row with the same uuid overwrites
				// the first.
				if (!TextUtils.isEmpty(uuid)) {
					JZSDiscuss discuss = new JZSDiscuss();
					discuss.setGROUPDISCUSSID(id);
					discuss.setUUID(uuid);
					discuss.setNAME(discussName);
					discuss.setTYPE(discussType);
					discuss.setISTRUENAME(istruename);
					discuss.setISRECENEWSETTING(isrecenewseting);
					discuss.setISPUBLIC(ispublic);
					discuss.setSTATUS(status);
					discuss.setINTRODUCE(introduce);
					discuss.setAUTHORITY(authority);
					discuss.setLOGO(logo);
					discuss.setCODE(code);
					discuss.setMAXIMUM(maximum);
					discuss.setMEMBERNUM(membernum);
					discuss.setUSTATUS(ustatus);
					discuss.setPOSTNUM(postnum);
					discuss.setCREATORID(creatorid);
					// The header label is a fixed string set on every object returned here. It is
					// not read from any column.
					discuss.setHeader("讨论组");
					discussions.put(uuid, discuss);
				}
			}
			// The cursor is closed only after the loop has read every row.
			cursor.close();
			return discussions;
		} else {
			// A closed database gives an empty map, never null, so callers can iterate the result
			// without a null check.
			return discussions;
		}
	}

	/**
	 * 删除讨论组
	 * @param gid
	 */
	public void deleteDiscuss(String gid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// The match is on the id column, not on uuid, with gid passed as a bound argument.
			// When no row matches, nothing is deleted and no error is raised.
			db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", new String[] { gid });
		}
	}

	/**
	 * 保存单个讨论组
	 * @param discuss
	 */
	public void saveDiscuss(JZSDiscuss discuss) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The values are built before the isOpen check. If the database is closed, they are
		// discarded and nothing is written.
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, discuss.getGROUPDISCUSSID());
		values.put(COLUMN_NAME_UUID, discuss.getUUID());
		values.put(COLUMN_NAME_DISCUSSNAME, discuss.getNAME());
		values.put(COLUMN_NAME_DISCUSSTYPE, discuss.getTYPE());
		values.put(COLUMN_NAME_ISTRUENAME, discuss.getISTRUENAME());
		values.put(COLUMN_NAME_ISRECENEWSETTING, discuss.getISRECENEWSETTING());
		values.put(COLUMN_NAME_ISPUBLIC, discuss.getISPUBLIC());
		values.put(COLUMN_NAME_STATUS, discuss.getSTATUS());
		values.put(COLUMN_NAME_INTRODUCE, discuss.getINTRODUCE());
		values.put(COLUMN_NAME_AUTHORITY, discuss.getAUTHORITY());
		values.put(COLUMN_NAME_LOGO, discuss.getLOGO());
		values.put(COLUMN_NAME_CODE, discuss.getCODE());
		values.put(COLUMN_NAME_MAXIMUM, discuss.getMAXIMUM());
		values.put(COLUMN_NAME_MEMBERNUM, discuss.getMEMBERNUM());
		values.put(COLUMN_NAME_USTATUS, discuss.getUSTATUS());
		values.put(COLUMN_NAME_POSTNUM, discuss.getPOSTNUM());
		values.put(COLUMN_NAME_CREATORID, discuss.getCREATORID());
		if (db.isOpen()) {
			// replace inserts the row. If the row conflicts with an existing one on a unique
			// constraint, the old row is removed first, so saving an already-stored discuss
			// overwrites it instead of adding a copy.
			db.replace(TABLE_NAME, null, values);

		}
	}

	/**
	 * 获取某个讨论组
	 * @param uuid
	 * @return
	 */
	public JZSDiscuss getDiscussByUUID(String uuid) {
		// This reads and builds every row just to return one entry. It returns null when no row
		// has this uuid, and also for an empty uuid, since such rows are skipped.
		Map<String, JZSDiscuss> map = getDiscussList();
		return map.get(uuid);
	}
	
	/**
	 * 获取某个讨论组
	 * @param id
	 * @return
	 */
	public JZSDiscuss getDiscussByID(int id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		JZSDiscuss discuss = new JZSDiscuss();
		if (db.isOpen()) {
			String sqlStr = "select * from " + TABLE_NAME + " where "
					+ COLUMN_NAME_ID + " = " + String.valueOf(id);
			Cursor cursor = db.rawQuery(sqlStr, null);
			// Only the first matching row is read; any further rows with the same id are ignored.
			if (cursor.moveToNext()) {
				String uuid = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_UUID));
				String discussName = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_DISCUSSNAME));
				int discussType = cursor.getInt(cursor
						.getColumnIndex(COLUMN_NAME_DISCUSSTYPE));
				int istruename = cursor.getInt(cursor
						.getColumnIndex(COLUMN_NAME_ISTRUENAME));
				int isrecenewseting = cursor.getInt(cursor
						.getColumnIndex(COLUMN_NAME_ISRECENEWSETTING));
				int ispublic = cursor.getInt(cursor
						.getColumnIndex(COLUMN_NAME_ISPUBLIC));
				int status = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS));
				String introduce = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_INTRODUCE));
				int authority = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_AUTHORITY));
				String logo = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LOGO));
				String code = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CODE));
				int maximum = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_MAXIMUM));
				int membernum = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_MEMBERNUM));
				int ustatus = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_USTATUS));
				int postnum = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_POSTNUM));
				int creatorid = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_CREATORID));
				// The id field is taken from the parameter, not from the cursor. The two agree
				// because the query filtered on it.
				discuss.setGROUPDISCUSSID(id);
				discuss.setUUID(uuid);
				discuss.setNAME(discussName);
				discuss.setTYPE(discussType);
				discuss.setISTRUENAME(istruename);
				discuss.setISRECENEWSETTING(isrecenewseting);
				discuss.setISPUBLIC(ispublic);
				discuss.setSTATUS(status);
				discuss.setINTRODUCE(introduce);
				discuss.setAUTHORITY(authority);
				discuss.setLOGO(logo);
				discuss.setCODE(code);
				discuss.setMAXIMUM(maximum);
				discuss.setMEMBERNUM(membernum);
				discuss.setUSTATUS(ustatus);
				discuss.setPOSTNUM(postnum);
				discuss.setCREATORID(creatorid);
				discuss.setHeader("讨论组");
			}
			cursor.close();
		}
		// If no row matches or the database is closed, this returns a new JZSDiscuss with no
		// setters called, not null. A null check therefore cannot detect a missing discuss.
		return discuss;
	}
}
