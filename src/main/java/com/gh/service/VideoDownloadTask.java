/*
 * Runs one download in the background and reports on it through a notification keyed by the task
 * id. For a playlist URL it reads the playlist line by line and saves each segment as 1.ts, 2.ts
 * and so on in a folder named by sid. It then writes a copy of the playlist whose segment lines
 * point at the local play server. Any other URL is saved as a single file named after the title.
 * Cancellation is checked between lines and between buffer reads, and mDownloadedSize accumulates
 * across every file of the task.
 */
package com.gh.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.gh.ui.R;
import com.gh.utils.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 视频下载任务：m3u8 播放列表下载各分段并生成本地的 movie.m3u8，其它按 mp4 文件下载
 */
public class VideoDownloadTask extends AsyncTask<Void, Integer, Object> {
	/** 已下载的字节数，由服务读取并清零 */
	protected long mDownloadedSize;
	private int mTaskId;
	private String mUrl, mTitle, mSid;
	private Context mContext;
	private NotificationManager mNotificationManager;

	public VideoDownloadTask(Context context, int taskId, String url, String title, String sid) {
		mContext = context;
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mTaskId = taskId;
		mUrl = url;
		mTitle = title;
		mSid = sid;
	}

	// 通知栏显示下载中，点击通知即取消该任务（服务的 ACTION_DELETE 分支）
	@Override
	protected void onPreExecute() {
		// The task id serves as the PendingIntent request code. This keeps each task's cancel
		// intent distinct, since intents that differ only in extras would otherwise match.
		Intent cancel = new Intent(mContext, VideoDownloadService.class).setAction(Intent.ACTION_DELETE).putExtra("url", mUrl);
		notify(mContext.getString(R.string.downloading) + "，" + mContext.getString(R.string.confirmCancelDownload),
				PendingIntent.getService(mContext, mTaskId, cancel, 0));
	}

	@Override
	protected void onPostExecute(Object result) {
		notify(mContext.getString(R.string.downloadComplete), null);
	}

	@Override
	protected void onCancelled(Object result) {
		// Cancelling removes the notification posted under the same id.
		mNotificationManager.cancel(mTaskId);
	}

	private void notify(String text, PendingIntent intent) {
		Notification notification = new Notification.Builder(mContext).setSmallIcon(R.drawable.warning_notification)
				.setContentTitle(mTitle).setContentText(text).setContentIntent(intent).setAutoCancel(true).build();
		mNotificationManager.notify(mTaskId, notification);
	}

	@Override
	protected Object doInBackground(Void... params) {
		try {
			// A URL that contains .m3u8 anywhere, including in its query, takes the playlist
			// branch.
			if (mUrl.contains(".m3u8")) {
				// 分段保存在 uplookVideo/sid/ 下，movie.m3u8 指向本地服务 PlayVideoServer 的地址
				String dir = Constants.SDPATH + "uplookVideo/" + mSid + "/";
				new File(dir).mkdirs();
				HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				StringBuilder m3u8 = new StringBuilder();
				int n = 0;
				String line;
				while ((line = reader.readLine()) != null && !isCancelled()) {
					line = line.trim();
					// Blank lines and lines starting with # are copied unchanged; any other line
					// is a segment URI.
					if (line.length() > 0 && !line.startsWith("#")) {
						n++;
						String path = dir + n + ".ts";
						// Relative segment paths are resolved against the playlist URL. For
						// example, seg1.ts under a playlist at /a/b/list.m3u8 becomes
						// /a/b/seg1.ts.
						save(new URL(new URL(mUrl), line).toString(), path);
						// The rewritten line is the PlayVideoServer host and port followed by the
						// absolute local path, which serve() maps straight back to a File.
						line = "http://127.0.0.1:12345" + path;
					}
					m3u8.append(line).append("\n");
				}
				reader.close();
				// A cancelled playlist download keeps the segments written so far but produces no
				// movie.m3u8.
				if (isCancelled()) {
					return null;
				}
				OutputStream out = new FileOutputStream(dir + "movie.m3u8");
				out.write(m3u8.toString().getBytes("UTF-8"));
				out.close();
			} else {
				// A non-playlist download goes into a folder named by the title, not by sid.
				String dir = Constants.SDPATH + "uplookVideo/" + mTitle + "/";
				new File(dir).mkdirs();
				save(mUrl, dir + mTitle + ".mp4");
			}
		} catch (IOException e) {
			// An I/O failure is only logged. The task still ends normally, so onPostExecute posts
			// the completion text.
			e.printStackTrace();
		}
		return null;
	}

	// 下载一个文件，取消时停止
	private void save(String url, String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(path);
		byte[] buffer = new byte[8192];
		int len;
		// The cancel check follows each read. After cancellation at most one more buffer is read,
		// and its bytes are not written.
		while ((len = in.read(buffer)) != -1 && !isCancelled()) {
			out.write(buffer, 0, len);
			// This is a running total for the whole task, so the log line shows bytes over all
			// files so far, not the size of this file.
			mDownloadedSize += len;
		}
		out.close();
		in.close();
		System.out.println("任务" + mTaskId + "已下载：" + mDownloadedSize + "，" + path);
	}
}
