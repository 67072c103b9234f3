/*
 * Exercises the main screen on a simulated device with the test server running. It covers browsing
 * categories, sub-categories and pages, pull gestures on PullToRefreshView, opening a video and
 * confirming exit. It also covers reacting to connectivity broadcasts and handling requests that
 * fail once the server stops. Results arrive asynchronously, so the tests use TestHost.waitFor or
 * advance the main looper's clock with idleFor to run delayed posts. The static
 * NewVideoAdapter.list is read as the grid's current data.
 */
package com.gh.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gh.TestHost;
import com.gh.adapter.NewVideoAdapter;
import com.gh.utils.PublicUtils;
import com.gh.widget.PullToRefreshView;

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

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Started before each test so the activity's first requests have a server; startServer
		// starts nothing new when one is already listening.
		TestHost.startServer();
		TestHost.prepareDevice(app);
	}

	private static String cell(GridView gv, int pos, int id) {
		// The child index equals the position only while the grid is scrolled to its top.
		return ((TextView) gv.getChildAt(pos).findViewById(id)).getText().toString();
	}

	private static String checked(RadioGroup g) {
		return ((RadioButton) g.findViewById(g.getCheckedRadioButtonId())).getText().toString();
	}

	/** A finger drag of dy pixels over the view, as the user pulls. */
	private static void drag(View v, int dy) {
		// MotionEvent.obtain uses the given x and y as the raw coordinates too, and those are what
		// PullToRefreshView reads.
		long t = SystemClock.uptimeMillis();
		int x = v.getWidth() / 2, y = v.getHeight() / 2;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	@Test
	public void browsesCategoriesAndPagesThenOpensAVideoAndQuits() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		RadioGroup bottom = (RadioGroup) a.findViewById(R.id.mybottom_radiogroup);
		RadioGroup top = (RadioGroup) a.findViewById(R.id.mytop_radiogroup);
		GridView gv = (GridView) a.findViewById(R.id.gv_context);
		PullToRefreshView pull = (PullToRefreshView) a.findViewById(R.id.channel_pull_refresh_view);
		// Four cells means the first page has been laid out.
		TestHost.waitFor(() -> gv.getChildCount() == 4);
		assertEquals(3, bottom.getChildCount());
		assertEquals("电影", checked(bottom));
		assertEquals(4, top.getChildCount());
		assertEquals("动作", checked(top));
		assertEquals("警察故事2013", cell(gv, 0, R.id.tv_title));
		assertEquals("老警察深入虎穴营救女儿", cell(gv, 0, R.id.tv_context));
		assertEquals(PublicUtils.getDateStr(1387555200L), cell(gv, 0, R.id.tv_create_time2));
		assertEquals("15230", cell(gv, 0, R.id.tv_watch_count2));

		// pull up past the footer: page 2 is appended after the 3.5 s delay
		drag(pull, -400);
		// idleFor advances the looper clock so the delayed post runs without real waiting, and
		// waitFor then covers the network reply.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		TestHost.waitFor(() -> NewVideoAdapter.list.size() == 8);
		// Page 2 starts at index 4, after the four first-page items.
		assertEquals(105, NewVideoAdapter.list.get(4).getId());
		// The activity is the footer listener, so calling it directly loads the next page without
		// a drag.
		a.onFooterRefresh(pull);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		TestHost.waitFor(() -> NewVideoAdapter.list.size() == 10);
		assertEquals(110, NewVideoAdapter.list.get(9).getId());
		a.onFooterRefresh(pull);
		// A third call finds no further page and only shows a toast.
		assertEquals("没有更多的数据了", ShadowToast.getTextOfLatestToast());

		// pull down shows the header, which closes again
		View header = pull.getChildAt(0);
		drag(pull, 400);
		// Right after release the header is held fully shown, at margin 0.
		assertEquals(0, ((MarginLayoutParams) header.getLayoutParams()).topMargin);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Within 500 ms of simulated time the header margin returns to minus its height, which
		// hides it.
		assertEquals(-header.getHeight(), ((MarginLayoutParams) header.getLayoutParams()).topMargin);

		// a sub-category without videos has no more pages
		((RadioButton) top.getChildAt(3)).performClick();
		TestHost.waitFor(() -> NewVideoAdapter.list.isEmpty());
		// Reset so the assertion below sees a new toast and not the identical earlier one.
		ShadowToast.reset();
		a.onFooterRefresh(pull);
		assertEquals("没有更多的数据了", ShadowToast.getTextOfLatestToast());

		((RadioButton) bottom.getChildAt(1)).performClick();
		TestHost.waitFor(() -> NewVideoAdapter.list.size() == 2 && NewVideoAdapter.list.get(0).getId() == 211);
		// Switching category rebuilds the sub-category group with its own first entry checked.
		assertEquals("古装", checked(top));
		((RadioButton) top.getChildAt(1)).performClick();
		TestHost.waitFor(() -> NewVideoAdapter.list.get(0).getId() == 221);
		assertEquals(2, NewVideoAdapter.list.size());
		// Idling lets the grid lay out the new adapter data before a cell is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("辣妈正传", cell(gv, 1, R.id.tv_title));

		gv.performItemClick(gv.getChildAt(1), 1, 1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoDetailListActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries the clicked video's id, picture URL, title and info.
		assertEquals(222, detail.getIntExtra("videoId", 0));
		assertEquals("http://127.0.0.1:8080/pic/222.png", detail.getStringExtra("pic"));
		assertEquals("辣妈正传", detail.getStringExtra("title"));
		assertEquals("新一代妈妈的育儿生活", detail.getStringExtra("info"));

		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back only shows a confirmation dialog, and the activity finishes after its positive
		// button.
		assertFalse(a.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void noConnectionShowsThePromptWhichOpensSettings() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		View prompt = a.findViewById(R.id.prompt_layout);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		// Kept so the connected state can be restored later in the test.
		NetworkInfo connected = cm.getActiveNetworkInfo();
		// A null active network followed by the broadcast tells the receiver the connection is
		// gone.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, prompt.getVisibility());
		// Without a connection, the footer listener only shows the check-network toast.
		a.onFooterRefresh((PullToRefreshView) a.findViewById(R.id.channel_pull_refresh_view));
		assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
		// The prompt opens the system settings screen.
		prompt.performClick();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

		shadowOf(cm).setActiveNetworkInfo(connected);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, prompt.getVisibility());
	}

	@Test
	public void serverThatDoesNotAnswerHidesTheGridWithAToast() throws Exception {
		// Stopped before the activity starts, so its first request fails.
		TestHost.stopServer();
		try {
			MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
			// the no-network text instead when the failure comes before the connectivity broadcast
			TestHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			// After the failure the pull view is hidden and no categories are added.
			assertEquals(View.GONE, a.findViewById(R.id.channel_pull_refresh_view).getVisibility());
			assertEquals(0, ((RadioGroup) a.findViewById(R.id.mybottom_radiogroup)).getChildCount());
			// a sub-category's and a category's requests fail once the channels are shown: the
			// loading dialog closes each time
			TestHost.startServer();
			a = Robolectric.buildActivity(MainActivity.class).setup().get();
			RadioGroup bottom = (RadioGroup) a.findViewById(R.id.mybottom_radiogroup);
			// Waits for both the first page and the loading dialog to close, so the next clicks
			// reuse a dialog that is now hidden.
			TestHost.waitFor(() -> NewVideoAdapter.list.size() == 4 && !ShadowDialog.getLatestDialog().isShowing());
			Dialog loading = ShadowDialog.getLatestDialog();
			TestHost.stopServer();
			((RadioButton) ((RadioGroup) a.findViewById(R.id.mytop_radiogroup)).getChildAt(1)).performClick();
			// The same dialog shows for the sub-category request and closes when it fails.
			assertTrue(loading.isShowing());
			TestHost.waitFor(() -> !loading.isShowing());
			// Reset so the category failure's toast is awaited fresh.
			ShadowToast.reset();
			((RadioButton) bottom.getChildAt(1)).performClick();
			assertTrue(loading.isShowing());
			TestHost.waitFor(() -> "亲，网络不给力啊！".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(loading.isShowing());
		} finally {
			// Restarted in finally so later tests find a server even if an assertion fails.
			TestHost.startServer();
		}
	}
}
