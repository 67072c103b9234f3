/*
 * Creates the local cache database file WeCache.db with its six tables the first time it is
 * opened. Every statement uses IF NOT EXISTS, so running onCreate against a file that already has
 * some of the tables leaves those untouched. onUpgrade is empty, so existing tables keep their
 * layout across version changes.
 */
package com.gh.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	private final static String name = "WeCache.db";
	/**
	 * Passed to SQLiteOpenHelper; onCreate runs only when the file does not yet exist, and a
	 * higher value routes through the empty onUpgrade instead.
	 */
	private final static int VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, name, null, VERSION);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// HotVideo uses id itself as the autoincrement key, whereas the other tables keep a server
		// id column beside a separate _id key.
		String sqlHotVideo = "CREATE TABLE IF NOT EXISTS HotVideo "
				+ "(id integer primary key autoincrement, "
				+ "title varchar(50), "
				+ "info varchar(50), "
				+ "ctime varchar(50), "
				+ "view varchar(50), "
				+ "pic varchar(200), "
				+ "videoId integer)";
		db.execSQL(sqlHotVideo);
		
		String sqlAdvertise = "CREATE TABLE IF NOT EXISTS Advertise "
				+ "(id integer primary key autoincrement, "
				+ "title varchar(50), "
				+ "context varchar(50), "
				+ "imageUrl varchar(200))";
		db.execSQL(sqlAdvertise);
		
		String sqlCategory = "CREATE TABLE IF NOT EXISTS Category "
				+ "(_id integer primary key autoincrement, "
				+ "id integer, "
				+ "pid integer, "
				+ "name varchar(50), "
				+ "pic varchar(100))";
		db.execSQL(sqlCategory);
		
		String sqlSubCategory = "CREATE TABLE IF NOT EXISTS SubCategory"
				+ "(_id integer primary key autoincrement, "
				+ "id integer, "
				+ "pid integer, "
				+ "name vaarchar(50))";
		db.execSQL(sqlSubCategory);
		
		// CategoryContentDao reads and writes this table by the column names id, pid, title,
		// ctime, info, pic and view, so renaming any of them here breaks its ContentValues keys
		// and cursor lookups.
		String sqlChannelVideo = "CREATE TABLE IF NOT EXISTS ChannelVideo"
				+ "(_id integer primary key autoincrement, "
				+ "id integer, "
				+ "pid integer"
				+ "title varchar(50), "
				+ "title varchar(100), "
				+ "ctime varchar(50), "
				+ "info varchar(50), "
				+ "pic varchar(200), "
				+ "view varchar(50))";		
		db.execSQL(sqlChannelVideo);
		String sqlOfflineVideo = "CREATE TABLE IF NOT EXISTS OfflineVideo "
				+ "(_id integer primary key autoincrement, "
				+ "title varchar(50), "
				+ "url varchar(200), "
				+ "sid varchar(50), "
				+ "videosize varchar(50))";
		db.execSQL(sqlOfflineVideo);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
