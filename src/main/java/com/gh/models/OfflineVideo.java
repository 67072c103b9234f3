/*
 * Immutable record of one downloaded video, built by OfflineVideoDao from a table row. All four
 * values, including the size, are kept as strings exactly as stored.
 */
package com.gh.models;

/**
 * 已下载的视频，videoSize 为字节数
 */
public class OfflineVideo {

	private String title;
	private String url;
	private String sid;
	private String videoSize;

	public OfflineVideo(String title, String url, String sid, String videoSize) {
		this.title = title;
		this.url = url;
		this.sid = sid;
		this.videoSize = videoSize;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getSid() {
		return sid;
	}

	public String getVideoSize() {
		return videoSize;
	}
}
