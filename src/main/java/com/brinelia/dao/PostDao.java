/*
 * Stores and reads group feed posts in the SQLite table named by TABLE_NAME. Each row is a subject
 * (replyid and likeid both 0), a reply (replyid nonzero) or a like (likeid nonzero), and all three
 * are tied to a subject by subjectid. Every write goes through savePost, which first looks for a
 * row with the same subjectid, replyid and likeid and skips the write when one exists; the list
 * savers call it once per item. Row reads build SQL strings, run them with rawQuery and turn each
 * row into a JZSPost through cursorToPost, which splits the ", "-joined arrays that savePost
 * stores. Single-row lookups return an empty JZSPost rather than null when nothing matches.
 */
package com.brinelia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brinelia.JZSApplication;
import com.brinelia.bean.JZSPost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostDao {
	public static final String TABLE_NAME = "post";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_GDUUID = "gduuid";
	public static final String COLUMN_NAME_SUBJECTID = "subjectid";
	public static final String COLUMN_NAME_REPLYID = "replyid";
	public static final String COLUMN_NAME_REPLYSOURSEID = "replysourseid";
	public static final String COLUMN_NAME_LIKEID = "likeid";
	public static final String COLUMN_NAME_MSGID = "msgid";
	public static final String COLUMN_NAME_SOURSEMSGID = "soursemsgid";
	public static final String COLUMN_NAME_CREATTIME = "creattime";
	public static final String COLUMN_NAME_USERID = "userid";
	public static final String COLUMN_NAME_SOURSEUSERID = "sourseuserid";
	public static final String COLUMN_NAME_TXTCONTENT = "txtcontent";
	public static final String COLUMN_NAME_REMAINUSERS = "remainusers";
	public static final String COLUMN_NAME_FILETYPES = "filetypes";
	public static final String COLUMN_NAME_SMALLFILES = "smallfiles";
	public static final String COLUMN_NAME_LARGEFILES = "largefiles";
	public static final String COLUMN_NAME_TITLE= "title";
	/**
	 * The stored column is spelled converimage; both savePost and cursorToPost reach it only
	 * through this constant, so the two stay in step.
	 */
	public static final String COLUMN_NAME_COVERIMAGE= "converimage";
	public static final String COLUMN_NAME_SUMMARY= "summary";
	public static final String COLUMN_NAME_OFFICIALACCOUNTID= "officialaccountid";
	public static final String COLUMN_NAME_TYPE= "type";
	public static final String COLUMN_NAME_CONTENTID= "contentid";
	
	
	/**
	 * Supplies the database handle that each method fetches again on every call; no handle is kept
	 * between calls.
	 */
	private DbOpenHelper dbHelper;
	
	public PostDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}
	
	/**
	 * 保存列表
	 * @param postsList
	 */
	public void savePostList(List<JZSPost> postsList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen()){
			//删除原有记录
			db.delete(TABLE_NAME, null, null); 
			for(JZSPost ps:postsList){
				// Each post is written on its own call, so a later item with the same subjectid,
				// replyid and likeid as an earlier one is skipped, because savePost returns -1 for
				// it.
				savePost(ps);
			}
		}
		
	}
	/**
	 * 保存列表不删除原有记录,针对分页读取的情况
	 * @param postsList
	 */
	public void savePostListNotDeleteHistoryData(List<JZSPost> postsList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen()){
			// Rows already stored under the same key are left as they are and not updated with the
			// newer copy.
			for(JZSPost ps:postsList){
				savePost(ps);
			}
		}
		
	}
	
	/**
	 * 把游标移动给post
	 * @param cursor
	 * @return
	 */
	private JZSPost cursorToPost(Cursor cursor){
		// Expects the cursor on a row that has every column named here, as the select * queries in
		// this class give. The id is read back, but savePost never writes it.
		int id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));
		String gduuid =  cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GDUUID));
		int subjectid = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SUBJECTID));
		int replyid = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_REPLYID));
		int replysourseid = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_REPLYSOURSEID));
		int likeid = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_LIKEID));
		
		String msgid = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MSGID));
		String soursemsgid = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SOURSEMSGID));
		long creattime = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_CREATTIME));
		int userid = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_USERID));
		
		int sourseuserid = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SOURSEUSERID));
		String txtcontent = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TXTCONTENT));
		String remainusers = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REMAINUSERS));
		String filetypes = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FILETYPES));
		String smallfiles = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SMALLFILES));
		String largefiles = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LARGEFILES));
		
		String title = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TITLE));
		String converimage = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COVERIMAGE));
		String summary =  cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SUMMARY));
		
		String officialAccountID = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_OFFICIALACCOUNTID));
		String type = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TYPE));
		String contentID = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CONTENTID));
		
		
		JZSPost post = new JZSPost();
		post.setID(id);
		post.setGDUUID(gduuid);
		post.setSUBJECTID(subjectid);
		post.setREPLYID(replyid);
		post.setREPLYSOURSEID(replysourseid);
		post.setLIKEID(likeid);
		
		post.setMSGID(msgid);
		post.setSOURSEMSGID(soursemsgid);
		post.setCREATTIME(creattime);
		post.setUSERID(userid);
		
		post.setSOURSEUSERID(sourseuserid);
		post.setTXTCONTENT(txtcontent);
		// Empty or NULL columns leave the array field unset instead of making a one-element array.
		// The split is on the ", " that savePost writes between elements, so no element keeps a
		// leading space and a comma with no space after it stays inside its element.
		if(remainusers!=null&&remainusers.length()>0){
			post.setREMAINUSERS(remainusers.split(", "));
		}
		if(filetypes!=null&&filetypes.length()>0){
			post.setFileTypes(filetypes.split(", "));
		}
		if(smallfiles!=null&&smallfiles.length()>0){
			post.setSmallFiles(smallfiles.split(", "));
		}
		if(largefiles!=null&&largefiles.length()>0){
			post.setLargeFiles(largefiles.split(", "));
		}
		
		post.setTITLE(title);
		post.setCOVERIMAGE(converimage);
		post.setSUMMARY(summary);
		
		post.setOFFICIALACCOUNTID(officialAccountID);
		post.setTYPE(type);
		post.setCONTENTID(contentID);
		
		return post;
	}
	
	/**
	 * 根据gduuid获得主题列表（不含回复和顶），按创建时间倒序
	 * @param uuid
	 * @return
	 */
	public List<JZSPost> getSubjectPostListByUUID(String uuid){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<JZSPost> ret = new ArrayList<JZSPost>();
		if(db.isOpen()){
			// Only the uuid is bound as a parameter. A null uuid becomes the text "null" through
			// String.valueOf and so matches no real gduuid.
			String sqlStr = "select * from "+TABLE_NAME+" where "+COLUMN_NAME_GDUUID+" = ? and "+
			COLUMN_NAME_REPLYID+" = 0 and "+
			COLUMN_NAME_LIKEID+" = 0 order by "+COLUMN_NAME_CREATTIME+" desc";
			Cursor cursor = db.rawQuery(sqlStr, new String[]{String.valueOf(uuid)});
			while(cursor.moveToNext()){
				ret.add(cursorToPost(cursor));
			}
			cursor.close();
		}
		return ret;
	}
	
	/**
	 * 根据gduuid获得主题列表（不含回复和顶），postType不为1时只取当前登录用户发起的主题
	 * @param uuid
	 * @param postType
	 * @return
	 */
	public List<JZSPost> getSubjectPostListByUUID(String uuid,int postType){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<JZSPost> ret = new ArrayList<JZSPost>();
		if(db.isOpen()){
			String sqlStr = "select * from "+TABLE_NAME+" where "+COLUMN_NAME_GDUUID+" = ? and "+
					COLUMN_NAME_REPLYID+" = 0 and "+
					COLUMN_NAME_LIKEID+" = 0 order by "+COLUMN_NAME_CREATTIME+" desc";
			// Any postType other than 1 narrows the list to subjects whose userid equals the
			// logged-in user's id. That id is read at query time from the application instance.
			if(postType!=1){
				int userID = JZSApplication.getInstance().getLoginUser().getID();
				sqlStr = "select * from "+TABLE_NAME+" where "+COLUMN_NAME_GDUUID+" = ? and "+
						COLUMN_NAME_REPLYID+" = 0 and "+COLUMN_NAME_USERID+" = '"+userID+"' and " +
						COLUMN_NAME_LIKEID+" = 0 order by "+COLUMN_NAME_CREATTIME+" desc";
			}
			
			Cursor cursor = db.rawQuery(sqlStr, new String[]{String.valueOf(uuid)});
			while(cursor.moveToNext()){
				ret.add(cursorToPost(cursor));
			}
			cursor.close();
		}
		return ret;
	}
	
	/**
	 * 根据gduuid分页获得主题列表（不含回复和顶），可按subjectid向上或向下取
	 * @param uuid: 组织id, postType: 不为1时只取当前登录用户发起的主题, sid: 排序字段subjectid的值, isUpMark: 为"1"时向上更新列表数据, startIndex: 起始位置, count: 一次取得数据条数
	 * @return
	 */
	public List<JZSPost> getSubjectPostListByUUID(String uuid,int postType, int sid, String isUpMark, int startIndex, int count){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<JZSPost> ret = new ArrayList<JZSPost>();
		if(db.isOpen()) {
			// The WHERE clause is built in pieces, and ORDER BY and LIMIT must be added last,
			// after every filter.
			String sqlStr = "select * from "+TABLE_NAME+" where "+COLUMN_NAME_GDUUID+" = ? and "+
					COLUMN_NAME_REPLYID+" = 0 and "+
					COLUMN_NAME_LIKEID+" = 0 ";
			
			if(postType!=1){
				int userID = JZSApplication.getInstance().getLoginUser().getID();
				sqlStr += " and "+COLUMN_NAME_USERID+" = '"+userID+"'";
			}
			
			// sid of 0 or below means no subjectid bound, giving the newest subjects first.
			// isUpMark must be non-null when sid is above 0, since equals is called on it.
			if (sid > 0) {
				if (isUpMark.equals("1")) {
					// Fetching upward takes subjects with subjectid above sid, oldest first by
					// creattime. For example, sid 40 with stored ids 41, 42 and 43 returns them in
					// creation order.
					sqlStr += " and " + COLUMN_NAME_SUBJECTID + ">" + sid
							+ " order by " + COLUMN_NAME_CREATTIME + " asc ";
				} else {
					// Fetching downward takes subjectid below sid, newest first.
					sqlStr += " and " + COLUMN_NAME_SUBJECTID + "<" + sid
							+ " order by " + COLUMN_NAME_CREATTIME + " desc ";
				}
			} else {
				sqlStr += " order by " + COLUMN_NAME_CREATTIME + " desc ";
			}
			
			// SQLite reads "LIMIT a,b" as offset a and count b, so startIndex 20 with count 10
			// returns the 21st to 30th matching rows.
			sqlStr += " LIMIT " + startIndex + "," + count + ";";
			
			Cursor cursor = db.rawQuery(sqlStr, new String[]{String.valueOf(uuid)});
			while(cursor.moveToNext()){
				ret.add(cursorToPost(cursor));
			}
			cursor.close();
		}
		return ret;
	}
	
	/**
	 * 根据gduuid获得subjectid不小于（向上）或不大于（向下）sid的所有主题
	 * @param uuid
	 * @param sid
	 * @param isUpMark "1"为向上更新[>=]，否则向下更新[<=]
	 * @return
	 */
	public List<JZSPost> getSubjectPostListByUUID(String uuid,int sid, String isUpMark){
		// Unlike the paged overload, these bounds include sid itself. For example, sid 40 with
		// isUpMark "1" returns 40 and every larger subjectid.
		String comp = "";
		
		if(isUpMark.equals("1")){
			comp = ">=";
		}else{
			comp = "<=";
		}
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<JZSPost> ret = new ArrayList<JZSPost>();
		if(db.isOpen()){
			String sqlStr = "select * from "+TABLE_NAME+" where "+COLUMN_NAME_GDUUID+" = ? and "+
			COLUMN_NAME_SUBJECTID+comp+String.valueOf(sid)+" and "+
			COLUMN_NAME_REPLYID+" = 0 and "+
			COLUMN_NAME_LIKEID+" = 0 order by "+COLUMN_NAME_CREATTIME+" desc";
			Cursor cursor = db.rawQuery(sqlStr, new String[]{String.valueOf(uuid)});
			while(cursor.moveToNext()){
				ret.add(cursorToPost(cursor));
			}
			cursor.close();
		}
		return ret;
	}
	
	
	
	/**
	 * 获取根据主题ID获得主题
	 * @param sid
	 * @return
	 */
	public JZSPost getSubjectPostBySubjectId(int sid){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Starts as an empty JZSPost so callers get an object, not null, when no subject row
		// matches. If several rows match, only the first one returned is used.
		JZSPost ret = new JZSPost();
		if(db.isOpen()){
			String sqlStr = "select * from "+TABLE_NAME+" where "+COLUMN_NAME_SUBJECTID+
			" = "+String.valueOf(sid)+" and "+COLUMN_NAME_REPLYID+" = 0 and "+
			COLUMN_NAME_LIKEID+" = 0 ";
			Cursor cursor = db.rawQuery(sqlStr,null);
			if(cursor.moveToNext()){
				ret = cursorToPost(cursor);
			}
			cursor.close();
		}
		return ret;
	}
	
	/**
	 * 获取根据主题ID、和用户ID获得该用户的顶
	 * @param sid
	 * @param uid
	 * @return
	 */
	public JZSPost getPostBySubjectIdAndUserId(int sid,int uid){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		JZSPost ret = new JZSPost();
		if(db.isOpen()){
			// Matches like rows only. likeid is compared with the text '0', so any row whose
			// likeid is not zero counts as a like.
			String sqlStr = "select * from "+TABLE_NAME+" where "+COLUMN_NAME_SUBJECTID+
			" = "+String.valueOf(sid)+" and "+COLUMN_NAME_USERID+" = "+String.valueOf(uid)+" and "+
			COLUMN_NAME_LIKEID+"!='0'";
			Cursor cursor = db.rawQuery(sqlStr,null);
			// A user with more than one like row on the subject gets only the first row returned.
			if(cursor.moveToNext()){
				ret = cursorToPost(cursor);
			}
			cursor.close();
		}
		return ret;
	}
	
	/**
	 * 获取根据回复ID获得主题
	 * @param rid
	 * @return
	 */
	public JZSPost getPostByReplyId(int rid){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		JZSPost ret = new JZSPost();
		if(db.isOpen()){
			// Only replyid is filtered, so rid 0 would also match subject and like rows, which all
			// store replyid 0.
			String sqlStr = "select * from "+TABLE_NAME+" where "+COLUMN_NAME_REPLYID+
			" = "+String.valueOf(rid);
			Cursor cursor = db.rawQuery(sqlStr,null);
			if(cursor.moveToNext()){
				ret = cursorToPost(cursor);
			}
			cursor.close();
		}
		return ret;
	}
	
	
	/**
	 * 取所有Post
	 * @return
	 */
	public Map<String, JZSPost> getPostList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Map<String, JZSPost> ret = new HashMap<String,JZSPost>();
		if(db.isOpen()){
			// Every row type is returned, with subjects, replies and likes mixed together.
			String sqlStr = "select * from "+TABLE_NAME+" order by "+COLUMN_NAME_CREATTIME+" desc";
			Cursor cursor = db.rawQuery(sqlStr,null);
			while(cursor.moveToNext()){
				int id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));
				// Rows are keyed by their id as a string, and HashMap keeps no order, so callers
				// that need the creattime order must sort the values again.
				ret.put(String.valueOf(id), cursorToPost(cursor));
			}
			cursor.close();
		}
		return ret;
	}
	
	
	/**
	 * 获取根据主题ID获得顶的列表
	 * @param sid
	 * @return
	 */
	public List<JZSPost> getPostLikeListBySubjectId(int sid){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<JZSPost> ret = new ArrayList<JZSPost>();
		if(db.isOpen()){
			// Like rows for the subject come back oldest first, since ORDER BY without a direction
			// is ascending.
			String sqlStr = "select * from "+TABLE_NAME+" where "+COLUMN_NAME_SUBJECTID+
			" = "+String.valueOf(sid)+" and ("+COLUMN_NAME_LIKEID+" <> 0) order by "+COLUMN_NAME_CREATTIME;
			Cursor cursor = db.rawQuery(sqlStr,null);
			while(cursor.moveToNext()){
				ret.add(cursorToPost(cursor));
			}
			cursor.close();
		}
		return ret;
	}
	
	/**
	 * 获取根据主题ID获得回复的列表
	 * @param sid
	 * @return
	 */
	public List<JZSPost> getPostReplyListBySubjectId(int sid){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<JZSPost> ret = new ArrayList<JZSPost>();
		if(db.isOpen()){
			// Reply rows for the subject come back oldest first. The subject row itself is
			// excluded because its replyid is 0.
			String sqlStr = "select * from "+TABLE_NAME+" where "+COLUMN_NAME_SUBJECTID+
			" = "+String.valueOf(sid)+" and ("+COLUMN_NAME_REPLYID+" <> 0) order by "+COLUMN_NAME_CREATTIME;
			Cursor cursor = db.rawQuery(sqlStr,null);
			while(cursor.moveToNext()){
				ret.add(cursorToPost(cursor));
			}
			cursor.close();
		}
		return ret;
	}
	
	/**
	 * 获取当前取得的Post的最大的subjectid和最小的subjectid值
	 * @return list<Integer{0:maxID,1:minID}>
	 */
	public List<Integer> getPostMaxMinID(){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<Integer> intList = new ArrayList<Integer>();
		if(db.isOpen()){
			// The aggregate has no GROUP BY, so it yields exactly one row and the list gets two
			// entries: index 0 holds the maximum and index 1 the minimum. On an empty table both
			// aggregates are SQL NULL. The range covers subject, reply and like rows alike.
			String sqlStr = "select MAX("+COLUMN_NAME_SUBJECTID+") AS MAXID,MIN("+COLUMN_NAME_SUBJECTID+") AS MINID from post";
			Cursor cursor = db.rawQuery(sqlStr,null);
			while(cursor.moveToNext()){
				int maxID = cursor.getInt(cursor.getColumnIndex("MAXID"));
				intList.add(maxID);
				int  minID = cursor.getInt(cursor.getColumnIndex("MINID"));
				intList.add(minID);
			}
			cursor.close();
		}
		return intList;
	}
	
	/**
	 * 根据主题ID删除对应的全部记录
	 * @param sid
	 */
	public void deletePost(String sid){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen()){
			// Removes the subject row together with every reply and like row carrying the same
			// subjectid.
			db.delete(TABLE_NAME, COLUMN_NAME_SUBJECTID+" = ?", new String[]{sid});
		} 
	}
	
	/**
	 * 当取消顶操作的时候，删除对应的顶（用like的id）
	 * @param lid
	 */
	public void deletePostLike(String lid){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen()){
			// Removes only rows whose likeid equals lid, such as the single like being withdrawn.
			db.delete(TABLE_NAME, COLUMN_NAME_LIKEID+" = ?", new String[]{lid});
		} 
	}
	
	/**
	 * 保存Post
	 * @param post
	 * @return 记录已存在时返回-1，否则返回replace的结果
	 */
	public long savePost(JZSPost post) {
		// Stays 0 when the database is not open, so a return of 0 means nothing was written.
		long rtnVal = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen()){
			String sqlStr = "";
			// Reply rows are matched on subjectid and replyid, like rows on subjectid and likeid,
			// and subject rows on subjectid alone. The three branches cover every case, so sqlStr
			// is never left empty. When both ids are nonzero the reply branch wins; for example,
			// replyid 5 with likeid 3 is looked up as a reply with likeid 0.
			if(post.getREPLYID() == 0 && post.getLIKEID() == 0){
				//看纪录是否已经存在，主贴信息
				sqlStr = "select * from "+TABLE_NAME+" where "+
						COLUMN_NAME_SUBJECTID +" = "+String.valueOf(post.getSUBJECTID())+" and "+
						COLUMN_NAME_REPLYID +" =0 and "+COLUMN_NAME_LIKEID +" = 0";
			}
			else if(post.getREPLYID() != 0){
				//看纪录是否已经存在，回复信息
				sqlStr = "select * from "+TABLE_NAME+" where "+
						COLUMN_NAME_SUBJECTID +" = "+String.valueOf(post.getSUBJECTID())+" and "+
						COLUMN_NAME_REPLYID +" = "+String.valueOf(post.getREPLYID())+" and "+
						COLUMN_NAME_LIKEID +" = 0";
			}
			else if(post.getLIKEID() != 0){
				//看纪录是否已经存在，心顶信息
				sqlStr = "select * from "+TABLE_NAME+" where "+
						COLUMN_NAME_SUBJECTID +" = "+String.valueOf(post.getSUBJECTID())+" and "+
						COLUMN_NAME_REPLYID +" =0 and "+
						COLUMN_NAME_LIKEID +" = "+String.valueOf(post.getLIKEID());
			}
			Cursor cursor = db.rawQuery(sqlStr,null);
			// A matching row ends the method before any write, so the stored row is never replaced
			// with the new values.
			if(cursor.moveToNext()){
				cursor.close();
				return -1;
			}
			cursor.close();
		}
		// Columns missing from values, such as array fields that are null on the post, are stored
		// as NULL in the new row.
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_GDUUID, post.getGDUUID());
		values.put(COLUMN_NAME_SUBJECTID, post.getSUBJECTID());
		values.put(COLUMN_NAME_REPLYID, post.getREPLYID());
		values.put(COLUMN_NAME_REPLYSOURSEID, post.getREPLYSOURSEID());
		values.put(COLUMN_NAME_LIKEID, post.getLIKEID());
		
		values.put(COLUMN_NAME_MSGID, post.getMSGID());
		values.put(COLUMN_NAME_SOURSEMSGID, post.getSOURSEMSGID());
		values.put(COLUMN_NAME_CREATTIME, post.getCREATTIME());
		values.put(COLUMN_NAME_USERID, post.getUSERID());
		
		values.put(COLUMN_NAME_SOURSEUSERID, post.getSOURSEUSERID());
		values.put(COLUMN_NAME_TXTCONTENT, post.getTXTCONTENT());
		
		values.put(COLUMN_NAME_TITLE, post.getTITLE());
		values.put(COLUMN_NAME_COVERIMAGE, post.getCOVERIMAGE());
		values.put(COLUMN_NAME_SUMMARY, post.getSUMMARY());
		
		values.put(COLUMN_NAME_OFFICIALACCOUNTID, post.getOFFICIALACCOUNTID());
		values.put(COLUMN_NAME_TYPE, post.getTYPE());
		values.put(COLUMN_NAME_CONTENTID, post.getCONTENTID());
		
		if(post.getREMAINUSERS()!=null){
			// Lists are stored without brackets, e.g. {"a","b"} becomes "a, b". cursorToPost splits
			// on ", ", so each element reads back as it was unless it holds ", " itself. An
			// empty array is stored as "" and reads back as an unset field.
			values.put(COLUMN_NAME_REMAINUSERS, Arrays.toString(post.getREMAINUSERS()).substring(1, Arrays.toString(post.getREMAINUSERS()).length()-1));
		}
		// Uses the same bracket-stripped, ", "-joined encoding as remainusers, so cursorToPost can
		// split it back the same way.
		if(post.getFileTypes()!=null){
			String str =Arrays.toString(post.getFileTypes());
			values.put(COLUMN_NAME_FILETYPES, str.substring(1, str.length()-1));
		}
		if(post.getSmallFiles()!=null){
			String str = Arrays.toString(post.getSmallFiles());
			values.put(COLUMN_NAME_SMALLFILES, str.substring(1, str.length()-1));
		}
		if(post.getLargeFiles()!=null){
			String str = Arrays.toString(post.getLargeFiles());
			values.put(COLUMN_NAME_LARGEFILES, str.substring(1, str.length()-1));
		}
		// replace inserts the row or overwrites a row that breaks a table constraint, and returns
		// the new row id, or -1 on error. That -1 cannot be told apart from the duplicate return
		// above.
		if(db.isOpen()){
			rtnVal = db.replace(TABLE_NAME, null, values);
		}
		return rtnVal;
	}
	
}
