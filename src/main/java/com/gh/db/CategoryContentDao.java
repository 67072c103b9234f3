/*
 * Caches channel videos in the local ChannelVideo SQLite table and fetches one category's videos
 * page by page from the server. Each cache method opens a database from dbHelper into the shared
 * db field and closes it before returning, so calls on one instance should not overlap.
 * getCategoryVideo replaces the static list with the parsed page and then signals
 * listenerVideoMsg, choosing the callback by page number.
 */
package com.gh.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.gh.implement.ChannelListener;
import com.gh.implement.ListenerCategoryMsg;
import com.gh.models.ChannelVideoList;
import com.gh.utils.Constants;
import com.gh.utils.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryContentDao extends BaseDataDao implements ChannelListener{

	/**
	 * Static, so the latest page parsed by any instance replaces what every reader sees; it stays
	 * null until the first successful response.
	 */
	public static ArrayList<ChannelVideoList> list;
	/**
	 * Both response handlers call this without a null check, so it must be assigned before a
	 * getCategoryVideo reply can arrive.
	 */
	public ListenerCategoryMsg listenerVideoMsg;

	public CategoryContentDao(Context context) {
		super(context);

	}

	/**
	 * 存持久化数据
	 */

	public boolean addCache(List<?> list) {
		// All rows go in one transaction: if any cast or insert throws, nothing is committed and
		// false is returned. Every element must be a ChannelVideoList, or the cast throws and the
		// batch rolls back.
		db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			for (Object obj : list) {
				ChannelVideoList channelVideoList = (ChannelVideoList) obj;
				ContentValues values = new ContentValues();
				values.put("id", channelVideoList.getId());
				values.put("pid", channelVideoList.getPid());
				values.put("title", channelVideoList.getTitle());
				values.put("ctime", channelVideoList.getCtime());
				values.put("info", channelVideoList.getInfo());
				values.put("pic", channelVideoList.getPic());
				values.put("view", channelVideoList.getView());
				db.insert("ChannelVideo", null, values);
			}
			// Marking the transaction successful here is what lets endTransaction in the finally
			// block commit; without it every insert would be rolled back.
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * 取持久化数据
	 */
	public List<?> queryCache() {
		// Reads the whole table in storage order, looking each column up by name per row; an empty
		// table yields an empty list.
		db = dbHelper.getReadableDatabase();
		List<ChannelVideoList> list = new ArrayList<ChannelVideoList>();
		Cursor cursor = null;
		try {
			cursor = db.query("ChannelVideo", null, null, null, null, null,
					null);
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				int pid = cursor.getInt(cursor.getColumnIndex("pid"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				long ctime = cursor.getLong(cursor.getColumnIndex("ctime"));
				String info = cursor.getString(cursor.getColumnIndex("info"));
				String pic = cursor.getString(cursor.getColumnIndex("pic"));
				String view = cursor.getString(cursor.getColumnIndex("view"));
				list.add(new ChannelVideoList(id, pid, title, ctime, info, pic,
						view));
			}
			return list;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {

				cursor.close();
			}
			if (db != null) {

				db.close();
			}
		}
		// Reached only after an exception, so the caller gets whatever rows were read before the
		// failure.
		return list;
	}

	/**
	 * 删除全部持久化数据
	 */

	public boolean deleteCache() {
		// Removes every row but keeps the table, so addCache can refill it afterwards.
		db = dbHelper.getWritableDatabase();
		try {
			String sql = "delete from ChannelVideo";
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (db != null) {

				db.close();
			}
		}
		return true;
	}

	/**
	 * 判断该表是否有数据
	 */
	public boolean isTableEmpty() {
		// Empty means the unfiltered query returned zero rows; the cursor and database are closed
		// on both branches before returning.
		db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("ChannelVideo", null, null, null, null, null,
				null);

		if (cursor.getCount() > 0) {
			cursor.close();
			db.close();
			return false;
		} else {
			cursor.close();
			db.close();
			return true;
		}
	}

	/**
	 * 获取某一分类下面的视频
	 */
	public void getCategoryVideo(int treeid, int page) {
		RequestParams params = new RequestParams();
		// "c" selects the server action; treeid and page travel as decimal strings.
		params.put("c", "getVideoList");
		params.put("treeid", treeid + "");
		params.put("p", page + "");
		HttpUtil.get(Constants.BASE_URL, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONArray response) {
				super.onSuccess(response);
				// A fresh list is assigned before parsing, so a reply with no entries leaves an
				// empty list. An entry missing any key is skipped while the others are kept.
				list = new ArrayList<ChannelVideoList>();
				for (int i = 0; i < response.length(); i++) {
					try {
						JSONObject jsonObject = response.getJSONObject(i);
						int totalPage = jsonObject.getInt("totalPage");
						int id = jsonObject.getInt("id");
						String title = jsonObject.getString("title");
						long ctime = jsonObject.getLong("ctime");
						String info = jsonObject.getString("info");
						String pic = jsonObject.getString("pic");
						String view = jsonObject.getString("view");
						
						ChannelVideoList vl = new ChannelVideoList();
						// The server's totalPage value is stored in the pid field, so readers get
						// the page count from getPid().
						vl.setPid(totalPage);
						vl.setId(id);
						vl.setTitle(title);
						vl.setInfo(info);
						vl.setCtime(ctime);
						vl.setPic(pic);
						vl.setView(view);
						list.add(vl);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Page 1 counts as a first load and any other page as a refresh; for example, page
				// 2 calls requestRefreshVideoSuccess.
				if (page == 1) {
					listenerVideoMsg.requestVideoSuccess();
				} else {
					listenerVideoMsg.requestRefreshVideoSuccess();
				}
			}

			@Override
			public void onFailure(Throwable e, String errString) {
				super.onFailure(e, errString);

				// On failure list keeps the previous page's contents.
				listenerVideoMsg.requestVideoError();

			}
		});
	}

}
