package com.gh.implement;

/**
 *  加载 云点播 历史表 数据成功或失败回调
 */
public interface LoadHistoryListener {

	/**
	 * 读取本地 数据成功回调
	 */
	void loadHistorySuccess();
	/**
	 * 读取网络 数据成功回调
	 */
	void loadHistorySuccess2();
	/**
	 * 读取本地数据失败回调
	 */
	void loadHistoryError();
}
