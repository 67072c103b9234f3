/*
 * Fetches the playable sources of one video from the server's getVideo action and rebuilds the
 * static list of VideoList entries, one per element of the reply's "videolist" array. When parsing
 * finishes it signals vlll; any parse failure or transport error signals the error callback
 * instead, so vlll must be set before the reply arrives.
 */
package com.gh.db;

import com.gh.implement.VideoListLoadListener;
import com.gh.models.VideoList;
import com.gh.utils.Constants;
import com.gh.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoListDao{

	private VideoList vl;
	private int id;
	public VideoListLoadListener vlll;
	public static ArrayList<VideoList> list;

	public void getVideo(String videoId) {
		RequestParams params = new RequestParams();
		params.put("c", "getVideo");
		// Always requests page 1.
		params.put("p", "1");
		params.put("video_id", videoId);
		HttpUtil.get(Constants.BASE_URL, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						try {
							list = new ArrayList<VideoList>();
							JSONObject jsonObj = new JSONObject(response);
							// The reply must carry a "videolist" array; a missing field anywhere
							// aborts the load with loadVideoListError, leaving list with the
							// entries parsed so far.
							JSONArray jsonArray = jsonObj.getJSONArray("videolist");
							
							for (int i = 0; i < jsonArray.length(); i++) {
								vl = new VideoList();
								JSONObject jsonObj2 = jsonArray.getJSONObject(i);
								String title = jsonObj2.getString("title");
								String source = jsonObj2.getString("source");
								String host = jsonObj2.getString("host");
								boolean hasSid = jsonObj2.has("sid");
								// Read from the top-level reply rather than the entry, so every
								// entry gets the same id; a reply without it fails the load.
								id = jsonObj.getInt("id");
								String sid = "";
								if(hasSid) {
									sid = jsonObj2.getString("sid");
									// drop the trailing character of sids containing '='
									 if(sid.contains("=")) {
									  // Only the last character is removed, wherever the '=' sits:
									  // "ab=cd" becomes "ab=c".
									  int length = sid.length();
									  sid = sid.substring(0, length - 1);
									 }
								}
								vl.setTitle(title);
								vl.setSource(source);
								vl.setHost(host);
								// Entries without a sid key get the literal "nosid" rather than an
								// empty string.
								vl.setSid(hasSid?sid:"nosid");
								vl.setId(id);
								list.add(vl);
							}
						} catch (Exception e) {
							e.printStackTrace();
							vlll.loadVideoListError();
							return;
						}
						vlll.loadVideoListSuccess();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						vlll.loadVideoListError();
					}
				});
	}
}
