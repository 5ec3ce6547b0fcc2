/*
 * Tracks, for each notice (msgid), one row per student with that student's status, read time and
 * reply text, in the SQLite table "notice". The two saveNoticeList overloads append rows with
 * insert. saveNotice writes a single row, including its id, through replace. Three readers select
 * one notice's rows, either all of them or only those with status 1 or status 2. Each reader
 * returns a map keyed by the student id as text. deleteNotice removes all of a notice's rows.
 */
package com.brinelia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brinelia.bean.JZSNoticeStudent;
import com.brinelia.bean.Student;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeStudentDao {
	/**
	 * Every statement in this class refers to these names.
	 */
	public static final String TABLE_NAME = "notice";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_MSGID = "msgid";
	public static final String COLUMN_NAME_STUID = "stuId";
	public static final String COLUMN_NAME_STUNAME = "stuName";
	public static final String COLUMN_NAME_MSGSTATUS = "msgStatus";
	public static final String COLUMN_NAME_BACKCONTENT = "backContent";
	public static final String COLUMN_NAME_READTIME = "readTime";

	private DbOpenHelper dbHelper;

	public NoticeStudentDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 保存公告学生list
	 * @param noticeList
	 */
	public void saveNoticeList(List<JZSNoticeStudent> noticeList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Rows are appended without first deleting the notice's existing rows. Saving the same
			// list twice therefore stores each student twice, unless the table's constraints
			// refuse it. The id column is not supplied, so its value comes from the table
			// definition.
			for (JZSNoticeStudent notice : noticeList) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME_MSGID, notice.getMsgId());
				values.put(COLUMN_NAME_STUID, notice.getStuId());
				values.put(COLUMN_NAME_STUNAME, notice.getStuName());
				values.put(COLUMN_NAME_MSGSTATUS, notice.getMsgStatus());
				values.put(COLUMN_NAME_READTIME, notice.getReadTime());
				values.put(COLUMN_NAME_BACKCONTENT, notice.getBackContent());

				// insert returns -1 instead of throwing when a row fails, and the loop goes on
				// with the next student.
				db.insert(TABLE_NAME, null, values);

			}
		}
	}
	
	//发送公告时，保存未回复信息
	public void saveNoticeList(List<Student> sList, String noticeId) {
		// Each student of the notice gets one row built only from the student object and noticeId.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			for (Student student : sList) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME_MSGID, noticeId);
				values.put(COLUMN_NAME_STUID, student.getStuId());
				values.put(COLUMN_NAME_STUNAME, student.getStudentName());
				// Every row starts at status 1, the value getUnreadNoticeList selects. Read time
				// and reply text are not set, so they take the column defaults.
				values.put(COLUMN_NAME_MSGSTATUS, 1);

				db.insert(TABLE_NAME, null, values);

			}
		}
	}

	/**
	 * 获取某公告的全部学生列表
	 * @param msgId
	 * @return
	 */
	public Map<String, JZSNoticeStudent> getNoticeList(String msgId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Map<String, JZSNoticeStudent> notices = new HashMap<String, JZSNoticeStudent>();
		if (db.isOpen()) {
			String sqlStr = "select * from " + TABLE_NAME + " where " + COLUMN_NAME_MSGID + " = ? order by "
					+ COLUMN_NAME_STUID;
			// msgId is passed as a bound argument rather than concatenated into the SQL.
			Cursor cursor = db.rawQuery(sqlStr, new String[] { msgId });
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));
				int stuId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STUID));
				String stuName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STUNAME));
				int msgStatus = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_MSGSTATUS));
				// getLong returns a primitive, so the boxed readTime here is never null, even for
				// a row saved without a read time.
				Long readTime = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_READTIME));
				String backContent = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BACKCONTENT));
				JZSNoticeStudent notice = new JZSNoticeStudent();
				notice.setId(id);
				// msgId comes from the parameter; it equals the column because the query filtered
				// on it.
				notice.setMsgId(msgId);
				notice.setStuId(stuId);
				notice.setStuName(stuName);
				notice.setMsgStatus(msgStatus);
				notice.setReadTime(readTime);
				notice.setBackContent(backContent);
				// The key is the student id as text; for example, stuId 42 becomes "42". A second
				// row for the same student replaces the first, so duplicated rows appear once.
				notices.put(String.valueOf(stuId), notice);

			}
			cursor.close();
			return notices;
		} else {
			return notices;
		}
	}

	/**
	 * 获取未回复数列表
	 * @param msgId
	 * @return
	 */
	public Map<String, JZSNoticeStudent> getUnreadNoticeList(String msgId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Map<String, JZSNoticeStudent> notices = new HashMap<String, JZSNoticeStudent>();
		if (db.isOpen()) {
			// This is the same read as getNoticeList, restricted to rows whose msgStatus is 1.
			String sqlStr = "select * from " + TABLE_NAME + " where " + COLUMN_NAME_MSGID + " = ? and " + COLUMN_NAME_MSGSTATUS + " = 1" +" order by "
					+ COLUMN_NAME_STUID;
			Cursor cursor = db.rawQuery(sqlStr, new String[] { msgId });
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));
				int stuId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STUID));
				String stuName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STUNAME));
				int msgStatus = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_MSGSTATUS));
				Long readTime = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_READTIME));
				String backContent = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BACKCONTENT));
				JZSNoticeStudent notice = new JZSNoticeStudent();
				notice.setId(id);
				notice.setMsgId(msgId);
				notice.setStuId(stuId);
				notice.setStuName(stuName);
				notice.setMsgStatus(msgStatus);
				notice.setReadTime(readTime);
				notice.setBackContent(backContent);
				// Keys follow the same rule as getNoticeList: one entry per student id, with the
				// later row winning.
				notices.put(String.valueOf(stuId), notice);

			}
			cursor.close();
			return notices;
		} else {
			return notices;
		}
	}

	/**
	 * 获取已回复数列表
	 * @param msgId
	 * @return
	 */
	public Map<String, JZSNoticeStudent> getReadNoticeList(String msgId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Map<String, JZSNoticeStudent> notices = new HashMap<String, JZSNoticeStudent>();
		if (db.isOpen()) {
			// This is the same read restricted to msgStatus 2. Rows only get status 2 from objects
			// saved through saveNotice or the first saveNoticeList overload.
			String sqlStr = "select * from " + TABLE_NAME + " where " + COLUMN_NAME_MSGID + " = ? and " + COLUMN_NAME_MSGSTATUS + " = 2" +" order by "
					+ COLUMN_NAME_STUID;
			Cursor cursor = db.rawQuery(sqlStr, new String[] { msgId });
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));
				int stuId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STUID));
				String stuName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STUNAME));
				int msgStatus = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_MSGSTATUS));
				Long readTime = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_READTIME));
				String backContent = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BACKCONTENT));
				JZSNoticeStudent notice = new JZSNoticeStudent();
				notice.setId(id);
				notice.setMsgId(msgId);
				notice.setStuId(stuId);
				notice.setStuName(stuName);
				notice.setMsgStatus(msgStatus);
				notice.setReadTime(readTime);
				notice.setBackContent(backContent);
				// One entry per student id, as in the other readers.
				notices.put(String.valueOf(stuId), notice);

			}
			cursor.close();
			return notices;
		} else {
			return notices;
		}
	}

	/**
	 * 删除公告
	 * @param msgID
	 */
	public void deleteNotice(String msgID) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// This removes every student row for the given message id; no rows matching is not an
			// error.
			db.delete(TABLE_NAME, COLUMN_NAME_MSGID + " = ?",
					new String[] { msgID });
		}
	}

	/**
	 * 保存单个公告学生信息
	 * @param notice
	 */
	public void saveNotice(JZSNoticeStudent notice) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Unlike the list savers, this writes the id. With a unique key on id, replace overwrites
		// the stored row rather than adding a new one.
		values.put(COLUMN_NAME_ID, notice.getId());
		values.put(COLUMN_NAME_MSGID, notice.getMsgId());
		values.put(COLUMN_NAME_STUID, notice.getStuId());
		values.put(COLUMN_NAME_STUNAME, notice.getStuName());
		values.put(COLUMN_NAME_MSGSTATUS, notice.getMsgStatus());
		values.put(COLUMN_NAME_READTIME, notice.getReadTime());
		values.put(COLUMN_NAME_BACKCONTENT, notice.getBackContent());

		// When the database is not open, the values are dropped and nothing is saved.
		if (db.isOpen()) {
			db.replace(TABLE_NAME, null, values);

		}
	}
}
