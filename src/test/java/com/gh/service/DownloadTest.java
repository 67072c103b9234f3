/*
 * Tests episode downloads end to end on a simulated device. It covers taps on a detail screen's
 * download buttons, the service the app asks for, the files and offline records produced, and the
 * refusal cases. It also covers cancelling from the notification and a manager list that plays,
 * drops and deletes recordings. Robolectric does not run requested services, so download() takes
 * each started-service intent and runs VideoDownloadService itself, and waitDone() polls its
 * static isDownloading flag. Row 0 of the detail list is an mp4 episode and row 1 a playlist
 * episode of three segments.
 */
package com.gh.service;

import static com.gh.ui.VideoDetailTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.LocalActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.gh.TestHost;
import com.gh.db.OfflineVideoDao;
import com.gh.models.OfflineVideo;
import com.gh.ui.*;
import com.gh.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DownloadTest {
	/**
	 * Id of the playlist episode, which also names the folder its files go into.
	 */
	private static final String SID = "XNjA1MTIzNDU2";
	private final Application app = RuntimeEnvironment.getApplication();
	private final String dir = Constants.SDPATH + "uplookVideo/" + SID + "/";
	/**
	 * Loopback URL prefix for that folder; the rewritten playlist and its segments are served
	 * under it.
	 */
	private final String local = "http://127.0.0.1:12345" + dir, m3u8 = local + "movie.m3u8";
	/**
	 * The mp4 episode is stored in a folder and a file named after its title.
	 */
	private final String mp4 = Constants.SDPATH + "uplookVideo/第1集/第1集.mp4";

	@Before
	public void setUp() throws Exception {
		TestHost.startServer();
		TestHost.prepareDevice(app);
		// Both flags are static, so each test clears them to start with no download running.
		VideoDownloadService.isDownloading = false;
		DownLoadManagerActivity.isRuning = false;
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private void tapDownload(VideoDetailListActivity a, int position) {
		row(a, position).findViewById(R.id.download_list_btn).performClick();
	}

	/** Taps a row's download button and does the system's part for the service it asks for. */
	private ServiceController<VideoDownloadService> download(VideoDetailListActivity a, int position, String action) {
		// The tap has to succeed before there is a service intent to read.
		tapDownload(a, position);
		assertEquals("添加下载任务成功", toast());
		Intent i = shadowOf(app).getNextStartedService();
		assertEquals(action, i.getAction());
		// startId 1 is the first command; a later startCommand on the same controller uses 2.
		return Robolectric.buildService(VideoDownloadService.class, i).create().startCommand(0, 1);
	}

	private void waitDone() throws Exception {
		// isDownloading clears when the service stops, and the completion toast shows it ended
		// normally rather than by cancel.
		TestHost.waitFor(() -> !VideoDownloadService.isDownloading);
		assertEquals("下载完成，请到个人中心查看。", toast());
	}

	@Test
	public void downloadsMp4AndPlaylistEpisodes() throws Exception {
		VideoDetailListActivity a = openDetail();
		download(a, 0, "xiazaimp4");
		waitDone();
		assertEquals(200000, new File(mp4).length());
		download(a, 1, Intent.ACTION_INSERT);
		waitDone();
		// Each of the three segments is 50000 bytes.
		for (int n = 1; n <= 3; n++) {
			assertEquals(50000, new File(dir + n + ".ts").length());
		}
		String playlist = new String(Files.readAllBytes(new File(dir + "movie.m3u8").toPath()), "UTF-8");
		// Segment lines in the saved playlist point at the loopback prefix rather than the source
		// host, which is how playback reaches the local files.
		assertTrue(playlist, playlist.contains("\nhttp://127.0.0.1:12345" + dir + "3.ts\n"));
		// Records keep download order, and the playlist's size is the sum of its segments: 3 x
		// 50000 = 150000.
		assertEquals(Arrays.asList(mp4 + " 200000", m3u8 + " 150000"), new OfflineVideoDao(app).queryOfflineVideo()
				.stream().map(v -> v.getUrl() + " " + v.getVideoSize()).collect(Collectors.toList()));
		// asking again for either
		for (int p = 0; p < 2; p++) {
			// Once recorded, either row is refused with the duplicate message.
			tapDownload(a, p);
			assertEquals("下载管理页面已有该视频信息，\n请不要重复下载。", toast());
		}
	}

	@Test
	public void refusesSecondTaskAndNoCardAndCancels() throws Exception {
		VideoDetailListActivity a = openDetail();
		// The first download is left running, so isDownloading is still set when row 1 is tapped.
		ServiceController<VideoDownloadService> service = download(a, 0, "xiazaimp4");
		tapDownload(a, 1);
		assertEquals("请等待进行中的下载任务结束后，\n再新建下载任务。", toast());
		// the user taps the download's notification
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		Notification n = notifications.getAllNotifications().get(0);
		assertEquals("第1集", shadowOf(n).getContentTitle());
		// The notification's content intent is delivered back to the same service as its second
		// command, which cancels the download.
		service.withIntent(shadowOf(n.contentIntent).getSavedIntent()).startCommand(0, 2);
		assertEquals("取消成功", toast());
		assertFalse(VideoDownloadService.isDownloading);
		// The wait and idle let the stopped transfer's pending main-looper work run. The latest
		// toast must still be the cancel one, and the notification and record must be gone.
		Thread.sleep(1000);
		shadowOf(a.getMainLooper()).idle();
		assertEquals("取消成功", toast());
		assertEquals(0, notifications.size());
		assertFalse(new OfflineVideoDao(app).isExist(mp4));
		// With the card removed, both rows get the SD message, including row 0, whose cancelled
		// download left no record.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		for (int p = 0; p < 2; p++) {
			tapDownload(a, p);
			assertEquals("SD卡不存在或没有插好", toast());
		}
	}

	private static View item(ListView lv, int position) {
		// Builds the row with no recycled view, so the result does not depend on what the ListView
		// has laid out.
		return lv.getAdapter().getView(position, null, lv);
	}

	private Intent played(String path) {
		Intent i = shadowOf(app).getNextStartedActivity();
		// The manager starts the player with flag download and the recording's local path or URL.
		assertEquals("download", i.getStringExtra("flag"));
		assertEquals(path, i.getStringExtra("download_video"));
		return i;
	}

	private static HttpURLConnection open(String url) throws Exception {
		return (HttpURLConnection) new URL(url).openConnection();
	}

	@Test
	public void managerListsPlaysDropsMissingAndDeletes() throws Exception {
		VideoDetailListActivity a = openDetail();
		download(a, 0, "xiazaimp4");
		waitDone();
		download(a, 1, Intent.ACTION_INSERT);
		waitDone();
		OfflineVideoDao dao = new OfflineVideoDao(app);
		String gone = Constants.SDPATH + "uplookVideo/第9集/第9集.mp4";
		// A record whose file is never created, used for the missing-file branch.
		dao.addOfflineVideo(new OfflineVideo("第9集", gone, "nosid", "1000"));
		// personal centre, page 1
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// LoginActivity keeps its embedded pages in a private LocalActivityManager, and reflection
		// reaches the one registered as download.
		Field f = LoginActivity.class.getDeclaredField("manager");
		f.setAccessible(true);
		ListView lv = (ListView) ((LocalActivityManager) f.get(login)).getActivity("download").findViewById(R.id.down_listview);
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("0.2.MB", text(item(lv, 0), R.id.down_video_length));
		assertEquals("第2集", text(item(lv, 1), R.id.down_video_name));
		assertEquals("0.1.MB", text(item(lv, 1), R.id.down_video_length));
		// a playlist plays through the local server
		lv.performItemClick(item(lv, 1), 1, 1);
		assertEquals(m3u8, path(Robolectric.buildActivity(VideoViewPlayer.class, played(m3u8)).setup().get()));
		assertEquals("application/vnd.apple.mpegurl", open(m3u8).getContentType());
		assertTrue(read(m3u8).contains(local + "2.ts"));
		HttpURLConnection c = open(local + "2.ts");
		assertEquals("video/mp2t", c.getContentType());
		assertEquals(50000, c.getContentLength());
		assertEquals(404, open(local + "9.ts").getResponseCode());
		// an mp4 plays from its file
		lv.performItemClick(item(lv, 0), 0, 0);
		played(mp4);
		// a record whose file is gone is dropped
		lv.performItemClick(item(lv, 2), 2, 2);
		assertEquals("SD中不存在该视频", toast());
		assertEquals(2, lv.getAdapter().getCount());
		assertFalse(dao.isExist(gone));
		// long press and confirm deletes the files and the record
		lv.getOnItemLongClickListener().onItemLongClick(lv, item(lv, 1), 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Deletion finishes asynchronously, so the test waits for its toast.
		TestHost.waitFor(() -> "删除成功".equals(toast()));
		assertEquals(1, lv.getAdapter().getCount());
		// The playlist's whole folder is removed while the mp4 record stays.
		assertFalse(new File(dir).exists());
		assertFalse(dao.isExist(m3u8));
		assertTrue(dao.isExist(mp4));
	}
}
