package com.gh.implement;

/**
 * 用户注册结果的回调接口
 */
public interface RegisteCompleteListener {
	/**
	 * 模拟注册成功后的回调
	 */
	void registeSuccess(String uname,String pass);
	/**
	 * 模拟注册失败后的回调
	 */
	void registeError(String error);
}
