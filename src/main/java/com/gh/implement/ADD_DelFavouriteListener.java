package com.gh.implement;

/**
 * 往收藏表中添加或删除内容结果回调接口
 */
public interface ADD_DelFavouriteListener {
	
	/**
	 * 模拟添加到收藏表中成功后的回调
	 */
	void addFavouriteSuccess();
	/**
	 * 模拟添加到收藏表中失败后的回调
	 */
	void addFavouriteError(String message);
	/**
	 * 模拟从收藏表中删除成功后的回调
	 */
	void delFavouriteSuccess();
	/**
	 * 模拟从收藏表中删除失败后的回调
	 */
	void delFavouriteError();
	
}
