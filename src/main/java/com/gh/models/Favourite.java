/*
 * Mutable holder for a favourited video, with the same fields as History except pages. Every field
 * stays at 0 or null until its setter is called, and there is no constructor that takes values.
 */
package com.gh.models;

/**
 * 收藏的视频
 */
public class Favourite {

	private int id;
	private String title;
	private String info;
	private String pic;
	private String view;
	private long ctime;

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
}
