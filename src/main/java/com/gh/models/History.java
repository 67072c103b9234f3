/*
 * Mutable holder for one watch-history entry. WatchHistoryActivity reads pages only from the first
 * item of a first-page result, which bounds how far a pull-up can load. It uses id, pic, title and
 * info to open the detail screen.
 */
package com.gh.models;

/**
 * 观看历史中的视频，pages 为历史记录总页数
 */
public class History {

	private int id;
	private String title;
	private String info;
	private String pic;
	private String view;
	private long ctime;
	private int pages;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public long getCtime() {
		return ctime;
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}

	public int getPages() {
		return pages;
	}

	public void setPages(int pages) {
		this.pages = pages;
	}
}
