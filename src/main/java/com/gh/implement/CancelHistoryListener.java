/*
 * Callbacks reporting whether cancelling history succeeded or failed, without any result data.
 */
package com.gh.implement;

public interface CancelHistoryListener {
	/**
	 * 取消历史记录返回成功调用
	 */
	void cancelHistorySuccess();
	/**
	 * 取消历史记录返回失败调用
	 */
	void cancelHistoryError();
}
