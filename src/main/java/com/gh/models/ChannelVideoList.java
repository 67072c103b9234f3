/*
 * Holds one video entry. The no-argument constructor supports filling by setters, and the full
 * constructor sets every field at once. ctime is a count of seconds, since NewVideoAdapter passes
 * it to getDateStr.
 */
package com.gh.models;

/**
 * 子分类下的一个视频；pid 保存该子分类视频列表的总页数
 */
public class ChannelVideoList {

	private int id;
	private int pid;
	private String title;
	private long ctime;
	private String info;
	private String pic;
	/**
	 * Kept as a String and shown as-is by NewVideoAdapter, so the client never parses it as a
	 * number.
	 */
	private String view;

	public ChannelVideoList() {
	}

	public ChannelVideoList(int id, int pid, String title, long ctime, String info, String pic, String view) {
		this.id = id;
		this.pid = pid;
		this.title = title;
		this.ctime = ctime;
		this.info = info;
		this.pic = pic;
		this.view = view;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getCtime() {
		return ctime;
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getView() {
		return view;
	}

	public void setView(String view) {
		this.view = view;
	}
}
