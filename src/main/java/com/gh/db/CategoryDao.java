/*
 * Fetches the top-level channel categories from the server, publishes them in the static
 * category_list, then notifies listenerCategory. The request runs asynchronously through HttpUtil.
 * On success the list is replaced before requestSuccess runs, so the listener reads the new list.
 * listenerCategory must be set before the response arrives.
 */
package com.gh.db;

import android.content.Context;

import com.gh.implement.ListenerCategoryMsg;
import com.gh.models.Channel_Category;
import com.gh.utils.Constants;
import com.gh.utils.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryDao extends BaseDataDao {

	public static ArrayList<Channel_Category> category_list;
	public ListenerCategoryMsg listenerCategory;

	public CategoryDao(Context context) {
		super(context);
	}

	/**
	 * 获取频道大分类
	 */
	public void getCategoryTitle() {
		RequestParams params = new RequestParams();
		params.put("c", "getCategory");
		HttpUtil.get(Constants.BASE_URL, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONArray response) {
				super.onSuccess(response);
				// A new list is created rather than the old one cleared, so references kept from
				// an earlier response keep their old contents.
				category_list = new ArrayList<Channel_Category>();
				for (int i = 0; i < response.length(); i++) {
					try {
						JSONObject jsonObject = response.getJSONObject(i);
						Channel_Category cc = new Channel_Category();
						cc.setId(jsonObject.getInt("id"));
						cc.setName(jsonObject.getString("name"));
						category_list.add(cc);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				listenerCategory.requestSuccess();
			}

			@Override
			public void onFailure(Throwable e, String errString) {
				super.onFailure(e, errString);
				listenerCategory.requestError();
			}
		});
	}
}
