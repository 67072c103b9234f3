/*
 * Shows a user screen that combines a login form with a three-page pager of embedded activities
 * for downloads, collection and watch history. onCreate builds the views, then the pager, then the
 * login or logged-in layout, because centerWidget reads pu and the views that InitView sets up.
 * The login button passes credentials to LoginDao, which calls back loginSuccess or loginError.
 * loginSuccess stores the result in PublicUtils and broadcasts "com.gh.loginSuccess", which this
 * activity's own receiver turns into the logged-in layout. Logout clears the stored fields,
 * restores the form and broadcasts "com.gh.logoutSuccess".
 */
package com.gh.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.gh.db.LoginDao;
import com.gh.implement.LoginCompleteListener;
import com.gh.utils.PublicUtils;
import com.gh.widget.MyPublicDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends Activity implements LoginCompleteListener,OnCheckedChangeListener{

    /**
     * Index of the page last selected in the pager, set by MyOnPageChangeListener.
     */
    private int currIndex = 0;// 当前页卡编号
    private ViewPager mPager;// 页卡内容
    private TextView tv_download,tv_Collection,tv_watch,mail_tv,name_tv;

    private MyLoginBroadCastReceiver myLoginBroadCastReceiver;
    private MyChangeBroadCastReceiver myChangeBroadCastReceiver;
    private Resources resources;
    private EditText u_et, p_et;
    private Button login_btn,logout_btn;
    private RelativeLayout reg_btn;
    private CheckBox cb;
    private LoginDao loginDao;
    /**
     * Credentials read when the login button is pressed; kept in fields because the form is
     * cleared right away and loginSuccess later saves these values.
     */
    private String username, password;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private ImageView head_iv,head_iv2;
    
    private PublicUtils pu;
    /**
     * Loading dialog shown while a login request is pending and cancelled by either login
     * callback.
     */
    private Dialog dl;

	// 本地Activity管理
	@SuppressWarnings("deprecation")
	private LocalActivityManager manager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens, even though it starts with input
		// fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_login);
		
		// LocalActivityManager--->Create a new LocalActivityManager for the
		// given activity.
		manager = new LocalActivityManager(this, true);
		// Must run before InitViewPager, because getView starts the child activities through this
		// manager.
		manager.dispatchCreate(savedInstanceState);
		
		// InitView must run first: it creates pu, the image loader and the views that centerWidget
		// uses.
		InitView();
		InitViewPager();
		centerWidget();
	}

	/**
	 * Chooses between the login form and the profile view from the stored login flag; 1 means
	 * logged in, and any other value shows the form.
	 */
	private void centerWidget() {
		if(pu.getIs_login()==1){//如果已经登陆
			u_et.setVisibility(View.GONE);
			p_et.setVisibility(View.GONE);
			cb.setVisibility(View.GONE);
			reg_btn.setVisibility(View.GONE);
			login_btn.setVisibility(View.GONE);
			head_iv.setVisibility(View.VISIBLE);
			head_iv2.setVisibility(View.GONE);
			// Loads the avatar URL from pu into head_iv with the memory and disk cache options
			// built in InitView.
			imageLoader.displayImage(pu.getUface(), head_iv, options);
			
			mail_tv.setVisibility(View.VISIBLE);
			mail_tv.setText(pu.getUserName());
			
			name_tv.setVisibility(View.VISIBLE);
			name_tv.setText(pu.getUname());
			
			logout_btn.setVisibility(View.VISIBLE);
		}else{
			u_et.setVisibility(View.VISIBLE);
			p_et.setVisibility(View.VISIBLE);
			cb.setVisibility(View.VISIBLE);
			// The remember box defaults to checked whenever the form is shown.
			cb.setChecked(true);
			reg_btn.setVisibility(View.VISIBLE);
			login_btn.setVisibility(View.VISIBLE);
			head_iv.setVisibility(View.GONE);
			head_iv2.setVisibility(View.VISIBLE);
			
			mail_tv.setVisibility(View.GONE);
			
			name_tv.setVisibility(View.GONE);
			
			logout_btn.setVisibility(View.GONE);
		}
		
	}

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.center_vPager);
		// The order pages are added here fixes the index mapping (0 download, 1 collection, 2
		// watch history) that the tab listeners and onPageSelected rely on.
		ArrayList<View> list = new ArrayList<View>();
		
		Intent intent_download= new Intent(this, DownLoadManagerActivity.class);
		list.add(getView("download", intent_download));
		
		Intent intent_collection = new Intent(this,CollectionActivity.class);
		list.add(getView("collection", intent_collection));
		
		Intent intent_watchhistory = new Intent(this,WatchHistoryActivity.class);
		list.add(getView("watchhistory", intent_watchhistory));

		mPager.setAdapter(new MyPagerAdapter(list));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	/**
	 * 通过activity获取视图
	 * */
	private View getView(String id, Intent intent) {
		// Starts the child activity under the given id inside manager and returns its window's
		// decor view so it can serve as a pager page; each page needs its own id.
		return manager.startActivity(id, intent).getDecorView();
	}

	private void InitView() {
		resources=getResources();
		pu=new PublicUtils(LoginActivity.this);
		tv_download = (TextView) findViewById(R.id.tv_download);
		tv_Collection = (TextView) findViewById(R.id.tv_Collection);
		tv_watch = (TextView) findViewById(R.id.tv_watch);
		// Tab indexes 0 to 2 must match the page order in InitViewPager.
		tv_download.setOnClickListener(new MyOnClickListener(0));
		tv_Collection.setOnClickListener(new MyOnClickListener(1));
		tv_watch.setOnClickListener(new MyOnClickListener(2));
		
		//登录界面组件
		mail_tv=(TextView) findViewById(R.id.mail_tv);
		name_tv=(TextView) findViewById(R.id.name_tv);
		head_iv = (ImageView) findViewById(R.id.head_imageview);
		head_iv2=(ImageView) findViewById(R.id.head_imageview2);
		u_et = (EditText) findViewById(R.id.username_editText);
		p_et = (EditText) findViewById(R.id.password_editText);
		login_btn = (Button) findViewById(R.id.login_button);
		login_btn.setOnClickListener(new MyLoginClickListener());
		logout_btn=(Button) findViewById(R.id.logout_button);
		logout_btn.setOnClickListener(new MyLogoutClickListener());
		reg_btn = (RelativeLayout) findViewById(R.id.regist_button);
		reg_btn.setOnClickListener(new MyRegistClickListener());
		cb = (CheckBox) findViewById(R.id.remeber_ckb);
		cb.setOnCheckedChangeListener(this);
		// The listener is already attached, so this triggers onCheckedChanged and sets pu's
		// remember flag to true at startup.
		cb.setChecked(true);
		
		//初始化登录类
		loginDao=new LoginDao();
		// Registers this activity as the target for LoginDao's loginSuccess and loginError
		// callbacks.
		loginDao.locl=this;
		options = new DisplayImageOptions.Builder()
				.cacheInMemory().cacheOnDisc() // 自动保存到SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).build();// 设置图片配置
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));//初始化图片加载器

		myLoginBroadCastReceiver = new MyLoginBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.gh.loginSuccess");
		// Receives the broadcast that loginSuccess sends, so the switch to the logged-in layout
		// happens through this receiver; any other sender of the same action triggers it too.
		registerReceiver(myLoginBroadCastReceiver, filter);
		
		myChangeBroadCastReceiver = new MyChangeBroadCastReceiver();
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("com.gh.changehead");
		registerReceiver(myChangeBroadCastReceiver, filter2);
		dl=MyPublicDialog.createLoadingDialog(this, "正在努力加载...");
	}
	
	/**
	 * Restores the login form when "com.gh.changehead" arrives; it leaves pu's stored values
	 * unchanged and resets head_iv's background to the default drawable instead of hiding it.
	 */
	public class MyChangeBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			u_et.setVisibility(View.VISIBLE);
			p_et.setVisibility(View.VISIBLE);
			cb.setVisibility(View.VISIBLE);
			cb.setChecked(true);
			reg_btn.setVisibility(View.VISIBLE);
			login_btn.setVisibility(View.VISIBLE);
			head_iv.setBackgroundResource(R.drawable.head_moren);
			
			mail_tv.setVisibility(View.GONE);			
			name_tv.setVisibility(View.GONE);			
			logout_btn.setVisibility(View.GONE);
		}
	}

	/**
	 * Mirrors the logged-in branch of centerWidget, reading the values that loginSuccess has just
	 * stored in pu.
	 */
	public class MyLoginBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			u_et.setVisibility(View.GONE);
			p_et.setVisibility(View.GONE);
			cb.setVisibility(View.GONE);
			reg_btn.setVisibility(View.GONE);
			login_btn.setVisibility(View.GONE);
			head_iv.setVisibility(View.VISIBLE);
			head_iv2.setVisibility(View.GONE);
			imageLoader.displayImage(pu.getUface(), head_iv, options);
			
			mail_tv.setVisibility(View.VISIBLE);
			mail_tv.setText(pu.getUserName());
			
			name_tv.setVisibility(View.VISIBLE);
			name_tv.setText(pu.getUname());
			logout_btn.setVisibility(View.VISIBLE);
		}
	}
	
    private class MyLoginClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            username = u_et.getText().toString();
            password = p_et.getText().toString();
            // Both fields must be non-empty; a value made only of spaces still counts as filled
            // in.
            if (!username.equals("")&&!password.equals("")) {
            	// Stores the remember choice in pu before the request starts.
            	if(cb.isChecked()){
            		pu.setIsCheck(true);
            	}else{
            		pu.setIsCheck(false);
            	}
                loginDao.log_in(username, password);
                // The fields are cleared immediately; the typed values survive in username and
                // password until loginSuccess saves them.
                u_et.setText("");
                p_et.setText("");
                dl.show();
            }else{
            	Toast.makeText(getApplicationContext(), "用户名或密码不能为空!", Toast.LENGTH_LONG).show();
            }
        }
    }
    
    private class MyLogoutClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
        	// Resets every login value in pu. Flag 0 makes centerWidget show the form next time,
        	// and the remember flag goes back to true to match the checked box below.
        	pu.setIs_login(0);
        	pu.setUid(0);
        	pu.setUname("");
        	pu.setUface("");
        	pu.setOauth_token("");
        	pu.setOauth_token_secret("");
        	pu.setUserName("");
        	pu.setPassword("");
        	pu.setIsCheck(true);
        	
        	u_et.setVisibility(View.VISIBLE);
			p_et.setVisibility(View.VISIBLE);
			cb.setVisibility(View.VISIBLE);
			cb.setChecked(true);
			reg_btn.setVisibility(View.VISIBLE);
			login_btn.setVisibility(View.VISIBLE);
			head_iv.setVisibility(View.GONE);
			head_iv2.setVisibility(View.VISIBLE);
			
			mail_tv.setVisibility(View.GONE);
			
			name_tv.setVisibility(View.GONE);
			
			logout_btn.setVisibility(View.GONE);
        	
        	// Tells other receivers that the user logged out; this activity registers no receiver
        	// for this action.
        	Intent intent=new Intent("com.gh.logoutSuccess");
			sendBroadcast(intent);
			Toast.makeText(getApplicationContext(), "注销登陆成功", Toast.LENGTH_SHORT).show();
        }
    }

	public class MyOnClickListener implements OnClickListener {
		/**
		 * Page index this tab jumps to.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};
	// ViewPager页面变化监听器
	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Highlights the tab of the selected page and clears the other two; a position outside
			// 0 to 2 changes no backgrounds.
			switch (position) {
			case 0:
				tv_download
						.setBackgroundResource(R.drawable.list_center_sel_bg);
				tv_Collection.setBackgroundResource(R.drawable.air);
				tv_watch.setBackgroundResource(R.drawable.air);
				break;
			case 1:
				tv_download.setBackgroundResource(R.drawable.air);
				tv_Collection
						.setBackgroundResource(R.drawable.list_center_sel_bg);
				tv_watch.setBackgroundResource(R.drawable.air);
				break;
			case 2:
				tv_download.setBackgroundResource(R.drawable.air);
				tv_Collection.setBackgroundResource(R.drawable.air);
				tv_watch.setBackgroundResource(R.drawable.list_center_sel_bg);
				break;
			}
			currIndex = position;
		}
	};
	private class MyPagerAdapter extends PagerAdapter {
		/**
		 * Replaced by the list passed to the constructor, so the adapter works on the caller's
		 * list.
		 */
		List<View> list = new ArrayList<View>();

		public MyPagerAdapter(ArrayList<View> list) {
			this.list = list;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			ViewPager pViewPager = ((ViewPager) container);
			pViewPager.removeView(list.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Works because instantiateItem returns the page view itself as the key object.
			return view == object;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ViewPager pViewPager = ((ViewPager) container);
			pViewPager.addView(list.get(position));
			return list.get(position);
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter saves no state of its own.
			return null;
		}
	}

    private class MyRegistClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens registration and finishes this screen, which leads to onDestroy and the
            // unregistering of both receivers.
            Intent intent = new Intent(LoginActivity.this,
                    RegistActivity.class);
            startActivity(intent);
            LoginActivity.this.finish();
        }
    }
    
	/**
	 * Reads LoginDao.list by position: 0 user id parsed as int, 1 token, 2 token secret, 3 name, 4
	 * avatar URL. The list must hold at least five entries, and a non-numeric id throws
	 * NumberFormatException before anything is broadcast or the dialog is cancelled.
	 */
	@Override
	public void loginSuccess() {
		pu.setIs_login(1);
		pu.setUid(Integer.parseInt(LoginDao.list.get(0)));
		pu.setOauth_token(LoginDao.list.get(1));
		pu.setOauth_token_secret(LoginDao.list.get(2));
		pu.setUname(LoginDao.list.get(3));
		pu.setUface(LoginDao.list.get(4));
		pu.setUserName(username);
		pu.setPassword(password);
		
		Intent intent=new Intent("com.gh.loginSuccess");
		sendBroadcast(intent);
		
		dl.cancel();
	}

	/**
	 * Shows the error text, re-checks the remember box, which through onCheckedChanged sets pu's
	 * flag to true, and closes the loading dialog.
	 */
	@Override
	public void loginError(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        cb.setChecked(true);
        dl.cancel();
	}
	
    /**
     * Keeps pu's remember flag equal to the checkbox state on every change, including the changes
     * made in code.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            pu.setIsCheck(true);
        } else {
            pu.setIsCheck(false);
        }      
    }
	/**
	 * Reports the screen as shown to the statistics service; paired with the call in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passes the finishing state to the embedded child activities so they are destroyed along
		// with this one.
		manager.dispatchDestroy(isFinishing());
		// Both receivers were registered in InitView; unregistering them here stops broadcasts
		// from reaching views of a destroyed activity.
		unregisterReceiver(myLoginBroadCastReceiver);
		unregisterReceiver(myChangeBroadCastReceiver);
	}

}
