/*
 * Turns connectivity broadcasts into messages on the Handler given at construction, and keeps no
 * other state. Only the active network is checked, so a null NetworkInfo, as when no network
 * exists, counts as disconnected.
 */
package com.gh.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

/**
 * 网络状态变化：有可用连接时发消息 1，没有时发消息 2
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
	private Handler mHandler;

	public ConnectionChangeReceiver(Handler h) {
		this.mHandler = h;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			mHandler.sendEmptyMessage(1);
		} else {
			mHandler.sendEmptyMessage(2);
		}
	}
}
