package com.gh.implement;

/**
 * 加载收藏表数据成功或失败回调
 */
public interface LoadFavouriteListener {
	/**
	 * 读取数据成功回调
	 */
	void loadFavouriteSuccess();
	/**
	 * 读取数据失败回调
	 */
	void loadFavouriteError();
}
