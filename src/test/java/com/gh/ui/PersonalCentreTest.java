package com.gh.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gh.TestHost;
import com.gh.adapter.HistoryListAdapter;
import com.gh.utils.PublicUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PersonalCentreTest {
	private final PublicUtils pu = new PublicUtils(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() throws Exception {
		TestHost.startServer();
		TestHost.prepareDevice(RuntimeEnvironment.getApplication());
	}

	private static JSONObject api(String query) throws Exception {
		return new JSONObject(TestHost.post(query));
	}

	/** A new user on the server, logged in there; returns "mid=..&oauth_token=..&oauth_token_secret=..". */
	private static String newUser(String email) throws Exception {
		api("c=reg&email=" + email + "&password=pw&repassword=pw&uname=u");
		JSONObject d = api("c=login&email=" + email + "&password=pw").getJSONObject("data");
		return "mid=" + d.getInt("uid") + "&oauth_token=" + d.getString("oauth_token")
				+ "&oauth_token_secret=" + d.getString("oauth_token_secret");
	}

	private static void logIn(Activity a, String email, String password) {
		((EditText) a.findViewById(R.id.username_editText)).setText(email);
		((EditText) a.findViewById(R.id.password_editText)).setText(password);
		a.findViewById(R.id.login_button).performClick();
	}

	private static Activity page(LoginActivity a, String id) throws Exception {
		Field f = LoginActivity.class.getDeclaredField("manager");
		f.setAccessible(true);
		return ((LocalActivityManager) f.get(a)).getActivity(id);
	}

	private static int bg(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static void confirmLatestDialog() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void logInWithErrorsThenLogOutAndSwitchTabs() throws Exception {
		final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.username_editText).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.logout_button).getVisibility());
		logIn(a, "", "");
		assertEquals("用户名或密码不能为空!", ShadowToast.getTextOfLatestToast());
		// a reply that is no JSON, such as a network's sign-in page, ends the attempt too
		TestHost.stopServer();
		HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", TestHost.PORT), 0);
		portal.createContext("/", ex -> {
			byte[] page = "<html>请先登录网络</html>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		portal.start();
		try {
			logIn(a, "demo@example.com", "123456");
			TestHost.waitFor(() -> "亲，网络不给力啊！".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			portal.stop(0);
			TestHost.startServer();
		}
		logIn(a, "demo@example.com", "wrong");
		TestHost.waitFor(() -> "用户名或密码不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, pu.getIs_login());

		logIn(a, "demo@example.com", "123456");
		TestHost.waitFor(() -> pu.getIs_login() == 1);
		assertEquals(1, pu.getUid());
		assertFalse(pu.getOauth_token().isEmpty());
		TestHost.waitFor(() -> ((TextView) a.findViewById(R.id.name_tv)).getText().toString().equals("演示用户"));
		assertEquals("demo@example.com", ((TextView) a.findViewById(R.id.mail_tv)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.username_editText).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.login_button).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.head_imageview).getVisibility());
		// the avatar from the server's uface
		TestHost.waitFor(() -> ((ImageView) a.findViewById(R.id.head_imageview)).getDrawable() != null);

		a.findViewById(R.id.logout_button).performClick();
		assertEquals(0, pu.getIs_login());
		assertEquals("", pu.getOauth_token());
		assertEquals(View.VISIBLE, a.findViewById(R.id.username_editText).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.head_imageview2).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.mail_tv).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.logout_button).getVisibility());

		ViewPager pager = (ViewPager) a.findViewById(R.id.center_vPager);
		assertEquals(R.drawable.list_center_sel_bg, bg(a, R.id.tv_download));
		assertEquals(R.drawable.air, bg(a, R.id.tv_watch));
		a.findViewById(R.id.tv_watch).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(R.drawable.list_center_sel_bg, bg(a, R.id.tv_watch));
		assertEquals(R.drawable.air, bg(a, R.id.tv_download));
		pager.setCurrentItem(1); // swiped to the favourites
		assertEquals(R.drawable.list_center_sel_bg, bg(a, R.id.tv_Collection));
		assertEquals(R.drawable.air, bg(a, R.id.tv_watch));
	}

	@Test
	public void registerRefusesBadInputThenLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.regist_button).performClick();
		Intent started = shadowOf(login).getNextStartedActivity();
		assertEquals(RegistActivity.class.getName(), started.getComponent().getClassName());

		RegistActivity a = Robolectric.buildActivity(RegistActivity.class, started).setup().get();
		a.findViewById(R.id.regist_btn).performClick();
		assertEquals("请填写完整的信息", ShadowToast.getTextOfLatestToast());
		String[] form = { "demo@example.com", "pw1", "pw2", "新人" };
		int[] ids = { R.id.et_username_regist, R.id.et_password_regist, R.id.et_qd_password_regist, R.id.et_website_name_regist };
		for (int i = 0; i < 4; i++)
			((EditText) a.findViewById(ids[i])).setText(form[i]);
		a.findViewById(R.id.regist_btn).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_qd_password_regist)).setText("pw1");
		a.findViewById(R.id.regist_btn).performClick();
		TestHost.waitFor(() -> "该邮箱已被注册".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, pu.getIs_login());

		((EditText) a.findViewById(R.id.et_username_regist)).setText("new" + System.nanoTime() + "@example.com");
		a.findViewById(R.id.regist_btn).performClick();
		TestHost.waitFor(() -> pu.getIs_login() == 1);
		assertEquals("新人", pu.getUname());
		assertTrue(a.isFinishing());
	}

	@Test
	public void favouritesAreListedOpenedAndDeleted() throws Exception {
		String email = "fav" + System.nanoTime() + "@example.com";
		String session = newUser(email);
		api("c=doFavorite&video_id=101&" + session);
		api("c=doFavorite&video_id=102&" + session);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(a, email, "pw");
		a.findViewById(R.id.tv_Collection).performClick();
		final ListView lv = (ListView) page(a, "collection").findViewById(R.id.myfavourite_listview);
		TestHost.waitFor(() -> lv.getVisibility() == View.VISIBLE && lv.getChildCount() == 2);
		assertEquals("一代宗师", ((TextView) lv.getChildAt(0).findViewById(R.id.title_txt)).getText().toString());

		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoDetailListActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(102, detail.getIntExtra("videoId", 0));
		assertEquals("一代宗师", detail.getStringExtra("title"));

		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		confirmLatestDialog();
		TestHost.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && lv.getChildCount() == 1);
		assertEquals("警察故事2013", ((TextView) lv.getChildAt(0).findViewById(R.id.title_txt)).getText().toString());
		assertEquals(1, api("c=favorite&" + session).getJSONArray("data").length());
	}

	@Test
	public void historyIsPagedOpenedDeletedAndHiddenOnLogout() throws Exception {
		String email = "his" + System.nanoTime() + "@example.com";
		String session = newUser(email);
		for (int id = 101; id <= 106; id++)
			api("c=addHistory&video_id=" + id + "&" + session); // newest first: 106..102, then 101
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		WatchHistoryActivity h = (WatchHistoryActivity) page(a, "watchhistory");
		final ListView lv = (ListView) h.findViewById(R.id.history_listview);
		assertEquals(View.VISIBLE, h.findViewById(R.id.iv_pleacelogin2).getVisibility());
		logIn(a, email, "pw");
		a.findViewById(R.id.tv_watch).performClick();
		TestHost.waitFor(() -> lv.getAdapter().getCount() == 5 && lv.getChildCount() > 0);
		assertEquals(View.VISIBLE, h.findViewById(R.id.watch_pull_refresh_view).getVisibility());
		assertEquals(View.GONE, h.findViewById(R.id.iv_pleacelogin2).getVisibility());
		assertEquals("扫毒", ((TextView) lv.getChildAt(0).findViewById(R.id.title_txt)).getText().toString());

		h.onFooterRefresh(null);
		TestHost.waitFor(() -> lv.getAdapter().getCount() == 6);
		assertEquals(101, HistoryListAdapter.list.get(5).getId());
		h.onFooterRefresh(null);
		assertEquals("没有更多的数据了", ShadowToast.getTextOfLatestToast());
		assertEquals(6, lv.getAdapter().getCount());

		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoDetailListActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(106, detail.getIntExtra("videoId", 0));

		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		confirmLatestDialog();
		TestHost.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())
				&& HistoryListAdapter.list.get(0).getId() == 105);
		assertEquals(5, lv.getAdapter().getCount());
		assertEquals(1, api("c=history&p=2&" + session).getInt("totalPages"));

		a.findViewById(R.id.logout_button).performClick();
		TestHost.waitFor(() -> h.findViewById(R.id.iv_pleacelogin2).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, h.findViewById(R.id.watch_pull_refresh_view).getVisibility());
	}
}
