package com.gh.service;

import android.content.Context;
import android.os.AsyncTask;

// SHELL: to be written
public class VideoDownloadTask extends AsyncTask<Void, Integer, Object> {
	protected long mDownloadedSize;

	public VideoDownloadTask(Context context, int taskId, String url, String title, String sid) {
	}

	@Override
	protected Object doInBackground(Void... params) {
		return null;
	}
}
