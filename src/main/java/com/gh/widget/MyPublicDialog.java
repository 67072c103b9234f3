package com.gh.widget;

import android.app.Dialog;
import android.content.Context;

// SHELL: to be written
public class MyPublicDialog {
	public static Dialog createLoadingDialog(Context context, String msg) {
		return new Dialog(context);
	}
}
