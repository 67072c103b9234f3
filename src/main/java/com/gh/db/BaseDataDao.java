/*
 * Gives subclasses a DatabaseHelper built from the context, plus a db field they open for each
 * operation.
 */
package com.gh.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 本地数据库操作的基类
 */
public class BaseDataDao {
	protected DatabaseHelper dbHelper;
	protected SQLiteDatabase db;

	public BaseDataDao(Context context) {
		dbHelper = new DatabaseHelper(context);
	}
}
