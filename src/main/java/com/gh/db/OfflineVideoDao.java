/*
 * Keeps downloaded-video records in the local OfflineVideo table, with operations to add a record,
 * list all records, delete by url and test by url. Each method opens the database into the
 * inherited db field and closes it before returning.
 */
package com.gh.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.gh.models.OfflineVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * 已下载视频表 OfflineVideo 的操作
 */
public class OfflineVideoDao extends BaseDataDao {

	public OfflineVideoDao(Context context) {
		super(context);
	}

	public boolean addOfflineVideo(OfflineVideo video) {
		db = dbHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("title", video.getTitle());
			values.put("url", video.getUrl());
			values.put("sid", video.getSid());
			values.put("videosize", video.getVideoSize());
			// insert returns -1 on failure, so true means a row was written. The finally block
			// closes the database even if insert throws.
			return db.insert("OfflineVideo", null, values) != -1;
		} finally {
			db.close();
		}
	}

	public List<OfflineVideo> queryOfflineVideo() {
		db = dbHelper.getReadableDatabase();
		List<OfflineVideo> list = new ArrayList<OfflineVideo>();
		Cursor cursor = db.query("OfflineVideo", null, null, null, null, null, null);
		// Rows come back unfiltered, and an empty table gives an empty list. Columns are looked up
		// by name, so their order in the table does not matter.
		while (cursor.moveToNext()) {
			list.add(new OfflineVideo(cursor.getString(cursor.getColumnIndex("title")),
					cursor.getString(cursor.getColumnIndex("url")),
					cursor.getString(cursor.getColumnIndex("sid")),
					cursor.getString(cursor.getColumnIndex("videosize"))));
		}
		cursor.close();
		db.close();
		return list;
	}

	public boolean deleteOfflineVideo(String url) {
		db = dbHelper.getWritableDatabase();
		// Removes every row with this url and returns true if at least one row was deleted.
		int count = db.delete("OfflineVideo", "url=?", new String[] { url });
		db.close();
		return count > 0;
	}

	public boolean isExist(String url) {
		db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("OfflineVideo", null, "url=?", new String[] { url }, null, null, null);
		// Only the row count is used, so a url stored more than once still gives true.
		boolean exist = cursor.getCount() > 0;
		cursor.close();
		db.close();
		return exist;
	}
}
