/*
 * Static factory for a loading dialog made from the loading_dialog layout. It starts the loading
 * animation on the image, sets the message text, and returns the dialog without showing it.
 */
package com.gh.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gh.ui.R;

/**
 * 公共对话框
 */
public class MyPublicDialog {

	/**
	 * 加载中对话框：转动的图片和提示文字
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		// Inflated with no parent, so the layout size is set later by setContentView.
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView img = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading);
		img.startAnimation(animation);
		tipTextView.setText(msg);

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		// The content is the inner dialog_view layout, sized to wrap its children, in a Dialog
		// styled loading_dialog.
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Returned unshown; the caller shows and dismisses it.
		return loadingDialog;
	}
}
