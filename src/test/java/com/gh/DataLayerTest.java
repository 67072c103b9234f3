/*
 * Checks the storage helpers inside a Robolectric application. The channel video cache round-trips
 * all seven fields and can be cleared, and offline video records are found and removed by their
 * URL. Session values written through one PublicUtils instance are read back by a new one.
 */
package com.gh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gh.db.CategoryContentDao;
import com.gh.db.OfflineVideoDao;
import com.gh.models.ChannelVideoList;
import com.gh.models.OfflineVideo;
import com.gh.utils.PublicUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void channelVideoCacheAddsQueriesAndDeletes() {
		CategoryContentDao dao = new CategoryContentDao(context);
		// The test relies on the cache table starting empty.
		assertTrue(dao.isTableEmpty());
		// The getters checked below map the constructor arguments to id, pid, title, ctime, info,
		// pic and view.
		assertTrue(dao.addCache(Arrays.asList(
				new ChannelVideoList(101, 3, "功夫", 1370000000L, "动作片", "http://p/101.png", "88"),
				new ChannelVideoList(102, 3, "喜剧之王", 1370000500L, "喜剧片", "http://p/102.png", "7"))));
		assertFalse(dao.isTableEmpty());
		@SuppressWarnings("unchecked")
		List<ChannelVideoList> cached = (List<ChannelVideoList>) dao.queryCache();
		assertEquals(2, cached.size());
		ChannelVideoList second = cached.get(1);
		assertEquals(102, second.getId());
		assertEquals(3, second.getPid());
		assertEquals("喜剧之王", second.getTitle());
		assertEquals(1370000500L, second.getCtime());
		assertEquals("喜剧片", second.getInfo());
		assertEquals("http://p/102.png", second.getPic());
		assertEquals("7", second.getView());
		assertTrue(dao.deleteCache());
		assertTrue(dao.isTableEmpty());
	}

	@Test
	public void offlineVideosAreFoundAndDeletedByUrl() {
		OfflineVideoDao dao = new OfflineVideoDao(context);
		// The getters show the arguments are title, url, sid and size; the url alone is the key
		// for isExist and deleteOfflineVideo.
		dao.addOfflineVideo(new OfflineVideo("第1集", "/sd/uplookVideo/第1集/第1集.mp4", "nosid", "2048"));
		dao.addOfflineVideo(new OfflineVideo("第2集", "http://127.0.0.1:12345/sd/uplookVideo/X1/movie.m3u8", "X1", "4096"));
		List<OfflineVideo> all = dao.queryOfflineVideo();
		assertEquals(2, all.size());
		assertEquals("X1", all.get(1).getSid());
		assertEquals("4096", all.get(1).getVideoSize());
		assertTrue(dao.isExist("/sd/uplookVideo/第1集/第1集.mp4"));
		assertFalse(dao.isExist("/sd/uplookVideo/第3集/第3集.mp4"));
		assertTrue(dao.deleteOfflineVideo("/sd/uplookVideo/第1集/第1集.mp4"));
		assertFalse(dao.isExist("/sd/uplookVideo/第1集/第1集.mp4"));
		// Deleting one of the two rows leaves the other.
		assertEquals(1, dao.queryOfflineVideo().size());
	}

	@Test
	public void sessionSurvivesANewInstanceAndCpuVersionIsRead() {
		PublicUtils pu = new PublicUtils(context);
		// 0 is the not-logged-in default before anything is written.
		assertEquals(0, pu.getIs_login());
		pu.setIs_login(1);
		pu.setUid(7);
		pu.setOauth_token("t");
		// A second instance reads the same values, so they are stored outside the object.
		PublicUtils again = new PublicUtils(context);
		assertEquals(1, again.getIs_login());
		assertEquals(7, again.getUid());
		assertEquals("t", again.getOauth_token());
		// Build.CPU_ABI is armeabi-v7a on the device Robolectric models
		assertEquals("7", again.getCpuInfo());
		// The argument is in seconds since the epoch, not milliseconds.
		assertEquals("2013-06-05", PublicUtils.getDateStr(1370390400L));
	}
}
