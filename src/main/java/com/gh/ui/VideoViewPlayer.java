/*
 * Plays a video chosen by the intent's flag extra. One flag builds a playlist URL from the sid
 * extra, "download" uses the download_video extra, and any other value, or none, uses video_url.
 * When an id extra is present and the saved login flag is 1, a watch record is sent through
 * HistoryDao before playback. Playback starts only once the VideoView reports it is prepared, and
 * the loading view is hidden at that point.
 */
package com.gh.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.baidu.mobstat.StatService;
import com.gh.db.HistoryDao;
import com.gh.utils.PublicUtils;

/**
 * @类描述：视频播放，按 flag 选择播放地址
 */
public class VideoViewPlayer extends Activity {
	private VideoView mVideoView;
	private View loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoview);
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		loading = findViewById(R.id.video_loading);
		Intent i = getIntent();
		String flag = i.getStringExtra("flag");
		String path;
		if ("youku".equals(flag)) {
			// 优酷视频播放其m3u8播放列表，与下载用的地址相同
			path = "http://v.youku.com/player/getRealM3U8/vid/" + i.getStringExtra("sid") + "/type/mp4/v.m3u8";
		} else if ("download".equals(flag)) {
			path = i.getStringExtra("download_video");
		} else {// selected、channel
			path = i.getStringExtra("video_url");
		}
		System.out.println("播放地址：" + path);
		// 登录后添加观看记录
		PublicUtils pu = new PublicUtils(this);
		String id = i.getStringExtra("id");
		if (id != null && pu.getIs_login() == 1) {
			new HistoryDao().addHistory(id, pu.getUid() + "", pu.getOauth_token(), pu.getOauth_token_secret());
		}
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				loading.setVisibility(View.GONE);
				mVideoView.start();
			}
		});
		mVideoView.setVideoPath(path);
		mVideoView.requestFocus();
	}

	//百度统计
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so that each visible period of the screen is recorded.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
