package com.gh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

// SHELL: to be written
public class PullToRefreshView extends LinearLayout {
	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
	}

	public void onHeaderRefreshComplete() {
	}

	public void onFooterRefreshComplete() {
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
