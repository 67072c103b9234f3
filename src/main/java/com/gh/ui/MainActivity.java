/*
 * Shows a two-level category browser over a grid of videos. Creation asks the category DAO for
 * top-level categories, and each ListenerCategoryMsg callback fills the next level: checking a
 * bottom-row button requests its subcategories, and checking a top-row button loads page 1 of that
 * subcategory's videos. Pulling up on the footer requests later pages, which are appended to the
 * grid. The DAOs return results through static lists that the callbacks read, and
 * NewVideoAdapter.list is shared with item clicks. A connectivity receiver, registered from
 * onResume to onPause, posts to a handler that sets isNetwork and shows or hides the prompt bar.
 */
package com.gh.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.gh.adapter.NewVideoAdapter;
import com.gh.db.CategoryContentDao;
import com.gh.db.CategoryDao;
import com.gh.db.SubCategoryDao;
import com.gh.implement.ListenerCategoryMsg;
import com.gh.models.ChannelVideoList;
import com.gh.models.Channel_Category;
import com.gh.models.Channel_SubtitleCategory;
import com.gh.receiver.ConnectionChangeReceiver;
import com.gh.utils.PublicUtils;
import com.gh.widget.MyBottomRadioGroup;
import com.gh.widget.MyPublicDialog;
import com.gh.widget.MyTopRadioGroup;
import com.gh.widget.PullToRefreshView;
import com.gh.widget.SegmentedRadioGroup;

import java.util.List;

public class MainActivity extends Activity implements ListenerCategoryMsg, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Top-level categories, taken from CategoryDao.category_list in requestSuccess and iterated by
	 * addMainTitle.
	 */
	private List<Channel_Category> categoryTitle_List;
	/**
	 * Holds the same list object as SubCategoryDao.list, so it is emptied when that static list is
	 * cleared.
	 */
	private List<Channel_SubtitleCategory> subtitle_List;
	
	private ImageView head_iv;

	private PullToRefreshView mPullToRefreshView;
	private CategoryDao categoryDao;
	private SubCategoryDao subCategoryDao;
	private CategoryContentDao cvlDao;

	private List<ChannelVideoList> hotVideo;

	/**
	 * Id of the checked subcategory, used by footer refresh to request that subcategory's later
	 * pages.
	 */
	private int childId;
	private GridView gv;
	private NewVideoAdapter myAdapter;


	private RelativeLayout rllt_btn;
	private RelativeLayout promptMsg;

	private ConnectionChangeReceiver mReceiver;
	private int mTag = 0;
	/**
	 * Set only by the handler below; it stays false until a message arrives.
	 */
	private boolean isNetwork;
	/**
	 * Loading dialog shown before each subcategory or video request, and dismissed by the video
	 * callbacks and requestSubtitleError.
	 */
	private Dialog dialog;

	private MyBottomRadioGroup myBottomRadioGroup;
	private MyTopRadioGroup myTopRadioGroup;
	private HorizontalScrollView horizontalScrollViewBottom, horizontalScrollViewTop;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		InitView();
	}

	/**
	 * Each DAO's listener field is pointed at this activity before the first request, so every
	 * callback lands here. The category request comes last, after the views it fills exist.
	 */
	private void InitView() {
		horizontalScrollViewBottom = (HorizontalScrollView) findViewById(R.id.hscllv2);
		horizontalScrollViewTop = (HorizontalScrollView) findViewById(R.id.hscllv1);
		dialog = MyPublicDialog.createLoadingDialog(this, "加载中，请稍等…");
		promptMsg = (RelativeLayout) findViewById(R.id.prompt_layout);
		promptMsg.setOnClickListener(this);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.channel_pull_refresh_view);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		categoryDao = new CategoryDao(MainActivity.this);
		categoryDao.listenerCategory = this;
		subCategoryDao = new SubCategoryDao(MainActivity.this);
		subCategoryDao.listenerSubtitleCategory = this;
		cvlDao = new CategoryContentDao(MainActivity.this);
		cvlDao.listenerVideoMsg = this;// 监听子分类下所有视频列表

		myAdapter = new NewVideoAdapter(this);

		rllt_btn = (RelativeLayout) findViewById(R.id.center_rllt);
		rllt_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,LoginActivity.class);
				startActivity(intent);
			}
		});
		head_iv=(ImageView) findViewById(R.id.head_iv);
		
		gv = (GridView) findViewById(R.id.gv_context);
		gv.setOnItemClickListener(this);
		gv.setAdapter(myAdapter);

		
		
		SegmentedRadioGroup group = (SegmentedRadioGroup) findViewById(R.id.segment_text);
		myTopRadioGroup = (MyTopRadioGroup) findViewById(R.id.mytop_radiogroup);
		myBottomRadioGroup = (MyBottomRadioGroup) findViewById(R.id.mybottom_radiogroup);

		categoryDao.getCategoryTitle();


	}

	/**
	 * Adds one 130 px radio button to the bottom row for each entry in categoryTitle_List.
	 */
	private void addMainTitle(List<Channel_Category> list) {
		for (int i = 0; i < categoryTitle_List.size(); i++) {

			final RadioButton rBtn = new RadioButton(this);
			rBtn.setBackgroundResource(R.drawable.bottom_radio_selector);
			rBtn.setGravity(Gravity.CENTER); // 设置文字居中
			rBtn.setLayoutParams(new ViewGroup.LayoutParams(130, ViewGroup.LayoutParams.MATCH_PARENT));
			rBtn.setButtonDrawable(R.color.translucent_background);// 将前面的按钮颜色变我透明
			rBtn.setPadding(0, 0, 0, 0);// 设置内边距
			final Channel_Category title = categoryTitle_List.get(i);

			rBtn.setText(title.getName());
			rBtn.setTextSize(16); // sp
			rBtn.setTextColor(getResources().getColor(R.color.brown));
			rBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// A checked button turns white, clears the old subcategory buttons, centres
					// itself and requests its category's subcategories; the reply arrives in
					// requestSubtitleSuccess.
					if (rBtn.isChecked()) {
						rBtn.setTextColor(Color.WHITE);
						if (myTopRadioGroup.getChildCount() > 0) {
							myTopRadioGroup.removeAllViews();
						}
						// Centres the button: with left 400, scroll width 720 and button width
						// 130, the result is 400 - (720 - 130) / 2 = 400 - 295 = 105.
						int scrollPos = rBtn.getLeft() - (horizontalScrollViewBottom.getWidth() - rBtn.getWidth()) / 2;
						horizontalScrollViewBottom.smoothScrollTo(scrollPos, 0);
						dialog.show();
						subCategoryDao.getSubcategoryTitle(title.getId());
					} else {
						rBtn.setTextColor(getResources().getColor(R.color.brown));
					}
				}
			});
			// Checking child 0 fires its listener only on the first pass. On later passes it is
			// already checked, and setChecked with an unchanged state notifies no one.
			myBottomRadioGroup.addView(rBtn, i);
			((RadioButton) myBottomRadioGroup.getChildAt(0)).setChecked(true);// 默认选中第一项

		}

	}

	/**
	 * Replaces the top row with 150 px buttons, one for each subcategory in subtitle_List.
	 */
	private void addSubTitle(List<Channel_SubtitleCategory> list) {
		if (myTopRadioGroup.getChildCount() > 0) {
			myTopRadioGroup.removeAllViews();
		}
		for (int i = 0; i < subtitle_List.size(); i++) {
			final RadioButton rBtn = new RadioButton(this);
			rBtn.setBackgroundResource(R.drawable.top_radio_selector);
			rBtn.setGravity(Gravity.CENTER); // 设置文字居中
			rBtn.setLayoutParams(new ViewGroup.LayoutParams(150, ViewGroup.LayoutParams.MATCH_PARENT));
			rBtn.setButtonDrawable(R.color.translucent_background);// 将前面的按钮颜色变我透明
			rBtn.setPadding(0, 3, 0, 3);// 设置上下内边距
			final Channel_SubtitleCategory title = subtitle_List.get(i);
			final int treeid = title.getId();
			rBtn.setText(title.getName());
			rBtn.setTextSize(16); // sp
			rBtn.setTextColor(Color.WHITE);
			rBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Page 1 is fetched here, so both page counters go back to 2 for the next
					// pull. The reply reaches requestVideoSuccess, which replaces the grid
					// contents.
					if (isChecked) {
						// 选中，滑动到对应的项
						int scrollPos = rBtn.getLeft() - (horizontalScrollViewTop.getWidth() - rBtn.getWidth()) / 2;
						horizontalScrollViewTop.smoothScrollTo(scrollPos, 0);
						// 根据选中的分类id，获取该分页下的所有视频列表
						childId = treeid;//赋值，用以在上拉刷新时获取下一页的内容
						currentPage = 2;//current重置为2
						mPage = 2;
						dialog.show();
						cvlDao.getCategoryVideo(treeid, 1);
					}
				}
			});
			// As in the bottom row, only the first pass sets a new checked state, so only one
			// page-1 request starts.
			myTopRadioGroup.addView(rBtn, i);
			((RadioButton) myTopRadioGroup.getChildAt(0)).setChecked(true);// 默认选中第一项

		}

	}

	@Override
	public void requestSuccess() {
		categoryTitle_List = CategoryDao.category_list;
		addMainTitle(categoryTitle_List);
	}

	@Override
	public void requestError() {
		// Both branches hide the grid; only the message depends on isNetwork.
		if (isNetwork) {
			mPullToRefreshView.setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "亲，网络不给力啊！", Toast.LENGTH_SHORT).show();
		} else {
			mPullToRefreshView.setVisibility(View.GONE);
			PublicUtils.showToastMsg(getApplicationContext(), "当前没有可有的网络", Toast.LENGTH_SHORT);
		}

	}

	@Override
	public void requestSubtitleSuccess() {
		mPullToRefreshView.setVisibility(View.VISIBLE);
		subtitle_List = SubCategoryDao.list;
		addSubTitle(subtitle_List);
		// Each button captured its own name and id, so clearing the shared list does not change
		// the buttons already built.
		SubCategoryDao.list.clear();
	}

	@Override
	public void requestSubtitleError() {
		dialog.dismiss();
		Toast.makeText(getApplicationContext(), "亲，网络不给力啊！", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Taken from the pid of the first item in each batch; footer refresh is only allowed while it
	 * exceeds 1.
	 */
	private int totalPage;//保存一个子分类下视频相关信息的总页数
	@Override
	public void requestVideoSuccess() {
		dialog.dismiss();
		mPullToRefreshView.setVisibility(View.VISIBLE);
		// The adapter reads the shared static list, so this replaces the grid contents rather than
		// appending; the append path is requestRefreshVideoSuccess.
		NewVideoAdapter.list = CategoryContentDao.list;
		
		// Reset first so that an empty result leaves 0 and not the previous subcategory's count.
		totalPage=0;
		for (int i = 0; i < CategoryContentDao.list.size(); i++) {
			ChannelVideoList v =CategoryContentDao. list.get(i);
			if(i==0){
				// The total page count travels in the pid of the first item; an empty list has no
				// pages, so pulling up cannot wait on it.
				totalPage=v.getPid();
			}
		}
		
		myAdapter.notifyDataSetChanged();
	}

	@Override
	public void requestVideoError() {
		dialog.dismiss();
		// mPage holds the page saved when the footer request was made, so the failed page is asked
		// for again on the next pull.
		currentPage=mPage;//请求失败时，恢复为请求前的页码
	}

	@Override
	public void requestRefreshVideoSuccess() {
		System.out.println("下拉刷新回调成功");
		
		for (int i = 0; i < CategoryContentDao.list.size(); i++) {
			ChannelVideoList v =CategoryContentDao. list.get(i);
			myAdapter.addItem(v);
			if(i==0){
				totalPage=v.getPid();
				System.out.println("总页数："+totalPage);
			}
		}
		
		myAdapter.notifyDataSetChanged();
		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView channel_pull_rfv) {
		// 下拉刷新事件
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 500);
	}

	/**
	 * Next page to request on a pull-up.
	 */
	private int currentPage=2;//当前的页面,第一次加载时会默认加载第 一页的内容，上拉刷新时，默认从第二页开始
	
	/**
	 * Copy of currentPage taken before a footer request, so requestVideoError can restore it.
	 */
	private int mPage=2;
	@Override
	public void onFooterRefresh(PullToRefreshView channel_pull_rfv) {
		// 上拉刷新事件
		if (isNetwork) {
			// With totalPage 3, pulls at currentPage 2 and 3 issue requests, and at 4 the "no more
			// data" toast appears. A subcategory with a single page never pages.
			if (totalPage>1&&currentPage<= totalPage) {//当且仅当总页数大于一，才允许上拉刷新
				mPage=currentPage;
				mPullToRefreshView.postDelayed(new Runnable() {
							
						@Override
						public void run() {
							System.out.println("当前页面："+currentPage);
							cvlDao.getCategoryVideo(childId, currentPage);
							do{
								if(NewVideoAdapter.list.size()>0){
									mPullToRefreshView.onFooterRefreshComplete();
									flag=false;
								}
							}while(flag);
							
							// Advances once the request is issued, so the next pull asks for the
							// following page unless requestVideoError rolls it back.
							currentPage++;
						}
					},3500);
				} else {
					Toast.makeText(getApplicationContext(), "没有更多的数据了", Toast.LENGTH_LONG).show();
					mPullToRefreshView.onFooterRefreshComplete();
				}
			}else {
				Toast.makeText(getApplicationContext(), "请检查网络连接", Toast.LENGTH_LONG).show();
				mPullToRefreshView.onFooterRefreshComplete();
			}
			

		}

	Handler h = new Handler() {
		// Message 1 marks the network available and hides the prompt bar; message 2 marks it
		// unavailable and shows the bar. Other codes are ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				isNetwork = true;
				promptMsg.setVisibility(View.GONE);
				break;
			case 2:
				isNetwork = false;
				promptMsg.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
		private boolean flag=true;
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("onResume------->");
		// A fresh receiver is registered on every resume and unregistered on the matching pause,
		// so each registration is paired with one unregistration.
		registerReceiver();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("onPause------->");
		 unRegisterReceiver();
		StatService.onPause(this);
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver gets the handler so its connectivity reports reach the UI thread as
		// messages 1 and 2.
		mReceiver = new ConnectionChangeReceiver(h);
		registerReceiver(mReceiver, filter);
	}

	private void unRegisterReceiver() {
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getApplicationContext(), VideoDetailListActivity.class);
		ChannelVideoList v = NewVideoAdapter.list.get(position);
		intent.putExtra("videoId", v.getId());//把videoid传递到视频详情界面
		intent.putExtra("pic", v.getPic());
		intent.putExtra("title",v.getTitle());
		intent.putExtra("info", v.getInfo());
		startActivity(intent);
		
	}
	
	@Override
	public void onClick(View v) {
		// Only the prompt bar is handled; it opens the system settings screen so the user can turn
		// on a connection.
		switch (v.getId()) {
		case R.id.prompt_layout:
			Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			// Back is handed to PublicUtils.Quit instead of simply finishing the activity.
			PublicUtils.Quit(MainActivity.this);
			break;
		}
		// Only Back is reported as handled; other keys, such as volume, keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
}
