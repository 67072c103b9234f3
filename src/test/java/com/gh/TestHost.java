package com.gh;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.gh.utils.Constants;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

/**
 * The host's part of the device for the tests and the launcher: the API server stand-in on this
 * machine (also the HTTP proxy for the video host), the SD card, the connectivity broadcast, and
 * waiting on the main looper for asynchronous results.
 */
public class TestHost {
	public static final int PORT = 8080;
	private static ApiServer server;

	/** Starts the stand-in server unless one is already listening, and routes HTTP proxying to it. */
	public static void startServer() throws IOException {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(PORT));
		try {
			// If something already answers on the port, it is reused. server then stays null, and
			// stopServer leaves that listener alone.
			new Socket("127.0.0.1", PORT).close();
		} catch (IOException notListening) {
			server = ApiServer.start(PORT);
		}
	}

	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Mounts the SD card and sends the sticky connectivity broadcast a device sends. */
	public static void prepareDevice(Context context) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** Sends an API request as a form body, the way the app sends passwords; returns the reply. */
	public static String post(String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(Constants.BASE_URL).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
			// "\\A" makes the whole body one token. An empty reply makes next() throw.
			return s.useDelimiter("\\A").next();
		}
	}

	/** Runs the main looper until the condition holds; fails after 15 seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is checked only between rounds. Each round runs the posted main-looper
		// work, then sleeps so background threads can post more.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}
}
