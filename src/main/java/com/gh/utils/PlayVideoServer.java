/*
 * Serves local files over HTTP on the loopback interface. The request path is used directly as an
 * absolute file path, and the content type is chosen from its extension. A file that cannot be
 * opened gives a 404 with plain text.
 */
package com.gh.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import fi.iki.elonen.NanoHTTPD;

/**
 * 本地播放服务：按绝对路径提供已下载的 m3u8 播放列表和分段，地址为 http://127.0.0.1:12345 + 路径
 */
public class PlayVideoServer extends NanoHTTPD {

	public PlayVideoServer(Context context) {
		super("127.0.0.1", 12345);
	}

	@Override
	public Response serve(IHTTPSession session) {
		String path = session.getUri();
		File file = new File(path);
		// Anything that is neither .m3u8 nor .ts, such as a saved .mp4, is sent as video/mp4.
		String mime = "video/mp4";
		if (path.endsWith(".m3u8")) {
			mime = "application/vnd.apple.mpegurl";
		} else if (path.endsWith(".ts")) {
			mime = "video/mp2t";
		}
		try {
			return newFixedLengthResponse(Response.Status.OK, mime, new FileInputStream(file), file.length());
		} catch (FileNotFoundException e) {
			System.out.println("文件不存在：" + path);
			return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
		}
	}
}
