package com.gh.implement;

/**
 * 获取视频列表进行下载完成或失败后的回调接口
 */
public interface VideoListLoadListener {
	/**
	 * 模拟获取视频列表下载成功后的回调
	 */
	void loadVideoListSuccess();
	/**
	 * 模拟获取视频列表下载失败后的回调
	 */
	void loadVideoListError();
}
