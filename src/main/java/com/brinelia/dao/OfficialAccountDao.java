/*
 * Stores official-account profiles in the local SQLite table officialaccount and reads them back
 * as JZSOfficialAccount beans. Saving a list first clears the table and then writes each account
 * with SQLiteDatabase.replace. That makes the table a full snapshot of the last list saved. Reads
 * either map every row into a list, key them by UUID in a HashMap, or fetch one row by id. Each
 * row is turned into a bean by cursorToOfficialAccount. Every call takes its database from the
 * shared DbOpenHelper instance.
 */
package com.brinelia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brinelia.bean.JZSOfficialAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OfficialAccountDao {
	public static final String TABLE_NAME = "officialaccount";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_CREATORID = "creatorid";
	public static final String COLUMN_NAME_SMALLLOG = "smalllog";
	public static final String COLUMN_NAME_TELEPHONE = "telephone";
	public static final String COLUMN_NAME_ISRECOMMEND = "isrecommend";
	public static final String COLUMN_NAME_CREATEDATE = "createdate";
	public static final String COLUMN_NAME_OBJECTID = "objectid";
	public static final String COLUMN_NAME_NAME = "name";
	public static final String COLUMN_NAME_LARGELOGO = "largelogo";
	public static final String COLUMN_NAME_ACCOUNT = "account";
	public static final String COLUMN_NAME_AUTHENTICATION = "authentication";
	public static final String COLUMN_NAME_ADDRESS = "address";
	public static final String COLUMN_NAME_INTRODUCTION = "introduction";
	public static final String COLUMN_NAME_AUTHCOMPANY = "authcompany";
	public static final String COLUMN_NAME_UUID = "uuid";
	public static final String COLUMN_NAME_TYPE = "type";
	public static final String COLUMN_NAME_NEWINFOSETTING = "newinfosetting";

	/**
	 * The same shared helper that DbOpenHelper.getInstance hands to the other DAOs.
	 */
	private DbOpenHelper dbHelper;

	public OfficialAccountDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * Replaces the whole table. An empty list leaves it empty, and accounts not in the list are
	 * gone afterwards.
	 */
	public void saveOfficialAccount(
			List<JZSOfficialAccount> officialAccountList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// The delete and the inserts that follow are separate statements with no transaction
			// around them.
			db.delete(TABLE_NAME, null, null);
			for (JZSOfficialAccount officialAccount : officialAccountList) {
				saveOfficialAccount(officialAccount);
			}
		}
	}

	/**
	 * Maps the cursor's current row by column name, so the query must select every column here. id
	 * is read as an int and every other field as a String.
	 */
	private JZSOfficialAccount cursorToOfficialAccount(Cursor cursor) {
		int id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));
		String creatorid = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CREATORID));
		String smalllog = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SMALLLOG));
		String telephone = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TELEPHONE));
		String isrecommend = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ISRECOMMEND));
		String createdate = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CREATEDATE));
		String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
		String objectID = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_OBJECTID));
		String largelogo = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LARGELOGO));
		String account = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ACCOUNT));
		String authentication = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AUTHENTICATION));
		String address = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ADDRESS));
		String introduction = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_INTRODUCTION));
		String authcompany = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AUTHCOMPANY));
		String uuid = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_UUID));
		String type = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TYPE));
		String newInfoSetting = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NEWINFOSETTING));
		JZSOfficialAccount officialAccount = new JZSOfficialAccount();
		officialAccount.setID(id);
		officialAccount.setCREATORID(creatorid);
		officialAccount.setSMALLLOG(smalllog);
		officialAccount.setTELEPHONE(telephone);
		officialAccount.setISRECOMMEND(isrecommend);
		officialAccount.setCREATEDATE(createdate);
		officialAccount.setNAME(name);
		officialAccount.setOBJECTID(objectID);
		officialAccount.setLARGELOGO(largelogo);
		officialAccount.setACCOUNT(account);
		officialAccount.setAUTHENTICATION(authentication);
		officialAccount.setADDRESS(address);
		officialAccount.setINTRODUCTION(introduction);
		officialAccount.setAUTHCOMPANY(authcompany);
		officialAccount.setUUID(uuid);
		officialAccount.setTYPE(type);
		officialAccount.setNEWINFOSETTING(newInfoSetting);
		return officialAccount;
	}

	/**
	 * 获取所有公众号,以UUID为键
	 */
	public HashMap<String, JZSOfficialAccount> getAllOfficialAccount() {
		// Both an empty table and a closed database give an empty map.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		HashMap<String, JZSOfficialAccount> entities = new HashMap<String, JZSOfficialAccount>();
		if (db.isOpen()) {
			String sqlStr = "select * from " + TABLE_NAME;
			Cursor cursor = db.rawQuery(sqlStr, null);
			while (cursor.moveToNext()) {
				// The UUID is read again here only to serve as the map key. When two rows share a
				// UUID, the one read later replaces the earlier one in the map.
				String uuid = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_UUID));
				entities.put(uuid, cursorToOfficialAccount(cursor));
			}
			cursor.close();
		}
		return entities;
	}

	/**
	 * 获取公众号
	 */
	public List<JZSOfficialAccount> getOfficialAccount() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<JZSOfficialAccount> entities = new ArrayList<JZSOfficialAccount>();
		if (db.isOpen()) {
			// With no ORDER BY, the order of the list is whatever SQLite returns.
			String sqlStr = "select * from " + TABLE_NAME;
			Cursor cursor = db.rawQuery(sqlStr, null);
			while (cursor.moveToNext()) {
				entities.add(cursorToOfficialAccount(cursor));
			}
			cursor.close();
		}
		return entities;
	}

	/**
	 * 根据ID获取公众号
	 */
	public JZSOfficialAccount getOfficialAccountByID(String id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		JZSOfficialAccount entity = null;
		if (db.isOpen()) {
			String sqlStr = "select * from " + TABLE_NAME + " where " + COLUMN_NAME_ID + "=?";
			// A null id becomes the text "null" through String.valueOf. Only the first matching
			// row is mapped, and the result is null when nothing matches.
			Cursor cursor = db.rawQuery(sqlStr, new String[] { String.valueOf(id) });
			while (cursor.moveToNext()) {
				entity = cursorToOfficialAccount(cursor);
				break;
			}
			cursor.close();
		}
		return entity;
	}

	/**
	 * 保存公众号
	 */
	public void saveOfficialAccount(JZSOfficialAccount officialAccount) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Every getter goes into the row, so replace writes all columns in one step.
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, officialAccount.getID());
		values.put(COLUMN_NAME_CREATORID, officialAccount.getCREATORID());
		values.put(COLUMN_NAME_SMALLLOG, officialAccount.getSMALLLOG());
		values.put(COLUMN_NAME_TELEPHONE, officialAccount.getTELEPHONE());
		values.put(COLUMN_NAME_ISRECOMMEND, officialAccount.getISRECOMMEND());
		values.put(COLUMN_NAME_CREATEDATE, officialAccount.getCREATEDATE());
		values.put(COLUMN_NAME_NAME, officialAccount.getNAME());
		values.put(COLUMN_NAME_OBJECTID, officialAccount.getOBJECTID());
		values.put(COLUMN_NAME_LARGELOGO, officialAccount.getLARGELOGO());
		values.put(COLUMN_NAME_ACCOUNT, officialAccount.getACCOUNT());
		values.put(COLUMN_NAME_AUTHENTICATION, officialAccount.getAUTHENTICATION());
		values.put(COLUMN_NAME_ADDRESS, officialAccount.getADDRESS());
		values.put(COLUMN_NAME_INTRODUCTION, officialAccount.getINTRODUCTION());
		values.put(COLUMN_NAME_AUTHCOMPANY, officialAccount.getAUTHCOMPANY());
		values.put(COLUMN_NAME_UUID, officialAccount.getUUID());
		values.put(COLUMN_NAME_TYPE, officialAccount.getTYPE());
		values.put(COLUMN_NAME_NEWINFOSETTING, officialAccount.getNEWINFOSETTING());

		if (db.isOpen()) {
			// The result of replace is thrown away, so callers cannot tell a failed write (-1)
			// from a good one.
			db.replace(TABLE_NAME, null, values);
		}
	}
}
