/*
 * Shows the logged-in user's watch history in a pull-to-refresh list, paging through HistoryDao,
 * whose callbacks come back into this activity. A first-page result replaces HistoryListAdapter's
 * static list with HistoryDao's list and reads the page count from its first entry. Later pages
 * are appended and advance currentPage. Login and logout broadcasts reload page one or hide the
 * list, and deleting an entry also reloads page one.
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

import com.gh.adapter.HistoryListAdapter;
import com.gh.db.HistoryDao;
import com.gh.implement.CancelHistoryListener;
import com.gh.implement.LoadHistoryListener;
import com.gh.utils.PublicUtils;
import com.gh.widget.PullToRefreshView;

/**
 * 观看历史：登录后分页显示观看记录，上拉加载下一页，点击进入视频详情，长按删除
 */
public class WatchHistoryActivity extends Activity implements
		LoadHistoryListener, CancelHistoryListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private ImageView iv; // 没有历史记录时图片显示
	private ListView lv;
	private PullToRefreshView mPullToRefreshView;
	private HistoryDao historyDao;
	private HistoryListAdapter myAdapter;
	private PublicUtils pu;
	private int currentPage = 1;// 已加载到的页
	/**
	 * Stays 1 until a non-empty first page arrives, so a pull-up before then reports no more data.
	 */
	private int pages = 1;// 总页数
	private MyLoginBroadCastReceiver myLoginBroadCastReceiver;
	private MyLogoutBroadCastReceiver myLogoutBroadCastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watch_history);
		InitView();
	}

	private void InitView() {
		iv = (ImageView) findViewById(R.id.iv_pleacelogin2);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.watch_pull_refresh_view);
		lv = (ListView) findViewById(R.id.history_listview);
		historyDao = new HistoryDao();
		// HistoryDao reports results through these two fields, so they must be set before any
		// request is made.
		historyDao.lhl = this;
		historyDao.chl = this;
		pu = new PublicUtils(WatchHistoryActivity.this);
		myAdapter = new HistoryListAdapter(WatchHistoryActivity.this);
		lv.setDivider(getResources().getDrawable(R.drawable.cutline_hor));
		lv.setAdapter(myAdapter);
		lv.setOnItemClickListener(WatchHistoryActivity.this);
		lv.setOnItemLongClickListener(WatchHistoryActivity.this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// 显示观看历史
		if (pu.getIs_login() == 1) {
			getFirstPage();
		}
		// 1、注册登录成功广播
		myLoginBroadCastReceiver = new MyLoginBroadCastReceiver();
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("com.gh.loginSuccess");
		// Both registrations here are paired with the unregisterReceiver calls in onDestroy.
		registerReceiver(myLoginBroadCastReceiver, myFilter);
		// 2、注册注销成功广播
		myLogoutBroadCastReceiver = new MyLogoutBroadCastReceiver();
		IntentFilter myFilter2 = new IntentFilter();
		myFilter2.addAction("com.gh.logoutSuccess");
		registerReceiver(myLogoutBroadCastReceiver, myFilter2);
	}

	// 加载第一页
	private void getFirstPage() {
		// The counter is reset before the request, so after a reload from page 3 the next pull-up
		// asks for page 2.
		currentPage = 1;
		historyDao.getHistory(pu.getUid() + "", pu.getOauth_token(),
				pu.getOauth_token_secret(), "1");
	}

	public class MyLoginBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A login loads page one, and an empty result shows the placeholder image.
			getFirstPage();
		}
	}

	public class MyLogoutBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Logout only hides the list; the adapter's data stays until the next first-page load.
			iv.setVisibility(View.VISIBLE);
			mPullToRefreshView.setVisibility(View.GONE);
		}
	}

	// 第一页加载成功，替换列表
	@Override
	public void loadHistorySuccess() {
		// The reference is assigned, not copied, so at this point the adapter and HistoryDao point
		// at one list object.
		HistoryListAdapter.list = HistoryDao.list;
		if (HistoryListAdapter.list.size() > 0) {
			// For example, if the first entry carries pages 3, a pull-up can fetch pages 2 and 3
			// before it reports no more data.
			pages = HistoryListAdapter.list.get(0).getPages();
			iv.setVisibility(View.GONE);
			mPullToRefreshView.setVisibility(View.VISIBLE);
			myAdapter.notifyDataSetChanged();
		} else {
			// An empty first page shows the placeholder and hides the list, and pages keeps its
			// previous value.
			iv.setVisibility(View.VISIBLE);
			mPullToRefreshView.setVisibility(View.GONE);
		}
	}

	// 下一页加载成功，追加到列表
	@Override
	public void loadHistorySuccess2() {
		// currentPage advances only after a successful page, so a failed request is retried for
		// the same page on the next pull-up.
		currentPage++;
		HistoryListAdapter.list.addAll(HistoryDao.list);
		myAdapter.notifyDataSetChanged();
		mPullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void loadHistoryError() {
		Toast.makeText(getApplicationContext(), "亲。网络不给力啊！",
				Toast.LENGTH_SHORT).show();
		// The footer spinner is ended for errors from both first-page and next-page requests.
		mPullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// 下拉只收起头部
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 500);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// 上拉加载下一页
		if (currentPage < pages) {
			historyDao.getHistory(pu.getUid() + "", pu.getOauth_token(),
					pu.getOauth_token_secret(), (currentPage + 1) + "");
		} else {
			Toast.makeText(getApplicationContext(), "没有更多的数据了",
					Toast.LENGTH_LONG).show();
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	/**
	 * listview item 的点击事件（跳转到视频详情页面）
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(getApplicationContext(),
				VideoDetailListActivity.class);
		// The entry is read by position from the adapter's static list, and its int id becomes the
		// videoId extra.
		i.putExtra("videoId", HistoryListAdapter.list.get(position).getId());
		i.putExtra("pic", HistoryListAdapter.list.get(position).getPic());
		i.putExtra("title", HistoryListAdapter.list.get(position).getTitle());
		i.putExtra("info", HistoryListAdapter.list.get(position).getInfo());
		startActivity(i);
	}

	/**
	 * listview item 的长按
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int index,
			long id) {
		// Copied to a final local so the dialog's click listener can read it.
		final int position = index;
		// The dialog uses the parent activity as its context, so this screen is expected to run
		// inside a parent activity.
		new AlertDialog.Builder(WatchHistoryActivity.this.getParent())
				.setTitle("确定要删除么？")
				.setMessage("删除一条观看记录")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Deletion is by the entry's id, looked up when the user confirms. The
						// result arrives at cancelHistorySuccess or cancelHistoryError.
						historyDao.delHistory(HistoryListAdapter.list.get(position)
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
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	@Override
	public void cancelHistorySuccess() {
		// 删除后重新加载第一页
		getFirstPage();
		Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void cancelHistoryError() {
		Toast.makeText(getApplicationContext(), "亲，网络不给力啊！",
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * 销毁时注销动态广播
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each receiver was registered once in InitView, so these calls match those registrations
		// one to one.
		unregisterReceiver(myLoginBroadCastReceiver);
		unregisterReceiver(myLogoutBroadCastReceiver);
	}
}
