/*
 * Shows the logged-in user's favourite videos in a list and keeps the list current. FavouriteDao
 * does the network loading and deleting and reports back through the listener methods this
 * activity implements. Those methods copy the DAO's static list into the adapter's static list and
 * switch between the list and the placeholder image. Three broadcast receivers are registered in
 * InitView and unregistered in onDestroy. They reload the favourites after a login or a new
 * favourite, and show the placeholder after a logout.
 */
package com.gh.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.gh.adapter.MyFavouriteAdapter;
import com.gh.db.FavouriteDao;
import com.gh.implement.ADD_DelFavouriteListener;
import com.gh.implement.LoadFavouriteListener;
import com.gh.utils.PublicUtils;

public class CollectionActivity extends Activity implements
		LoadFavouriteListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, ADD_DelFavouriteListener {

	private ImageView iv; // 没有收藏时图片显示
	private ListView lv;
	private FavouriteDao favDao;
	private MyFavouriteAdapter myAdapter;
	private PublicUtils pu;
	private MyLoginBroadCastReceiver myLoginBroadCastReceiver;
	private MyLogoutBroadCastReceiver myLogoutBroadCastReceiver;
	private MyCollectionBroadCastReceiver myCollectionBroadCastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		InitView();
	}

	private void InitView() {
		iv = (ImageView) findViewById(R.id.iv_pleaceLogin);
		lv = (ListView) findViewById(R.id.myfavourite_listview);
		favDao = new FavouriteDao();
		// The DAO's load and delete results come back to this activity through these two listener
		// fields, so they are set before the first getFavorInfo call below.
		favDao.lfl = this;
		favDao.adfl = this;
		pu = new PublicUtils(CollectionActivity.this);
		myAdapter = new MyFavouriteAdapter(CollectionActivity.this);
		lv.setDivider(getResources().getDrawable(R.drawable.cutline_hor));
		lv.setAdapter(myAdapter);
		lv.setOnItemClickListener(CollectionActivity.this);
		lv.setOnItemLongClickListener(CollectionActivity.this);
		// 显示我的收藏
		if (pu.getIs_login() == 1) {
			favDao.getFavorInfo(pu.getUid() + "", pu.getOauth_token(),
					pu.getOauth_token_secret());
		} 
		// 1、注册登录成功广播
		myLoginBroadCastReceiver = new MyLoginBroadCastReceiver();
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("com.gh.loginSuccess");
		registerReceiver(myLoginBroadCastReceiver, myFilter);
		// 2、注册注销成功广播
		myLogoutBroadCastReceiver = new MyLogoutBroadCastReceiver();
		IntentFilter myFilter2 = new IntentFilter();
		myFilter2.addAction("com.gh.logoutSuccess");
		registerReceiver(myLogoutBroadCastReceiver, myFilter2);
		// 3、注册收藏成功广播
		myCollectionBroadCastReceiver = new MyCollectionBroadCastReceiver();
		IntentFilter myFilter3 = new IntentFilter();
		myFilter3.addAction("com.gh.collectionSuccess");
		registerReceiver(myCollectionBroadCastReceiver, myFilter3);
	}

	public class MyLoginBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			favDao.getFavorInfo(pu.getUid() + "", pu.getOauth_token(),
					pu.getOauth_token_secret());
		}
	}

	public class MyLogoutBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent received) {
			// Logging out only hides the list and shows the placeholder; the adapter's data is
			// left as it was until the next successful load replaces it.
			iv.setVisibility(View.VISIBLE);
			lv.setVisibility(View.GONE);
			// 发送头像改为默认
			Intent intent = new Intent("com.gh.changehead");
			sendBroadcast(intent);
		}
	}

	@Override
	public void loadFavouriteSuccess() {
		// This assigns the reference, so the adapter and the DAO share one list; onItemLongClick
		// relies on this when it reads FavouriteDao.list with an adapter position.
		MyFavouriteAdapter.list = FavouriteDao.list;
		// An empty result shows the placeholder image instead of the list, and the adapter is
		// notified only when there are rows to show.
		if (MyFavouriteAdapter.list.size() > 0) {
			iv.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
			myAdapter.notifyDataSetChanged();
		} else {
			iv.setVisibility(View.VISIBLE);
			lv.setVisibility(View.GONE);
		}
	}

	@Override
	public void loadFavouriteError() {
		Toast.makeText(getApplicationContext(), "亲。网络不给力啊！",
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * listview item 的点击事件（跳转到视频详情页面）
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(getApplicationContext(),
				VideoDetailListActivity.class);
		i.putExtra("videoId", MyFavouriteAdapter.list.get(position).getId());
		i.putExtra("pic", MyFavouriteAdapter.list.get(position).getPic());
		i.putExtra("title", MyFavouriteAdapter.list.get(position).getTitle());
		i.putExtra("info", MyFavouriteAdapter.list.get(position).getInfo());
		startActivity(i);
	}

	@Override
	public void addFavouriteSuccess() {

	}

	@Override
	public void addFavouriteError(String msg) {
	}

	@Override
	public void delFavouriteSuccess() {
		// The list is reloaded from the server rather than having the row removed locally, so it
		// shows the server's state after the delete.
		favDao.getFavorInfo(pu.getUid() + "", pu.getOauth_token(),
				pu.getOauth_token_secret());
		Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void delFavouriteError() {
		Toast.makeText(getApplicationContext(), "亲，网络不给力啊！",
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * listview item 的长按
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// The dialog is built on the parent activity's context, because this activity is shown
		// inside a parent.
		new AlertDialog.Builder(CollectionActivity.this.getParent())
				.setTitle("确定要删除么？")
				.setMessage("删除一条收藏记录")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						favDao.delFavorite(FavouriteDao.list.get(position)
								.getId()
								+ "", pu.getUid() + "", pu.getOauth_token(),
								pu.getOauth_token_secret());
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
		// Returning true consumes the long press, so onItemClick does not also open the video.
		return true;
	}

	/**
	 * 收藏视频成功后的广播
	 * 
	 */
	public class MyCollectionBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			favDao.getFavorInfo(pu.getUid() + "", pu.getOauth_token(),
					pu.getOauth_token_secret());
		}
	}

	/**
	 * 销毁时注销动态广播
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each receiver registered in InitView is unregistered here, so none keeps receiving after
		// the activity is gone.
		unregisterReceiver(myLoginBroadCastReceiver);
		unregisterReceiver(myLogoutBroadCastReceiver);
		unregisterReceiver(myCollectionBroadCastReceiver);
	}
}
