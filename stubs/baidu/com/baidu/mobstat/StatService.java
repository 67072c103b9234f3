package com.baidu.mobstat;

import android.content.Context;

/**
 * Stand-in for the Baidu mobile statistics SDK (an analytics service, not served by any
 * registry here): it only counts the pages that the activities report, and sends nothing.
 */
public class StatService {
	private static int resumed;

	public static void onResume(Context context) {
		resumed++;
	}

	public static void onPause(Context context) {
		resumed--;
	}
}
