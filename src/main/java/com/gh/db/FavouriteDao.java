/*
 * Calls the server's favourites actions: loading the user's list, adding one video and removing
 * one. Every request carries the user id and both OAuth token strings. Replies arrive
 * asynchronously and are reported through lfl for loading and adfl for add or remove, which must
 * be set before a reply comes back. A successful load replaces the static list shared by all
 * instances.
 */
package com.gh.db;

import com.gh.implement.ADD_DelFavouriteListener;
import com.gh.implement.LoadFavouriteListener;
import com.gh.models.Favourite;
import com.gh.utils.Constants;
import com.gh.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavouriteDao{

	public LoadFavouriteListener lfl;
	/**
	 * Replaced on each load; read it after loadFavouriteSuccess.
	 */
	public static ArrayList<Favourite> list;
	private Favourite fv;
	private int pages;
	public ADD_DelFavouriteListener adfl;
	
	// 获取收藏列表
	public void getFavorInfo(String uid, String ot, String ots) {

		RequestParams params = new RequestParams();
		params.put("c", "favorite");
		params.put("mid", uid);
		params.put("oauth_token", ot);
		params.put("oauth_token_secret", ots);
		// Asks for up to 2000 entries in one request, so there is no paging here.
		params.put("num", "2000");
		HttpUtil.get(Constants.BASE_URL, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						JSONArray jsonArray;
						try {
							// A new list is created before parsing; if any entry lacks a field,
							// loadFavouriteError fires and list holds only the entries parsed
							// before it.
							list = new ArrayList<Favourite>();
							JSONObject jo = new JSONObject(response);
							// The reply must be an object whose "data" is an array; anything else
							// throws and takes the error path.
							jsonArray = (JSONArray) jo.get("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								// A new object per entry, so each element of list is distinct even
								// though fv is a single field.
								fv = new Favourite();
								JSONObject o = (JSONObject) jsonArray.get(i);
								int id = o.getInt("id");
								String title = o.getString("title");
								String info = o.getString("info");
								String pic = o.getString("pic");
								String view = o.getString("view");
								long ctime = o.getLong("ctime");
								fv.setId(id);
								fv.setTitle(title);
								fv.setInfo(info);
								fv.setView(view);
								fv.setPic(pic);
								fv.setCtime(ctime);
								System.out.println("收藏的标题-----------------"
										+ o.getString("title"));
								list.add(fv);
							}
						} catch (Exception e) {
							e.printStackTrace();
							lfl.loadFavouriteError();
							return;
						}
						lfl.loadFavouriteSuccess();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						lfl.loadFavouriteError();
					}
				});
	}
	
	/**
	 * Shared by all addFavorite replies on this instance.
	 */
	private String code;
	private String msg;
	// 添加收藏
	public void addFavorite(String favorid, String uid, String ot, String ots) {
		RequestParams params = new RequestParams();
		params.put("c", "doFavorite");
		params.put("video_id", favorid);
		params.put("mid", uid);
		params.put("oauth_token", ot);
		params.put("oauth_token_secret", ots);
		HttpUtil.get(Constants.BASE_URL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						// Reset per reply so an unparseable reply cannot reuse an earlier reply's
						// code.
						code = null;
						try {
							JSONObject jsonObj = new JSONObject(response);
							code = jsonObj.getString("code");
							msg = jsonObj.getString("msg");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Only code "1000" counts as success. Any other code, or a null code from
						// a failed parse, reports msg; if msg was missing it still holds the value
						// from an earlier reply, or null.
						if ("1000".equals(code)) {
							adfl.addFavouriteSuccess();
						} else {
							adfl.addFavouriteError(msg);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// Transport failures report a fixed message instead of the server's msg.
						adfl.addFavouriteError("亲，网络不给力啊！");
					}
				});
	}

	/**
	 * Separate from code, so remove replies and add replies never read each other's value.
	 */
	private String code2;
	// 取消收藏
	public void delFavorite(String favorid, String uid, String ot, String ots) {
		RequestParams params = new RequestParams();
		params.put("c", "unFavorite");
		params.put("video_id", favorid);
		params.put("mid", uid);
		params.put("oauth_token", ot);
		params.put("oauth_token_secret", ots);
		HttpUtil.get(Constants.BASE_URL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						code2 = null;
						try {
							JSONObject jsonObj = new JSONObject(response);
							code2 = jsonObj.getString("code");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Same rule as adding: only "1000" succeeds, and delFavouriteError carries
						// no message.
						if ("1000".equals(code2)) {
							adfl.delFavouriteSuccess();
						} else {
							adfl.delFavouriteError();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						adfl.delFavouriteError();
					}
				});
	}
	

}
