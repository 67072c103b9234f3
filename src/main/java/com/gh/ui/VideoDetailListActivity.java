/*
 * Shows one video's cover, title and description taken from the launching Intent and loads its
 * episode list through VideoListDao. Tapping an entry starts VideoViewPlayer with a playback flag
 * chosen from the entry's sid and host. The collect button adds the video to favourites through
 * FavouriteDao when PublicUtils reports a login. Episode data reaches the adapter through the
 * static VideoListAdapter.list, assigned from VideoListDao.list when loading succeeds. Page visits
 * are reported to Baidu StatService in onResume and onPause.
 */
package com.gh.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.gh.adapter.VideoListAdapter;
import com.gh.db.FavouriteDao;
import com.gh.db.VideoListDao;
import com.gh.implement.ADD_DelFavouriteListener;
import com.gh.implement.VideoListLoadListener;
import com.gh.models.VideoList;
import com.gh.utils.PublicUtils;
import com.gh.widget.MyPublicDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * @类描述：视频详情，点视频列表弹出的页面
*/
public class VideoDetailListActivity extends Activity implements VideoListLoadListener,AdapterView.OnItemClickListener,ADD_DelFavouriteListener,View.OnClickListener{
	private ImageView video_img;
	private TextView video_title,video_detail;
	private ListView video_Listview;
	private VideoListDao videolistDao;
	private VideoListAdapter vAdapter;
	private String title,info,pic;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private int videoId;
	private Dialog dialog;
	private ImageButton collect_btn;
	private FavouriteDao favDao;
	private PublicUtils pu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_detail_list);
		// Must run first: initViewControls uses imageLoader and options, which setVideoPic
		// creates.
		setVideoPic();
		initViewControls();
	}
	private void initViewControls() {
		video_img=(ImageView) findViewById(R.id.video_detail_img);
		
		video_title=(TextView) findViewById(R.id.video_detail_title);
		video_detail=(TextView) findViewById(R.id.video_detail_content);
		collect_btn=(ImageButton) findViewById(R.id.video_detail_collect);
		collect_btn.setOnClickListener(this);
		video_Listview=(ListView) findViewById(R.id.video_detail_listview);
		dialog=MyPublicDialog.createLoadingDialog(VideoDetailListActivity.this, "加载中，请稍等…");
		// Stays visible until one of the load callbacks dismisses it.
		dialog.show();
		//各详情条目根据id去显示数据
		Intent i = getIntent();
		title=i.getStringExtra("title");
		info=i.getStringExtra("info");
		pic=i.getStringExtra("pic");
		// Defaults to 0 when the extra is absent.
		videoId=i.getIntExtra("videoId", 0);
		imageLoader.displayImage(pic, video_img,options);
		video_title.setText(title);
		video_detail.setText(info);
		vAdapter=new VideoListAdapter(this);
		video_Listview.setAdapter(vAdapter);
		video_Listview.setOnItemClickListener(this);
		videolistDao=new VideoListDao();
		videolistDao.vlll=this;
		// The id is sent as text; for example, 42 becomes "42".
		videolistDao.getVideo(videoId+"");
		// Created after the request is sent; it is needed only by the click handlers.
		pu=new PublicUtils(VideoDetailListActivity.this);
		favDao=new FavouriteDao();
		favDao.adfl=this;
	}

	private void setVideoPic() {
		options=new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.moren_bg)          // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.moren_bg)  // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.moren_bg)       // 设置图片加载或解码过程中发生错误显示的图片	
		.cacheInMemory()                        // 设置下载的图片是否缓存在内存中
		.cacheOnDisc()                         // 设置下载的图片是否缓存在SD卡中
		.bitmapConfig(Bitmap.Config.RGB_565)  // 设置图片的解码类型
		.build();                                // 创建配置过得DisplayImageOption对象
		imageLoader=ImageLoader.getInstance();
		// Sets up the shared ImageLoader singleton with the default configuration for this
		// context.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

	}
	//获取详情视频列表
		@Override
		public void loadVideoListSuccess() {
			// Shares the DAO's list object with the adapter instead of copying it, then redraws
			// the rows.
			VideoListAdapter.list=VideoListDao.list;
			vAdapter.notifyDataSetChanged();
			dialog.dismiss();
		}
		@Override
		public void loadVideoListError() {
			dialog.dismiss();
			Toast.makeText(this, "网络不给力", Toast.LENGTH_SHORT).show();
		}
		//当每个视频列表点击时响应
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			//判断是否有子条目，否则视频源会返回空
			if(VideoListAdapter.list.size()>0){
				// The non-empty guard above avoids reading an item when no episodes loaded;
				// position indexes the same static list the adapter shows.
				VideoList v=VideoListAdapter.list.get(position);
				String source = v.getSource();
			    String sid = v.getSid();
			    String host = v.getHost();
			    int id1=v.getId();
					  //sid为nosid时以selected方式播放，否则根据视频来源播放
				  Intent intent = new Intent(VideoDetailListActivity.this, VideoViewPlayer.class);
				  // getCpuInfo must return numeric text; only values above 6 allow playback. For
				  // example, "7" plays, while "6" shows the alert below.
				  if(Integer.parseInt(pu.getCpuInfo())>6){
					  // Flag choice: sid "nosid" gives "selected"; otherwise host "youku.com"
					  // gives "youku"; any other host gives "channel". The "channel" branch puts
					  // no "id" extra.
					  if(v.getSid().equals("nosid")){
						  intent.putExtra("flag", "selected");
						  intent.putExtra("video_url", source);
						  intent.putExtra("sid", sid);
						  intent.putExtra("host", host);
						  intent.putExtra("id",id1+"");
						  startActivity(intent);
					  }else{
						  if(host.equals("youku.com")){
								intent.putExtra("flag", "youku");
								intent.putExtra("video_url", source);
							    intent.putExtra("sid", sid);
							    intent.putExtra("host", host);
							    intent.putExtra("id",id1+"");
							    startActivity(intent);
							}else{
							intent.putExtra("flag", "channel");
							intent.putExtra("video_url", source);
						    intent.putExtra("sid", sid);
						    intent.putExtra("host", host);
						    startActivity(intent);
							}
					  }
				  }else{
					  // Shown instead of starting the player; the button only closes the dialog.
					  new AlertDialog.Builder(this)
						.setTitle("您的手机暂时不支持播放！")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						}
					    }).show();
				  }

			}
		}
		//收藏成功
		@Override
		public void addFavouriteSuccess() {
			// Lets other screens listening for this action refresh after a favourite is added.
			Intent intent=new Intent("com.gh.collectionSuccess");
			sendBroadcast(intent);
			Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
		}
		
		//收藏失败
		@Override
		public void addFavouriteError(String msg) {
			// The server message in msg is not shown; the toast always reads the same text.
			Toast.makeText(getApplicationContext(), "收藏失败", Toast.LENGTH_SHORT).show();
		}
		
		/**
		 * This screen only calls addFavorite, so both delete callbacks do nothing.
		 */
		@Override
		public void delFavouriteSuccess() {
			
		}
		
		@Override
		public void delFavouriteError() {
			
		}
		
		//百度统计
		@Override
		protected void onResume() {
			super.onResume();
			// Paired with StatService.onPause so Baidu statistics can time the visit.
			StatService.onResume(this);
			Log.v("videoDetail", "onResume");
			
		}
		
		@Override
		protected void onPause() {
			super.onPause();
			StatService.onPause(this);
			Log.v("videoDetail", "onPause");
		}
		//收藏
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.video_detail_collect){
				// Only an is_login value of 1, as set by the login flow, allows the request; uid
				// is sent as text along with the stored token pair.
				if(pu.getIs_login()==1){
					favDao.addFavorite(videoId+"", pu.getUid()+"", pu.getOauth_token(), pu.getOauth_token_secret());
				}else{
					Toast.makeText(getApplicationContext(), "请先登陆", Toast.LENGTH_SHORT).show();
				}
			}
		}

}
