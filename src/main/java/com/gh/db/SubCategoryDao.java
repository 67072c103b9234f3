/*
 * Fetches the subcategories of one parent category id from the server into the static shared list,
 * then calls listenerSubtitleCategory. The same list object is kept and refilled on each success,
 * so anyone holding the reference sees the new contents. A failure leaves the list untouched and
 * calls requestSubtitleError.
 */
package com.gh.db;

import android.content.Context;

import com.gh.implement.ListenerCategoryMsg;
import com.gh.models.Channel_SubtitleCategory;
import com.gh.utils.Constants;
import com.gh.utils.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCategoryDao extends BaseDataDao {

	/** 共用的子分类列表，MainActivity 用完后清空 */
	public static ArrayList<Channel_SubtitleCategory> list = new ArrayList<Channel_SubtitleCategory>();
	public ListenerCategoryMsg listenerSubtitleCategory;

	public SubCategoryDao(Context context) {
		super(context);
	}

	/**
	 * 获取某一大分类下的子分类
	 */
	public void getSubcategoryTitle(int pid) {
		RequestParams params = new RequestParams();
		params.put("c", "getSubCategory");
		params.put("pid", pid + "");
		HttpUtil.get(Constants.BASE_URL, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONArray response) {
				super.onSuccess(response);
				// Cleared in place rather than replaced, so results for an earlier pid are dropped
				// from the same object that other code holds.
				list.clear();
				for (int i = 0; i < response.length(); i++) {
					try {
						JSONObject jsonObject = response.getJSONObject(i);
						Channel_SubtitleCategory sc = new Channel_SubtitleCategory();
						sc.setId(jsonObject.getInt("id"));
						sc.setName(jsonObject.getString("name"));
						list.add(sc);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				listenerSubtitleCategory.requestSubtitleSuccess();
			}

			@Override
			public void onFailure(Throwable e, String errString) {
				super.onFailure(e, errString);
				listenerSubtitleCategory.requestSubtitleError();
			}
		});
	}
}
