/*
 * Keeps a local SQLite copy of JZSContact records in the table named by TABLE_NAME, using the
 * helper returned by DbOpenHelper.getInstance. The write methods turn a contact into ContentValues
 * and store it with replace. The read methods run a select, rebuild one JZSContact per row, give
 * it a grouping header and return a HashMap keyed by the decimal user ID. saveContactList links
 * both sides: after clearing the table, it checks each incoming ID through getContactByUserID,
 * which reads the rows saved so far via getNormalContactList. getStudentList reads the same table
 * but folds its rows into a list of Student entries for one class.
 */
package com.brinelia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.easemob.util.HanziToPinyin;
import com.brinelia.bean.JZSContact;
import com.brinelia.bean.Student;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactDao {

    /**
     * Every query, delete and replace in this class builds on this one name, so all methods share
     * a single table.
     */
    public static final String TABLE_NAME = "uers";
    
    // 用户详细属性
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_USER_USERNAME = "username";
	public static final String COLUMN_USER_TRUENAME = "truename";
	public static final String COLUMN_NAME_SMALLLOGO = "smalllogo";
	public static final String COLUMN_NAME_BIGLOGO = "biglogo";
	public static final String COLUMN_NAME_PHONESETTING= "phonesetting";
	/**
	 * getContactList(Boolean) selects only the values 1 and 2 from this column, so rows holding
	 * any other value appear in neither of its two lists.
	 */
	public static final String COLUMN_NAME_BLACKFLAG= "blackflag";
	/**
	 * An identity of 1 is the only value getStudentList turns into a Student. In saveContactList
	 * it also decides whether a repeated user ID is skipped.
	 */
	public static final String COLUMN_NAME_IDENTITY= "identity";
	public static final String COLUMN_NAME_IDENTDESC = "identdesc";
	public static final String COLUMN_NAME_CLASSID = "classid";
	public static final String COLUMN_NAME_CLASSNAME = "classname";
	/**
	 * The writers fill this column and studname only when the contact's STUDENTID is non-zero. The
	 * readers treat a studentid that reads back as 0 as a teacher and head it "教师".
	 */
	public static final String COLUMN_NAME_STUDENTID = "studentid";
	public static final String COLUMN_NAME_STUNAME = "studname";
	/**
	 * getNormalContactList and getStudentList read only rows whose status is 1.
	 * getContactList(int), getAllContactList and the black-flag query ignore this column.
	 */
	public static final String COLUMN_NAME_STATUS = "status";
	
    /**
     * Each method asks this helper for a database on its own and keeps no connection between
     * calls; the methods close only their cursors.
     */
    private DbOpenHelper dbHelper;

    public ContactDao(Context context) {
        // The Context is used only to obtain the helper from DbOpenHelper.getInstance.
        dbHelper = DbOpenHelper.getInstance(context);
    }
    
    /**
     * 保存联系人列表
     * @param contactList
     */
   	public void saveContactList(List<JZSContact> contactList) {
   		SQLiteDatabase db = dbHelper.getWritableDatabase();
   		// If the database is not open, nothing is deleted or saved and the call returns without
   		// any sign of it.
   		if (db.isOpen()) {
   			// 保存本地时，先把原列表清空
   			db.delete(TABLE_NAME, null, null);
   			for (JZSContact user : contactList) {
   				// The table was just emptied, so this lookup can only find a contact written
   				// earlier in this same loop, and only if that row has status 1. Each pass re-reads
   				// and rebuilds the whole status-1 map through getNormalContactList(0).
   				JZSContact existUser = getContactByUserID(String.valueOf(user.getUSERID()));
   				// A USERID of 0 on the returned object means no match. A repeated ID is skipped
   				// only when the incoming contact has IDENTITY 1. For the list [id 5 identity 2, id
   				// 5 identity 1], with the first saved at status 1, the second entry is dropped.
   				// For [id 5 identity 1, id 5 identity 2], saveContact is called for the second one
   				// as well.
   				if (existUser.getUSERID() != 0 && user.getIDENTITY() == 1) {
   					continue;
   				}
   				saveContact(user);
   			}
   		}
   	}
       
   	   /**
        * 插入联系人列表
        * @param contactList
        */
      	public void insertContactList(List<JZSContact> contactList) {
      		SQLiteDatabase db = dbHelper.getWritableDatabase();
      		if (db.isOpen()) {
      			// Unlike saveContactList, this method neither clears the table nor checks for
      			// repeated IDs, so every contact in the list is passed to replace.
      			for (JZSContact user : contactList) {
      	        	ContentValues values = new ContentValues();
      	            values.put(COLUMN_NAME_ID, user.getUSERID());
      	            values.put(COLUMN_USER_USERNAME, user.getUSERNAME());
      	            // Nick and true name are left out when null rather than stored. replace
      	            // inserts a whole new row in place of a conflicting one, so an omitted column
      	            // takes its default instead of keeping an older value.
      	            if (user.getNick() != null) 
      	            	values.put(COLUMN_NAME_NICK, user.getNick());
      	            if (user.getTRUENAME() != null) 
      	            	values.put(COLUMN_USER_TRUENAME, user.getTRUENAME());
      	            values.put(COLUMN_NAME_SMALLLOGO, user.getSMALLLOGO());
      	            values.put(COLUMN_NAME_BIGLOGO, user.getBIGLOGO());
      	            values.put(COLUMN_NAME_PHONESETTING, user.getPHONESETTING());
      	            values.put(COLUMN_NAME_BLACKFLAG, user.getBLACKFLAG());
      	            values.put(COLUMN_NAME_IDENTITY, user.getIDENTITY());
      	            values.put(COLUMN_NAME_IDENTDESC, user.getIDENTDESC());
      	            values.put(COLUMN_NAME_CLASSID, user.getCLASSID());
      	            values.put(COLUMN_NAME_CLASSNAME, user.getCLASSNAME());
      	            // The student ID and student name are written together, and only for a
      	            // non-zero student ID. A contact with ID 0 leaves both out, and the readers
      	            // later head such a row "教师" when the column reads back as 0.
      	            if (user.getSTUDENTID() != 0) {
      	            	values.put(COLUMN_NAME_STUDENTID, user.getSTUDENTID());
      	            	values.put(COLUMN_NAME_STUNAME, user.getSTUNAME());
      	            }
      	            values.put(COLUMN_NAME_STATUS, user.getSTATUS());

      	            // 保存或更新数据
      	            db.replace(TABLE_NAME, null, values);
      			}
      		}
      	}
    
   	   /**
        * 获取联系人列表
        * @param CLASSID
        */
   	public Map<String, JZSContact> getContactList(int CLASSID) {
   		SQLiteDatabase db = dbHelper.getReadableDatabase();
   		Map<String, JZSContact> users = new HashMap<String, JZSContact>();
   		if (db.isOpen()) {
   		    // A CLASSID of 0 means no class filter; any other value is appended to the SQL as an
   		    // integer. Rows come sorted by nick, but the HashMap that collects them keeps no
   		    // order, so callers must sort again if order matters.
   		    String selectSql = "select * from " + TABLE_NAME + " order by nick";
   		    if (CLASSID != 0) {
   		       selectSql = "select * from " + TABLE_NAME + " where classid = " + String.valueOf(CLASSID) + " order by nick";   			
   		    }
   		    Cursor cursor = db.rawQuery(selectSql, null);			    
   			// Each column is looked up by name with getColumnIndex, so the select must return
   			// every listed column. A missing one gives index -1, and the read on that index fails.
   			while (cursor.moveToNext()) {
   				int id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));
  	            String username = cursor.getString(cursor.getColumnIndex(COLUMN_USER_USERNAME));
  	            String nick = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK));
  	            String truename = cursor.getString(cursor.getColumnIndex(COLUMN_USER_TRUENAME));
  	            String smalllogo = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SMALLLOGO));
  	            String biglogo = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BIGLOGO));
  	            int phonesetting = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_PHONESETTING));
  	            int blackflag = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_BLACKFLAG));
  	            int identity = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_IDENTITY));
  	            String identdesc = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_IDENTDESC));
  	            int  classId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_CLASSID));
  	            String classname = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CLASSNAME));
  	            int  studentId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STUDENTID));
  	            String stuname = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STUNAME));
  	            int status = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS));
  	            
  	            JZSContact user = new JZSContact();
  			    		user.setUSERID(id);
  			    		user.setUSERNAME(username);
  			    		user.setNick(nick);
  			    		user.setTRUENAME(truename);
  			    		user.setSMALLLOGO(smalllogo);
  			    		user.setBIGLOGO(biglogo);
  			    		user.setPHONESETTING(phonesetting);
  			    		user.setBLACKFLAG(blackflag);
  			    		user.setIDENTITY(identity);
  			    		user.setIDENTDESC(identdesc);
  			    		user.setCLASSID(classId);
  			    		user.setCLASSNAME(classname);
  			    		user.setSTUDENTID(studentId);
  			    		user.setSTUNAME(stuname);
  			    		user.setSTATUS(status);
  			        
  			        // The header is taken from the nick, or from getUsername() when the nick is
  			        // null or empty. That name must have at least one character, or charAt(0)
  			        // below throws.
  			        String headerName = null;
  		            if (!TextUtils.isEmpty(user.getNick())) {
  		    			headerName = user.getNick();
  		    		} else {
  		    			headerName = user.getUsername();
  		    		}
  		    		// The checks run in order and the first match wins. The two fixed usernames
  		    		// get an empty header, then a leading digit gives "#", then a student ID of 0
  		    		// gives "教师", and only after that is a pinyin letter used. username must be
  		    		// non-null here, since equals is called on it directly.
  		    		if (username.equals("item_new_friends") || username.equals("item_groups")) {
  		    			user.setHeader("");
  		    		} else if (Character.isDigit(headerName.charAt(0))) {
  		    			user.setHeader("#");
  		    		} else if (studentId == 0) { // for teacher
  		    			user.setHeader("教师");  // 以"教师"命名分类
  		    		} else {
  		    			// The first character is converted to pinyin and its first letter is
  		    			// upper-cased. For a student nick "王明" the pinyin is "wang", so the header
  		    			// is "W"; a nick "3班" never gets here and is headed "#".
  		    			user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1)
  		    					.toUpperCase()); // 先转成拼音，然后取第一个字符大写即可
  		    			// If the converted first character is not a Latin letter a to z, the
  		    			// header falls back to "#". Headers from this branch are therefore only A
  		    			// to Z or "#".
  		    			char header = user.getHeader().toLowerCase().charAt(0);
  		    			if (header < 'a' || header > 'z') {
  		    				user.setHeader("#");
  		    			}
  		    		}
  	            
  			        // Keys are String.valueOf(id), for example "12" for id 12. Two rows with the
  			        // same id leave only the one read last in the map.
  			        users.put(String.valueOf(id), user);
   			}
   			cursor.close(); 
   		}
   		return users;
   	}
   	
   	   /**
       * 获取联系人列表
       * @param CLASSID
       */
	public Map<String, JZSContact> getNormalContactList(int CLASSID) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Map<String, JZSContact> users = new HashMap<String, JZSContact>();
		if (db.isOpen()) {
		    // The row mapping and header rules are the same as in getContactList(int), but only
		    // rows with status 1 are read. CLASSID 0 again means every class, and
		    // getContactByUserID uses exactly that to look a contact up.
		    String selectSql = "select * from " + TABLE_NAME + " where status = 1 order by nick";
		    if (CLASSID != 0) {
		       selectSql = "select * from " + TABLE_NAME + " where classid = " + String.valueOf(CLASSID) + " and status = 1 order by nick";   			
		    }
		    Cursor cursor = db.rawQuery(selectSql, null);			    
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));
	            String username = cursor.getString(cursor.getColumnIndex(COLUMN_USER_USERNAME));
	            String nick = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK));
	            String truename = cursor.getString(cursor.getColumnIndex(COLUMN_USER_TRUENAME));
	            String smalllogo = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SMALLLOGO));
	            String biglogo = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BIGLOGO));
	            int phonesetting = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_PHONESETTING));
	            int blackflag = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_BLACKFLAG));
	            int identity = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_IDENTITY));
	            String identdesc = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_IDENTDESC));
	            int  classId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_CLASSID));
	            String classname = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CLASSNAME));
	            int  studentId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STUDENTID));
	            String stuname = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STUNAME));
	            int status = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS));
	            
	            JZSContact user = new JZSContact();
			    		user.setUSERID(id);
			    		user.setUSERNAME(username);
			    		user.setNick(nick);
			    		user.setTRUENAME(truename);
			    		user.setSMALLLOGO(smalllogo);
			    		user.setBIGLOGO(biglogo);
			    		user.setPHONESETTING(phonesetting);
			    		user.setBLACKFLAG(blackflag);
			    		user.setIDENTITY(identity);
			    		user.setIDENTDESC(identdesc);
			    		user.setCLASSID(classId);
			    		user.setCLASSNAME(classname);
			    		user.setSTUDENTID(studentId);
			    		user.setSTUNAME(stuname);
			    		user.setSTATUS(status);
			        
			        String headerName = null;
		            if (!TextUtils.isEmpty(user.getNick())) {
		    			headerName = user.getNick();
		    		} else {
		    			headerName = user.getUsername();
		    		}
		    		// Unlike getContactList(int), a null username is allowed here and moves
		    		// straight on to the digit check. The name used for the header must still be
		    		// non-empty.
		    		if (username != null && (username.equals("item_new_friends") || username.equals("item_groups"))) {
		    			user.setHeader("");
		    		} else if (Character.isDigit(headerName.charAt(0))) {
		    			user.setHeader("#");
		    		} else if (studentId == 0) { // for teacher
		    			user.setHeader("教师");  // 以"教师"命名分类
		    		} else {
		    			user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1)
		    					.toUpperCase()); // 先转成拼音，然后取第一个字符大写即可
		    			char header = user.getHeader().toLowerCase().charAt(0);
		    			if (header < 'a' || header > 'z') {
		    				user.setHeader("#");
		    			}
		    		}
	            
			        users.put(String.valueOf(id), user);
			}
			cursor.close(); 
		}
		return users;
    }
	
	/**
     * 获取所有（不限状态）联系人列表
     */
	public Map<String, JZSContact> getAllContactList() {
		// No class or status filter. getContactByUserIDAllStatus relies on this.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Map<String, JZSContact> users = new HashMap<String, JZSContact>();
		if (db.isOpen()) {
		    // Every row goes through the same mapping and header rules as in getNormalContactList,
		    // whatever its class, status or black flag.
		    String selectSql = "select * from " + TABLE_NAME + " order by nick";
		    Cursor cursor = db.rawQuery(selectSql, null);			    
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));
	            String username = cursor.getString(cursor.getColumnIndex(COLUMN_USER_USERNAME));
	            String nick = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK));
	            String truename = cursor.getString(cursor.getColumnIndex(COLUMN_USER_TRUENAME));
	            String smalllogo = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SMALLLOGO));
	            String biglogo = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BIGLOGO));
	            int phonesetting = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_PHONESETTING));
	            int blackflag = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_BLACKFLAG));
	            int identity = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_IDENTITY));
	            String identdesc = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_IDENTDESC));
	            int  classId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_CLASSID));
	            String classname = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CLASSNAME));
	            int  studentId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STUDENTID));
	            String stuname = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STUNAME));
	            int status = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS));
	            
	            JZSContact user = new JZSContact();
			    		user.setUSERID(id);
			    		user.setUSERNAME(username);
			    		user.setNick(nick);
			    		user.setTRUENAME(truename);
			    		user.setSMALLLOGO(smalllogo);
			    		user.setBIGLOGO(biglogo);
			    		user.setPHONESETTING(phonesetting);
			    		user.setBLACKFLAG(blackflag);
			    		user.setIDENTITY(identity);
			    		user.setIDENTDESC(identdesc);
			    		user.setCLASSID(classId);
			    		user.setCLASSNAME(classname);
			    		user.setSTUDENTID(studentId);
			    		user.setSTUNAME(stuname);
			    		user.setSTATUS(status);
			        
			        String headerName = null;
		            if (!TextUtils.isEmpty(user.getNick())) {
		    			headerName = user.getNick();
		    		} else {
		    			headerName = user.getUsername();
		    		}
		    		if (username != null && (username.equals("item_new_friends") || username.equals("item_groups"))) {
		    			user.setHeader("");
		    		} else if (Character.isDigit(headerName.charAt(0))) {
		    			user.setHeader("#");
		    		} else if (studentId == 0) { // for teacher
		    			user.setHeader("教师");  // 以"教师"命名分类
		    		} else {
		    			user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1)
		    					.toUpperCase()); // 先转成拼音，然后取第一个字符大写即可
		    			char header = user.getHeader().toLowerCase().charAt(0);
		    			if (header < 'a' || header > 'z') {
		    				user.setHeader("#");
		    			}
		    		}
	            
			        users.put(String.valueOf(id), user);
			}
			cursor.close(); 
		}
		return users;
   	}
	
   	   /**
        * 获取黑名单列表
        * @param blacklisted
        */
   	public Map<String, JZSContact> getContactList(Boolean blacklisted) {
   		SQLiteDatabase db = dbHelper.getReadableDatabase();
   		Map<String, JZSContact> users = new HashMap<String, JZSContact>();
   		if (db.isOpen()) {
   	    String selectSql = "select * from " + TABLE_NAME + " where blackflag = 1 order by nick";
        // false lists rows with blackflag 1, true lists rows with blackflag 2. A null blacklisted
        // throws when it is unboxed.
        if (blacklisted){
          selectSql = "select * from " + TABLE_NAME + " where blackflag = 2 order by nick";   			  
        }			    
   		  Cursor cursor = db.rawQuery(selectSql, null);	
   			// Rows go through the same mapping and header rules as in getContactList(int),
   			// including the need for a non-null username before equals is called.
   			while (cursor.moveToNext()) {
   				int id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));
  	      String username = cursor.getString(cursor.getColumnIndex(COLUMN_USER_USERNAME));
  	      String nick = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK));
  	      String truename = cursor.getString(cursor.getColumnIndex(COLUMN_USER_TRUENAME));
  	      String smalllogo = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SMALLLOGO));
  	      String biglogo = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BIGLOGO));
  	      int phonesetting = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_PHONESETTING));
  	      int blackflag = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_BLACKFLAG));
  	      int identity = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_IDENTITY));
  	      String identdesc = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_IDENTDESC));
  	      int  classId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_CLASSID));
  	      String classname = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CLASSNAME));
  	      int  studentId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STUDENTID));
  	      String stuname = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STUNAME));
  	      int status = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS));
  	            
  	      JZSContact user = new JZSContact();
			    		user.setUSERID(id);
			    		user.setUSERNAME(username);
			    		user.setNick(nick);
			    		user.setTRUENAME(truename);
			    		user.setSMALLLOGO(smalllogo);
			    		user.setBIGLOGO(biglogo);
			    		user.setPHONESETTING(phonesetting);
			    		user.setBLACKFLAG(blackflag);
			    		user.setIDENTITY(identity);
			    		user.setIDENTDESC(identdesc);
			    		user.setCLASSID(classId);
			    		user.setCLASSNAME(classname);
			    		user.setSTUDENTID(studentId);
			    		user.setSTUNAME(stuname);
			    		user.setSTATUS(status);
			        
			        String headerName = null;
		            if (!TextUtils.isEmpty(user.getNick())) {
		    			headerName = user.getNick();
		    		} else {
		    			headerName = user.getUsername();
		    		}
		    		if (username.equals("item_new_friends") || username.equals("item_groups")) {
		    			user.setHeader("");
		    		} else if (Character.isDigit(headerName.charAt(0))) {
		    			user.setHeader("#");
		    		} else if (studentId == 0) { // for teacher
		    			user.setHeader("教师");  // 以"教师"命名分类
		    		} else {
		    			user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1)
		    					.toUpperCase()); // 先转成拼音，然后取第一个字符大写即可
		    			char header = user.getHeader().toLowerCase().charAt(0);
		    			if (header < 'a' || header > 'z') {
		    				user.setHeader("#");
		    			}
		    		}

			   	  users.put(String.valueOf(id), user);
   			}
   			cursor.close(); 
   		}
   		return users;
  	}
  	
	/**
     * 删除联系人用户
     *
     * @param username
     */
    public void deleteContact(String username) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // The username is passed as a bound argument rather than joined into the SQL. Rows are
            // matched by username, not by id, and every row with that exact username is removed.
            db.delete(TABLE_NAME, COLUMN_USER_USERNAME + " = ?", new String[]{username});
        }
    }
    
    /**
     * 保存联系人用户
     * @param user
     */
    public void saveContact(JZSContact user) {
    	// The writable database is fetched first, but its open state is checked only just before
    	// replace. When it is not open, the contact is not written and no error is reported.
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	// These values are built the same way as in insertContactList, so the two must change
    	// together for single and bulk saves to store rows alike.
    	ContentValues values = new ContentValues();

          values.put(COLUMN_NAME_ID, user.getUSERID());
          values.put(COLUMN_USER_USERNAME, user.getUSERNAME());
          if (user.getNick() != null) 
          	values.put(COLUMN_NAME_NICK, user.getNick());
          if (user.getTRUENAME() != null) 
        	  	values.put(COLUMN_USER_TRUENAME, user.getTRUENAME());
          values.put(COLUMN_NAME_SMALLLOGO, user.getSMALLLOGO());
          values.put(COLUMN_NAME_BIGLOGO, user.getBIGLOGO());
          values.put(COLUMN_NAME_PHONESETTING, user.getPHONESETTING());
          values.put(COLUMN_NAME_BLACKFLAG, user.getBLACKFLAG());
          values.put(COLUMN_NAME_IDENTITY, user.getIDENTITY());
          values.put(COLUMN_NAME_IDENTDESC, user.getIDENTDESC());
          values.put(COLUMN_NAME_CLASSID, user.getCLASSID());
          values.put(COLUMN_NAME_CLASSNAME, user.getCLASSNAME());
          if (user.getSTUDENTID() != 0) {
          	values.put(COLUMN_NAME_STUDENTID, user.getSTUDENTID());
          	values.put(COLUMN_NAME_STUNAME, user.getSTUNAME());
          }
          values.put(COLUMN_NAME_STATUS, user.getSTATUS());

          // 保存或更新数据
          if (db.isOpen())
            db.replace(TABLE_NAME, null, values);
     }
    
    /**
     * Callers cannot use null to tell a missing contact from a found one. They must check the
     * returned object's fields, as saveContactList does with USERID 0.
     */
    public JZSContact getContactByUserID(String userId) {
    	// The map is keyed by String.valueOf(USERID), so userId must be the decimal user ID, not
    	// the username. Only status 1 contacts are found. When none matches, a new empty
    	// JZSContact is returned, never null.
    	JZSContact user = getNormalContactList(0).get(userId);
    	if (user != null)
    		return user;
    	else {
    		user = new JZSContact();
    		return user;
    	}
    }
    
    /**
     * This is the same lookup as getContactByUserID, but it goes through getAllContactList, so a
     * contact with any status, class or black flag is found. An absent ID again yields a new empty
     * JZSContact.
     */
    public JZSContact getContactByUserIDAllStatus(String userId) {
    	JZSContact user = getAllContactList().get(userId);
    	if (user != null)
    		return user;
    	else {
    		user = new JZSContact();
    		return user;
    	}
    }
    
    /**
     * CLASSID is used as given, so unlike getContactList(int) a value of 0 is not a wildcard and
     * matches only rows whose classid is 0.
     */
    public List<Student> getStudentList(int CLASSID) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<Student> studentList = new ArrayList<Student>();
		if (db.isOpen()) {
		    // Only status 1 rows of the given class are read, sorted by studname and then studentid,
		    // so rows for one student come together even when two students share a name.
		    String selectSql = "select * from " + TABLE_NAME + " where classid = " + String.valueOf(CLASSID) + " and status = 1 order by studname, studentid";   			
		    Cursor cursor = db.rawQuery(selectSql, null);			    
			while (cursor.moveToNext()) {
	            // Only the four columns needed for a Student are read; the rest of each row is
	            // ignored.
	            int  studentId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STUDENTID));
	            String stuname = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STUNAME));
	            int identity = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_IDENTITY));
	            String className = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CLASSNAME));
	            // Rows whose identity is not 1 produce no Student. A Student is added when the
	            // list is empty or when the row's studentId differs from the last one added, so
	            // only adjacent repeats are dropped, and the sort keeps rows with equal name and
	            // ID adjacent. For example, the rows (Li, 7), (Li, 7), (Wang, 3) give two
	            // Students: 7, then 3.
	            if (identity == 1) {
	            	if (studentList.size() > 0) {
	            		if (studentList.get(studentList.size()-1).getStuId() != studentId) {
	            			Student student = new Student();
	            			student.setStuId(studentId);
	            			student.setStudentName(stuname);
	            			// A Student's header is its row's class name rather than a pinyin
	            			// letter.
	            			student.setHeader(className);
	            			
	            			studentList.add(student);
	            		}
	            	} else {
	        			// The first identity-1 row always starts the list, since there is no
	        			// earlier Student to compare against.
	        			Student student = new Student();
	        			student.setStuId(studentId);
	        			student.setStudentName(stuname);
	        			student.setHeader(className);
	        			
	        			studentList.add(student);
	            	}
	            }
	        }
		  cursor.close(); 	
		}
		return studentList;
	}
}
