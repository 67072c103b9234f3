package com.gh.utils;

import android.os.Environment;

/**
 * 公共常量
 */
public class Constants {
	/** 服务器接口地址（本机的服务器） */
	public static final String BASE_URL = "http://127.0.0.1:8080/api";
	/** SD卡根目录，以 / 结尾 */
	public static final String SDPATH = Environment.getExternalStorageDirectory().getPath() + "/";
}
