/*
 * Opens the brinelia.db database through OrmLite and hands out cached DAOs for JZSContact and
 * Enum. One helper is created lazily from the application instance. Its onCreate builds both
 * tables, and any schema version change drops both tables and rebuilds them. The DAOs live in a
 * map keyed by a fixed name until close clears it.
 */
package com.brinelia.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.brinelia.JZSApplication;
import com.brinelia.bean.JZSContact;

import java.sql.SQLException;
import java.util.HashMap;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static DatabaseHelper helper = null;
	/** 数据库名称 */
	private static final String DATABASE_NAME = "brinelia.db";
	/** 数据库版本号 */
	private static final int DATABASE_VERSION = 2;
	private HashMap<String, Dao> daoMaps = new HashMap<String, Dao>();

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * 单例获取该Helper
	 * 
	 * @return
	 */
	public static synchronized DatabaseHelper getDatabaseHelper() {
		// Synchronized so that concurrent first calls build only one helper.
		if (helper == null) {
			helper = new DatabaseHelper(JZSApplication.getInstance());
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			createTabs(connectionSource);
		} catch (java.sql.SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 数据库版本更新事件
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// Dropping before recreating discards all stored rows whenever DATABASE_VERSION rises;
			// dropTable is told to ignore errors such as a missing table.
			dropTabs(connectionSource);
			onCreate(db, connectionSource);
		} catch (java.sql.SQLException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * 关闭数据库的连接
	 */
	@Override
	public void close() {

		super.close();
		// Clearing the cache after closing makes later getUserDao or getEnumDao calls ask OrmLite
		// for a DAO again.
		daoMaps.clear();
	}

	/**
	 * 建表
	 * 
	 * @param connectionSource
	 * @throws SQLException
	 */
	private void createTabs(ConnectionSource connectionSource) throws java.sql.SQLException {
		TableUtils.createTable(connectionSource, JZSContact.class);
		TableUtils.createTable(connectionSource, Enum.class);
	}

	private void dropTabs(ConnectionSource connectionSource) throws java.sql.SQLException {
		TableUtils.dropTable(connectionSource, JZSContact.class, true);
		TableUtils.dropTable(connectionSource, Enum.class, true);
	}

	public Dao<JZSContact, Integer> getUserDao() {
		Dao<JZSContact, Integer> dao = daoMaps.get("userDao");
		// If getDao throws, the error is printed and null is returned; nothing is cached, so the
		// next call tries again.
		if (dao == null) {
			try {
				dao = this.getDao(JZSContact.class);
				daoMaps.put("userDao", dao);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return dao;
	}
	
	public Dao<Enum, Integer> getEnumDao() {
		Dao<Enum, Integer> dao = daoMaps.get("enumDao");
		if (dao == null) {
			try {
				dao = this.getDao(Enum.class);
				daoMaps.put("enumDao", dao);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return dao;
	}
}
