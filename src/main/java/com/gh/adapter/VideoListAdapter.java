/*
 * Lists the entries of a video detail screen and gives each row play and download buttons. getView
 * binds the entry at that position to a ViewHolder-cached row and attaches new click listeners
 * that capture that entry's title, source, sid, host and id. Play starts VideoViewPlayer with a
 * flag chosen from sid and host. Download checks OfflineVideoDao for a saved record and the static
 * VideoDownloadService.isDownloading flag, then starts VideoDownloadService for a Youku m3u8 or an
 * mp4 source.
 */
package com.gh.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gh.db.OfflineVideoDao;
import com.gh.models.VideoList;
import com.gh.service.VideoDownloadService;
import com.gh.ui.R;
import com.gh.ui.VideoDetailListActivity;
import com.gh.ui.VideoViewPlayer;
import com.gh.utils.Constants;
import com.gh.utils.PublicUtils;

import java.util.ArrayList;

public class VideoListAdapter extends BaseAdapter {
	private OfflineVideoDao videoDao;

	/**
	 * Static, so it is shared by every instance and reset to an empty list by each constructor
	 * call.
	 */
	public static ArrayList<VideoList> list;
	private VideoDetailListActivity mActivity = null;
	private PublicUtils pu;

	public VideoListAdapter(VideoDetailListActivity a) {
		list = new ArrayList<VideoList>();
		pu = new PublicUtils(a);
		mActivity = a;
		videoDao = new OfflineVideoDao(mActivity);
	}

	@Override
	public int getCount() {
		return (list.size() > 0) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.videolist_listview_item, null);
			holder.pos = (TextView) convertView.findViewById(R.id.position_txt);
			holder.video_title = (TextView) convertView.findViewById(R.id.list_name_txt);
			holder.download_btn = (ImageView) convertView.findViewById(R.id.download_list_btn);
			holder.play_btn = (ImageView) convertView.findViewById(R.id.play_list_btn);

			holder.video_source = (TextView) convertView.findViewById(R.id.source_txt);
			holder.sid = (TextView) convertView.findViewById(R.id.sid_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VideoList vl = list.get(position);
		final String title = vl.getTitle();
		final String source = vl.getSource();
		final String sid = vl.getSid();
		// One-based row number: position 0 shows "1".
		final String pos = (position + 1) + "";
		final String host = vl.getHost();
		System.out.println("sid=" + sid + ",host=" + host + ",source=" + source);
		final int id = vl.getId();

		holder.pos.setText(pos);
		holder.video_title.setText(title);
		holder.video_source.setText(source);
		holder.sid.setText(sid);

		// Listeners are set again on every bind, so a recycled row's buttons act on the entry it
		// now shows, not the one it was first inflated for.
		holder.play_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, VideoViewPlayer.class);
				// Integer.parseInt throws NumberFormatException if the CPU info string is not a
				// plain integer. Only a value above 6 opens the player, so 8 plays and 4 shows the
				// unsupported-phone dialog.
				int cpu = Integer.parseInt(pu.getCpuInfo());
				if (cpu > 6) {
					// An sid of "nosid" gets flag "selected". Otherwise a youku.com host gets
					// "youku" and any other host gets "channel", the only case sent without the id
					// extra.
					if (sid.equals("nosid")) {
						intent.putExtra("flag", "selected");
						intent.putExtra("video_url", source);
						intent.putExtra("sid", sid);
						intent.putExtra("host", host);
						intent.putExtra("id", id + "");
						mActivity.startActivity(intent);
					} else {
						if (host.equals("youku.com")) {
							intent.putExtra("flag", "youku");
							intent.putExtra("video_url", source);
							intent.putExtra("sid", sid);
							intent.putExtra("host", host);
							intent.putExtra("id", id + "");
							mActivity.startActivity(intent);
						} else {
							intent.putExtra("flag", "channel");
							intent.putExtra("video_url", source);
							intent.putExtra("sid", sid);
							intent.putExtra("host", host);
							mActivity.startActivity(intent);
						}

					}
				} else {
					new AlertDialog.Builder(mActivity).setTitle("您的手机暂时不支持播放！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
				}
			}
		});

		holder.download_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("是否可以下载的标记，当为false可以下载：" + VideoDownloadService.isDownloading);
				// Both paths are looked up in the DAO. The m3u8 one is a playlist under the sid
				// folder behind a local HTTP address on port 12345; the mp4 one is title/title.mp4
				// under the SD path.
				String m3u8Url = "http://127.0.0.1:12345" + Constants.SDPATH + "uplookVideo/" + sid + "/movie.m3u8";
				String mp4Url = Constants.SDPATH + "uplookVideo/" + title + "/" + title + ".mp4";
				if (videoDao.isExist(mp4Url) == false && videoDao.isExist(m3u8Url) == false) {
					System.out.println("可以下载此视频的信息");
				} else {
					System.out.println("数据库中已经有此视频的信息");
				}
				// While a download is flagged as running, a tap only shows the wait toast and
				// starts nothing.
				if (!VideoDownloadService.isDownloading) {
					// Youku runs first, so a Youku source is never handled by the mp4 branch; both
					// branches need the SD card.
					if (host.equals("youku.com") && PublicUtils.existSDCard()) {// 表示如果youku
																				// m3u8视频则使用我们自已的后台服务下载
						if (videoDao.isExist(m3u8Url) == false) {// 数据库表中没有此视频则下载
							// The Youku playlist URL is built from sid alone and sent with
							// ACTION_INSERT, while mp4 tasks use the "xiazaimp4" action.
							String murl = "http://v.youku.com/player/getRealM3U8/vid/" + sid + "/type/mp4/v.m3u8";
							Intent videodown = new Intent(mActivity, VideoDownloadService.class);

							videodown.setAction(Intent.ACTION_INSERT);
							videodown.putExtra("murl", murl);
							videodown.putExtra("videotitle", title);
							videodown.putExtra("sid", sid);
							mActivity.startService(videodown);

							PublicUtils.showToastMsg(mActivity, "添加下载任务成功", Toast.LENGTH_SHORT);
						} else {
							PublicUtils.showToastMsg(mActivity, "下载管理页面已有该视频信息，\n请不要重复下载。", Toast.LENGTH_SHORT);
						}

					}
					else if (source.substring(source.lastIndexOf(".") + 1, source.length()).contains("mp4") && PublicUtils.existSDCard()) {// 如果是mp4格式的
						// The extension test reads the text after the last dot, so "a/b.mp4?x=1"
						// yields "mp4?x=1" and passes. A source with no dot is tested whole, and
						// the source URL itself goes to the service.
						if (videoDao.isExist(mp4Url) == false) {// 数据库表中没有此视频则下载
							Intent videodown = new Intent(mActivity, VideoDownloadService.class);
							videodown.setAction("xiazaimp4");
							videodown.putExtra("murl", source);
							videodown.putExtra("videotitle", title);
							videodown.putExtra("sid", sid);

							mActivity.startService(videodown);// 下载服务

							PublicUtils.showToastMsg(mActivity, "添加下载任务成功", Toast.LENGTH_SHORT);
						} else {
							PublicUtils.showToastMsg(mActivity, "下载管理页面已有该视频信息，\n请不要重复下载。", Toast.LENGTH_SHORT);
						}
					}
					else if (PublicUtils.existSDCard() == false) {// 如果没有SD卡则提示插SD卡
						// Reached when neither download branch ran and no SD card is present,
						// Youku and mp4 sources included.
						PublicUtils.showToastMsg(mActivity, "SD卡不存在或没有插好", Toast.LENGTH_SHORT);
					}
					else {// 不符合要求提示用户不可以下载
						// Reached with an SD card present when the host is not youku.com and the
						// source's extension text has no "mp4".
						PublicUtils.showToastMsg(mActivity, "该视频暂不支持下下载，敬请期待", Toast.LENGTH_SHORT);
					}

				} else {

					PublicUtils.showToastMsg(mActivity, "请等待进行中的下载任务结束后，\n再新建下载任务。", Toast.LENGTH_LONG);
				}
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		public TextView pos, video_title, video_source, sid;
		public ImageView download_btn, play_btn;
	}
}
