/*
 * Lists the downloaded videos stored by OfflineVideoDao, plays them, and deletes them from storage
 * and from the database. getData must run before the VideoAdapter is created, because the adapter
 * reads the static list directly. A click plays a local mp4 or an m3u8 playlist, starting
 * PlayVideoServer for the playlist, and drops entries whose file is gone. A long click asks for
 * confirmation and then deletes the files on a background thread. The worker hands the finished
 * item to the Handler h, so the list and adapter change only on the UI thread.
 */
package com.gh.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gh.db.OfflineVideoDao;
import com.gh.models.OfflineVideo;
import com.gh.utils.Constants;
import com.gh.utils.PlayVideoServer;
import com.gh.utils.PublicUtils;
import com.gh.widget.MyPublicDialog;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

public class DownLoadManagerActivity extends Activity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private OfflineVideoDao videoDao;
	/**
	 * These are static, so they are shared by every instance and outlive this activity. isRuning
	 * is set true in onCreate and false in onDestroy.
	 */
	public static ListView d_listview;
	public static List<OfflineVideo> list;
	public static VideoAdapter videoAdapter;
	public static ImageView d_iv;
	private OfflineVideoDao v;
	/**
	 * This loading dialog is shown while a deletion runs; it is created in InitView on the
	 * parent's context and driven by messages 0 and 1 sent to h.
	 */
	private Dialog dialog = null;
	public static boolean isRuning;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_down_load_manager);
		isRuning = true;
		InitView();
		
		
		// getData fills the static list before the adapter is built, since getCount reads
		// list.size().
		getData();
		videoAdapter = new VideoAdapter(DownLoadManagerActivity.this);
		d_listview.setAdapter(videoAdapter);
	}

	private void InitView() {

		d_iv = (ImageView) findViewById(R.id.iv_pleacelogin3);
		d_listview = (ListView) findViewById(R.id.down_listview);
		d_listview.setOnItemClickListener(this);
		d_listview.setOnItemLongClickListener(this);
		dialog = MyPublicDialog.createLoadingDialog(getParent(), "删除中…");
	}

	/**
	 * 设置已下载的所有视频
	 */
	private void getData() {
		videoDao = new OfflineVideoDao(getApplicationContext());
		list = videoDao.queryOfflineVideo();

		if (list.size() > 0) {
			d_iv.setVisibility(View.GONE);
		} else {
			d_iv.setVisibility(View.VISIBLE);
		}

	}

	public class VideoAdapter extends BaseAdapter {

		private Context context;

		public VideoAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(context, R.layout.download_item,
						null);
				viewHolder.videoImg = (ImageView) convertView
						.findViewById(R.id.down_video_img);
				viewHolder.videoTitle = (TextView) convertView
						.findViewById(R.id.down_video_name);
				viewHolder.videoLength = (TextView) convertView
						.findViewById(R.id.down_video_length);
				viewHolder.videoTime = (TextView) convertView
						.findViewById(R.id.down_video_time);
				viewHolder.videoPath = (TextView) convertView
						.findViewById(R.id.down_video_path);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			OfflineVideo videoItem = list.get(position);

			viewHolder.videoTitle.setText(videoItem.getTitle());
			viewHolder.videoPath.setText(videoItem.getUrl());
			// The video size is a byte count held as a string, for example "5242880" / 1024 / 1024
			// = 5.0, which is shown as "5.0.MB".
			float videoSize = Float.valueOf(videoItem.getVideoSize());
			DecimalFormat dec = new DecimalFormat("0.0");
			String len = dec.format(videoSize / 1024f / 1024f);
			viewHolder.videoLength.setText(len + ".MB");

			return convertView;
		}

		class ViewHolder {
			public ImageView videoImg;
			public TextView videoLength;
			public TextView videoTitle;
			public TextView videoTime;
			public TextView videoPath;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The path is read back from the row's TextView, which getView filled with the item's URL.
		TextView tv = (TextView) view.findViewById(R.id.down_video_path);
		String playPath = tv.getText().toString();
		// format is whatever follows the last dot, so "index.m3u8" gives "m3u8".
		String format = playPath.substring(playPath.lastIndexOf(".") + 1,
				playPath.length());
		File file = null;
		if (format.equals("m3u8")) {
			file = new File(playPath.substring("http://127.0.0.1:12345".length(),
					playPath.length()));
			System.out.println("m3u8路径：" + file.getAbsolutePath());
		} else if (format.equals("mp4")) {
			file = new File(playPath);
		}
		System.out.println("文件路径：" + file.getAbsolutePath());
		/*
		 * 判断文件在SD卡中是否存在，如果不存在，删除数据库相关记录
		 */
		if (!file.exists()) {
			PublicUtils.showToastMsg(DownLoadManagerActivity.this, "SD中不存在该视频",
					Toast.LENGTH_SHORT);
			for (OfflineVideo v : DownLoadManagerActivity.list) {
				if (v.getUrl().equals(playPath)) {
					list.remove(v);
					// Breaking right after the remove ends the loop before its iterator is used
					// again on the changed list.
					break;
				}
			}
			videoDao.deleteOfflineVideo(playPath);
			videoAdapter.notifyDataSetChanged();
			if (list.size() == 0) {
				d_iv.setVisibility(View.VISIBLE);
			}
		} else {
			Intent intent = new Intent(DownLoadManagerActivity.this,
					VideoViewPlayer.class);
			intent.putExtra("flag", "download");
			intent.putExtra("download_video", playPath);
			if (format.equals("m3u8")) {
				try {
					// The m3u8 path is a URL on the loopback address, so PlayVideoServer is
					// started before the player. A start failure is only printed, and the player
					// opens anyway.
					new PlayVideoServer(DownLoadManagerActivity.this).start();
					System.out.println("启动服务");
				} catch (IOException e) {
					System.out.println("启动失败");
					e.printStackTrace();
				}
			}
			startActivity(intent);
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		final OfflineVideo downloadItem = list.get(position);
		final String playPath = downloadItem.getUrl();
		// paramsPath is the folder that holds the file, so "/sdcard/v/a.mp4" gives "/sdcard/v".
		final String paramsPath = playPath.substring(0, playPath.lastIndexOf("/"));
		System.out.println("参数路径：" + paramsPath);
		final String format = playPath.substring(playPath.lastIndexOf(".") + 1,
				playPath.length());
		new AlertDialog.Builder(DownLoadManagerActivity.this.getParent())
				.setTitle("确定要删除么？")
				.setMessage("删除一条视频信息")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Message 0 has the UI thread show the loading dialog before the slow
						// deletion starts.
						h.sendEmptyMessage(0);
						new Thread() {

							public void run() {
								// For an mp4 the whole containing folder is removed; for any other
								// format the folder named by the item's sid under SDPATH +
								// "uplookVideo/" is removed.
								if (format.equals("mp4")) {
									deleteDirs(paramsPath);
								} else {
									deleteDirs(Constants.SDPATH + "uplookVideo/"
											+ downloadItem.getSid());
								}
								videoDao.deleteOfflineVideo(downloadItem.getUrl());
								// The adapter's list is changed on the UI thread, by the item itself.
								h.obtainMessage(1, downloadItem).sendToTarget();
							}
						}.start();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
		return true;
	}

	
	
	/**
	 * The Handler is created on the main thread while the activity is constructed, so
	 * handleMessage runs on the UI thread and may touch views and the shared list.
	 */
	Handler h = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dialog.show();
				break;
			case 1:
				dialog.dismiss();
				// The entry is removed by the item object sent from the worker, not by position,
				// so the right entry goes even if positions shifted meanwhile.
				list.remove(msg.obj);
				videoAdapter.notifyDataSetChanged();
				PublicUtils.showToastMsg(DownLoadManagerActivity.this, "删除成功", Toast.LENGTH_SHORT);
				if (list.size() <= 0) {
					d_iv.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	/**
	 * 递归删除文件以及文件夹
	 */
	public static void deleteDirs(String dirName) {
		File dir = new File(dirName);
		File[] dirs = dir.listFiles();
		// 目录不存在或不可读时 listFiles 返回 null
		if (dirs != null) {
			for (File file : dirs) {
				// Children are deleted first, depth-first, because File.delete fails on a
				// directory that still has contents; dir.delete below then removes the emptied
				// folder.
				if (file.isDirectory()) {
					deleteDirs(file.getAbsolutePath());
				} else {
					file.delete();
				}
			}
		}
		dir.delete();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isRuning = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			PublicUtils.Quit(DownLoadManagerActivity.this.getParent());
			break;
		}
		// Back delegates quitting to PublicUtils with the parent activity; other keys keep their default.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
