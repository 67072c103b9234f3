/*
 * Collects a username, password, password confirmation and website name, checks them and submits a
 * registration through RegisteDao. On success it logs in at once with the same credentials through
 * LoginDao. It then stores the returned session data in PublicUtils, broadcasts
 * "com.gh.loginSuccess" and closes. Control runs click, then registe, then registeSuccess, then
 * log_in, then loginSuccess or loginError. The loading dialog is shown on submit and cancelled on
 * either error callback or on destroy.
 */
package com.gh.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.gh.db.LoginDao;
import com.gh.db.RegisteDao;
import com.gh.implement.LoginCompleteListener;
import com.gh.implement.RegisteCompleteListener;
import com.gh.utils.PublicUtils;
import com.gh.widget.MyPublicDialog;

/**
 * @类描述：注册页面
*/

public class RegistActivity extends Activity implements RegisteCompleteListener,LoginCompleteListener {
	private EditText u_ed,p_ed,rp_ed,n_ed;
	/**
	 * Set on each submit click; loginSuccess later saves username and password from these fields,
	 * not from the registeSuccess arguments.
	 */
	private String username,password,repassword,websitename;
	private RegisteDao registeDao;
	private LoginDao loginDao;
	private Button registBtn;
	private Dialog dl;
	private PublicUtils pu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_regist);
		InitView();
	}

	private void InitView() {
		pu=new PublicUtils(RegistActivity.this);
		dl = MyPublicDialog.createLoadingDialog(RegistActivity.this, "正在注册...");
		u_ed=(EditText) findViewById(R.id.et_username_regist);
		p_ed=(EditText) findViewById(R.id.et_password_regist);
		rp_ed=(EditText) findViewById(R.id.et_qd_password_regist);
		n_ed=(EditText) findViewById(R.id.et_website_name_regist);
		registBtn=(Button) findViewById(R.id.regist_btn);
		registBtn.setOnClickListener(new MyCommitClickListener());
		registeDao=new RegisteDao();
		// The activity becomes the listener of both DAOs, so their results come back through the
		// interface methods below.
		registeDao.rcl=this;
		loginDao=new LoginDao();
		loginDao.locl=this;
	}
	//注册成功
	@Override
	public void registeSuccess(String username, String password) {
		// The loading dialog stays open here; it closes through loginError, or through onDestroy
		// after finish() in loginSuccess.
		loginDao.log_in(username, password);
		Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();

	}
	
	//注册失败
	@Override
	public void registeError(String error) {
		Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
		dl.cancel();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dl.cancel();
	}
	
	//for regist
	private class MyCommitClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			
			username=u_ed.getText().toString();
			password=p_ed.getText().toString();
			repassword=rp_ed.getText().toString();
			websitename=n_ed.getText().toString();
				// Only exact empty strings are rejected, so whitespace-only input passes this
				// check.
				if(username.equals("")||password.equals("")||repassword.equals("")||websitename.equals("")){
					Toast.makeText(getApplicationContext(), "请填写完整的信息", Toast.LENGTH_SHORT).show();
				}else{
					if(!repassword.equals(password)){
						Toast.makeText(getApplicationContext(), "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
					}else{
						// The request starts before the dialog is shown.
						registeDao.registe(username, password, repassword, websitename);
						dl.show();
					}
				}
			
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			imm.showSoftInput(registBtn, InputMethodManager.HIDE_NOT_ALWAYS);

		}
	}
	//当注册完成自动登录,然后返回页面

	//for login
	//登陆成功（并返回用户信息）
		@Override
		public void loginSuccess() {
				pu.setIs_login(1);
				// LoginDao.list is read by position: 0 uid, parsed as int and failing on
				// non-numeric text, then 1 token, 2 token secret, 3 name, 4 face. At least five
				// entries are needed.
				pu.setUid(Integer.parseInt(LoginDao.list.get(0)));
				pu.setOauth_token(LoginDao.list.get(1));
				pu.setOauth_token_secret(LoginDao.list.get(2));
				pu.setUname(LoginDao.list.get(3));
				pu.setUface(LoginDao.list.get(4));
				pu.setUserName(username);
				pu.setPassword(password);
				// Lets other screens listening for this action react to the new login.
				Intent intent=new Intent("com.gh.loginSuccess");
				sendBroadcast(intent);
				finish();
		}
		//登录失败
		@Override
		public void loginError(String errorInfo) {
			Toast.makeText(getApplicationContext(), errorInfo, Toast.LENGTH_SHORT).show();
			dl.cancel();
		}

	

}
