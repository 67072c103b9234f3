/*
 * Calls the server's viewing-history actions: loading one page, recording a viewed video and
 * deleting one. Each request carries the user id and both OAuth token strings. Load results
 * replace the static list and are reported through lhl; deletions are reported through chl, and
 * both must be set before replies arrive. Recording a view notifies no listener.
 */
package com.gh.db;

import com.gh.implement.CancelHistoryListener;
import com.gh.implement.LoadHistoryListener;
import com.gh.models.History;
import com.gh.utils.Constants;
import com.gh.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryDao{

	private History ht;
	private int pages;
	public LoadHistoryListener lhl;
	/**
	 * Static and replaced on every successful page load, so only the latest page is held.
	 */
	public static ArrayList<History> list;
	public CancelHistoryListener chl;

	// 获取历史记录列表
	public void getHistory(String uid, String ot, String ots, final String page) {
		RequestParams params = new RequestParams();
		params.put("c", "history");
		params.put("mid", uid);
		params.put("oauth_token", ot);
		params.put("oauth_token_secret", ots);
		// Sent as given, but the reply handler parses it with Integer.parseInt, so it must be a
		// decimal integer string.
		params.put("p", page);
		HttpUtil.get(Constants.BASE_URL, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							list = new ArrayList<History>();
							JSONObject jo = new JSONObject(response);
							// The total page count is read before the entries and copied onto each
							// History, so every entry carries it; a missing value fails the whole
							// load.
							pages = jo.getInt("totalPages");
							JSONArray jsonArray = (JSONArray) jo.get("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								ht = new History();
								JSONObject o = (JSONObject) jsonArray.get(i);
								int id = o.getInt("id");
								String title = o.getString("title");
								String info = o.getString("info");
								String pic = o.getString("pic");
								String view = o.getString("view");
								long ctime = o.getLong("ctime");
								ht.setId(id);
								ht.setTitle(title);
								ht.setPic(pic);
								ht.setInfo(info);
								ht.setCtime(ctime);
								ht.setView(view);
								ht.setPages(pages);
								System.out.println("历史记录的标题-----------------"
										+ o.getString("title"));
								list.add(ht);
							}
						} catch (Exception e) {
							e.printStackTrace();
							lhl.loadHistoryError();
							return;
						}
						// Page "1" signals loadHistorySuccess. A later page signals
						// loadHistorySuccess2 only when it returned entries, so, for example, page
						// "3" with an empty data array triggers no callback.
						if( Integer.parseInt(page) == 1) {
							lhl.loadHistorySuccess();
						} else {
							if(list != null && list.size() > 0) {
								lhl.loadHistorySuccess2();
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						lhl.loadHistoryError();
					}
				});
	}

	/**
	 * Shared by addHistory and delHistory replies on this instance.
	 */
	private String code;
	// 添加历史记录
	public void addHistory(String historyid, String uid, String ot, String ots) {
		RequestParams params = new RequestParams();
		params.put("c", "addHistory");
		params.put("video_id", historyid);
		params.put("mid", uid);
		params.put("oauth_token", ot);
		params.put("oauth_token_secret", ots);
		HttpUtil.get(Constants.BASE_URL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						// The add reply's code is only stored; no listener is told the outcome.
						try {
							JSONObject jsonObj = new JSONObject(response);
							code = jsonObj.getString("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}
				});
	}
	
	// 删除历史记录
	public void delHistory(String historyid, String uid, String ot, String ots) {
		RequestParams params = new RequestParams();
		params.put("c", "delHistory");
		params.put("video_id", historyid);
		params.put("mid", uid);
		params.put("oauth_token", ot);
		params.put("oauth_token_secret", ots);
		HttpUtil.get(Constants.BASE_URL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						// Reset so a reply that fails to parse leaves null and reports
						// cancelHistoryError.
						code = null;
						try {
							JSONObject jsonObj = new JSONObject(response);
							code = jsonObj.getString("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Only code "1000" counts as a successful deletion.
						if("1000".equals(code)) {
							chl.cancelHistorySuccess();
						} else {
							chl.cancelHistoryError();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						chl.cancelHistoryError();
					}
				});
	}

}
