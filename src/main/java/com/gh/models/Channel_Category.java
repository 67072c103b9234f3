/*
 * Plain holder for a category's id and name, filled by CategoryDao from the JSON id and name
 * fields.
 */
package com.gh.models;

/**
 * 频道大分类
 */
public class Channel_Category {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
