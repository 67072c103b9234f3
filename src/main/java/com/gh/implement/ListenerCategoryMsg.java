/*
 * Callbacks for category requests; each outcome is signalled only by which no-argument method is
 * called.
 */
package com.gh.implement;

/**栏目信息请求结果回调接口
 */
public interface ListenerCategoryMsg {
	void requestSuccess();
	void requestError();
	void requestRefreshVideoSuccess(); //获取栏目下视频列表成功 
	void requestVideoSuccess();  //获取栏目下轮播视频
	void requestVideoError(); //获取栏目下轮播视频列表为空时
	void requestSubtitleSuccess(); //获取栏目下字幕成功
	void requestSubtitleError();  //获取栏目下字幕组失败 
}
