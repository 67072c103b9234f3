package com.gh.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.gh.TestHost;
import com.gh.utils.PublicUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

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
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoDetailTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestHost.startServer();
		TestHost.prepareDevice(app);
	}

	/** Opens video 101 as the grid does and waits for its three episodes. */
	public static VideoDetailListActivity openDetail() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoDetailListActivity.class).putExtra("videoId", 101)
				.putExtra("pic", "http://127.0.0.1:8080/pic/101.png").putExtra("title", "警察故事2013")
				.putExtra("info", "老警察深入虎穴营救女儿");
		final VideoDetailListActivity a = Robolectric.buildActivity(VideoDetailListActivity.class, i).setup().get();
		TestHost.waitFor(() -> list(a).getAdapter().getCount() == 3);
		return a;
	}

	static ListView list(VideoDetailListActivity a) {
		return (ListView) a.findViewById(R.id.video_detail_listview);
	}

	public static View row(VideoDetailListActivity a, int position) {
		return list(a).getAdapter().getView(position, null, list(a));
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Registers a new user on the server and keeps its session as LoginActivity does. */
	private PublicUtils logIn() throws Exception {
		String email = "v" + System.nanoTime() + "@example.com";
		TestHost.post("c=reg&email=" + email + "&password=1&repassword=1&uname=v");
		JSONObject d = new JSONObject(TestHost.post("c=login&email=" + email + "&password=1")).getJSONObject("data");
		PublicUtils pu = new PublicUtils(app);
		pu.setIs_login(1);
		pu.setUid(d.getInt("uid"));
		pu.setOauth_token(d.getString("oauth_token"));
		pu.setOauth_token_secret(d.getString("oauth_token_secret"));
		return pu;
	}

	public static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	private static String mine(PublicUtils pu, String c) throws Exception {
		return TestHost.post("c=" + c + "&mid=" + pu.getUid() + "&oauth_token=" + pu.getOauth_token()
				+ "&oauth_token_secret=" + pu.getOauth_token_secret());
	}

	@Test
	public void detailShowsVideoAndEpisodes() throws Exception {
		VideoDetailListActivity a = openDetail();
		View top = a.getWindow().getDecorView();
		assertEquals("警察故事2013", text(top, R.id.video_detail_title));
		assertEquals("老警察深入虎穴营救女儿", text(top, R.id.video_detail_content));
		// the picture from the server, not the placeholder
		ImageView img = (ImageView) a.findViewById(R.id.video_detail_img);
		TestHost.waitFor(() -> MemoryCacheUtil.findCachedBitmapsForImageUri("http://127.0.0.1:8080/pic/101.png",
				ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) img.getDrawable()).getBitmap()));
		String[] want = { "1 第1集 http://127.0.0.1:8080/media/jc2013_1.mp4 nosid",
				"2 第2集 http://v.youku.com/v_show/id_XNjA1MTIzNDU2.html XNjA1MTIzNDU2",
				"3 第3集 http://v.tudou.com/media/jc2013_3.mp4 kVtA3cXE8Ho" };
		for (int p = 0; p < 3; p++) {
			View r = row(a, p);
			assertEquals(want[p], text(r, R.id.position_txt) + " " + text(r, R.id.list_name_txt) + " "
					+ text(r, R.id.source_txt) + " " + text(r, R.id.sid_txt));
		}
		// the server does not answer: a toast, and the loading dialog closes
		TestHost.stopServer();
		try {
			Robolectric.buildActivity(VideoDetailListActivity.class, a.getIntent()).setup();
			TestHost.waitFor(() -> "网络不给力".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			TestHost.startServer();
		}
	}

	@Test
	public void collectNeedsLoginThenAddsFavourite() throws Exception {
		VideoDetailListActivity a = openDetail();
		View collect = a.findViewById(R.id.video_detail_collect);
		collect.performClick();
		assertEquals("请先登陆", ShadowToast.getTextOfLatestToast());
		PublicUtils pu = logIn();
		collect.performClick();
		TestHost.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(b -> "com.gh.collectionSuccess".equals(b.getAction())));
		assertTrue(mine(pu, "favorite").contains("\"id\":101"));
	}

	@Test
	public void playOpensPlayerWithTheAddressOfItsFlagAndAddsHistory() throws Exception {
		PublicUtils pu = logIn();
		VideoDetailListActivity a = openDetail();
		// youku episode through the row's play button: the host's playlist, and history
		row(a, 1).findViewById(R.id.play_list_btn).performClick();
		VideoViewPlayer player = play(a, "youku");
		VideoView vv = (VideoView) player.findViewById(R.id.surface_view);
		assertEquals("http://v.youku.com/player/getRealM3U8/vid/XNjA1MTIzNDU2/type/mp4/v.m3u8",
				shadowOf(vv).getVideoPath());
		shadowOf(vv).getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, player.findViewById(R.id.video_loading).getVisibility());
		assertEquals(ShadowVideoView.START, shadowOf(vv).getCurrentVideoState());
		TestHost.waitFor(() -> mine(pu, "history").contains("\"id\":101"));
		// mp4 without sid through the play button, another host through a row tap
		row(a, 0).findViewById(R.id.play_list_btn).performClick();
		assertEquals("http://127.0.0.1:8080/media/jc2013_1.mp4", path(play(a, "selected")));
		list(a).performItemClick(row(a, 2), 2, 0);
		assertEquals("http://v.tudou.com/media/jc2013_3.mp4", path(play(a, "channel")));
		// the CPU check: below ARMv7 a dialog says it can't play, and no player opens
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "armeabi");
		try {
			row(a, 0).findViewById(R.id.play_list_btn).performClick();
			assertEquals("您的手机暂时不支持播放！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			assertNull(shadowOf(a).getNextStartedActivity());
		} finally {
			ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "armeabi-v7a");
		}
	}

	private VideoViewPlayer play(VideoDetailListActivity a, String flag) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(flag, i.getStringExtra("flag"));
		return Robolectric.buildActivity(VideoViewPlayer.class, i).setup().get();
	}

	public static String path(VideoViewPlayer p) {
		return shadowOf((VideoView) p.findViewById(R.id.surface_view)).getVideoPath();
	}
}
