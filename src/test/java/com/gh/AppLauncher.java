/*
 * Runs the app on a simulated screen of fixed size and density and reports its main screen. The
 * host side is prepared before the activity is built, and the test waits until the video grid's
 * adapter has items before reading anything. The first page arrives asynchronously, so this wait
 * is what makes the printed labels and the screenshot show loaded content.
 */
package com.gh;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.gh.adapter.NewVideoAdapter;
import com.gh.models.ChannelVideoList;
import com.gh.ui.MainActivity;
import com.gh.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: `mvn test -Dtest=AppLauncher` does the host's part (the API stand-in, the SD card,
 * the connectivity broadcast), opens MainActivity as the launcher does, prints what the main
 * screen shows and writes a screenshot to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	/**
	 * The server and device must be ready before buildActivity, because setup() runs the
	 * activity's creation and its first requests.
	 */
	@Test
	public void start() throws Exception {
		TestHost.startServer();
		TestHost.prepareDevice(RuntimeEnvironment.getApplication());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final GridView grid = (GridView) activity.findViewById(R.id.gv_context);
		TestHost.waitFor(() -> grid.getAdapter().getCount() > 0);

		System.out.println("分类: " + texts((ViewGroup) activity.findViewById(R.id.mybottom_radiogroup)));
		System.out.println("子分类: " + texts((ViewGroup) activity.findViewById(R.id.mytop_radiogroup)));
		// Reads the static list that the other tests also check as the grid's data.
		for (ChannelVideoList v : NewVideoAdapter.list) {
			System.out.println("视频: " + v.getTitle() + " / " + v.getInfo());
		}

		View decor = activity.getWindow().getDecorView();
		// The window's own size gives a bitmap of the configured screen, and native graphics mode
		// makes draw() paint real pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("user.dir"), "target/main-screen.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		// The quality argument is ignored for PNG, which is lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("截图: " + png);
	}

	/**
	 * Every child must be a TextView, which radio buttons are. An empty group gives an empty
	 * string, and trim() drops the trailing space.
	 */
	private static String texts(ViewGroup group) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < group.getChildCount(); i++) {
			sb.append(((TextView) group.getChildAt(i)).getText()).append(' ');
		}
		return sb.toString().trim();
	}
}
