/*
 * Manages one SQLite database file per signed-in user for the app's local cache. The file name
 * comes from the application's current user name, and one shared helper instance is kept until
 * closeDB clears it. onCreate builds twelve tables from the schema strings below, and onUpgrade
 * brings older files up to version 3 by adding post columns and the later tables. The Delete
 * methods empty groups of tables but leave their schemas in place. Callers get the helper through
 * getInstance, and calling closeDB after the user changes lets the next getInstance open that
 * user's file.
 */
package com.brinelia.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brinelia.JZSApplication;

public class DbOpenHelper extends SQLiteOpenHelper{
	/**
	 * Raising this makes the framework call onUpgrade on the next open, passing the file's stored
	 * version as oldVersion; a new file is stamped with this value after onCreate.
	 */
	private static final int DATABASE_VERSION = 3;
	/**
	 * The shared helper is bound to whichever user name was current when it was built; closeDB
	 * resets it to null.
	 */
	private static DbOpenHelper instance;
	private static final String USER_TABLE_CREATE="CREATE TABLE IF NOT EXISTS uers (" +
			"nick VARCHAR, username VARCHAR, truename VARCHAR, smalllogo VARCHAR, biglogo VARCHAR, phonesetting INTEGER, " +
			"blackflag INTEGER, identity INTEGER, identdesc VARCHAR, classid INTEGER, classname VARCHAR, studentid INTEGER, " +
			"studname VARCHAR, status INTEGER, id INTEGER PRIMARY KEY" +
			");";
	private static final String USERCLASS_TABLE_CREATE="CREATE TABLE IF NOT EXISTS userclass (" +
			"userclassid INTEGER  PRIMARY KEY, " +
			"classname VARCHAR, studentid INTEGER, studentname VARCHAR, identity INTEGER, identdesc VARCHAR, status INTEGER, " +
			"schoolid INTEGER, schoolname VARCHAR, cityid INTEGER, cityname VARCHAR, classid INTEGER" +
			");";
	private static final String GROUP_TABLE_CREATE="CREATE TABLE IF NOT EXISTS groups (" +
			"uuid VARCHAR, groupname VARCHAR, grouptype INTEGER, description VARCHAR, shieldsetting VARCHAR, toasttype VARCHAR, status INTEGER, classid INTEGER, id INTEGER PRIMARY KEY" +
			");";
	private static final String NOTICE_TABLE_CREATE="CREATE TABLE IF NOT EXISTS notice (" +
			"id INTEGER PRIMARY KEY AUTOINCREMENT, msgid VARCHAR, " +
			"stuId INTEGER, stuName VARCHAR, msgStatus INTEGER, readTime LONG, backContent VARCHAR" +
			"); ";
	private static final String INIVTE_MESSAGE_TABLE_CREATE="CREATE TABLE IF NOT EXISTS new_friends_msgs (" +
			"id INTEGER PRIMARY KEY AUTOINCREMENT, username VARCHAR, groupid TEXT, groupname VARCHAR, " +
			"reason VARCHAR, status INTEGER, isInviteFromMe INTEGER, time VARCHAR" +
			"); ";
	private static final String USER_HEADER_TABLE_CREATE="CREATE TABLE IF NOT EXISTS userheader (" +
			"uid INTEGER PRIMARY KEY, downerrortimes INTEGER, userheader BINARY" +
			"); ";
	private static final String DISCUSS_TABLE_CREATE="CREATE TABLE IF NOT EXISTS discuss (" +
			"id INTEGER PRIMARY KEY, uuid VARCHAR, discussname VARCHAR, discusstype INTEGER, istruename INTEGER, isrecenewseting INTEGER, ispublic INTEGER, status INTEGER, " +
			"introduce VARCHAR, authorty INTEGER, logo VARCHAR, code VARCHAR, maximum INTEGER, membernum INTEGER, ustatus INTEGER, postnum INTEGER, creatorid INTEGER" +
			"); ";
	/**
	 * Any column added here also needs an ALTER TABLE step under a new version in onUpgrade,
	 * because CREATE TABLE IF NOT EXISTS leaves an existing post table unchanged.
	 */
	private static final String POST_TABLE_CREATE="CREATE TABLE IF NOT EXISTS post (" +
			"id INTEGER PRIMARY KEY AUTOINCREMENT, subjectid INTEGER, gduuid VARCHAR, replyid INTEGER, replysourseid INTEGER, likeid INTEGER, msgid VARCHAR, soursemsgid VARCHAR, creattime LONG, userid INTEGER, " +
			"sourseuserid INTEGER, txtcontent VARCHAR, remainusers VARCHAR, filetypes VARCHAR, smallfiles VARCHAR, largefiles VARCHAR, title VARCHAR,converimage VARCHAR," +
			"officialaccountid VARCHAR,type VARCHAR,contentid VARCHAR,summary VARCHAR" +
			"); ";
	private static final String LOGINUSER_TABLE_CREATE="CREATE TABLE IF NOT EXISTS loginuser (" +
			"id INTEGER PRIMARY KEY AUTOINCREMENT, username VARCHAR, password VARCHAR, smalllogo VARCHAR, largelogo VARCHAR, lastmodifydate VARCHAR, " +
			"recenewinfosetting VARCHAR, balance VARCHAR, regidate VARCHAR, phonesetting VARCHAR, vibratereminedsetting VARCHAR, lastmodifierid VARCHAR, " +
			"status VARCHAR, nickname VARCHAR, voicereminedsetting VARCHAR, lastlogindate VARCHAR, othersetting4 VARCHAR, othersetting3 VARCHAR, " +
			"othersetting2 VARCHAR, othersetting1 VARCHAR, createdate VARCHAR, createid VARCHAR, integral VARCHAR, truename VARCHAR" +
			"); ";
	private static final String OFFICIALACCOUNTCONTENT_TABLE_CREATE="CREATE TABLE IF NOT EXISTS officialaccountcontent (" +
			"id INTEGER PRIMARY KEY AUTOINCREMENT, summary VARCHAR, author VARCHAR, sequence VARCHAR, ismain VARCHAR, createdate VARCHAR, " +
			"creatorid VARCHAR, parentid VARCHAR, coverimage VARCHAR, status VARCHAR, sourcelink VARCHAR, title VARCHAR,uuid VARCHAR,officialaccountid VARCHAR" +
			");";
	private static final String OFFICIALACCOUNT_TABLE_CREATE="CREATE TABLE IF NOT EXISTS officialaccount (" +
			"id INTEGER PRIMARY KEY AUTOINCREMENT, creatorid VARCHAR, smalllog VARCHAR, telephone VARCHAR, isrecommend VARCHAR, createdate VARCHAR, " +
			"name VARCHAR, objectid VARCHAR, largelogo VARCHAR, account VARCHAR, authentication VARCHAR, address VARCHAR, " +
			"introduction VARCHAR, authcompany VARCHAR, uuid VARCHAR, type VARCHAR, newinfosetting VARCHAR" +
			");";
	private static final String VERSION_TABLE_CREATE="CREATE TABLE IF NOT EXISTS version (" +
			"id INTEGER PRIMARY KEY AUTOINCREMENT, version VARCHAR, createdate VARCHAR,flag VARCHAR" +
			"); ";
	private DbOpenHelper(Context context) {
		super(context, getUserDatabaseName(), null, DATABASE_VERSION);
	}
	
	/**
	 * Builds the helper lazily from the application context, so the singleton holds no Activity.
	 * Later calls ignore their context and return the same instance, even if the user name has
	 * changed since.
	 */
	public static DbOpenHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}
	
	private static String getUserDatabaseName() {
		// For a user name of abc the file is abc_demo.db; the name is read only once, when the
		// constructor runs.
		return JZSApplication.getInstance().getUserName() + "_demo.db";
	}
	
	/**
	 * delete with a null where clause removes every row but keeps the tables, so later inserts
	 * work without running onCreate again.
	 */
	public void DeleteOfficialAccountTable(){
		SQLiteDatabase db=getWritableDatabase();
		if(db.isOpen()){
			db.delete("officialaccountcontent", null, null);
			db.delete("officialaccount", null, null);
		}
	}
	
	/**
	 * Clears the four user-related tables; groups, notice, new_friends_msgs, discuss, post,
	 * version and the official account tables keep their rows.
	 */
	public void DeleteUserTable(){
		SQLiteDatabase db=getWritableDatabase();
		if(db.isOpen()){
			db.delete("uers", null, null);
			db.delete("userclass", null, null);
			db.delete("userheader", null, null);
			db.delete("loginuser", null, null);
		}
	}
	
	/**
	 * Empties ten of the twelve tables; post and version are not touched here.
	 */
	public void DeleteAllTable(){
		SQLiteDatabase db=getWritableDatabase();
		if(db.isOpen()){
			db.delete("uers", null, null);
			db.delete("userclass", null, null);
			db.delete("groups", null, null);
			db.delete("notice", null, null);
			db.delete("new_friends_msgs", null, null);
			db.delete("userheader", null, null);
			db.delete("discuss", null, null);
			db.delete("loginuser", null, null);
			db.delete("officialaccountcontent", null, null);
			db.delete("officialaccount", null, null);
		}
	}
	/**
	 * The framework runs this only when the file does not exist yet, so a new file gets the
	 * version 3 layout at once and onUpgrade is not called for it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(USER_TABLE_CREATE);
		db.execSQL(USERCLASS_TABLE_CREATE);
		db.execSQL(GROUP_TABLE_CREATE);
		db.execSQL(INIVTE_MESSAGE_TABLE_CREATE);
		db.execSQL(NOTICE_TABLE_CREATE);
		db.execSQL(USER_HEADER_TABLE_CREATE);
		db.execSQL(DISCUSS_TABLE_CREATE);
		db.execSQL(POST_TABLE_CREATE);
		db.execSQL(LOGINUSER_TABLE_CREATE);
		db.execSQL(OFFICIALACCOUNTCONTENT_TABLE_CREATE);
		db.execSQL(OFFICIALACCOUNT_TABLE_CREATE);
		db.execSQL(VERSION_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The columns added here and below match POST_TABLE_CREATE, so upgraded and new files end
		// up with the same post columns. Each step runs for every file older than it, so a
		// version 1 file goes through both.
		if (oldVersion < 2) {
			db.execSQL("ALTER TABLE post ADD COLUMN userid INTEGER;");
			db.execSQL("ALTER TABLE post ADD COLUMN sourseuserid INTEGER;");
			db.execSQL("ALTER TABLE post ADD COLUMN txtcontent VARCHAR;");
			db.execSQL("ALTER TABLE post ADD COLUMN remainusers VARCHAR;");
			db.execSQL("ALTER TABLE post ADD COLUMN filetypes VARCHAR;");
			db.execSQL("ALTER TABLE post ADD COLUMN smallfiles VARCHAR;");
			db.execSQL("ALTER TABLE post ADD COLUMN largefiles VARCHAR;");
		}
		if (oldVersion < 3) {
			db.execSQL("ALTER TABLE post ADD COLUMN title VARCHAR;");
			db.execSQL("ALTER TABLE post ADD COLUMN converimage VARCHAR;");
			db.execSQL("ALTER TABLE post ADD COLUMN summary VARCHAR;");
			db.execSQL("ALTER TABLE post ADD COLUMN officialaccountid VARCHAR;");
			db.execSQL("ALTER TABLE post ADD COLUMN type VARCHAR;");
			db.execSQL("ALTER TABLE post ADD COLUMN contentid VARCHAR;");
			// IF NOT EXISTS lets these four statements create the tables that a version 2 file
			// lacks, without failing on a file that already has them.
			db.execSQL(LOGINUSER_TABLE_CREATE);
			db.execSQL(OFFICIALACCOUNTCONTENT_TABLE_CREATE);
			db.execSQL(OFFICIALACCOUNT_TABLE_CREATE);
			db.execSQL(VERSION_TABLE_CREATE);
		}
	}
	
	/**
	 * Hands off to the framework's default, which throws, so opening a file whose stored version
	 * is above DATABASE_VERSION fails instead of the file being rebuilt.
	 */
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion){
		super.onDowngrade(db, oldVersion, newVersion);
	}
	
	public void closeDB() {
		if (instance != null) {
			try {
				// getWritableDatabase may open the file only so it can be closed; if it throws,
				// the error is printed and the close is skipped.
				SQLiteDatabase db = instance.getWritableDatabase();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Cleared even after a failure, so the next getInstance builds a fresh helper and
			// reads the current user name for a possibly different file.
			instance=null;
		}
	}
	
}
