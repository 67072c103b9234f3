/*
 * Posts the registration fields to the server's reg action and reports the result through rcl,
 * which must be set before the reply arrives. The email and the repeated password are kept in
 * fields at call time and handed to registeSuccess.
 */
package com.gh.db;

import com.gh.implement.RegisteCompleteListener;
import com.gh.utils.Constants;
import com.gh.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisteDao{

	private String username, password;
	public RegisteCompleteListener rcl;
	private String code, msg;
	
	public void registe(String UserEmail, String Password, String RePassword,
			String Uname) {
		RequestParams params = new RequestParams();
		params.put("c", "reg");
		params.put("email", UserEmail);
		params.put("password", Password);
		params.put("repassword", RePassword);
		params.put("uname", Uname);
		// Stored because the reply handler runs later; a second registe call before the first
		// reply overwrites them. The password kept is the repeated one.
		username = UserEmail;
		password = RePassword;
		HttpUtil.post(Constants.BASE_URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				// Reset so a reply that fails to parse falls to registeError with msg, which may
				// be left over from an earlier reply or null.
				code = null;
				try {
					JSONObject jsonObj = new JSONObject(response);
					code = jsonObj.getString("code");
					msg = jsonObj.getString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if ("1000".equals(code)) {
					rcl.registeSuccess(username, password);

				} else {
					rcl.registeError(msg);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				rcl.registeError("亲，网络不给力啊！");
			}

		});
	}

}
