/*
 * Mutable holder for one entry of a video's detail list. title, source, host and sid start as null
 * and id starts as 0 until set.
 */
package com.gh.models;

/**
 * 视频详情中的一集
 */
public class VideoList {

	private String title;
	private String source;
	private String host;
	private String sid;
	private int id;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
