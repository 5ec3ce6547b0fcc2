/*
 * Keeps UserClass entries in the local SQLite table userclass, one row per entry with class,
 * student, identity, school and city fields. Each method asks the DbOpenHelper taken in the
 * constructor for a database when it runs, and most do nothing when that database is not open.
 * saveUserClassList rebuilds the table from a list, using getClassById to check rows written
 * earlier in the same pass and saveUserClass to write each row it keeps. The read methods turn
 * cursor rows back into UserClass objects with the same column-to-setter mapping, but differ in
 * filter, order and result shape. updateUserClass changes only two columns of one row.
 */
package com.brinelia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brinelia.bean.UserClass;
import com.brinelia.config.Enum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserClassDao {
	/**
	 * Column names used to build every SQL string and ContentValues key below, so each must match
	 * a real column of the table.
	 */
	public static final String TABLE_NAME = "userclass";
	public static final String COLUMN_NAME_USERCLASSID = "userclassid";
	public static final String COLUMN_NAME_CLASSID = "classid";
	public static final String COLUMN_NAME_CLASSNAME = "classname";
	public static final String COLUMN_NAME_STUDENTID = "studentid";
	public static final String COLUMN_NAME_STUDENTNAME = "studentname";
	public static final String COLUMN_NAME_IDENTITY = "identity";
	public static final String COLUMN_NAME_IDENTDESC = "identdesc";
	public static final String COLUMN_NAME_STATUS = "status";
	public static final String COLUMN_NAME_SCHOOLID = "schoolid";
	public static final String COLUMN_NAME_SCHOOLNAME = "schoolname";
	public static final String COLUMN_NAME_CITYID = "cityid";
	public static final String COLUMN_NAME_CITYNAME = "cityname";
	
	
	private DbOpenHelper dbHelper;
	public UserClassDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}
	
	
	/**
	 * Rebuilds the table from classList: all existing rows are deleted first, so afterwards the
	 * table holds only entries from this list, and nothing is written if the database is not open.
	 * Because the table starts empty, getClassById inside the loop only sees rows saved earlier in
	 * this same loop. Example: for class 5 with identity 2 followed by class 5 with identity 3,
	 * the second is skipped; if the second had identity 1, it would go to saveUserClass and be
	 * written with replace.
	 */
	public void saveUserClassList(List<UserClass> classList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen()) {
			db.delete(TABLE_NAME, null, null);
			for(UserClass userClass : classList){
				// skip a class already saved in this pass when neither entry has identity 1
				if((getClassById(userClass.getClassID()) != null)  && getClassById(userClass.getClassID()).getIdentity() != 1 && userClass.getIdentity() != 1) {
					continue;
				}
				saveUserClass(userClass);
			}
		}
	}
	
	/**
	 * Finds one row by userclassid, bound as a query argument, and puts the stored student name
	 * into TRUENAME. Returns null when no row matches or the database is not open; only the first
	 * matching row is read.
	 */
	public UserClass getClassByUserClassId(String ucid) {
		UserClass userClass = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if(db.isOpen()) {
			String sqlStr = "select * from " + TABLE_NAME + " where " + COLUMN_NAME_USERCLASSID + "=?";
			Cursor cursor = db.rawQuery(sqlStr, new String[]{ucid});
			if(cursor.moveToNext()) {
				int userclassId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_USERCLASSID));
				int classId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_CLASSID));
				String className = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CLASSNAME));
				int studentId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STUDENTID));
				String studentName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STUDENTNAME));
				int identity = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_IDENTITY));
				String identityDesc = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_IDENTDESC));
				int status = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS));
				int schoolId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SCHOOLID));
				String schoolName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SCHOOLNAME));
				int cityId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_CITYID));
				String cityName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CITYNAME));
				
				userClass = new UserClass();
				userClass.setUSERCLASSID(userclassId);
				userClass.setClassID(classId);
				userClass.setClassName(className);
				userClass.setStuID(studentId);
				userClass.setTRUENAME(studentName);
				userClass.setIdentity(identity);
				userClass.setIdentdesc(identityDesc);
				userClass.setClassStatus(status);
				userClass.setSchoolID(schoolId);
				userClass.setSchoolName(schoolName);
				userClass.setCityID(cityId);
				userClass.setCityName(cityName);
			}
			cursor.close();
		}
		return userClass;
	}
	
	/**
	 * Same mapping as getClassByUserClassId, but matched on classid, with the int written straight
	 * into the SQL text. When several entries share a class id, only the first row the query
	 * returns is used, and no order is applied. saveUserClassList relies on the null result for a
	 * class not yet seen.
	 */
	public UserClass getClassById(int cid) {
		UserClass userClass = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if(db.isOpen()) {
			String sqlStr = "select * from " + TABLE_NAME + " where " + COLUMN_NAME_CLASSID + "=" + String.valueOf(cid);
			Cursor cursor = db.rawQuery(sqlStr, null);
			if(cursor.moveToNext()) {
				int userclassId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_USERCLASSID));
				int classId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_CLASSID));
				String className = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CLASSNAME));
				int studentId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STUDENTID));
				String studentName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STUDENTNAME));
				int identity = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_IDENTITY));
				String identityDesc = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_IDENTDESC));
				int status = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS));
				int schoolId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SCHOOLID));
				String schoolName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SCHOOLNAME));
				int cityId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_CITYID));
				String cityName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CITYNAME));
				
				userClass = new UserClass();
				userClass.setUSERCLASSID(userclassId);
				userClass.setClassID(classId);
				userClass.setClassName(className);
				userClass.setStuID(studentId);
				userClass.setTRUENAME(studentName);
				userClass.setIdentity(identity);
				userClass.setIdentdesc(identityDesc);
				userClass.setClassStatus(status);
				userClass.setSchoolID(schoolId);
				userClass.setSchoolName(schoolName);
				userClass.setCityID(cityId);
				userClass.setCityName(cityName);
			}
			cursor.close();
		}
		return userClass;
	}
	
	/**
	 * Returns the entries whose identity falls in a set chosen by tIdentity, sorted by class name.
	 * The result is an empty list, not null, when nothing matches or the database is closed.
	 * Unlike the single-row lookups, this method puts the student name into STUNAME.
	 */
	public List<UserClass> getClassList(Enum.Identity tIdentity) {
		
		// Builds an SQL IN list from the enum values, such as (p) by default or (t,h) for TEACHER,
		// where p, t and h are the getValue results. Only TEACHER switches the list, so any other
		// argument, including HEADMASTER or null, selects the parent value.
		String ident = "(" + Enum.Identity.PARENT.getValue() + ")";
		if(tIdentity == Enum.Identity.TEACHER) {
			ident = "(" + Enum.Identity.TEACHER.getValue() + "," + Enum.Identity.HEADMASTER.getValue() + ")";
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<UserClass> userClasses = new ArrayList<UserClass>();
		if(db.isOpen()) {
			String sqlStr = "select * from " + TABLE_NAME + " where " + COLUMN_NAME_IDENTITY + " in " + ident + " order by " + COLUMN_NAME_CLASSNAME;
			Cursor cursor = db.rawQuery(sqlStr, null);
			while(cursor.moveToNext()) {
				int userclassId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_USERCLASSID));
				int classId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_CLASSID));
				String className = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CLASSNAME));
				int studentId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STUDENTID));
				String studentName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STUDENTNAME));
				int identity = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_IDENTITY));
				String identityDesc = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_IDENTDESC));
				int status = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS));
				int schoolId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SCHOOLID));
				String schoolName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SCHOOLNAME));
				int cityId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_CITYID));
				String cityName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CITYNAME));
				
				UserClass uClass = new UserClass();
				uClass.setUSERCLASSID(userclassId);
				uClass.setClassID(classId);
				uClass.setClassName(className);
				uClass.setStuID(studentId);
				uClass.setSTUNAME(studentName);
				uClass.setIdentity(identity);
				uClass.setIdentdesc(identityDesc);
				uClass.setClassStatus(status);
				uClass.setSchoolID(schoolId);
				uClass.setSchoolName(schoolName);
				uClass.setCityID(cityId);
				uClass.setCityName(cityName);
				userClasses.add(uClass);
			}
			cursor.close();
		}
		return userClasses;
	}
	
	/**
	 * Returns every row keyed by its class id as a string. Rows are read in class-name order, but
	 * the HashMap does not keep that order. When two rows share a class id, the row read later
	 * replaces the earlier one. The student name is copied into both TRUENAME and STUNAME, so
	 * callers reading either field get it.
	 */
	public Map<String, UserClass> getClassList() {
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Map<String, UserClass> userClasses = new HashMap<String, UserClass>();
		if(db.isOpen()) {
			String sqlStr = "select * from " + TABLE_NAME + " order by " + COLUMN_NAME_CLASSNAME;
			Cursor cursor = db.rawQuery(sqlStr, null);
			while(cursor.moveToNext()) {
				int userclassId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_USERCLASSID));
				int classId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_CLASSID));
				String className = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CLASSNAME));
				int studentId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STUDENTID));
				String studentName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STUDENTNAME));
				int identity = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_IDENTITY));
				String identityDesc = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_IDENTDESC));
				int status = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS));
				int schoolId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SCHOOLID));
				String schoolName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SCHOOLNAME));
				int cityId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_CITYID));
				String cityName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CITYNAME));
				
				UserClass uClass = new UserClass();
				uClass.setUSERCLASSID(userclassId);
				uClass.setClassID(classId);
				uClass.setClassName(className);
				uClass.setStuID(studentId);
				uClass.setTRUENAME(studentName);
				uClass.setSTUNAME(studentName);
				uClass.setIdentity(identity);
				uClass.setIdentdesc(identityDesc);
				uClass.setClassStatus(status);
				uClass.setSchoolID(schoolId);
				uClass.setSchoolName(schoolName);
				uClass.setCityID(cityId);
				uClass.setCityName(cityName);
				userClasses.put(String.valueOf(classId), uClass);
			}
			cursor.close();
		}
		return userClasses;
	}

	/**
	 * Removes every entry with this class id, whatever its identity or student.
	 */
	public void deleteClass(int classId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen()) {
			db.delete(TABLE_NAME, COLUMN_NAME_CLASSID + " = ?", new String[]{String.valueOf(classId)});
		}
	}
	
	/**
	 * Writes one entry with replace, so an insert that conflicts with a unique or primary key in
	 * the table first deletes the conflicting row. A student id of 0 is left out of the values, so
	 * that column takes its default in the new row.
	 */
	public void saveUserClass(UserClass userClass) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_USERCLASSID, userClass.getUSERCLASSID());
		values.put(COLUMN_NAME_CLASSID, userClass.getClassID());
		values.put(COLUMN_NAME_CLASSNAME, userClass.getClassName());
		if(userClass.getStuID() != 0) {
			values.put(COLUMN_NAME_STUDENTID, userClass.getStuID());
		}
		// The stored student name is TRUENAME, or STUNAME when TRUENAME is null or empty. The read
		// methods put it back into TRUENAME, STUNAME or both.
		if(userClass.getTRUENAME() == null || TextUtils.isEmpty(userClass.getTRUENAME())) {
			values.put(COLUMN_NAME_STUDENTNAME, userClass.getSTUNAME());
		} else {
			values.put(COLUMN_NAME_STUDENTNAME, userClass.getTRUENAME());
		}
		values.put(COLUMN_NAME_IDENTITY, userClass.getIdentity());
		values.put(COLUMN_NAME_IDENTDESC, userClass.getIdentdesc());
		values.put(COLUMN_NAME_STATUS, userClass.getClassStatus());
		values.put(COLUMN_NAME_SCHOOLID, userClass.getSchoolID());
		values.put(COLUMN_NAME_SCHOOLNAME, userClass.getSchoolName());
		values.put(COLUMN_NAME_CITYID, userClass.getCityID());
		values.put(COLUMN_NAME_CITYNAME, userClass.getCityName());
		// The values are built first, and nothing is written if the database is not open.
		if(db.isOpen()) {
			db.replace(TABLE_NAME, null, values);
		}
	}
	
	/**
	 * Changes only status and identdesc in the row whose userclassid matches, keeping all other
	 * columns. Returns true when at least one row was updated and false when no row has that id.
	 */
	public Boolean updateUserClass(UserClass userClass) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_STATUS, userClass.getClassStatus());
		values.put(COLUMN_NAME_IDENTDESC, userClass.getIdentdesc());
		String[] args = { String.valueOf(userClass.getUSERCLASSID()) };
		int rtnRow = db.update(TABLE_NAME, values, COLUMN_NAME_USERCLASSID + "=?",args);
		return rtnRow > 0;
	}

}
