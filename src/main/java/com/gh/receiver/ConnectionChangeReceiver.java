package com.gh.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

// SHELL: to be written
public class ConnectionChangeReceiver extends BroadcastReceiver {
	public ConnectionChangeReceiver(Handler h) {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
