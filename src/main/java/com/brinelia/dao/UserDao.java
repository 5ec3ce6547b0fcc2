/*
 * Stores LoginUser records in the local SQLite table loginuser and reads them back. saveUser(List)
 * clears the table and writes each user through saveUser(LoginUser). getUserList reads every row
 * through cursorToUser with the most recent last-login text first, and getUser takes the head of
 * that list. Integer fields are written as text and parsed back in cursorToUser, so those two
 * methods must change together whenever a column is added or changes type.
 */
package com.brinelia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brinelia.bean.LoginUser;

import java.util.ArrayList;
import java.util.List;

public class UserDao {
	public static final String TABLE_NAME = "loginuser";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_USERNAME = "username";
	public static final String COLUMN_NAME_PASSWORD = "password";
	public static final String COLUMN_NAME_SMALLLOGO = "smalllogo";
	public static final String COLUMN_NAME_LARGELOGO = "largelogo";
	public static final String COLUMN_NAME_LASTMODIFYDATE = "lastmodifydate";
	public static final String COLUMN_NAME_RECENEWINFOSETTING = "recenewinfosetting";
	public static final String COLUMN_NAME_BALANCE = "balance";
	public static final String COLUMN_NAME_REGIDATE = "regidate";
	public static final String COLUMN_NAME_PHONESETTING = "phonesetting";
	public static final String COLUMN_NAME_VIBRATEREMINEDSETTING = "vibratereminedsetting";
	public static final String COLUMN_NAME_LASTMODIFIERID = "lastmodifierid";
	public static final String COLUMN_NAME_STATUS = "status";
	public static final String COLUMN_NAME_NICKNAME = "nickname";
	public static final String COLUMN_NAME_VOICEREMINEDSETTING = "voicereminedsetting";
	public static final String COLUMN_NAME_LASTLOGINDATE = "lastlogindate";
	public static final String COLUMN_NAME_OTHERSETTING4 = "othersetting4";
	public static final String COLUMN_NAME_OTHERSETTING3 = "othersetting3";
	public static final String COLUMN_NAME_OTHERSETTING2 = "othersetting2";
	public static final String COLUMN_NAME_OTHERSETTING1 = "othersetting1";
	public static final String COLUMN_NAME_CREATEDATE = "createdate";
	public static final String COLUMN_NAME_CREATEID = "createid";
	public static final String COLUMN_NAME_INTEGRAL = "integral";
	public static final String COLUMN_NAME_TRUENAME = "truename";
	
	
	private DbOpenHelper dbHelper;
	public UserDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}
	
	
	/**
	 * Replaces the whole table with usersList: all rows are deleted first, then each user is saved
	 * in list order. An empty list leaves the table empty, and nothing happens if the database is
	 * not open.
	 */
	public void saveUser(List<LoginUser> usersList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen()) {
			db.delete(TABLE_NAME, null, null);
			for(LoginUser user : usersList){
				saveUser(user);
			}
		}
	}
	
	/**
	 * Maps the current cursor row to a LoginUser, so the cursor must already be positioned on a
	 * row. Every column is read as a string. Columns whose setters take an integer are parsed with
	 * Integer.valueOf after a null is turned into "0", so a missing value reads as 0, while text
	 * that is not a whole number throws NumberFormatException. VOICEREMINEDSETTING stays a string,
	 * unlike the other setting columns.
	 */
	private LoginUser cursorToUser(Cursor cursor){
		int id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));
		String username = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USERNAME));
		String password = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PASSWORD));
		String smalllogo = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SMALLLOGO));
		String largelogo = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LARGELOGO));
		String lastmodifydate = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LASTMODIFYDATE));
		String recenewinfosetting = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_RECENEWINFOSETTING));
		String balance = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BALANCE));
		String regidate = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REGIDATE));
		String phonesetting = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHONESETTING));
		String vibratereminedsetting = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_VIBRATEREMINEDSETTING));
		String lastmodifierid = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LASTMODIFIERID));
		String status = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STATUS));
		String nickname = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICKNAME));
		String voicereminedsetting = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_VOICEREMINEDSETTING));
		String lastlogindate = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LASTLOGINDATE));
		String othersetting4 = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_OTHERSETTING4));
		String othersetting3 = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_OTHERSETTING3));
		String othersetting2 = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_OTHERSETTING2));
		String othersetting1 = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_OTHERSETTING1));
		String createdate = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CREATEDATE));
		String createid = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CREATEID));
		String integral = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_INTEGRAL));
		String truename = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TRUENAME));
		
		LoginUser user = new LoginUser();
		user.setID(id);
		user.setUSERNAME(username);
		user.setPASSWORD(password);
		user.setSMALLLOGO(smalllogo);
		user.setLARGELOGO(largelogo);
		user.setLASTMODIFYDATE(lastmodifydate);
		if(recenewinfosetting == null) {
			recenewinfosetting = "0";
		}
		user.setRECENEWINFOSETTING(Integer.valueOf(recenewinfosetting));
		// Example: a null balance becomes "0" and is set as 0, and a stored "12" is set as 12.
		if(balance == null) {
			balance = "0";
		}
		user.setBALANCE(Integer.valueOf(balance));
		user.setREGIDATE(regidate);
		if(phonesetting == null) {
			phonesetting = "0";
		}
		user.setPHONESETTING(Integer.valueOf(phonesetting));
		if(vibratereminedsetting == null) {
			vibratereminedsetting = "0";
		}
		user.setVIBRATEREMINEDSETTING(Integer.valueOf(vibratereminedsetting));
		user.setLASTMODIFIERID(lastmodifierid);
		if(status == null) {
			status = "0";
		}
		user.setSTATUS(Integer.valueOf(status));
		user.setNICKNAME(nickname);
		user.setVOICEREMINEDSETTING(voicereminedsetting);
		user.setLASTLOGINDATE(lastlogindate);
		user.setOTHERSETTING4(othersetting4);
		user.setOTHERSETTING3(othersetting3);
		user.setOTHERSETTING2(othersetting2);
		user.setOTHERSETTING1(othersetting1);
		user.setCREATEDATE(createdate);
		if(createid == null) {
			createid = "0";
		}
		user.setCREATEID(Integer.valueOf(createid));
		if(integral == null) {
			integral = "0";
		}
		user.setINTEGRAL(Integer.valueOf(integral));
		user.setTRUENAME(truename);
		return user;
	}
	
	/**
	 * Returns all saved users ordered by the lastlogindate text in descending order. The
	 * comparison is by characters, not by parsed dates, so dates sort by time only when they share
	 * one fixed-width format. Returns an empty list when the table is empty or the database is
	 * closed.
	 */
	public List<LoginUser> getUserList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<LoginUser> users = new ArrayList<LoginUser>();
		if(db.isOpen()) {
			String sqlStr = "select * from " + TABLE_NAME + " order by " + COLUMN_NAME_LASTLOGINDATE + " desc";
			Cursor cursor = db.rawQuery(sqlStr, null);
			while(cursor.moveToNext()) {
				users.add(cursorToUser(cursor));
			}
			cursor.close();
		}
		return users;
	}
	
	/**
	 * Returns the first user from getUserList, the one with the greatest lastlogindate text, or
	 * null when no user is stored.
	 */
	public LoginUser getUser() {
		LoginUser user = null;
		List<LoginUser> users = getUserList();
		if(users != null && users.size() > 0){
			user = users.get(0);
		}
		return user;
	}

	
	/**
	 * Writes one user keyed by getID, which is used both for the delete below and for the stored
	 * id column. Nothing is returned, and the final write happens only if the database is open.
	 */
	public void saveUser(LoginUser user) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		// Each save first clears this user's own row, so saving the users of a list one after
		// another keeps them all.
		db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(user.getID())});
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, user.getID());
		values.put(COLUMN_NAME_USERNAME, user.getUSERNAME());
		values.put(COLUMN_NAME_PASSWORD, user.getPASSWORD());
		values.put(COLUMN_NAME_SMALLLOGO, user.getSMALLLOGO());
		values.put(COLUMN_NAME_LARGELOGO, user.getLARGELOGO());
		values.put(COLUMN_NAME_LASTMODIFYDATE, user.getLASTMODIFYDATE());
		// Integer fields are stored as text. cursorToUser reads them back with getString and
		// Integer.valueOf, so they must stay numeric strings.
		values.put(COLUMN_NAME_RECENEWINFOSETTING, String.valueOf(user.getRECENEWINFOSETTING()));
		values.put(COLUMN_NAME_BALANCE, String.valueOf(user.getBALANCE()));
		values.put(COLUMN_NAME_REGIDATE, user.getREGIDATE());
		values.put(COLUMN_NAME_PHONESETTING, String.valueOf(user.getPHONESETTING()));
		values.put(COLUMN_NAME_VIBRATEREMINEDSETTING, String.valueOf(user.getVIBRATEREMINEDSETTING()));
		values.put(COLUMN_NAME_LASTMODIFIERID, user.getLASTMODIFIERID());
		values.put(COLUMN_NAME_STATUS, String.valueOf(user.getSTATUS()));
		values.put(COLUMN_NAME_NICKNAME, user.getNICKNAME());
		values.put(COLUMN_NAME_VOICEREMINEDSETTING, user.getVOICEREMINEDSETTING());
		values.put(COLUMN_NAME_LASTLOGINDATE, user.getLASTLOGINDATE());
		values.put(COLUMN_NAME_OTHERSETTING4, user.getOTHERSETTING4());
		values.put(COLUMN_NAME_OTHERSETTING3, user.getOTHERSETTING3());
		values.put(COLUMN_NAME_OTHERSETTING2, user.getOTHERSETTING2());
		values.put(COLUMN_NAME_OTHERSETTING1, user.getOTHERSETTING1());
		values.put(COLUMN_NAME_CREATEDATE, user.getCREATEDATE());
		values.put(COLUMN_NAME_CREATEID, String.valueOf(user.getCREATEID()));
		values.put(COLUMN_NAME_INTEGRAL, String.valueOf(user.getINTEGRAL()));
		values.put(COLUMN_NAME_TRUENAME, user.getTRUENAME());
	
		// Because this user's row was just removed, this replace acts as a plain insert.
		if(db.isOpen()) {
			db.replace(TABLE_NAME, null, values);
		}
	}

}
