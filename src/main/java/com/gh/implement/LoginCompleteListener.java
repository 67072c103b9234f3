package com.gh.implement;

/**
 * 用户登陆结果的回调接口
 */
public interface LoginCompleteListener {
	/**
	 * 模拟登陆成功后的回调
	 */
	void loginSuccess();
	/**
	 * 模拟登陆失败后的回调
	 */
	void loginError(String errorInfo);
}
