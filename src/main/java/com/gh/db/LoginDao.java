/*
 * Posts an email and password to the server's login action and reports the outcome through locl,
 * which must be set before the reply arrives. On success the static list holds five strings in
 * fixed order: uid, oauth_token, oauth_token_secret, uname and uface, so readers depend on those
 * positions.
 */
package com.gh.db;

import com.gh.implement.LoginCompleteListener;
import com.gh.utils.Constants;
import com.gh.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDao{

	private String code;
	/**
	 * Index 0 is the uid as a string, 1 and 2 the token pair, 3 the name and 4 the face value.
	 */
	public static List<String> list;
	public LoginCompleteListener locl;

	public void log_in(String username, String password) {
		RequestParams params = new RequestParams();
		params.put("c", "login");
		params.put("email", username);
		params.put("password", password);
		HttpUtil.post(Constants.BASE_URL, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						try {
							// Created before parsing "data"; if a field is missing the exception
							// is swallowed and list keeps only what was added before it.
							list = new ArrayList<String>();
							JSONObject jsonObject = new JSONObject(response)
									.getJSONObject("data");
							int uid = jsonObject.getInt("uid");
							String ot = jsonObject.getString("oauth_token");
							String ots = jsonObject
									.getString("oauth_token_secret");
							String uname = jsonObject.getString("uname");
							String uface = jsonObject.getString("uface");
							list.add(String.valueOf(uid));
							list.add(ot);
							list.add(ots);
							list.add(uname);
							list.add(uface);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							// The reply is parsed again for its top-level code, independently of
							// the first block, so a reply with a code but no usable data still
							// reaches the check.
							JSONObject jsonObject2 = new JSONObject(response);
							code = jsonObject2.getString("code");
							// Success needs both code "1000" and at least one entry in list. A
							// reply without a code, or one that is not JSON, reports the network
							// message instead.
							if (code.equals("1000") && list.size() > 0) {
								locl.loginSuccess();
							} else {
								locl.loginError("用户名或密码不正确");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							locl.loginError("亲，网络不给力啊！");
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						locl.loginError("亲，网络不给力啊！");
					}
				});
	}

}
