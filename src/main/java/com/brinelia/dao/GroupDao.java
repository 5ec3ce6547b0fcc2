/*
 * Stores chat-group records in the SQLite table "groups" and reads them back as JZSGroup objects.
 * saveGroupList clears the table and writes each group inline. saveGroup writes a single group
 * with the same column mapping. getGroupList returns a map keyed by uuid, and getGroupByUUID looks
 * one entry up in that map. Each method skips its work when the database is not open.
 */
package com.brinelia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brinelia.bean.JZSGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群组操作类
 */
public class GroupDao {
	/**
	 * Every query and ContentValues in this class refer to these names.
	 */
	public static final String TABLE_NAME = "groups";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_UUID = "uuid";
	public static final String COLUMN_NAME_GROUPNAME = "groupname";
	public static final String COLUMN_NAME_GROUPTYPE = "grouptype";
	public static final String COLUMN_USER_DESCRIPTION = "description";
	public static final String COLUMN_NAME_SHIELDSETTING = "shieldsetting";
	public static final String COLUMN_NAME_TOASTTYPE = "toasttype";
	public static final String COLUMN_NAME_STATUS = "status";
	public static final String COLUMN_NAME_CLASSID = "classid";

	private DbOpenHelper dbHelper;

	public GroupDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 保存群组list
	 * @param groupsList
	 */
	public void saveGroupList(List<JZSGroup> groupsList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// The table is emptied first, so it ends up holding exactly the list's items; an empty
			// list clears it.
			db.delete(TABLE_NAME, null, null);
			for (JZSGroup group : groupsList) {
				// This mapping repeats saveGroup's column by column. A new column must be added in
				// both places.
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME_ID, group.getGROUPID());
				values.put(COLUMN_NAME_UUID, group.getUUID());
				values.put(COLUMN_NAME_GROUPNAME, group.getGROUPNAME());
				values.put(COLUMN_NAME_GROUPTYPE, group.getGROUPTYPE());
				values.put(COLUMN_USER_DESCRIPTION, group.getDESCRIPTION());
				values.put(COLUMN_NAME_SHIELDSETTING, group.getSHIELDSETTING());
				values.put(COLUMN_NAME_TOASTTYPE, group.getTOASTTYPE());
				values.put(COLUMN_NAME_STATUS, group.getSTATUS());
				values.put(COLUMN_NAME_CLASSID, group.getCLASSID());

				// replace removes any existing row that conflicts on a unique constraint, so a
				// duplicate key in the list keeps only the later group.
				db.replace(TABLE_NAME, null, values);

			}
		}
	}

	/**
	 * 获取群组列表
	 * @return list
	 */
	public Map<String, JZSGroup> getGroupList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Map<String, JZSGroup> groups = new HashMap<String, JZSGroup>();
		if (db.isOpen()) {
			String sqlStr = "select * from " + TABLE_NAME + " order by "
					+ COLUMN_NAME_GROUPNAME;
			Cursor cursor = db.rawQuery(sqlStr, null);
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));
				String uuid = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_UUID));
				String groupName = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_GROUPNAME));
				int groupType = cursor.getInt(cursor
						.getColumnIndex(COLUMN_NAME_GROUPTYPE));
				String description = cursor.getString(cursor.getColumnIndex(COLUMN_USER_DESCRIPTION));
				String shieldsetting = cursor.getString(cursor  
						.getColumnIndex(COLUMN_NAME_SHIELDSETTING));  
				String toasttype = cursor.getString(cursor  
						.getColumnIndex(COLUMN_NAME_TOASTTYPE));
				int status = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS));
				int classID = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_CLASSID));
				// Unlike the discuss reader, rows are not filtered by uuid. A null uuid is stored
				// under the null key, which HashMap accepts, and a repeated uuid keeps the last
				// row read.
				JZSGroup group = new JZSGroup();
				group.setGROUPID(id);
				group.setUUID(uuid);
				group.setGROUPNAME(groupName);
				group.setGROUPTYPE(groupType);
				group.setDESCRIPTION(description);
				group.setSHIELDSETTING(shieldsetting);
				group.setTOASTTYPE(toasttype);
				group.setSTATUS(status);
				group.setCLASSID(classID);
				// The header label is a fixed string for every group and is not stored in the
				// table.
				group.setHeader("群组");
				groups.put(uuid, group);

			}
			cursor.close();
			return groups;
		} else {
			// A closed database yields an empty map, never null.
			return groups;
		}
	}

	/**
	 * 删除群组
	 * @param gid
	 */
	public void deleteGroup(String gid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// The match is on the id column with gid bound as text. When no row matches, nothing
			// happens.
			db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", new String[] { gid });
		}
	}

	/**
	 * 保存单个群组
	 * @param group
	 */
	public void saveGroup(JZSGroup group) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, group.getGROUPID());
		values.put(COLUMN_NAME_UUID, group.getUUID());
		values.put(COLUMN_NAME_GROUPNAME, group.getGROUPNAME());
		values.put(COLUMN_NAME_GROUPTYPE, group.getGROUPTYPE());
		values.put(COLUMN_USER_DESCRIPTION, group.getDESCRIPTION());
		values.put(COLUMN_NAME_SHIELDSETTING, group.getSHIELDSETTING());
		values.put(COLUMN_NAME_TOASTTYPE, group.getTOASTTYPE());
		values.put(COLUMN_NAME_STATUS, group.getSTATUS());
		values.put(COLUMN_NAME_CLASSID, group.getCLASSID());
		// When the database is not open, the values built above are dropped and nothing is
		// written.
		if (db.isOpen()) {
			db.replace(TABLE_NAME, null, values);

		}
	}

	/**
	 * 获取某个群组
	 * @param uuid
	 * @return
	 */
	public JZSGroup getGroupByUUID(String uuid) {
		Map<String, JZSGroup> map = getGroupList();
		// This loads the whole table and returns null when no group has this uuid.
		return map.get(uuid);
	}
}
