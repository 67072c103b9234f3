/*
 * Wraps the userinfo SharedPreferences file. Each getter reads one key with a default of 0 or an
 * empty string, and each setter writes one key and commits. Instances hold only that preferences
 * handle, so all instances see the same values. Static helpers show a toast, ask before finishing
 * an activity, format server timestamps and check whether external storage is mounted.
 */
package com.gh.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公共工具：登录信息保存在 SharedPreferences 中，以及提示、退出、日期等方法
 */
public class PublicUtils {
	private SharedPreferences sp;

	public PublicUtils(Context context) {
		sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	public int getIs_login() {
		// 0 means not logged in, including when nothing has been saved yet; callers compare the
		// value against 1.
		return sp.getInt("is_login", 0);
	}

	public void setIs_login(int is_login) {
		// commit() writes synchronously and returns once the value is stored, so a read right
		// after it sees the new value.
		sp.edit().putInt("is_login", is_login).commit();
	}

	public int getUid() {
		return sp.getInt("uid", 0);
	}

	public void setUid(int uid) {
		sp.edit().putInt("uid", uid).commit();
	}

	public String getUname() {
		return sp.getString("uname", "");
	}

	public void setUname(String uname) {
		sp.edit().putString("uname", uname).commit();
	}

	public String getUface() {
		return sp.getString("uface", "");
	}

	public void setUface(String uface) {
		sp.edit().putString("uface", uface).commit();
	}

	public String getOauth_token() {
		return sp.getString("oauth_token", "");
	}

	public void setOauth_token(String oauth_token) {
		sp.edit().putString("oauth_token", oauth_token).commit();
	}

	public String getOauth_token_secret() {
		return sp.getString("oauth_token_secret", "");
	}

	public void setOauth_token_secret(String oauth_token_secret) {
		sp.edit().putString("oauth_token_secret", oauth_token_secret).commit();
	}

	public String getUserName() {
		return sp.getString("userName", "");
	}

	public void setUserName(String userName) {
		sp.edit().putString("userName", userName).commit();
	}

	public void setPassword(String password) {
		sp.edit().putString("password", password).commit();
	}

	public void setIsCheck(boolean isCheck) {
		sp.edit().putBoolean("isCheck", isCheck).commit();
	}

	/**
	 * CPU 的 ARM 架构版本号，如 armeabi-v7a 返回 "7"，没有版本号时返回 "0"
	 */
	public String getCpuInfo() {
		// find() searches anywhere in the ABI string, so arm64-v8a gives "8".
		Matcher m = Pattern.compile("v(\\d+)").matcher(Build.CPU_ABI);
		return m.find() ? m.group(1) : "0";
	}

	public static void showToastMsg(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	/**
	 * 询问后退出
	 */
	public static void Quit(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("确定要退出吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only this activity finishes; other activities in the task are left as
						// they are.
						activity.finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * 服务器时间（秒）转为 yyyy-MM-dd
	 */
	public static String getDateStr(long ctime) {
		// Seconds are multiplied by 1000 into milliseconds and formatted in the device's default
		// time zone. For example, 86400 gives 1970-01-02 in UTC.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ctime * 1000));
	}

	public static boolean existSDCard() {
		// True only in the fully mounted read-write state; a read-only mount counts as absent.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
